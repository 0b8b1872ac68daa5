/*
 * Renders a shop decoration that shows a still sprite and, on tap, plays a layered animation
 * before returning to the still sprite. setupImage loads the still image and builds up to four
 * frame animations from the shop's tap animation link. setState switches between the still image
 * (state 0), the destroyed image (state 6) and the playing animation (any other state). While
 * playing, a scene2d action reads stateTime, which act advances, and copies each layer's current
 * frame into layers until the animation time has passed; it then drops back to state 0 and runs
 * the caller's callback.
 */
package com.tallerex.kasukabecity.component.deco;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.DecoImage;
import com.tallerex.kasukabecity.component.TextureRegionAnimation;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.AnimationLink;
import com.tallerex.kasukabecity.entity.staticdata.AnimationLinkHolder;
import com.tallerex.kasukabecity.entity.staticdata.FunctionDecoHolder;
import com.tallerex.kasukabecity.entity.staticdata.Shop;
import com.tallerex.kasukabecity.framework.Logger;

public class Effect3DecoImage extends DecoImage implements Effect3Interface {
    /**
     * Number of frames every layer animation holds: the first layer's name count times the link's
     * loop_num, so 3 names looped twice gives 6.
     */
    int frameCount;
    TextureAtlas.AtlasSprite defaultImage;
    float stateTime;
    /**
     * Animations for the non-empty link layers, packed from index 0 in layer order; slots past the
     * last one stay null, and the tap action turns those into null layers.
     */
    TextureRegionAnimation[] animes = new TextureRegionAnimation[5];
    private final TextureAtlas decoAtlas;
    /**
     * Null when the shop has no tap animation link; setupImage then builds no animations.
     */
    private AnimationLink animationLink;
    /**
     * Starts at 0, the still-image state, so a setState(0, ...) before any other state returns at
     * once.
     */
    private int state;

    public Effect3DecoImage(AssetManager assetManager, Shop shop) {
        super(assetManager, shop);
        func = FunctionDecoHolder.INSTANCE.findByShopId(shop.id);
        decoAtlas = assetManager.get(TextureAtlasConstants.DECO, TextureAtlas.class);
        animationLink = AnimationLinkHolder.INSTANCE.findTap(shop.id);
    }

    @Override
    public void setupImage() {
        String regionName = Integer.toString(shop.id);
        TextureAtlas.AtlasRegion region = assetManager.get(TextureAtlasConstants.DECO, TextureAtlas.class).findRegion(regionName);
        if (region != null) {
            // Kept in defaultImage so state 0 can restore it after the animation overwrites
            // layers[0].
            defaultImage = layers[0] = new TextureAtlas.AtlasSprite(region);
            setSize(layers[0].getWidth() * BASE_SCALE, layers[0].getHeight() * BASE_SCALE);
            setOrigin(layers[0].getOriginX(), layers[0].getOriginY());
        }

        this.destroyImage = getDestroyImage();

        setScale(BASE_SCALE);

        if (animationLink != null) {
            Array<String[]> layerCollection = new Array<String[]>();
            layerCollection.add(animationLink.layer1);
            layerCollection.add(animationLink.layer2);
            layerCollection.add(animationLink.layer3);
            layerCollection.add(animationLink.layer4);

            // layer1 sets the reference length; the other layers are cycled or cut to match it.
            frameCount = ((String[]) layerCollection.first()).length * animationLink.loop_num;
            int animeCount = 0;
            for (String[] strings : layerCollection) {
                Array<TextureAtlas.AtlasSprite> frame = new Array<TextureAtlas.AtlasSprite>();
                // Empty layers are skipped without advancing animeCount, so later layers move down
                // a slot.
                if (strings.length > 0) {
                    int i = 0;
                    // repeat the layer's frames until frameCount frames are collected
                    fill:
                    while (true) {
                        for (String string : strings) {
                            try {
                                if (string != null) {
                                    TextureAtlas.AtlasRegion r = decoAtlas.findRegion(string);
                                    if (r == null) {
                                        Logger.debug("[ERROR] texture not found /region=" + string + "/link_id=" + animationLink.id);
                                        // A null placeholder keeps frame timing aligned; the tap
                                        // action shows nothing for this layer on that frame.
                                        frame.add(null);
                                    } else {
                                        frame.add(new TextureAtlas.AtlasSprite(r));
                                    }
                                } else {
                                    frame.add(null);
                                }
                            } finally {
                                // Counting in finally makes null names and missing regions use up
                                // a slot: 4 names with frameCount 6 yield names 1,2,3,4,1,2, and
                                // with frameCount 0 one frame is still added before the break.
                                if (++i >= frameCount) {
                                    break fill;
                                }
                            }
                        }
                    }
                    // anime_speed is divided by 1000 as a per-frame time in milliseconds, matching
                    // the end check in createTapAction.
                    animes[animeCount] = new TextureRegionAnimation(animationLink.anime_speed / 1000f, frame,
                            Animation.PlayMode.NORMAL);
                    animeCount++;
                }
            }
        }
    }

    private Action currentAction;
    @Override
    public void setState(int state, Runnable onFinish) {
        // A request for the current state is ignored, and onFinish does not run for it.
        if (this.state == state) return;

        this.state = state;
        // States 6 and 0 both stop any running tap animation and show one static image; onFinish
        // runs at once and must not be null.
        if (state == 6) {
            if (currentAction != null) {
                removeAction(currentAction);
            }
            layers[0] = destroyImage;
            layers[1] = null;
            layers[2] = null;
            layers[3] = null;
            layers[4] = null;
            onFinish.run();
            return;
        } else if (state == 0) {
            if (currentAction != null) {
                removeAction(currentAction);
            }
            layers[0] = defaultImage;
            layers[1] = null;
            layers[2] = null;
            layers[3] = null;
            layers[4] = null;
            onFinish.run();
            return;
        }
        if (currentAction != null) {
            removeAction(currentAction);
        }
        // Restart the clock so the animation plays from its first frame.
        stateTime = 0;
        currentAction = createTapAction(onFinish);
        addAction(currentAction);
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void act(float delta) {
        // stateTime is the clock the tap action uses to pick key frames.
        stateTime += delta;
        super.act(delta);
    }

    private Action createTapAction(final Runnable onFinish) {
        // The delay sits inside forever, so the frame update runs about every 0.048 seconds rather
        // than on every act call.
        return Actions.forever(Actions.delay(0.048f, Actions.run(new Runnable() {
            @Override
            public void run() {
                // Copies each layer's current key frame into the matching layers slot; the cast
                // holds because setupImage built the frames as AtlasSprite instances.
                for (int i = 0; i < 5; i++) {
                    if (animes[i] == null) {
                        layers[i] = null;
                    } else {
                        TextureRegion frame = animes[i].getKeyFrame(stateTime);
                        if (frame == null) {
                            layers[i] = null;
                        } else {
                            layers[i] = (TextureAtlas.AtlasSprite) frame;
                        }
                    }
                }
                // Keep going until the full run has played: with frameCount 6 and anime_speed 100
                // that is 0.6 seconds.
                if (stateTime < frameCount * animationLink.anime_speed / 1000f) return;
                // The action is removed and cleared before setState so the state-0 branch does not
                // remove it again; setState(0) then restores the still image and runs onFinish.
                removeAction(currentAction);
                currentAction = null;
                setState(0, onFinish);
            }
        })));
    }

    @Override
    public AnimationLink getTapAnimeationlink() {
        return animationLink;
    }

}
