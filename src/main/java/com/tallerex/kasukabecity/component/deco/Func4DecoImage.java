/*
 * Renders a multi-layer decoration whose picture depends on a numeric state set through setState.
 * The states are a disabled image, default images, looping working and unlocking animations, a
 * destroyed image, and a per-character start animation. setupImage builds every sprite and
 * animation from the shop's function data and animation links, and it must run before any state is
 * shown. setState puts the first frame of the chosen state into the inherited layers array. A
 * repeating 0.033 s action then advances the animated states from stateTime, which act grows each
 * frame. draw paints the layers from last to first, so layer 0 ends on top, and in the start state
 * it offsets and fades the character layer.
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

public class Func4DecoImage extends DecoImage implements DecoState {
    /**
     * Decoration atlas; sprite names that do not start with "c" are looked up here.
     */
    private final TextureAtlas decoAtlas;
    /**
     * Character atlas, used for sprite names with a leading "c", which is stripped before the
     * lookup.
     */
    private final TextureAtlas charaAtlas;

    TextureAtlas.AtlasSprite disabledImage;
    TextureAtlas.AtlasSprite defaultImage;
    TextureAtlas.AtlasSprite defaultImage2;

    /**
     * One looping animation per layer 0 to 3, left null where the link gives no frames for that
     * layer.
     */
    TextureRegionAnimation[] workingAnimes = new TextureRegionAnimation[4];
    TextureRegionAnimation[] unlockingAnimes = new TextureRegionAnimation[4];
    /**
     * Start animations keyed by character id. Each array holds up to five layers: the four link
     * layers plus the character layer inserted at chara_priority - 1.
     */
    IntMap<TextureRegionAnimation[]> startAnimes = new IntMap<>();

    /**
     * Current state. setState ignores a call that passes the value already held, so the animation
     * clock is not restarted.
     */
    private int state;
    /**
     * Seconds since the last state change, advanced in act. The start state begins it at -0.25 to
     * leave room for the fade-in.
     */
    float stateTime;

    /**
     * Character layer offset read from the start link; draw applies it at 0.7 times its value.
     */
    float[] offsetPosition = new float[2];
    int targetCharaId;
    /**
     * Layer index of the character in the start animation. It is -1 before any start state, so no
     * layer index matches it.
     */
    int charaIndex = -1;


    public Func4DecoImage(AssetManager assetManager, Shop shop) {
        super(assetManager, shop);
        decoAtlas = assetManager.get(TextureAtlasConstants.DECO, TextureAtlas.class);
        charaAtlas = assetManager.get(TextureAtlasConstants.CHARA, TextureAtlas.class);
        func = FunctionDecoHolder.INSTANCE.findByShopId(shop.id);

        // Every 0.033 s the layers of an animated state are replaced by the key frame for
        // stateTime, while other states keep whatever setState put in place. A negative stateTime
        // is clamped to 0, so the first frame holds during the start fade-in.
        addAction(Actions.forever(Actions.delay(0.033F, Actions.run(new Runnable() {
            @Override
            public void run() {
                switch (state) {
                    // unlocking animation
                    case 5:
                        for (int i = 0; i < 4; i++) {
                            layers[i] = null;
                            if (unlockingAnimes[i] == null) {
                                layers[i] = null;
                                continue;
                            }
                            TextureAtlas.AtlasSprite tr = (TextureAtlas.AtlasSprite) unlockingAnimes[i].getKeyFrame(stateTime < 0 ? 0 : stateTime);
                            layers[i] = tr;
                        }
                        break;
                    // start animation of the target character
                    case 3:
                        // All five slots are updated here because the start animation may carry
                        // the extra character layer. A missing animation or a null frame empties
                        // that slot.
                        for (int i = 0; i < 5; i++) {
                            if (startAnimes.get(targetCharaId)[i] == null) {
                                layers[i] = null;
                            } else {
                                TextureRegion t = startAnimes.get(targetCharaId)[i].getKeyFrame(stateTime < 0 ? 0 : stateTime);
                                if (t == null) {
                                    layers[i] = null;
                                } else {
                                    layers[i] = (TextureAtlas.AtlasSprite) t;
                                }
                            }
                        }
                        break;
                    // working animation
                    case 2:
                        for (int i = 0; i < 4; i++) {
                            layers[i] = null;
                            if (workingAnimes[i] == null) {
                                layers[i] = null;
                                continue;
                            }

                            TextureAtlas.AtlasSprite tr = (TextureAtlas.AtlasSprite) workingAnimes[i].getKeyFrame(stateTime < 0 ? 0 : stateTime);
                            layers[i] = tr;
                        }
                        break;
                }
            }
        }))));
    }

    @Override
    public void setupImage() {
        // The disabled file name is used as the region name as it stands. The default names below
        // are lowercased and lose ".png", so "Stand.PNG" becomes "stand".
        String name = this.func.disabled_file;
        TextureAtlas.AtlasRegion region = decoAtlas.findRegion(name);
        disabledImage = new TextureAtlas.AtlasSprite(region);

        String defaultfile = this.func.default_asset_file1;
        defaultfile = defaultfile.toLowerCase().replace(".png", "");
        TextureAtlas.AtlasRegion tr = decoAtlas.findRegion(defaultfile);
        defaultImage = new TextureAtlas.AtlasSprite(tr);

        destroyImage = getDestroyImage();

        defaultfile = this.func.default_asset_file2;
        defaultfile = defaultfile.toLowerCase().replace(".png", "");
        tr = decoAtlas.findRegion(defaultfile);
        // The second default image is optional and stays null when no region matches.
        if (tr != null) {
            defaultImage2 = new TextureAtlas.AtlasSprite(tr);
        }

        // anime_speed is divided by 1000 to give seconds per frame, so 100 becomes 0.1 s.
        AnimationLink workingLink = AnimationLinkHolder.INSTANCE.findActiveFunc(this.shop.id, 0);

        for (int i = 0; i < 4; i++) {
            Array<TextureAtlas.AtlasSprite> sprites = createLoopSprites(workingLink, i);
            if (sprites.size > 0) {
                workingAnimes[i] = new TextureRegionAnimation(workingLink.anime_speed / 1000f, sprites, Animation.PlayMode.LOOP);
            }
        }

        // Each start link belongs to one character id; a later link with the same id replaces the
        // earlier array.
        for (AnimationLink startLink : AnimationLinkHolder.INSTANCE.findStartFunc(this.shop.id, 0)) {
            startAnimes.put(startLink.chara_id, new TextureRegionAnimation[5]);
            Array<String[]> layers = new Array<>();
            layers.add(startLink.layer1);
            layers.add(startLink.layer2);
            layers.add(startLink.layer3);
            layers.add(startLink.layer4);
            // Inserting at chara_priority - 1 shifts the following link layers down one slot. With
            // priority 2 the order is layer1, character, layer2, layer3, layer4, and that index is
            // the charaIndex later used in draw.
            if (startLink.chara_priority > 0) {
                layers.insert(startLink.chara_priority - 1, startLink.chara_layer);
            }
            // Every layer is stretched to one frame count: the first list's length in the order
            // above, times loop_num. With 6 frames in that list and loop_num 2, a 4-frame layer
            // repeats its files until it holds 12 frames.
            final int maxCount = layers.first().length * startLink.loop_num;
            int i = 0;
            for (String[] files : layers) {
                Array<TextureAtlas.AtlasSprite> sprites = new Array<>();
                int count2 = 0;
                if (files != null && files.length != 0) {
                    // repeat the frames until loop_num rounds of the first layer are filled
                    fill:
                    while (true) {
                        for (String file : files) {
                            try {
                                TextureAtlas.AtlasRegion reg;
                                // A null entry keeps its place as an empty frame, so this layer
                                // stays in step with the others.
                                if (file == null) {
                                    //変身データ無し
                                    sprites.add(null);
                                } else {
                                    if (file.startsWith("c")) {
                                        reg = charaAtlas.findRegion(file.substring(1));
                                    } else {
                                        reg = decoAtlas.findRegion(file);
                                    }
                                    if (reg == null) {
                                        sprites.add(null);
                                    } else {
                                        sprites.add(new TextureAtlas.AtlasSprite(reg));
                                    }
                                }
                            } catch (Throwable e) {
                                // A failure still counts as a frame. The fill ends if that was the
                                // last frame needed; otherwise the error is rethrown.
                                count2++;
                                if (count2 >= maxCount) {
                                    break fill;
                                } else {
                                    throw e;
                                }
                            }
                            count2++;
                            if (count2 >= maxCount) {
                                break fill;
                            }
                        }
                    }
                }
                // NORMAL play mode stops on the last frame instead of looping, so the finished
                // pose stays until the state changes.
                if (sprites.size > 0) {
                    startAnimes.get(startLink.chara_id)[i] = new TextureRegionAnimation(startLink.anime_speed / 1000f, sprites, Animation.PlayMode.NORMAL);
                }
                i++;
            }
        }

        AnimationLink unlockingLink = AnimationLinkHolder.INSTANCE.findUnlockingFunc(this.shop.id, 0);

        for (int i = 0; i < 4; i++) {
            Array<TextureAtlas.AtlasSprite> sprites = createLoopSprites(unlockingLink, i);
            if (sprites.size > 0) {
                unlockingAnimes[i] = new TextureRegionAnimation(unlockingLink.anime_speed / 1000f, sprites, Animation.PlayMode.LOOP);
            }
        }

        // The disabled image is shown first. It alone sets the actor's size and origin, and the
        // size is scaled by BASE_SCALE.
        layers[0] = disabledImage;
        setSize(layers[0].getWidth() * BASE_SCALE, layers[0].getHeight() * BASE_SCALE);
        setOrigin(layers[0].getOriginX(), layers[0].getOriginY());
        setScale(BASE_SCALE);
    }


    /**
     * Collects one layer's frames from a link, with layers 0 to 3 mapping to layer1 to layer4. It
     * returns an empty array when that layer has no file list; null names and unknown regions
     * become null frames.
     */
    private Array<TextureAtlas.AtlasSprite> createLoopSprites(AnimationLink link, int layer) {
        String[] files = null;
        switch (layer) {
            case 0:
                files = link.layer1;
                break;
            case 1:
                files = link.layer2;
                break;
            case 2:
                files = link.layer3;
                break;
            case 3:
                files = link.layer4;
                break;
        }

        Array<TextureAtlas.AtlasSprite> ret = new Array<>();
        if (files != null) {
            for (String file : files) {
                if (file == null) {
                    ret.add(null);
                    continue;
                }

                TextureAtlas atlas = decoAtlas;
                if (file.startsWith("c")) {
                    atlas = charaAtlas;
                    file = file.substring(1);
                }

                TextureAtlas.AtlasRegion reg = atlas.findRegion(file);
                if (reg == null) {
                    ret.add(null);
                } else {
                    ret.add(new TextureAtlas.AtlasSprite(reg));
                }
            }
        }
        return ret;
    }

    @Override
    public void setState(GameData gameData, int ctypeId, int state) {
        // Only a change of state resets stateTime and the layers.
        if (this.state != state) {
            this.state = state;
            stateTime = 0;
            // States 0, 2, 5, 6 and 3 have their own cases; every other value shows the default
            // images.
            switch (this.state) {
                // disabled
                case 0:
                    this.layers[0] = disabledImage;
                    this.layers[1] = this.layers[2] = this.layers[3] = this.layers[4] = null;
                    break;
                // working
                case 2:
                    // Frame 0 is shown at once, so the layers do not wait up to 0.033 s for the
                    // timer to fill them.
                    for (int i = 0; i < 4; i++) {
                        Animation a = workingAnimes[i];
                        if (a == null) {
                            layers[i] = null;
                        } else {
                            layers[i] = (TextureAtlas.AtlasSprite) a.getKeyFrame(0);
                        }
                        this.layers[4] = null;
                    }
                    break;
                // unlocking
                case 5:
                    for (int i = 0; i < 4; i++) {
                        Animation a = unlockingAnimes[i];
                        if (a == null) {
                            layers[i] = null;
                        } else {
                            layers[i] = (TextureAtlas.AtlasSprite) a.getKeyFrame(0);
                        }
                        this.layers[4] = null;
                    }
                    break;
                // destroyed
                case 6:
                    this.layers[0] = destroyImage;
                    this.layers[1] = this.layers[2] = this.layers[3] = this.layers[4] = null;
                    break;
                default:
                    this.layers[0] = defaultImage;
                    this.layers[1] = defaultImage2;
                    this.layers[2] = this.layers[3] = null;
                    break;
                // start animation of the target character
                case 3:
                    // The character id given by the caller picks the start animation. The link
                    // supplies the character offset, which defaults to 0,0 when fewer than two
                    // values are set.
                    targetCharaId = ctypeId;
                    AnimationLink link = AnimationLinkHolder.INSTANCE.getStartFuncAnimationLink(targetCharaId, shop.id);
                    if (link.chara_position.length < 2) {
                        this.offsetPosition[0] = 0;
                        this.offsetPosition[1] = 0;
                    } else {
                        offsetPosition[0] = link.chara_position[0];
                        offsetPosition[1] = link.chara_position[1];
                    }
                    charaIndex = link.chara_priority - 1;
                    Logger.debug("state set 3/offset = " + this.offsetPosition[0] + "," + this.offsetPosition[1]);

                    for (int i = 0; i < 5; i++) {
                        layers[i] = null;
                        Animation a = startAnimes.get(targetCharaId)[i];
                        if (a != null) {
                            layers[i] = (TextureAtlas.AtlasSprite) a.getKeyFrame(0);
                        }
                    }
                    // Starting at -0.25 gives a quarter second of fade-in before the frames
                    // advance.
                    stateTime = -0.25f;
                    break;
            }
        }
    }

    public int getState() {
        return state;
    }

    @Override
    public void act(float delta) {
        stateTime += delta;
        super.act(delta);
    }


    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Drawing from the last index down puts layer 0 on top of the others.
        for (int i = layers.length - 1; i >= 0; i--) {
            if (layers[i] != null) {
                TextureAtlas.AtlasSprite image = this.layers[i];
                // Resetting the color from the actor on each draw also clears any alpha left by
                // the start-state fade.
                image.setColor(getColor());
                image.setScale(getScaleX(), getScaleY());
                image.setOrigin(getOriginX(), getOriginY());
                float posX = 0;
                float posY = 0;
                // Centers each layer horizontally on the actor and sits its bottom edge at the
                // actor's y. With x 10, width 200, image width 100 and scale 0.5, posX is 10 + 50
                // - 25 = 35.
                posX += getX() + getWidth() / 2 * getScaleX() - image.getWidth() / 2 * image.getScaleX();
                posY += getY();


                if (state == 3) {
                    if (i == charaIndex) {
                        // An offset of (100, -40) moves the character by (70, -28).
                        posX += offsetPosition[0] * 0.7f;
                        posY += offsetPosition[1] * 0.7f;
                        // fade the character in before and out after the start animation
                        if (stateTime < 0) {
                            // Alpha rises from 0 at stateTime -0.25 to 0.5 at -0.125 and to 1 at
                            // 0.
                            float alpha = 1 + stateTime * 4;
                            if (alpha < 0) {
                                alpha = 0;
                            }
                            image.setAlpha(alpha);
                        }
                        if (stateTime > getAnimationTime(targetCharaId)) {
                            // After the layer-0 duration D, alpha falls to 0 over a quarter
                            // second, for example 0.5 at D + 0.125.
                            float alpha = 1 - (stateTime - getAnimationTime(targetCharaId)) * 4;
                            if (alpha < 0) {
                                alpha = 0;
                            }
                            if (alpha > 1) {
                                alpha = 1;
                            }
                            image.setAlpha(alpha);
                        }
                    }
                }

                image.setFlip(isFlip, false);
                image.setPosition(posX, posY);
                image.draw(batch, parentAlpha);
            }
        }
    }

    /**
     * Length of a character's start animation, measured on its layer 0 only; draw uses it to
     * decide when the fade-out begins.
     */
    public float getAnimationTime(int ctypeId) {
        return startAnimes.get(ctypeId)[0].getAnimationDuration();
    }
}
