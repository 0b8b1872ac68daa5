/*
 * Shows the warehouse contents as a grid of item tiles and lets the player sell a tapped item.
 * init drops entries whose count is zero, then adds one WareHouseItem per data entry each time the
 * layer acts, so the tiles appear gradually rather than all at once. The tiles fill columns of
 * four from the top, moving left to right. After a sale, the scene calls update, which reads the
 * new stock count from WarehouseManager. When an item runs out, the data list and the tile list
 * are pruned together and the remaining tiles are re-laid out to close the gap.
 */
package com.tallerex.kasukabecity.scene.warehouse;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.WarehouseManager;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.warehouse.layout.ItemSellDialog;
import com.tallerex.kasukabecity.scene.warehouse.layout.WareHouseItem;
import com.tallerex.kasukabecity.scene.warehouse.model.ItemData;

public class ItemLayer extends AbstractComponent {

    private final static float ITEM_WIDTH = 145.0f;
    private final static float ITEM_HEIGHT = 145.0f;
    private final static float SPACE_X = 4.6f;
    private final static float SPACE_Y = 8.0f;
    private final static int ROW = 4;

    private final RootStage rootStage;
    private final FarmScene farmScene;
    private final WarehouseScene warehouseScene;
    private final Array<ItemData> itemDataArray;
    /**
     * Holds the same tiles as the layer's actor children, in layout order; a tile's position in
     * this array is the slot index passed to layoutItem.
     */
    private final Array<WareHouseItem> wareHouseItemArray = new Array<>();
    /**
     * Next data entry to turn into a tile; the repeating action advances it and resets it to zero
     * when loading finishes.
     */
    private int index = 0;
    private RepeatAction action;

    public ItemLayer(RootStage rootStage, FarmScene farmScene, WarehouseScene warehouseScene, Array<ItemData> itemDataArray) {
        this.rootStage = rootStage;
        this.farmScene = farmScene;
        this.warehouseScene = warehouseScene;
        this.itemDataArray = itemDataArray;
    }

    @Override
    public void init() {
        // Pruning first keeps zero-count entries from becoming tiles.
        removeItems();

        // The forever action runs the body once per act, creating one tile per step until index
        // reaches the data size, then removes itself.
        addAction(action = Actions.forever(Actions.run(new Runnable() {
            @Override
            public void run() {
                if (index == itemDataArray.size) {
                    //読み込み終了
                    index = 0;
                    removeAction(action);
                    return;
                }

                final ItemData data = itemDataArray.get(index);
                final WareHouseItem item = new WareHouseItem(rootStage, data);
                warehouseScene.addAutoDisposable(item);
                wareHouseItemArray.add(item);
                item.setScale(RootStage.WIDE_SCALE);
                item.addListener(new ActorGestureListener(15, 0.1f, 0.1f, 0) {
                    @Override
                    public void tap(InputEvent event, float x, float y, int count, int button) {
                        super.tap(event, x, y, count, button);

                        // Taps are ignored during the tutorial.
                        if (farmScene.isTutorial()) return;

                        //棚のアイテムはタップ不可
                        if (WarehouseManager.itemIdToType(data.item.id) == WarehouseManager.WarehouseType.SHELF)
                            return;

                        final int id = data.item.id;
                        new ItemSellDialog(rootStage, id, farmScene) {
                            @Override
                            protected void onSell(int itemId, int count) {
                                super.onSell(itemId, count);
                                warehouseScene.updateItemCount();
                                warehouseScene.updateItem(itemId);
                                int sellPrice = WarehouseManager.sellPrice(itemId, count);
                                int pX = RootStage.GAME_WIDTH / 2;
                                int pY = RootStage.GAME_HEIGHT / 2;
                                rootStage.effectLayer.showGetShell(farmScene, sellPrice, pX, pY, 0);
                            }
                        }.showScene(warehouseScene);
                    }
                });
                addActor(item);
                layoutItem(item, index);

                ++index;
            }
        })));
    }

    public void setSize() {
        // Index of the last column. With 9 items, (9-1)/4 = 2, so the width covers three tiles and
        // two gaps plus four notch offsets. With no items, integer division of -1 by 4 gives 0, so
        // one column is still reserved.
        int columns = (itemDataArray.size - 1) / ROW;
        float w = (columns + 1) * ITEM_WIDTH + columns * SPACE_X + PositionUtil.IPhoneX.getNotchOffset() * 2 * 2;
        // The height is always four rows: 4*145 + 3*8 = 604.
        float h = ROW * ITEM_HEIGHT + SPACE_Y * (ROW - 1);
        setSize(w, h);
    }


    public void update(int itemId) {
        for (int i = 0; i < wareHouseItemArray.size; i++) {
            WareHouseItem wareHouseItem = wareHouseItemArray.get(i);
            if (wareHouseItem.getItemId() == itemId) {
                // Reads the live stock count for this item from the game data instead of using the
                // tile's own value.
                int count = WarehouseManager.getWarehouse(rootStage.gameData, itemId);
                wareHouseItem.updateCount(count);
                if (count == 0) {
                    // Removes every zero-count entry and tile, then re-lays out the survivors by
                    // their new array positions.
                    removeItems();
                    refresh();
                }
            }
        }
    }

    private void refresh() {
        for (int i = 0; i < wareHouseItemArray.size; i++) {
            layoutItem(wareHouseItemArray.get(i), i);
        }
    }

    private void removeItems() {
        {
            //０個になったアイテムを削除 WarehouseItemData
            Array<ItemData> removeItemDataArray = new Array<>();
            // Matches are collected first and removed afterwards, so the array is not changed
            // while it is being iterated.
            for (ItemData data : itemDataArray) {
                if (data.number == 0) {
                    removeItemDataArray.add(data);
                }
            }

            for (ItemData data : removeItemDataArray) {
                itemDataArray.removeValue(data, true);
            }
        }

        {
            //０個になったアイテムを削除 WarehouseItem
            Array<WareHouseItem> removeItemDataArray = new Array<>();
            for (WareHouseItem item : wareHouseItemArray) {
                if (item.getItemCount() == 0) {
                    removeItemDataArray.add(item);
                }
            }

            for (WareHouseItem item : removeItemDataArray) {
                // Detaches the tile from the layer as well as from the tracking array.
                item.remove();
                wareHouseItemArray.removeValue(item, true);
            }
        }
    }

    private static void layoutItem(Actor actor, int index) {
        // Slots are column-major. For index 5, column 1 and row 1 give x = 2*notch + 149.6 and y =
        // -(145 + 8) = -153 from the top-left anchor.
        int x = index / ROW;
        int y = index % ROW;

        PositionUtil.setAnchor(actor, Align.topLeft, PositionUtil.IPhoneX.getNotchOffset() * 2 + x * (ITEM_WIDTH + SPACE_X), -(ITEM_HEIGHT * y + SPACE_Y * y));
    }
}
