/*
 * refresh rebuilds the layer from scratch on every call. It clears all children, then walks every
 * expansion from ExpansionHolder and skips the ones already unlocked. Locked land pieces are drawn
 * only when the BGDECO atlas is loaded. Boards do not need that atlas; they use the common atlas,
 * which must be loaded. A board tap is forwarded only when this layer's parent is a FarmLayer, so
 * under any other parent the boards show but do nothing.
 */
package com.tallerex.kasukabecity.scene.farm.farmlayer;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.Expansion;
import com.tallerex.kasukabecity.entity.staticdata.ExpansionHolder;
import com.tallerex.kasukabecity.entity.staticdata.ExpansionMap;
import com.tallerex.kasukabecity.entity.staticdata.ExpansionMapHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;

/**
 * Draws the land that is still locked: for every expansion not in coreData.expansion, the
 * expansion-map pieces inside its rectangle (start..end, inclusive), and a sign board at
 * board_position once the expansion it depends on is open. On the own farm a tap on a board
 * shows what the expansion needs.
 */
public class ExpansionLayer extends Group {
    private final AssetManager assetManager;
    /**
     * Output buffer for getFarmPosition, reused by every placement. Each placement reads it right
     * after filling it.
     */
    private final float[] xy = new float[2];

    public ExpansionLayer(AssetManager assetManager) {
        this.assetManager = assetManager;
        setTouchable(Touchable.childrenOnly);
    }

    public void refresh(GameData gameData) {
        clearChildren();
        // If the BGDECO constant is null or its atlas is not loaded yet, atlas is null and the
        // land pieces are skipped; nothing is loaded here.
        TextureAtlas atlas = TextureAtlasConstants.BGDECO != null && assetManager.isLoaded(TextureAtlasConstants.BGDECO)
                ? assetManager.get(TextureAtlasConstants.BGDECO, TextureAtlas.class) : null;
        for (final Expansion expansion : ExpansionHolder.INSTANCE.findAll()) {
            if (gameData.coreData.expansion.contains(expansion.id)) {
                continue;
            }
            if (atlas != null) {
                // Both bounds are inclusive. For example, start (2,3) and end (3,3) visit cells
                // (2,3) and (3,3).
                for (int y = expansion.start_xy_position[1]; y <= expansion.end_xy_position[1]; y++) {
                    for (int x = expansion.start_xy_position[0]; x <= expansion.end_xy_position[0]; x++) {
                        ExpansionMap piece = ExpansionMapHolder.INSTANCE.findExpansionByPosition(x, y);
                        // A cell with no map piece, or one whose set_asset names no region, draws
                        // nothing.
                        TextureAtlas.AtlasRegion region = piece == null ? null : atlas.findRegion(Integer.toString(piece.set_asset));
                        if (region != null) {
                            AtlasImage image = new AtlasImage(region);
                            // Pieces ignore touches, so only boards can be tapped.
                            image.setTouchable(Touchable.disabled);
                            PositionUtil.getFarmPosition(xy, x, y);
                            // Anchored by its bottom centre at the cell's farm position, so taller
                            // art rises above its cell.
                            image.setPosition(xy[0], xy[1], Align.bottom);
                            addActor(image);
                        }
                    }
                }
            }
            // A board needs a position and either no prerequisite (an id of zero or less) or an
            // unlocked prerequisite. For example, with required_expansion_id 5 the board appears
            // only once 5 is in coreData.expansion.
            if (expansion.board_position != null && (expansion.required_expansion_id <= 0
                    || gameData.coreData.expansion.contains(expansion.required_expansion_id))) {
                addBoard(expansion);
            }
        }
    }

    /** The sign board: the round base with the "i" icon, standing on board_position. */
    private void addBoard(final Expansion expansion) {
        TextureAtlas common = assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
        final Group board = new Group();
        AtlasImage base = new AtlasImage(common.findRegion("common_button_round"));
        board.setSize(base.getWidth(), base.getHeight());
        board.addActor(base);
        TextureAtlas.AtlasRegion iconRegion = common.findRegion("common_icon_i");
        // If the icon region is missing, only the round base is shown.
        if (iconRegion != null) {
            AtlasImage icon = new AtlasImage(iconRegion);
            board.addActor(icon);
            PositionUtil.setCenter(icon, 0, 0);
        }
        board.setScale(0.6f);
        PositionUtil.getFarmPosition(xy, expansion.board_position[0], expansion.board_position[1]);
        // getWidth returns the unscaled width, so 0.3 of it is half the width at scale 0.6, which
        // centres the board on the cell. It then sits half a grid height higher.
        board.setPosition(xy[0] - board.getWidth() * 0.3f, xy[1] + PositionUtil.GRID_H / 2f);
        board.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Inside this anonymous listener, getParent resolves to the ExpansionLayer's
                // parent, not the board's.
                if (getParent() instanceof FarmLayer) {
                    ((FarmLayer) getParent()).showExpansion(expansion, board);
                }
            }
        });
        addActor(board);
    }

    public void dispose() {
        clearChildren();
    }
}
