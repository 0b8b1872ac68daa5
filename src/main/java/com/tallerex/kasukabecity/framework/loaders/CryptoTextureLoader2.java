/*
 * Loads an encrypted texture through the AssetManager's asynchronous protocol. loadAsync decrypts
 * the file through CryptoFileHandle2, picks a TextureData type by the end of the file name and
 * prepares it away from the GL thread. loadSync then uploads that data into an existing or new
 * Texture and applies the filter and wrap settings. Both steps share the info field, so one loader
 * instance must finish one texture before it starts the next.
 */
package com.tallerex.kasukabecity.framework.loaders;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.TextureLoader.TextureParameter;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.glutils.ETC1TextureData;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.utils.Array;

public class CryptoTextureLoader2 extends AsynchronousAssetLoader<Texture, CryptoTextureLoader2.CryptoTextureParameter2> {

  public final static String SUFFIX = ".dat2";

  public static class TextureLoaderInfo {
    TextureData data;
    Texture texture;
  }

  /**
   * Hand-off from loadAsync to loadSync, overwritten on every load.
   */
  private final TextureLoaderInfo info = new TextureLoaderInfo();

  public CryptoTextureLoader2(FileHandleResolver resolver) {
    super(resolver);
  }

  @Override
  public void loadAsync(AssetManager manager, String fileName, FileHandle file,
      CryptoTextureParameter2 parameter) {
    // Without ready-made texture data, the file is decrypted and decoded here; otherwise the
    // supplied data is used as it is.
    if (parameter.textureData == null) {
      Format format = parameter.format;
      boolean genMipMaps = parameter.genMipMaps;
      info.texture = parameter.texture;

      CryptoFileHandle2 handle = new CryptoFileHandle2(file, parameter.key, parameter.iv);
      info.data = loadFromFile(handle, format, genMipMaps);

    } else {
      info.data = parameter.textureData;
      info.texture = parameter.texture;
    }
    // Preparing here does the decoding work before loadSync needs it.
    if (!info.data.isPrepared()) info.data.prepare();
  }

  public static TextureData loadFromFile(FileHandle file, Format format, boolean useMipMaps) {
    if (file == null) return null;
    TextureData textureData;
    // Matched against the full name including SUFFIX: tiles.etc1.dat2 selects ETC1TextureData, and
    // any other ending is decoded as a Pixmap.
    if (file.name().endsWith(".cim" + SUFFIX))
      textureData = new FileTextureData(file, PixmapIO.readCIM(file), format, useMipMaps);
    else if (file.name().endsWith(".etc1" + SUFFIX))
      textureData = new ETC1TextureData(file, useMipMaps);
    else if (file.name().endsWith(".ktx" + SUFFIX)
        || file.name().endsWith(".zktx" + SUFFIX))
      textureData = new KTXDatTextureData(file, useMipMaps);
    else
      textureData = new FileTextureData(file, new Pixmap(file), format, useMipMaps);
    return textureData;
  }

  @Override
  public Texture loadSync(AssetManager manager, String fileName, FileHandle file,
      CryptoTextureParameter2 parameter) {
    if (info == null) return null;
    Texture texture = info.texture;
    // A texture passed in through the parameter is reloaded with the new data instead of a second
    // texture being created.
    if (texture != null) {
      texture.load(info.data);
    } else {
      texture = new Texture(info.data);
    }
    // Filter and wrap come from the parameter, not from the texture data.
    if (parameter != null) {
      texture.setFilter(parameter.minFilter, parameter.magFilter);
      texture.setWrap(parameter.wrapU, parameter.wrapV);
    }
    return texture;
  }

  @Override
  public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file,
      CryptoTextureParameter2 parameter) {
    return null;
  }

  static public class CryptoTextureParameter2 extends TextureParameter {
    public byte[] key;
    public byte[] iv;
  }
}
