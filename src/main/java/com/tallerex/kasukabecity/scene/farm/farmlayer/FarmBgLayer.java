/*
 * Draws the farm's scenery and the lower-left block. The BG atlas image fills a ground group that
 * never takes touches. The expansion map's ground pieces are placed on that group from the BGDECO
 * atlas. The lower-left block is added last. An atlas that is not loaded is skipped instead of
 * failing, and refresh only passes the game data on to the lower-left block.
 */
package com.tallerex.kasukabecity.scene.farm.farmlayer;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.ExpansionMap;
import com.tallerex.kasukabecity.entity.staticdata.ExpansionMapHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.farm.farmlayer.bg.FarmBgDownLeft;

/**
 * The scenery of the town: the ground image of the BG atlas ("farm_bg", stretched over the
 * 6552x3500 farm), the fixed pieces of the expansion map (BGDECO region named by set_asset) and
 * the lower-left block with the expedition house.
 */
public class FarmBgLayer extends Group {
    public final FarmBgDownLeft downLeft;
    private final Group ground = new Group();

    public FarmBgLayer(RootStage rootStage, GameData gameData, AssetManager assetManager) {
        // childrenOnly keeps this group itself out of hit tests, and the disabled ground keeps the
        // scenery out too, so taps fall through to the land layer below; only downLeft's children
        // can be hit.
        setTouchable(Touchable.childrenOnly);
        ground.setTouchable(Touchable.disabled);
        addActor(ground);
        TextureAtlas bg = atlas(assetManager, TextureAtlasConstants.BG);
        TextureAtlas.AtlasRegion base = bg == null ? null : bg.findRegion("farm_bg");
        if (base != null) {
            AtlasImage image = new AtlasImage(base);
            image.setSize(PositionUtil.FARM_SIZE_WIDTH, PositionUtil.FARM_SIZE_HEIGHT);
            ground.addActor(image);
        }
        TextureAtlas bgDeco = atlas(assetManager, TextureAtlasConstants.BGDECO);
        if (bgDeco != null) {
            // One buffer is reused for every piece; getFarmPosition fills it with the piece's farm
            // coordinates.
            float[] xy = new float[2];
            for (ExpansionMap piece : ExpansionMapHolder.INSTANCE.findGround()) {
                TextureAtlas.AtlasRegion region = bgDeco.findRegion(Integer.toString(piece.set_asset));
                // A piece is skipped when its region is missing or its set_position holds fewer
                // than two cells.
                if (region == null || piece.set_position == null || piece.set_position.length < 2) {
                    continue;
                }
                AtlasImage image = new AtlasImage(region);
                PositionUtil.getFarmPosition(xy, piece.set_position[0], piece.set_position[1]);
                // Align.bottom puts the image's bottom centre on the cell's point, so tall pieces
                // rise above it.
                image.setPosition(xy[0], xy[1], Align.bottom);
                ground.addActor(image);
            }
        }
        // bgDeco is passed as it is, so it is null when the BGDECO atlas is not loaded.
        downLeft = new FarmBgDownLeft(rootStage, bgDeco);
        addActor(downLeft);
        // This call comes last because refresh needs downLeft to exist.
        refresh(gameData);
    }

    /** Re-evaluates what the story has unlocked (the expedition house). */
    public void refresh(GameData gameData) {
        downLeft.refresh(gameData);
    }

    public void dispose() {
        clearChildren();
    }

    /**
     * It returns null instead of calling get, because AssetManager.get throws for an asset that is
     * not loaded.
     */
    static TextureAtlas atlas(AssetManager assetManager, String name) {
        return name != null && assetManager.isLoaded(name) ? assetManager.get(name, TextureAtlas.class) : null;
    }
}
