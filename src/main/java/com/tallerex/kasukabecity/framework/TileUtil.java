/*
 * Places decorations on two 78x78 grids, gameData.tiles and tiles2, indexed [y][x]. A decoration
 * of size n is stored at its anchor cell (x, y) and covers the n×n block reaching toward smaller x
 * and y. Every other covered cell becomes a blocker cell that points right or down, so
 * getTargetTile can walk back to the anchor. initTileWithMapData and initTileWithMapData2 store
 * only anchors from static map data. initTile and initViewTile later pass each anchor through
 * putTile or putViewTile, which mark blockers and create the deco actor. addDecoObject then puts
 * the actor on a layer. The remaining helpers check ranges, areas and counts against these grids.
 */
package com.tallerex.kasukabecity.framework;

import com.badlogic.gdx.assets.AssetManager;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.TileData;
import com.tallerex.kasukabecity.entity.staticdata.Expansion;
import com.tallerex.kasukabecity.entity.staticdata.ExpansionHolder;
import com.tallerex.kasukabecity.entity.staticdata.FunctionDeco;
import com.tallerex.kasukabecity.entity.staticdata.FunctionDecoHolder;
import com.tallerex.kasukabecity.entity.staticdata.MapData;
import com.tallerex.kasukabecity.entity.staticdata.MapData2Holder;
import com.tallerex.kasukabecity.entity.staticdata.MapDataHolder;
import com.tallerex.kasukabecity.entity.staticdata.Shop;
import com.tallerex.kasukabecity.entity.staticdata.ShopHolder;
import com.tallerex.kasukabecity.logic.CollectionManager;
import com.tallerex.kasukabecity.scene.farm.farmlayer.DecoLayer;
import com.tallerex.kasukabecity.scene.farm.farmlayer.FarmLayer;
import com.tallerex.kasukabecity.scene.farm.farmlayer.HatakeLayer;
import com.tallerex.kasukabecity.scene.farm.farmlayer.LandLayer;
import com.tallerex.kasukabecity.scene.farm.farmlayer.deco.DecoObject;
import com.tallerex.kasukabecity.scene.farm.farmlayer.deco.Func1Object;
import com.tallerex.kasukabecity.scene.farm.farmlayer.deco.HatakeImage;
import com.tallerex.kasukabecity.scene.social.view.ViewFarmLayer;
import com.tallerex.kasukabecity.scene.social.view.ViewFunc1Object;

public class TileUtil {

    /**
     * Blocker value of a normal cell; any cell whose blocker is nonzero is part of a larger
     * decoration.
     */
    public static final int TILE_DECO = 0;
    //右の行とブロックされている
    public final static int TILE_BLOCKER_POINTER_RIGHT = 1;
    //下の行とブロックされている
    public final static int TILE_BLOCKER_POINTER_DOWN = 2;

    /**
     * Only entries with a positive default_deco_id are used. A position of 78 or more on either
     * axis is logged and skipped. is_flip is set when deco_angle is 1, and each placed deco is
     * passed to CollectionManager.setDefaultDeco.
     */
    public static void initTileWithMapData(GameData gameData) {
        for (MapData mapData : MapDataHolder.INSTANCE.findAll()) {
            if (0 < mapData.default_deco_id) {
                //範囲外をスルー
                if (78 <= mapData.x_position || 78 <= mapData.y_position) {
                    Logger.debug(String.format("error map.json:id:%d(%d,%d)", mapData.id, mapData.x_position, mapData.y_position));
                    continue;
                }
                TileData tileData = new TileData();
                tileData.id = mapData.default_deco_id;
                tileData.x = mapData.x_position;
                tileData.y = mapData.y_position;
                tileData.is_flip = mapData.deco_angle == 1;

                Shop shop = ShopHolder.INSTANCE.findById(mapData.default_deco_id);
                // Only the anchor cell is written here; blocker cells are added later, when
                // initTile calls putTile.
                gameData.tiles[tileData.y][tileData.x] = tileData;
                CollectionManager.setDefaultDeco(gameData, shop);
            }
        }
    }

    /**
     * Same steps as initTileWithMapData, but reads the second map data set into tiles2.
     */
    public static void initTileWithMapData2(GameData gameData) {
        for (MapData mapData : MapData2Holder.INSTANCE.findAll()) {
            if (0 < mapData.default_deco_id) {
                //範囲外をスルー
                if (78 <= mapData.x_position || 78 <= mapData.y_position) {
                    Logger.debug(String.format("error map2.json:id:%d(%d,%d)", mapData.id, mapData.x_position, mapData.y_position));
                    continue;
                }
                TileData tileData = new TileData();
                tileData.id = mapData.default_deco_id;
                tileData.x = mapData.x_position;
                tileData.y = mapData.y_position;
                tileData.is_flip = mapData.deco_angle == 1;

                Shop shop = ShopHolder.INSTANCE.findById(mapData.default_deco_id);
                gameData.tiles2[tileData.y][tileData.x] = tileData;
                CollectionManager.setDefaultDeco(gameData, shop);
            }
        }
    }

    //RootstageのデータをもとにFarmlayerを作成します。
    public static void initTile(RootStage rootStage, GameData gameData, FarmLayer farmLayer) {
        // Each non-null cell is re-placed, which removes any old deco actor on that cell, marks
        // blockers and creates a new actor.
        for (TileData[] rows : gameData.tiles) {
            for (TileData row : rows) {
                if (row != null) {
                    TileUtil.putTile(rootStage, gameData.tiles, farmLayer, row, true);
                }
            }
        }

        for (TileData[] rows : gameData.tiles2) {
            for (TileData row : rows) {
                if (row != null) {
                    TileUtil.putTile(rootStage, gameData.tiles2, farmLayer, row, false);
                }
            }
        }
    }

    //ViewStageのデータをもとにFarmLayerを作成します。
    public static void initViewTile(RootStage rootStage, ViewFarmLayer viewFarmLayer, GameData data) {
        // Both layers are emptied so the view can be rebuilt from the data.
        viewFarmLayer.decoLayer.clearChildren();
        viewFarmLayer.landLayer.clearChildren();
        //ブロッカーのタイルを取り除く
        {
            // Blocker cells are cleared first, by index, so that only anchors are re-placed below;
            // putViewTile then rebuilds the blockers from each anchor's size.
            for (TileData[] rows : data.tiles) {
                int x = 0;
                for (TileData row : rows) {
                    if (row != null && row.blocker != 0) {
                        rows[x] = null;
                    }
                    x++;
                }
            }
        }
        {
            for (TileData[] rows : data.tiles2) {
                int x = 0;
                for (TileData row : rows) {
                    if (row != null && row.blocker != 0) {
                        rows[x] = null;
                    }
                    x++;
                }
            }
        }
        for (TileData[] rows : data.tiles) {
            for (TileData row : rows) {
                if (row != null) {
                    TileUtil.putViewTile(rootStage, viewFarmLayer, row, data, true);
                }
            }
        }

        for (TileData[] rows : data.tiles2) {
            for (TileData row : rows) {
                if (row != null) {
                    TileUtil.putViewTile(rootStage, viewFarmLayer, row, data, false);
                }
            }
        }
    }


    /**
     * Any deco actor on the anchor cell is removed from its parent before the new tile takes the
     * cell. isFirst plays no part here, since the grid is passed in directly.
     */
    public static void putTile(RootStage rootStage, TileData[][] tiles, FarmLayer farmLayer, TileData tile, boolean isFirst) {
        TileData currentTile = tiles[tile.y][tile.x];
        if (currentTile != null && currentTile.deco != null) {
            currentTile.deco.remove();
        }

        tiles[tile.y][tile.x] = tile;
        TileUtil.addBlocker(tiles, tile);

        tile.deco = DecoObject.createDecoObject(rootStage, farmLayer, tile);
    }

    /**
     * The tile is stored even when its shop id is unknown, but it then gets no blockers and no
     * deco actor.
     */
    private static void putViewTile(RootStage rootStage, ViewFarmLayer farmLayer, TileData tile, GameData data, boolean isFirst) {
        TileData[][] tiles;
        if (isFirst) {
            tiles = data.tiles;
        } else {
            tiles = data.tiles2;
        }

        TileData currentTile = tiles[tile.y][tile.x];
        if (currentTile != null && currentTile.deco != null) {
            currentTile.deco.remove();
        }

        tiles[tile.y][tile.x] = tile;
        Shop shop = (Shop) ShopHolder.INSTANCE.findById(tile.id);
        if (shop == null) {
            return;
        }
        TileUtil.addBlocker(tiles, tile);
        tile.deco = DecoObject.createViewDecoObject(rootStage, farmLayer, tile, data);
    }

    //タイルにブロッカーを追加します。
    private static void addBlocker(TileData[][] tiles, TileData tile) {
        int size = tile.getTileSize();
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                if (x == 0 && y == 0) continue;
                try {
                    TileData subTile = tiles[tile.y - y][tile.x - x];
                    if (subTile == null) {
                        subTile = new TileData();
                        tiles[tile.y - y][tile.x - x] = subTile;
                    }
                    if (x == 0) {
                        subTile.blocker = TILE_BLOCKER_POINTER_DOWN;
                    } else {
                        subTile.blocker = TILE_BLOCKER_POINTER_RIGHT;
                    }
                    subTile.id = tile.id;
                    subTile.x = tile.x - x;
                    subTile.y = tile.y - y;
                } catch (Exception e) {
                    Logger.debug(((Shop) ShopHolder.INSTANCE.findById(tile.id)).name_ja + "/" + tile.getTileSize() + "(" + tile.x + "," + tile.y + ")");
                }
            }
        }
    }

    /**
     * The deco must already be created; shops with priority 1 go on the land layer, and all others
     * go on the deco layer with a possible field background.
     */
    public static void addDecoObject(RootStage rootStage, DecoLayer decoLayer, LandLayer landLayer, HatakeLayer hatakeLayer, TileData tile) {
        Shop shop = (Shop) ShopHolder.INSTANCE.findById(tile.id);
        if (shop.priority != 1) {
            decoLayer.addActor(tile.deco);
            tile.deco.setTilePosition(tile.x, tile.y);
            addHatakeBG(rootStage.assetManager, hatakeLayer, tile);
        } else {
            landLayer.addActor(tile.deco);
            tile.deco.setTilePosition(tile.x, tile.y);
        }
    }

    //畑の下地を設置必要なオブジェクトの場合、下地を追加します。
    public static void addHatakeBG(AssetManager assetManager, HatakeLayer hatakeLayer, TileData tile) {
        // Each call adds a new background image and removes the one the deco held before, so
        // repeated calls do not stack images.
        if (tile.deco instanceof Func1Object) {
            Func1Object b2bBalloon = (Func1Object) tile.deco;
            HatakeImage b2bBalloonHatakeImage = new HatakeImage(assetManager, tile);
            hatakeLayer.addActor(b2bBalloonHatakeImage);
            b2bBalloonHatakeImage.setTilePosition(tile.x, tile.y);

            if (b2bBalloon.hatakeLayerObject != null) {
                b2bBalloon.hatakeLayerObject.remove();
            }
            b2bBalloon.hatakeLayerObject = b2bBalloonHatakeImage;
        }

        if (tile.deco instanceof ViewFunc1Object) {
            ViewFunc1Object b2bBalloon = (ViewFunc1Object) tile.deco;
            HatakeImage b2bBalloonHatakeImage = new HatakeImage(assetManager, tile);
            hatakeLayer.addActor(b2bBalloonHatakeImage);
            b2bBalloonHatakeImage.setTilePosition(tile.x, tile.y);
            if (b2bBalloon.hatakeLayerObject != null) {
                b2bBalloon.hatakeLayerObject.remove();
            }
            b2bBalloon.hatakeLayerObject = b2bBalloonHatakeImage;
        }
    }

    /**
     * Follows the pointers recursively until it reaches a cell with no blocker. From (4, 4) in the
     * size-2 example: RIGHT leads to (5, 4), DOWN leads to (5, 5), and (5, 5) is returned.
     */
    public static TileData getTargetTile(TileData[][] tiles, TileData tile) {
        switch (tile.blocker) {
            case TILE_BLOCKER_POINTER_RIGHT:
                TileData subTileData = tiles[tile.y][tile.x + 1];
                return TileUtil.getTargetTile(tiles, subTileData);
            case TILE_BLOCKER_POINTER_DOWN:
                subTileData = tiles[tile.y + 1][tile.x];
                return TileUtil.getTargetTile(tiles, subTileData);
        }
        return tile;
    }

    //対象のファンク4ゾーンに入っているかがわかります
    public static boolean getTargetFunc4Area(TileData[][] tiles, TileData tile, int x, int y) {
        // Returns false when the shop has no function decoration. Otherwise it tests an inclusive
        // square whose corner is (tile.x + 2, tile.y + 2) and whose side reach is size + 3. For
        // size 2 at (10, 10), x and y must lie in 7..12.
        FunctionDeco functionDeco = FunctionDecoHolder.INSTANCE.findByShopId(tile.id);
        if (functionDeco == null) return false;
        int radius = ((Shop) ShopHolder.INSTANCE.findById(tile.id)).size;

        int tx = tile.x + 1 + 1;
        int ty = tile.y + 1 + 1;
        radius = radius + 1 + 1 + 1;
        if (x <= tx && tx - radius <= x && y <= ty && ty - radius <= y) {
            return true;
        }
        return false;
    }


    /**
     * Prints every cell in one unbroken string, row by row. R and D mark blockers, # marks other
     * cells, and . marks empty cells.
     */
    public static void printDebugTile(RootStage rootStage) {
        StringBuilder stringBuilder = new StringBuilder();
        for (TileData[] rows : rootStage.gameData.tiles) {
            for (TileData row : rows) {
                if (row != null) {
                    switch (row.blocker) {
                        case TILE_BLOCKER_POINTER_RIGHT:
                            stringBuilder.append("R");
                            break;
                        case TILE_BLOCKER_POINTER_DOWN:
                            stringBuilder.append("D");
                            break;
                        default:
                            stringBuilder.append("#");
                            break;
                    }
                } else {
                    stringBuilder.append(".");
                }
            }
        }
        Logger.debug(stringBuilder.toString());
    }

    /**
     * Expects the anchor tile and clears the same n×n block that addBlocker filled, including the
     * anchor itself.
     */
    public static void removeTile(TileData[][] tiles, TileData tile) {
        int size = tile.getTileSize();
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                tiles[tile.y - y][tile.x - x] = null;
            }
        }
    }

    /**
     * Counts cells holding the function's shop id whose x + y is smaller than tx + ty. Blocker
     * cells carry the same id, so each covered cell of a multi-cell tile is counted.
     */
    public static int getFuncNo(TileData[][] tiles, int tx, int ty, int functionDecoId) {
        FunctionDeco functionDeco = FunctionDecoHolder.INSTANCE.findById(functionDecoId);
        int funcId = ((Shop) ShopHolder.INSTANCE.findById(functionDeco.shop_id)).id;
        int size = tx + ty;
        int ret = 0;
        for (TileData[] rows : tiles) {
            for (TileData tile : rows) {
                if (tile != null && tile.id == funcId) {
                    if (tile.x + tile.y < size) {
                        ret += 1;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * All four corners of the n×n block ending at (x, y) must be on the grid. For size 3 at (1,
     * 5), the corner x - 2 = -1 fails.
     */
    public static boolean isMoveRange(int x, int y, int tileSize) {
        if (!isMoveRange(x, y)) return false;
        if (!isMoveRange(x - tileSize + 1, y)) return false;
        if (!isMoveRange(x, y - tileSize + 1)) return false;
        if (!isMoveRange(x - tileSize + 1, y - tileSize + 1)) return false;
        return true;
    }

    public static boolean isDestroyed(TileData tileData) {
        return 0 < tileData.destroy_time;
    }

    /**
     * True when the tile lies inside the inclusive rectangle of any expansion whose id is not in
     * coreData.expansion.
     */
    public static boolean isNotExpandedArea(GameData data, TileData tile) {
        for (Expansion expansion : ExpansionHolder.INSTANCE.findAll()) {
            if (!data.coreData.expansion.contains(expansion.id)) {
                int startX = expansion.start_xy_position[0];
                int endX = expansion.end_xy_position[0];
                int startY = expansion.start_xy_position[1];
                int endY = expansion.end_xy_position[1];
                if (startX <= tile.x && tile.x <= endX && startY <= tile.y && tile.y <= endY) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Valid coordinates are 0 to 77 on both axes, matching the grid size of 78.
     */
    public static boolean isMoveRange(int x, int y) {
        return x < 78 && 0 <= x && y < 78 && 0 <= y;
    }
}
