/*
 * Loads an encrypted texture atlas through the AssetManager in two steps. getDependencies decrypts
 * and parses the atlas description through CryptoFileHandle2 and keeps it in the data field. It
 * returns one texture descriptor per page, and each descriptor carries the same key and iv. load
 * then takes each page's texture from the manager and builds the TextureAtlas.
 */
package com.tallerex.kasukabecity.framework.loaders;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData.Page;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.framework.loaders.CryptoTextureLoader2.CryptoTextureParameter2;

public class CryptoTextureAtlasLoader2
    extends SynchronousAssetLoader<TextureAtlas, CryptoTextureAtlasLoader2.CryptoTextureAtlasParameter2> {

  public final static String SUFFIX = ".txt.dat2";

  /**
   * Set by getDependencies and read by load, so one loader instance handles one atlas at a time
   * and each load must follow its own getDependencies call.
   */
  private TextureAtlasData data;

  public CryptoTextureAtlasLoader2(FileHandleResolver resolver) {
    super(resolver);
  }

  @Override
  public TextureAtlas load(AssetManager assetManager, String fileName, FileHandle file,
      CryptoTextureAtlasParameter2 parameter) {

    for (TextureAtlasData.Page page : data.getPages())
      page.texture = assetManager.get(getTextureFileName(page.textureFile), Texture.class);

    return new TextureAtlas(data);
  }
  
  private String getTextureFileName(FileHandle handle) {
    // Must yield the same path as the descriptor built in getDependencies, or assetManager.get
    // cannot find the loaded texture; backslashes become slashes so both spellings of a path
    // match.
    return handle.path().replaceAll("\\\\", "/") + CryptoTextureLoader2.SUFFIX;
  }

  @Override
  public Array<AssetDescriptor> getDependencies(String fileName, FileHandle atlasFile,
      CryptoTextureAtlasParameter2 parameter) {
    FileHandle imgDir = atlasFile.parent();

    FileHandle newAtlasFile = new CryptoFileHandle2(atlasFile, parameter.key, parameter.iv);

    data = new TextureAtlasData(newAtlasFile, imgDir, parameter.flip);

    Array<AssetDescriptor> dependencies = new Array<AssetDescriptor>(false, data.getPages().size);

    for (Page page : data.getPages()) {
      CryptoTextureParameter2 params = new CryptoTextureParameter2();
      params.format = page.format;
      params.genMipMaps = page.useMipMaps;
      params.minFilter = page.minFilter;
      params.magFilter = page.magFilter;
      params.key = parameter.key;
      params.iv = parameter.iv;
      // Example: a page file a.png in the atlas directory is requested as a.png.dat2.
      FileHandle fileHandle = imgDir.child(page.textureFile.name()+CryptoTextureLoader2.SUFFIX);
      dependencies.add(new AssetDescriptor(fileHandle, Texture.class, params));
    }

    return dependencies;
  }

  static public class CryptoTextureAtlasParameter2 extends TextureAtlasLoader.TextureAtlasParameter {
    public byte[] key;
    public byte[] iv;
  }

}
