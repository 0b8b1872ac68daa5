/*
 * Draws a function decoration as up to five stacked sprite layers whose content depends on a
 * numeric state: disabled, a working loop, a one-off start animation featuring a character, an
 * unlocking loop, destroyed, or a default still image. setupImage must run first, because it loads
 * the still sprites and builds the per-layer animations, with the start sequence kept separately
 * for each character. setState records the state and calls refresh, which shows the first frames
 * at once. After that, act advances the shared stateTime, and a repeating action started in the
 * constructor swaps in the current key frame about every 0.033 seconds. draw then renders the
 * layers back to front, shifting and fading the character layer during the start sequence.
 */
package com.tallerex.kasukabecity.component.deco;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.tallerex.kasukabecity.component.DecoImage;
import com.tallerex.kasukabecity.component.TextureRegionAnimation;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.AnimationLink;
import com.tallerex.kasukabecity.entity.staticdata.AnimationLinkHolder;
import com.tallerex.kasukabecity.entity.staticdata.FunctionDecoHolder;
import com.tallerex.kasukabecity.entity.staticdata.Shop;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.logic.UserDataManager;

public class Func3DecoImage extends DecoImage implements DecoState {
    private final TextureAtlas decoAtlas, charaAtlas;
    TextureAtlas.AtlasSprite disabledImage, defaultImage;
    /**
     * One looping animation per layer slot 0 to 3; a null slot has no frames and leaves its layer
     * empty.
     */
    TextureRegionAnimation[] workingAnimes = new TextureRegionAnimation[4];
    TextureRegionAnimation[] unlockingAnimes = new TextureRegionAnimation[4];
    /**
     * Start animations keyed by character id, each an array of five layer slots in draw order,
     * with the character's own layer inserted at its priority position.
     */
    public IntMap<Animation<TextureRegion>[]> startAnimes = new IntMap<Animation<TextureRegion>[]>();
    /**
     * Seconds since the current state was set; it is negative for the first 0.25 s of state 3 so
     * the character can fade in.
     */
    public float stateTime;
    private int state;
    private GameData gameData;
    private int funcLv;
    float[] offsetPosition = new float[2];
    /**
     * Layer index of the character in state 3, taken from chara_priority minus one; -1 matches no
     * layer.
     */
    int charaIndex = -1;
    int targetCharaId = -1;

    public Func3DecoImage(AssetManager assetManager, Shop shop) {
        super(assetManager, shop);
        decoAtlas = assetManager.get(TextureAtlasConstants.DECO, TextureAtlas.class);
        charaAtlas = assetManager.get(TextureAtlasConstants.CHARA, TextureAtlas.class);
        func = FunctionDecoHolder.INSTANCE.findByShopId(shop.id);
        // Every 0.033 s, about 30 times a second, copies the current key frame of each animation
        // for the active state into layers; other states keep the sprites that refresh set.
        addAction(Actions.forever(Actions.delay(0.033f, Actions.run(new Runnable() {
            @Override
            public void run() {
                switch (Func3DecoImage.this.state) {
                    case 2: // working
                        for (int i = 0; i < Func3DecoImage.this.workingAnimes.length; i++) {
                            if (Func3DecoImage.this.workingAnimes[i] == null) continue;
                            // Negative stateTime is clamped to 0 so the first frame holds during
                            // the fade-in delay; a null frame blanks the layer.
                            TextureRegion frame = Func3DecoImage.this.workingAnimes[i].getKeyFrame(Func3DecoImage.this.stateTime < 0 ? 0 : Func3DecoImage.this.stateTime);
                            if (frame != null) {
                                Func3DecoImage.this.layers[i] = (TextureAtlas.AtlasSprite) frame;
                            } else {
                                Func3DecoImage.this.layers[i] = null;
                            }
                        }
                        break;
                    case 3: // starting with a character
                        // Requires startAnimes to hold an array for targetCharaId, filled by
                        // setupImage; there are five slots because the character layer adds one to
                        // the four regular layers.
                        for (int i = 0; i < 5; i++) {
                            if (Func3DecoImage.this.startAnimes.get(Func3DecoImage.this.targetCharaId)[i] == null) continue;
                            TextureRegion frame = Func3DecoImage.this.startAnimes.get(Func3DecoImage.this.targetCharaId)[i].getKeyFrame(Func3DecoImage.this.stateTime < 0 ? 0 : Func3DecoImage.this.stateTime);
                            if (frame == null) {
                                Func3DecoImage.this.layers[i] = null;
                            } else {
                                Func3DecoImage.this.layers[i] = (TextureAtlas.AtlasSprite) frame;
                            }
                        }
                        break;
                    case 5: // unlocking
                        for (int i = 0; i < Func3DecoImage.this.unlockingAnimes.length; i++) {
                            if (Func3DecoImage.this.unlockingAnimes[i] == null) continue;
                            TextureRegion frame = Func3DecoImage.this.unlockingAnimes[i].getKeyFrame(Func3DecoImage.this.stateTime < 0 ? 0 : Func3DecoImage.this.stateTime);
                            if (frame != null) {
                                Func3DecoImage.this.layers[i] = (TextureAtlas.AtlasSprite) frame;
                            } else {
                                Func3DecoImage.this.layers[i] = null;
                            }
                        }
                        break;
                }
            }
        }))));
    }

    @Override
    public void setupImage() {

        String disabled_file = func.disabled_file;

        TextureAtlas.AtlasRegion disabled = decoAtlas.findRegion(disabled_file);
        disabledImage = new TextureAtlas.AtlasSprite(disabled);

        // Asset file names become region names, e.g. "Shop.PNG" lowercases to "shop.png" and then
        // becomes "shop".
        String defaultFile = func.default_asset_file1.toLowerCase().replace(".png", "");
        TextureAtlas.AtlasRegion defaultRegion = decoAtlas.findRegion(defaultFile);
        defaultImage = new TextureAtlas.AtlasSprite(defaultRegion);

        destroyImage = getDestroyImage();

        // Working loops come from the shop's active link; anime_speed is in milliseconds per
        // frame, so 100 gives 0.1 s.
        AnimationLink link = AnimationLinkHolder.INSTANCE.findActiveFunc(shop.id, 0);

        for (int frame = 0; frame < workingAnimes.length; frame++) {
            Array<TextureAtlas.AtlasSprite> sprites = createLoopSprites(link, frame);
            if (sprites.size > 0) {
                workingAnimes[frame] = new TextureRegionAnimation(link.anime_speed / 1000f, sprites, Animation.PlayMode.LOOP);
            }
        }

        // One start sequence per link found, stored under its chara_id; a later link with the same
        // chara_id replaces the earlier array.
        for (AnimationLink startLink : AnimationLinkHolder.INSTANCE.findStartFunc(shop.id, 1)) {
            startAnimes.put(startLink.chara_id, new Animation[5]);
            Array<String[]> array = new Array<String[]>();
            array.add(startLink.layer1);
            array.add(startLink.layer2);
            array.add(startLink.layer3);
            array.add(startLink.layer4);

            // A chara_priority of 2 inserts the character layer at index 1, shifting layer2 to
            // layer4 down to indices 2 to 4; a priority of 0 leaves four layers and slot 4 empty.
            if (startLink.chara_priority > 0) {
                array.insert(startLink.chara_priority - 1, startLink.chara_layer);
            }
            // The first entry sets the frame count for all layers: 3 frames with loop_num 2 gives
            // 6, and a 4-frame layer then yields frames 0,1,2,3,0,1.
            int MAX_FRAME = array.first().length * startLink.loop_num;
            int i_layer = 0;

            for (String[] layer : array) {
                Array<TextureAtlas.AtlasSprite> sprites = new Array<TextureAtlas.AtlasSprite>();
                if (layer != null && layer.length > 0) {
                    // repeat the layer's frames until MAX_FRAME frames are collected
                    loop1:
                    for (int i = 0; ; ) {
                        for (String key : layer) {
                            try {
                                if (key == null) {
                                    sprites.add(null);
                                } else {
                                    TextureAtlas atlas = decoAtlas;
                                    // A leading "c" selects the character atlas, so "cwalk1" looks
                                    // up "walk1" there; missing regions stay as null frames so the
                                    // timing is kept.
                                    if (key.startsWith("c")) {
                                        key = key.substring(1);
                                        atlas = charaAtlas;
                                    }
                                    TextureAtlas.AtlasRegion region = atlas.findRegion(key);
                                    if (region == null) {
                                        sprites.add(null);
                                    } else {
                                        sprites.add(new TextureAtlas.AtlasSprite(region));
                                    }
                                }
                            } catch (Throwable e) {
                                if (++i >= MAX_FRAME) break loop1;
                                throw e;
                            }
                            // Counting stops the loop once MAX_FRAME frames exist, even partway
                            // through a pass; with a MAX_FRAME of 0, one frame is still collected.
                            if (++i >= MAX_FRAME) break loop1;
                        }
                    }
                }
                if (sprites.size > 0) {
                    // NORMAL play mode runs once and holds the last frame instead of looping.
                    startAnimes.get(startLink.chara_id)[i_layer] = new Animation<TextureRegion>(startLink.anime_speed / 1000f, sprites, Animation.PlayMode.NORMAL);
                }
                // Advanced even for empty layers, so slot indices stay equal to positions in
                // array.
                i_layer++;
            }
        }
        // Unlocking loops are built the same way as the working ones, from the shop's unlocking
        // link.
        link = AnimationLinkHolder.INSTANCE.findUnlockingFunc(shop.id, 0);
        for (int frame = 0; frame < unlockingAnimes.length; frame++) {
            Array<TextureAtlas.AtlasSprite> sprites = createLoopSprites(link, frame);
            if (sprites.size > 0) {
                unlockingAnimes[frame] = new TextureRegionAnimation(link.anime_speed / 1000f, sprites, Animation.PlayMode.LOOP);
            }
        }
        // The disabled sprite sets the actor's size and origin for all states; draw centers the
        // other sprites on this width.
        layers[0] = disabledImage;
        setSize(layers[0].getWidth() * BASE_SCALE, layers[0].getHeight() * BASE_SCALE);
        setOrigin(layers[0].getOriginX(), layers[0].getOriginY());
        setScale(BASE_SCALE);
    }

    /**
     * Builds the frame list for one of a link's four layers, mapping 0 to 3 to layer1 to layer4
     * and any other index to layer1. Null keys and regions not in the atlas become null frames,
     * which keep their time slot and make the timer blank that layer. A null or empty layer
     * returns an empty array, and callers then leave the animation slot null.
     */
    private Array<TextureAtlas.AtlasSprite> createLoopSprites(AnimationLink link,
                                                              int frame) {
        String[] layer;
        switch (frame) {
            case 0:
            default:
                layer = link.layer1;
                break;
            case 1:
                layer = link.layer2;
                break;
            case 2:
                layer = link.layer3;
                break;
            case 3:
                layer = link.layer4;
                break;
        }
        Array<TextureAtlas.AtlasSprite> sprites = new Array<TextureAtlas.AtlasSprite>();
        if (layer != null && layer.length > 0) {
            for (String key : layer) {
                if (key == null) {
                    sprites.add(null);
                } else {
                    TextureAtlas atlas = decoAtlas;
                    if (key.startsWith("c")) {
                        key = key.substring(1);
                        atlas = charaAtlas;
                    }
                    TextureAtlas.AtlasRegion region = atlas.findRegion(key);
                    if (region == null) {
                        sprites.add(null);
                    } else {
                        sprites.add(new TextureAtlas.AtlasSprite(region));
                    }
                }
            }
        }
        return sprites;
    }

    @Override
    public void setState(GameData gameData, int targetCharaId, int state) {
        // The level is compared too, so a level change with the same state still resets the time
        // and refreshes.
        int currentFuncLv = UserDataManager.getFunctionLevel(gameData, this.func.id);
        // Stored on every call, even when nothing else changes, so the timer and draw follow the
        // newest character.
        this.targetCharaId = targetCharaId;
        if (this.state != state ||
                this.funcLv != currentFuncLv) {
            if (state == 3) {
                // Starts a quarter second early: draw fades the character in from alpha 0 at -0.25
                // to alpha 1 at 0 while frame 0 is held.
                stateTime = -0.25f;
            } else {
                stateTime = 0;
            }
            this.state = state;
            funcLv = currentFuncLv;
            // Shows the first frames at once instead of waiting for the next timer tick.
            refresh();
        }
    }

    public int getState() {
        return state;
    }

    /**
     * Sets layers for the current state right away; animated states use frame 0, and still states
     * clear slots 1 to 4 so nothing from the previous state remains.
     */
    private void refresh() {
        switch (state) {
            case 0:
                layers[0] = disabledImage;
                layers[1] = layers[2] = layers[3] = layers[4] = null;
                break;
            case 2:
                for (int i = 0; i < workingAnimes.length; i++) {
                    if (workingAnimes[i] == null) layers[i] = null;
                    else layers[i] = (TextureAtlas.AtlasSprite) workingAnimes[i].getKeyFrame(0);
                }
                layers[4] = null;
                break;
            case 3:
                AnimationLink link = AnimationLinkHolder.INSTANCE.getStartFuncAnimationLink(targetCharaId, this.shop.id);
                // Fewer than two coordinates means no offset for the character layer.
                if (link.chara_position.length < 2) {
                    offsetPosition[0] = 0;
                    offsetPosition[1] = 0;
                } else {
                    offsetPosition[0] = link.chara_position[0];
                    offsetPosition[1] = link.chara_position[1];
                }
                // A priority of 0 gives -1, so no layer is treated as the character.
                charaIndex = link.chara_priority - 1;
                Logger.debug("state set 3/offset = " + offsetPosition[0] + "," + offsetPosition[1]);
                for (int i = 0; i < startAnimes.get(targetCharaId).length; i++) {
                    if (startAnimes.get(targetCharaId)[i] == null) layers[i] = null;
                    else layers[i] = (TextureAtlas.AtlasSprite) startAnimes.get(targetCharaId)[i].getKeyFrame(0);
                }
                break;
            case 5:
                for (int i = 0; i < unlockingAnimes.length; i++) {
                    if (unlockingAnimes[i] == null) layers[i] = null;
                    else layers[i] = (TextureAtlas.AtlasSprite) unlockingAnimes[i].getKeyFrame(0);
                }
                layers[4] = null;
                break;
            case 6:
                layers[0] = destroyImage;
                layers[1] = layers[2] = layers[3] = layers[4] = null;
                break;
            default:
                layers[0] = defaultImage;
                layers[1] = layers[2] = layers[3] = layers[4] = null;
                break;
        }
    }

    @Override
    public void act(float delta) {
        // Time advances before super.act runs the timer action, so the frame chosen uses this
        // tick's time.
        stateTime += delta;
        super.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Drawn from the highest index down, so layer 0 ends up on top.
        for (int i = layers.length - 1; i >= 0; i--) {
            if (layers[i] != null) {
                TextureAtlas.AtlasSprite sprite = layers[i];
                sprite.setColor(getColor());
                sprite.setScale(getScaleX(), getScaleY());
                sprite.setOrigin(getOriginX(), getOriginY());
                // Centers each sprite horizontally on the actor and aligns it to the actor's
                // bottom edge.
                float x = getX() + getWidth() / 2 * getScaleX() - sprite.getWidth() / 2 * sprite.getScaleX();
                float y = getY();
                if (state == 3) {
                    if (i == charaIndex) {
                        // character layer: offset, fade in before start and fade out after the animation
                        x += offsetPosition[0] * 0.7f;
                        y += offsetPosition[1] * 0.7f;
                        if (this.stateTime < 0) {
                            float a = this.stateTime * 4 + 1;
                            if (a < 0) a = 0;
                            sprite.setAlpha(a);
                        }
                        if (this.stateTime > getAnimationTime(this.targetCharaId)) {
                            // Fades out over 0.25 s after the animation ends: with 0.6 s of
                            // animation, a stateTime of 0.7 gives alpha 0.6 and 0.85 gives 0.
                            float a = 1 - (this.stateTime - getAnimationTime(this.targetCharaId)) * 4;
                            if (a < 0) a = 0;
                            if (a > 1) a = 1;
                            sprite.setAlpha(a);
                        }
                    }
                }
                // isFlip mirrors every layer horizontally.
                sprite.setFlip(isFlip, false);
                sprite.setPosition(x, y);
                sprite.draw(batch, parentAlpha);
            }
        }
    }

    /**
     * Length of one pass of the character's start sequence, taken from slot 0 only: frame duration
     * times frame count, e.g. 0.1 s × 6 = 0.6 s; slot 0 must be non-null.
     */
    public float getAnimationTime(int activeCharaId) {
        Animation<TextureRegion> animation = startAnimes.get(activeCharaId)[0];
        TextureRegion[] keyFrames = animation.getKeyFrames();
        return animation.getFrameDuration() * keyFrames.length;
    }
}
