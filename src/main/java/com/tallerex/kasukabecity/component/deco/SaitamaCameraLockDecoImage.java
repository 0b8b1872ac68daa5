/*
 * Draws a decoration whose base sprite is the deco-atlas region "10008-base1". In state 5 it
 * switches to a looping unlock animation of up to four layers, built from findUnlockingFunc(10108,
 * 0). act advances stateTime, and setState resets it and seeds the layers with first frames. A
 * repeating action then swaps in the current frames, and draw stacks the layers centred on the
 * actor. setupImage must run before setState or draw. This class keeps its own state field, apart
 * from the parent's, and never calls the parent's setState.
 */
package com.tallerex.kasukabecity.component.deco;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.TextureRegionAnimation;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.AnimationLink;
import com.tallerex.kasukabecity.entity.staticdata.AnimationLinkHolder;
import com.tallerex.kasukabecity.entity.staticdata.Shop;

public class SaitamaCameraLockDecoImage extends StaticDecoImage {
    private final TextureAtlas decoAtlas;
    private final TextureAtlas charaAtlas;
    /**
     * One looping animation per layer slot 0..3; a slot stays null when its layer has no frame
     * names, and that layer is then cleared in state 5.
     */
    TextureRegionAnimation[] unlockingAnimes = new TextureRegionAnimation[4];
    /**
     * Seconds since the last state change, advanced in act; entering state 3 sets it to -0.25
     * instead of 0.
     */
    float stateTime;
    private int state;

    public SaitamaCameraLockDecoImage(final AssetManager assetManager, Shop shop) {
        super(assetManager, shop);
        decoAtlas = assetManager.get(TextureAtlasConstants.DECO, TextureAtlas.class);
        charaAtlas = assetManager.get(TextureAtlasConstants.CHARA, TextureAtlas.class);
    }

    @Override
    public void act(float delta) {
        stateTime += delta;
        super.act(delta);
    }

    @Override
    public void setupImage() {
        final AtlasRegion region = assetManager.get(TextureAtlasConstants.DECO, TextureAtlas.class).findRegion("10008-base1");
        layers[0] = new AtlasSprite(region);
        defaultImage = layers[0];
        // Actor size is the base sprite's pixel size times BASE_SCALE; the setScale call below
        // copies the scale onto layer 0 through the parent's override.
        this.setSize(layers[0].getWidth() * BASE_SCALE, layers[0].getHeight() * BASE_SCALE);

        AnimationLink sibuyaUnlock = AnimationLinkHolder.INSTANCE.findUnlockingFunc(10108, 0);
        for (int i = 0; i < 4; i++) {
            Array<AtlasSprite> unlockSibuya = createLoopSprites(sibuyaUnlock, i);
            if (unlockSibuya.size > 0) {
                // anime_speed is divided by 1000 to give seconds per frame, e.g. 100 becomes 0.1
                // s.
                this.unlockingAnimes[i] = new TextureRegionAnimation(sibuyaUnlock.anime_speed / 1000f, unlockSibuya, Animation.PlayMode.LOOP);
            }
        }
        destroyImage = getDestroyImage();

        this.setScale(BASE_SCALE);
        // Periodically refresh the layer frames while unlocking
        this.addAction(Actions.forever(Actions.delay(0.033f, Actions.run(new Runnable() {
            @Override
            public void run() {
                // The action fires every 0.033 s in every state but only acts in state 5; a
                // negative stateTime is clamped to 0 before picking a frame.
                if (state == 5) {
                    for (int i = 0; i < 4; i++) {
                        layers[i] = null;
                        if (unlockingAnimes[i] == null) {
                            layers[i] = null;
                        } else {
                            layers[i] = (AtlasSprite) unlockingAnimes[i].getKeyFrame(stateTime < 0 ? 0 : stateTime);
                        }
                    }
                }
            }

        }))));
    }

    /**
     * Index 1–3 selects layer2–layer4 and any other index selects layer1; a null name array yields
     * an empty list, so no animation is built for that slot.
     */
    private Array<AtlasSprite> createLoopSprites(AnimationLink link, int index) {
        String[] names;
        switch (index) {
            case 1:
                names = link.layer2;
                break;
            case 2:
                names = link.layer3;
                break;
            case 3:
                names = link.layer4;
                break;
            default:
                names = link.layer1;
                break;
        }

        Array<AtlasSprite> sprites = new Array<>();
        if (names != null)
            for (String name : names) {
                if (name == null)
                    sprites.add(null);
                else {
                    TextureAtlas targetAtlas = decoAtlas;
                    // A leading "c" sends the lookup to the character atlas without the prefix,
                    // e.g. "c123" finds region "123" there. Null names and missing regions add
                    // null frames so frame positions stay aligned.
                    if (name.startsWith("c")) {
                        name = name.substring(1);
                        targetAtlas = charaAtlas;
                    }
                    AtlasRegion region = targetAtlas.findRegion(name);
                    if (region == null)
                        sprites.add(null);
                    else
                        sprites.add(new AtlasSprite(region));
                }
            }
        return sprites;
    }

    @Override
    public void setState(final GameData gameData, final int level, int state) {
        // Repeating the current state is ignored, so stateTime and layers reset only on a real
        // change.
        if (this.state != state) {
            this.state = state;
            if (state == 3)
                stateTime = -0.25f;
            else
                stateTime = 0;
            switch (state) {
                case 5:
                    // Seeds layers 0..3 with frame 0 so state 5 draws at once rather than waiting
                    // for the refresh action.
                    for (int i = 0; i < 4; i++) {
                        Animation unlockAnime = unlockingAnimes[i];
                        if (unlockAnime == null) {
                            layers[i] = null;
                        } else {
                            layers[i] = (AtlasSprite) unlockAnime.getKeyFrame(0);
                        }
                        layers[4] = null;
                    }
                    break;
                default:
                    layers[0] = defaultImage;
                    layers[1] = layers[2] = layers[3] = null;
            }
        }

    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // A null layer 0, including a null animation frame in state 5, suppresses every layer.
        if (layers[0] == null) {
            return;
        }
        switch (state) {

            case 5:
                draw5(batch, parentAlpha);
                break;
            default:
                layers[0].draw(batch, parentAlpha);
        }
    }

    private void draw5(Batch batch, float parentAlpha) {
        // Walking down to index 0 draws layer 0 last, on top of the others.
        for (int i = layers.length - 1; i >= 0; i--) {
            if (layers[i] == null)
                continue;
            AtlasSprite image = layers[i];
            image.setColor(getColor());
            image.setScale(getScaleX(), getScaleY());
            image.setOrigin(getOriginX(), getOriginY());
            // Centres each sprite on the actor's scaled width: x 100, width 200, scale 0.5 give
            // centre 150, and a 100-wide sprite at scale 0.5 lands at 125.
            float x = getX() + getWidth() / 2 * getScaleX() - (image.getWidth() / 2 * image.getScaleX());
            float y = getY();
            image.setFlip(isFlip, false);
            image.setPosition(x, y);
            image.draw(batch, parentAlpha);
        }
    }
}
