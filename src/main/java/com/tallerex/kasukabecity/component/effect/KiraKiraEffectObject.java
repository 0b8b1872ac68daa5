/*
 * Plays a one-shot sparkle animation and then removes itself from its parent. Init loads eleven
 * atlas frames and repeats each one eleven times to build a 121-entry animation. Each frame in act
 * advances the elapsed time and swaps the displayed atlas region only when the key frame index
 * changes.
 */
package com.tallerex.kasukabecity.component.effect;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Animation.PlayMode;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.framework.RootStage;

public class KiraKiraEffectObject extends AbstractComponent {

    /**
     * Dividing by the atlas scale makes the sparkle's on-screen size independent of the resolution
     * the atlas was packed at.
     */
    private static final float SCALE = 1.5f;

    private final RootStage rootStage;

    private AtlasImage kirakiraAnime;
    private float time;
    private int index;
    private Animation<TextureRegion> animation;
    private Array<AtlasRegion> regions = new Array<AtlasRegion>();

    public KiraKiraEffectObject(RootStage rootStage) {
        this.rootStage = rootStage;
        time = 0;
    }

    @Override
    public void init() {
        TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.EFFECT, TextureAtlas.class);

        // The atlas frames are looked up by index 1 through 11 under the "kirakira" name.
        for (int i = 1; i <= 11; i++) {
            mulAddRegion(atlas.findRegion("kirakira", i), 11);
        }
        // 121 entries at 0.01 s each give about 1.21 s of playback, and NORMAL mode plays once, so
        // the animation does finish.
        animation = new Animation<TextureRegion>(0.01f, regions, PlayMode.NORMAL);

        addActor(kirakiraAnime = new AtlasImage(regions.first()));
        kirakiraAnime.setOrigin(Align.bottomLeft);
        kirakiraAnime.setScale(SCALE / TextureAtlasConstants.EFFECT_SCALE);
        // Scaling an actor does not change its width, so the group size is computed from the image
        // size times its scale.
        setSize(kirakiraAnime.getWidth() * kirakiraAnime.getScaleX(), kirakiraAnime.getHeight() * kirakiraAnime.getScaleY());
        setOrigin(Align.center);
        setTouchable(Touchable.disabled);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Once the accumulated time passes the animation length, the effect detaches and skips the
        // frame update.
        if (animation.isAnimationFinished(time += delta)) {
            remove();
            return;
        }
        // The index starts at 0, which matches regions.first(). At about 0.11 s the index reaches
        // 11, which is the second atlas frame.
        if (index != animation.getKeyFrameIndex(time)) {
            index = animation.getKeyFrameIndex(time);
            kirakiraAnime.updateAtlasRegion(regions.get(index));
        }
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    /**
     * The same region reference is appended mul times, which stretches that frame's display time
     * to mul times the frame duration.
     */
    private void mulAddRegion(AtlasRegion region, int mul) {
        for (int i = 1; i <= mul; i++) {
            regions.add(region);
        }
    }
}
