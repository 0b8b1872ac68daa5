/*
 * Turns one Shop entry into a deco model. Name, description and image come from the shop entry,
 * purchase state comes from CollectionManager, and rarity comes from shop.rare. The display status
 * is worked out once in the constructor from the purchase state and the player level.
 */
package com.tallerex.kasukabecity.scene.collection.component.deco;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.tallerex.kasukabecity.component.DecoImage;
import com.tallerex.kasukabecity.constant.Lang;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.Shop;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.CollectionManager;
import com.tallerex.kasukabecity.scene.collection.component.AbstractDecoItemModel;

public class DecoItemModel extends AbstractDecoItemModel implements Comparable<DecoItemModel> {

    final public Shop shop;

    public DecoItemModel(Shop shop, GameData gameData, boolean isLimitedDeco) {
        super(gameData, isLimitedDeco);
        this.shop = shop;
        // Runs after shop is assigned, because the status rules read it.
        setStatus(gameData);
    }

    @Override
    public String getName(Lang lang) {
        return shop.getName(lang);
    }

    @Override
    public String getDescription(Lang lang) {
        return shop.getPopupText(lang);
    }

    @Override
    public Actor getDecoImage(RootStage rootStage) {
        return DecoImage.create(rootStage.assetManager, shop.id);
    }

    @Override
    public boolean isDecoPurchased() {
        // Limited decos are checked with their own purchase lookup.
        if (isLimitedDeco) {
            return CollectionManager.isLimitedDecoPurchased(gameData, shop);
        } else {
            return CollectionManager.isDecoPurchased(gameData, shop);
        }
    }

    @Override
    protected void setStatus(GameData gameData) {
        // Limited decos are always VISIBLE. Other decos that are unpurchased and locked get
        // SILHOUETTE, unpurchased but unlocked get GRAY_OUT, and purchased get VISIBLE. At level 4
        // with unlocked_lv 5 an unpurchased deco is a silhouette; at level 5 it is grayed out.
        if (isLimitedDeco) {
            status = Status.VISIBLE;
        } else if (!CollectionManager.isDecoPurchased(gameData, shop) && isLocked(gameData)) {
            status = Status.SILHOUETTE;
        } else if (!CollectionManager.isDecoPurchased(gameData, shop)) {
            status = Status.GRAY_OUT;
        } else {
            status = Status.VISIBLE;
        }
    }

    @Override
    protected boolean isLocked(GameData gameData) {
        // Locked only while the level is strictly below unlocked_lv; an equal level counts as
        // unlocked.
        return gameData.coreData.lv < shop.unlocked_lv;
    }

    @Override
    public boolean isRare() {
        return shop.rare == 2;
    }

    @Override
    public boolean isSuperRare() {
        return shop.rare == 3;
    }

    /**
     * One more star than the rare value, so rare 3 gives four stars.
     */
    @Override
    public int getStarCount() {
        return shop.rare + 1;
    }

    @Override
    public int compareTo(DecoItemModel o) {
        // Sorts decos by ascending shop.orders.
        return shop.orders - o.shop.orders;
    }
}
