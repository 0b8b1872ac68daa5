/*
 * Holds the root stage and farm scene for farm-wide rules, and numbers function-type-2 decos by
 * walking the whole tile grid of whatever GameData it is given.
 */
package com.tallerex.kasukabecity.scene.farm;

import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.TileData;
import com.tallerex.kasukabecity.entity.staticdata.FunctionDeco;
import com.tallerex.kasukabecity.entity.staticdata.FunctionDecoHolder;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.TileUtil;

/**
 * Farm-wide rules shared by the own farm and the friend-farm viewer (which passes a null scene).
 */
public class FarmLogic {
    final RootStage rootStage;
    final FarmScene farmScene;

    public FarmLogic(RootStage rootStage, FarmScene farmScene) {
        this.rootStage = rootStage;
        this.farmScene = farmScene;
    }

    /**
     * Numbers every placed function-type-2 deco among the decos of the same id, in x+y order, so
     * that only the first getFunctionLevel of them show the upgraded state.
     */
    public void calcFunc2Position(GameData gameData) {
        // Uses the given gameData rather than the root stage's, so any farm's grid can be
        // numbered; null rows are not checked.
        for (TileData[] row : gameData.tiles) {
            for (TileData tile : row) {
                // Only anchor cells; cells covered by a larger deco carry a blocker pointer.
                if (tile == null || tile.blocker != 0) continue;
                FunctionDeco func = FunctionDecoHolder.INSTANCE.findByShopId(tile.id);
                // Tiles with no function deco for their shop id, or of another function type, keep
                // their previous func2Index.
                if (func == null || func.function_type != 2) continue;
                // getFuncNo gets the whole grid, this tile's position and the deco id, so the
                // index depends on every same-id deco placed.
                tile.func2Index = TileUtil.getFuncNo(gameData.tiles, tile.x, tile.y, func.id);
            }
        }
    }
}
