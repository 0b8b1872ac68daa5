/*
 * Draws the house decoration from a custom atlas chosen by id, with up to four looping layers.
 * setCustomId swaps the atlas: it unloads the previous custom's atlas, loads the new one
 * synchronously, rebuilds the animations and starts a repeating 0.05 s action that copies the
 * current key frames into the layers. setState only records the state and shows the destroyed
 * image for state 6; every other state shows the custom animation. dispose releases the loaded
 * custom atlas.
 */
package com.tallerex.kasukabecity.component.deco;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.tallerex.kasukabecity.component.DecoImage;
import com.tallerex.kasukabecity.component.TextureRegionAnimation;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.Custom;
import com.tallerex.kasukabecity.entity.staticdata.CustomHolder;
import com.tallerex.kasukabecity.entity.staticdata.Shop;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.download.AssetDownloadManager;
import com.tallerex.kasukabecity.scene.custom.reform.ReformManager;

public class NoharaHouseDecoImage extends DecoImage implements Disposable, DecoState {

    /**
     * Custom whose atlas is loaded now. It is null only when neither the requested nor the default
     * custom exists, and then the plain shop image is shown.
     */
    Custom currentCustom;
    /**
     * Region named by the shop id, for example "12" for shop 12. It stays null when the atlas has
     * no such region.
     */
    TextureAtlas.AtlasSprite defaultImage;

    private int state;
    float stateTime;

    protected TextureRegionAnimation[] animes = new TextureRegionAnimation[4];

    public NoharaHouseDecoImage(AssetManager assetManager, Shop shop) {
        super(assetManager, shop);
    }

    @Override
    public void setupImage() {
        TextureAtlas decoAtlas = assetManager.get(TextureAtlasConstants.DECO, TextureAtlas.class);
        String name = Integer.toString(this.shop.id);
        TextureAtlas.AtlasRegion region = decoAtlas.findRegion(name);

        if (region != null) {
            defaultImage = new TextureAtlas.AtlasSprite(region);
            setSize(defaultImage.getWidth() * BASE_SCALE, defaultImage.getHeight() * BASE_SCALE);
        }

        setScale(BASE_SCALE);

        // Id 0 goes through the same lookup as any other id and falls back to the default custom
        // when no custom has it.
        setCustomId(0);

        destroyImage = getDestroyImage();
    }

    public void setCustomId (int customId) {
        Custom data = CustomHolder.INSTANCE.findById(customId);
        if (data == null) {
            data = CustomHolder.INSTANCE.findById(ReformManager.DEFAULT_CUSTOM_ID);
        }

        // The previous atlas is unloaded before the new load, using the id still held in
        // currentCustom.
        if (currentCustom != null) {
            ResourceManager.INSTANCE.unloadTextureAtlasDirect(TextureAtlasConstants.CUSTOM_HOUSE_IMAGE, currentCustom.id);
        }

        if (data != null) {
            ResourceManager.INSTANCE.loadTextureAtlasDirect(AssetDownloadManager.AssetType.deco_custom, TextureAtlasConstants.CUSTOM_HOUSE_IMAGE, data.id);
            try {
                // Loads synchronously so createAnimation can fetch the atlas right away; if
                // loading fails, the default custom is loaded instead.
                assetManager.finishLoading();
            } catch (Exception e) {
                Logger.debug("Failed to load custom atlas " + data.id, e);
                data = CustomHolder.INSTANCE.findById(ReformManager.DEFAULT_CUSTOM_ID);
                ResourceManager.INSTANCE.loadTextureAtlasDirect(AssetDownloadManager.AssetType.deco_custom, TextureAtlasConstants.CUSTOM_HOUSE_IMAGE, data.id);
                assetManager.finishLoading();
            }
        }
        currentCustom = data;

        if (currentCustom != null) {
            createAnimation(new String[][]{currentCustom.layer1, currentCustom.layer2, currentCustom.layer3, currentCustom.layer4});
        }
        refresh();

        addAction(Actions.forever(Actions.delay(0.05f, Actions.run(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        }))));
    }

    private void refresh () {
        // keep the destroyed image
        if (state == 6) return;
        // All layers are cleared first, so no frame from an earlier custom or the destroyed image
        // remains.
        for (int i = 0; i < layers.length; i++) {
            layers[i] = null;
        }
        if (currentCustom == null) {
            layers[0] = defaultImage;
            return;
        }
        for (int i = 0; i < animes.length; i++) {
            TextureRegionAnimation anim = animes[i];
            if (anim != null) {
                TextureAtlas.AtlasSprite tr = (TextureAtlas.AtlasSprite) anim.getKeyFrame(stateTime);
                layers[i] = tr;
            }
        }
    }

    @Override
    public void act(float delta) {
        stateTime += delta;
        super.act(delta);
    }

    @Override
    public void dispose() {
        if (currentCustom != null) {
            ResourceManager.INSTANCE.unloadTextureAtlasDirect(TextureAtlasConstants.CUSTOM_HOUSE_IMAGE, currentCustom.id);
            currentCustom = null;
        }
    }

    private void createAnimation(String[][] files) {
        for (int i = 0; i < animes.length; i++) {
            animes[i] = null;
        }

        if (currentCustom == null) {
            return;
        }
        // The asset key is the CUSTOM_HOUSE_IMAGE pattern filled with the custom id, matching the
        // pattern and id passed to the load call.
        String assetKey = String.format(TextureAtlasConstants.CUSTOM_HOUSE_IMAGE, currentCustom.id);
        TextureAtlas atlas = assetManager.get(assetKey);
        if (atlas == null) {
            return;
        }

        Array<TextureAtlas.AtlasSprite> arr = new Array<>();
        float interval = currentCustom.anime_speed / 1000f;
        for (int i = 0; i < 4; i++) {
            // One array is cleared and refilled for each layer; a layer without file names gets no
            // animation.
            arr.clear();
            String[] f = files[i];
            if (f != null) {
                for (String name : f) {
                    TextureAtlas.AtlasRegion region = atlas.findRegion(name);
                    if (region == null) {
                        arr.add(null);
                    } else {
                        arr.add(new TextureAtlas.AtlasSprite(region));
                    }
                }
            }
            if (arr.size > 0) {
                animes[i] = new TextureRegionAnimation(interval, arr, Animation.PlayMode.LOOP);
            }
        }
        // Restarting the clock makes a new custom begin at its first frame.
        stateTime = 0;
    }

    @Override
    public void setState(GameData gameData, int targetCharaId, int state) {
        // The state-6 branch returns early. Every other state rebuilds the layers from the
        // animation through refresh, and refresh itself skips state 6 so the timer leaves the
        // destroyed image in place.
        this.state = state;

        // destroyed
        if (state == 6) {
            this.layers[0] = destroyImage;
            this.layers[1] = this.layers[2] = this.layers[3] = this.layers[4] = null;
            return;
        }

        refresh();
    }
}
