/*
 * Loads an animation's textures through a shared AssetManager and releases them through it. The
 * constructor queues every path first and only then blocks on each one in turn. dispose unloads
 * each path the manager still holds, which lowers its reference count.
 */
package com.tallerex.kasukabecity.framework.ssplayer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Disposable;

/**
 * Textures of one animation, loaded through the shared AssetManager, which counts references.
 */
public class SsImageList implements Disposable {

  private final AssetManager assetManager;
  private final String[] paths;
  private final Texture[] textures;

  public SsImageList(AssetManager assetManager, String[] images, String dir) {
    this.assetManager = assetManager;
    this.paths = new String[images.length];
    this.textures = new Texture[images.length];
    for (int i = 0; i < images.length; i++) {
      paths[i] = Gdx.files.internal(dir).child(images[i]).path();
      assetManager.load(paths[i], Texture.class);
    }
    for (int i = 0; i < images.length; i++) {
      assetManager.finishLoadingAsset(paths[i]);
      textures[i] = assetManager.get(paths[i], Texture.class);
      // The filter is set on the shared texture, so it changes every other user of the same path
      // as well.
      textures[i].setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    }
  }

  public Texture getImage(int index) {
    return textures[index];
  }

  @Override
  public void dispose() {
    for (String path : paths) {
      if (assetManager.isLoaded(path)) {
        assetManager.unload(path);
      }
    }
  }
}
