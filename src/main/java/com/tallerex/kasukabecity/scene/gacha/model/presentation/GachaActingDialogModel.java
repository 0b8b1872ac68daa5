/*
 * Holds what the gacha acting dialog reads while presenting a run: the obtained items in order,
 * and the IDs owned before the run. It decides per item whether to show the super-rare picture,
 * which happens for a random 90% of items at rarity 4 or more. It also decides whether to play a
 * transformation, which happens for non-decoration items already owned. checkPossessed adds IDs as
 * the sequence advances, so a second copy drawn in one run is treated as already owned.
 */
package com.tallerex.kasukabecity.scene.gacha.model.presentation;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.scene.gacha.model.GachaType;
import com.tallerex.kasukabecity.scene.gacha.model.ItemModel;

/**
 * A model for {@link com.tallerex.kasukabecity.scene.gacha.dialog.GachaActingDialog}
 */
public class GachaActingDialogModel {

    // このレアリティ以上をスーパーレアとして扱う
    private static final int RARE_THRESHOLD = 4;

    /**
     * Stored without copying, so checkPossessed also grows the caller's array.
     */
    private final Array<Integer> alreadyPossessedItemIds;

    private final ItemModel[] obtaindedItems;

    public GachaActingDialogModel(Array<Integer> alreadyPossessedItemIds, ItemModel[] obtaindedItems) {
        this.alreadyPossessedItemIds = alreadyPossessedItemIds;
        this.obtaindedItems = obtaindedItems;
    }

    /**
     * @return A reference of {@link #obtaindedItems}
     */
    public ItemModel[] getObtaindedItems() {
        return obtaindedItems;
    }

    public int getIndexOf(ItemModel item) {
        for (int index = 0; index < obtaindedItems.length; ++index) {
            // Compares by reference, so only the exact instance matches. When
            // GachaDetailDialogModel returns the same shared instance for two draws, the first
            // index is returned for both.
            if (obtaindedItems[index] == item) {
                return index;
            }
        }

        return -1;
    }

    public boolean isSuperRare(ItemModel item) {
        // E.g. rarity 4 or 5 counts as super rare, rarity 3 does not.
        return RARE_THRESHOLD <= item.rarity;
    }

    /**
     * 装飾品は変身しない。
     * その他の場合は既に所持している場合に変身演出が入る。
     * @param item target
     * @return true if the item should be transformed
     */
    public boolean shouldTransform(ItemModel item) {
        if (item.type == GachaType.DECO) {
            return false;
        } else {
            return hasAlreadyOwned(item);
        }
    }

    public boolean hasAlreadyOwned(ItemModel item) {
        // contains with identity false compares with equals, so boxed Integer IDs match by value.
        return alreadyPossessedItemIds.contains(item.id, false);
    }

    /**
     * 一枚絵演出が入る場合の追加入口
     */
    public boolean showsWithSuperRareAnimation(ItemModel item) {
        if (!isSuperRare(item)) {
            return false;
        } else {
            // The roll is made on every call, so repeated calls for the same super-rare item can
            // give different answers.
            return MathUtils.randomBoolean(0.9f);
        }
    }

    /**
     * ダイアログのシーケンス単位で所持判定を変化させる
     */
    public void checkPossessed(int itemId) {
        // Adding an ID that is already present leaves a duplicate entry, which contains treats the
        // same.
        alreadyPossessedItemIds.add(itemId);
    }

}
