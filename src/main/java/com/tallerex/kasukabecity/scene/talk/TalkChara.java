/*
 * Character portrait for the talk scene. It loads one PNG from image/talk_chara32 with linear
 * filtering through the stage's AssetManager and wraps the whole texture in an AtlasImage. The
 * group takes that image's size, and dispose unloads the same path, so each instance holds one
 * reference to the texture.
 */
package com.tallerex.kasukabecity.scene.talk;

import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Disposable;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.framework.RootStage;

public class TalkChara extends Group implements Disposable {
    private final RootStage rootStage;
    private final String texName;
    private AtlasImage image;

    public TalkChara(RootStage rootStage, int nb, String name) {
        this.rootStage = rootStage;
        texName = "image/talk_chara32/" + name + ".png";

        TextureLoader.TextureParameter param = new TextureLoader.TextureParameter();
        param.magFilter = Texture.TextureFilter.Linear;
        param.minFilter = Texture.TextureFilter.Linear;

        // A single parameter object sets linear filtering for both magnification and minification.
        rootStage.assetManager.load(texName, Texture.class, param);
        // finishLoading blocks until every queued asset is loaded, so the get call below succeeds
        // immediately.
        rootStage.assetManager.finishLoading();
        Texture tex = rootStage.assetManager.get(texName, Texture.class);
        // The region spans the full texture, from (0,0) to its width and height.
        TextureAtlas.AtlasRegion region = new TextureAtlas.AtlasRegion(tex, 0, 0, tex.getWidth(), tex.getHeight());
        image = new AtlasImage(region);
        addActor(image);
        // Sizing the group to the image lets callers position and align it by the portrait's
        // bounds.
        setSize(image.getWidth(), image.getHeight());
    }

    public void setFlip(boolean b) {
        image.setFlip(b);
    }

    public boolean isFlip() {
        return image.isFlip();
    }

    @Override
    public void dispose() {
        // Unloading lowers the asset manager's reference count, and the texture is freed only when
        // no other load of the same path remains.
        rootStage.assetManager.unload(texName);
    }
}
