/*
 * The constructor looks up the character and builds the standing image. setAnime swaps the
 * CharaImage child, resizes the group to it and keeps the feet point fixed, and the stored flip is
 * applied to each new image. sortValue turns the feet point into a tile sum, so characters sort
 * together with decos.
 */
package com.tallerex.kasukabecity.scene.farm.farmlayer.chara;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.CharaImage;
import com.tallerex.kasukabecity.entity.staticdata.AnimationChara;
import com.tallerex.kasukabecity.entity.staticdata.AnimationCharaHolder;
import com.tallerex.kasukabecity.entity.staticdata.Chara;
import com.tallerex.kasukabecity.entity.staticdata.CharaHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

/**
 * A character standing on the farm, drawn with one chara-atlas animation at a time and depth
 * sorted among the decos by the tile under its feet (bottom centre).
 */
public class FarmChara extends Group {
    /** Animation ids of the chara atlas: walking (side view), standing, smiling. */
    public static final int ANIME_WALK = 1;
    public static final int ANIME_STAND = 6;
    public static final int ANIME_SMILE = 8;

    protected final RootStage rootStage;
    public final Chara chara;
    protected CharaImage image;
    /**
     * -1 makes the first setAnime call always build an image.
     */
    private int animeId = -1;
    private boolean flip;

    /**
     * @throws IllegalArgumentException for an unknown character id
     */
    public FarmChara(RootStage rootStage, int charaId) {
        this.rootStage = rootStage;
        this.chara = CharaHolder.INSTANCE.findById(charaId);
        if (chara == null) {
            throw new IllegalArgumentException("unknown chara id=" + charaId);
        }
        setAnime(ANIME_STAND);
    }

    /** Switches to another animation, keeping the bottom centre in place. */
    protected void setAnime(int animeId) {
        if (this.animeId == animeId) {
            return;
        }
        // A missing animation is ignored once an image exists. The first call builds one
        // regardless, so the group always has an image.
        if (AnimationCharaHolder.INSTANCE.findAnimation(chara.id, animeId) == null && image != null) {
            return;
        }
        this.animeId = animeId;
        // The feet point is read before resizing and restored with Align.bottom. A 100-wide group
        // at x 50 has its centre at 100, so a new 80-wide image puts the group at x 60.
        float centerX = getX(Align.bottom);
        float bottom = getY();
        if (image != null) {
            image.remove();
        }
        image = new CharaImage(rootStage.assetManager, chara, animeId);
        image.setFlip(flip);
        // Index 0 keeps the image under other children such as the balloon.
        addActorAt(0, image);
        setSize(image.getWidth(), image.getHeight());
        setPosition(centerX, bottom, Align.bottom);
    }

    /** Seconds one run of the animation takes; 0 when it is missing. */
    protected float getAnimeTime(int animeId) {
        AnimationChara anime = AnimationCharaHolder.INSTANCE.findAnimation(chara.id, animeId);
        // Frame count of layer1 times speed, divided by 1000: 12 frames at speed 100 give 1.2.
        return anime == null ? 0 : anime.layer1.length * anime.speed / 1000f;
    }

    /** Mirrors the character (art faces left; flipped it faces right). */
    public void setFlip(boolean flip) {
        this.flip = flip;
        // image is set by the constructor, so it is never null here.
        image.setFlip(flip);
    }

    /** Depth key comparable with TileData.sortValue(): x + y of the tile under the feet. */
    public int sortValue() {
        // The feet point, moved up 1 pixel, is snapped to a tile at scale 1.
        int[] tile = PositionUtil.getTilePosition(getX(Align.bottom), getY() + 1f, 1f);
        return tile[0] + tile[1];
    }
}
