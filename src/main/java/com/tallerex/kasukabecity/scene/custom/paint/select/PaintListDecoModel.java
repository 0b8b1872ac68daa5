/*
 * Pairs a paint recipe with the decoration shop entry it makes and turns the player's level and
 * stock into a Status. The constructor calls refresh, so status is set as soon as the model
 * exists, and the cell calls refresh again before each rebuild.
 */
package com.tallerex.kasukabecity.scene.custom.paint.select;

import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.Paint;
import com.tallerex.kasukabecity.entity.staticdata.Shop;
import com.tallerex.kasukabecity.logic.PaintManager;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.logic.WarehouseManager;

public class PaintListDecoModel {

    protected final Paint paint;
    protected final Shop shop;
    private final GameData gameData;
    protected Status status;

    protected PaintListDecoModel(GameData gameData, PaintManager.PaintDecoInfo paintDecoInfo) {
        this.gameData = gameData;
        this.paint = paintDecoInfo.paint;
        this.shop = paintDecoInfo.paintDeco;
        this.refresh();
    }

    void refresh() {
        this.status = this.getStatus();
    }

    /**
     * Level is checked first, so a recipe above the player's level is LOCK even when every
     * ingredient is in stock; level 5 against unlock level 8 gives LOCK.
     */
    private Status getStatus() {
        if (this.gameData.coreData.lv < this.paint.unlock_lv) {
            return Status.LOCK;
        } else if (!canMake()) {
            return Status.UN_LOCK;
        }
        return Status.MAKEABLE;
    }

    /**
     * Every item ingredient is checked without stopping early; the parallel ingredient_item_number
     * array must have at least as many entries as ingredient_item_id. With no item ingredients
     * only the decoration stock decides.
     */
    private boolean canMake() {
        boolean itemCount = true;
        for (int i = 0; i < this.paint.ingredient_item_id.length; i++) {
            int count = WarehouseManager.getWarehouse(this.gameData, this.paint.ingredient_item_id[i]);
            if (count < this.paint.ingredient_item_number[i]) {
                itemCount = false;
            }
        }
        int decoCount = UserDataManager.getStorage(this.gameData, this.paint.ingredient_shop_id);
        if (decoCount < this.paint.ingredient_shop_number) {
            return false;
        }
        return itemCount;
    }

    /**
     * UN_LOCK means the level is reached but ingredients are short.
     */
    protected enum Status {
        LOCK,
        UN_LOCK,
        MAKEABLE
    }
}
