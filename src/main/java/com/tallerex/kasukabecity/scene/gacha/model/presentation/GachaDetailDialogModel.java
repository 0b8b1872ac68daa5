/*
 * Backs the gacha detail dialog: it builds the dialog's images and texts through
 * GachaPresentationLogic, checks whether the player can afford a single or multiple run, and runs
 * the gacha. Before each run it snapshots which of the gacha's items the player already owns, for
 * the acting dialog's duplicate checks. Non-tutorial runs go through GachaDataManager, whose
 * success handler stores the response, maps each returned item to the gacha's ItemModel and hands
 * the items to the caller. Tutorial single runs skip the network and grant a fixed item locally. A
 * stored response is applied once with applyLastGachaRes, which then clears it.
 */
package com.tallerex.kasukabecity.scene.gacha.model.presentation;

import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.api.gacha.model.GachaRunRes;
import com.tallerex.kasukabecity.api.gacha.model.Item;
import com.tallerex.kasukabecity.api.mailbox.model.Coupon;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.entity.staticdata.Shop;
import com.tallerex.kasukabecity.entity.staticdata.ShopHolder;
import com.tallerex.kasukabecity.framework.ApiCause;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.CollectionManager;
import com.tallerex.kasukabecity.logic.GachaDataManager;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.defence.house.DefenceHouseManager;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.gacha.GachaConstants;
import com.tallerex.kasukabecity.scene.gacha.component.ItemComponent;
import com.tallerex.kasukabecity.scene.gacha.model.GachaModel;
import com.tallerex.kasukabecity.scene.gacha.model.GachaRunCostType;
import com.tallerex.kasukabecity.scene.gacha.model.GachaType;
import com.tallerex.kasukabecity.scene.gacha.model.ItemModel;

/**
 * A model that has all of data needed to show {@link com.tallerex.kasukabecity.scene.gacha.dialog.GachaDetailDialog}
 */
public class GachaDetailDialogModel {
    /**
     * On success the coupon is the response's bonus coupon, or null for a tutorial run, and the
     * items follow the response order; on failure only the status code is passed.
     */
    public interface GachaRunCallback {
        void onSuccessInGacha(Coupon coupon, ItemModel[] gottenItems);
        void onFailureInGacha(int code);
    }

    final GachaModel model;
    final RootStage rootStage;
    /**
     * The last successful response, held until applyLastGachaRes consumes it; null when none is
     * pending.
     */
    private GachaRunRes gachaRunRes;
    /**
     * Null until the first run takes a snapshot.
     */
    private Array<Integer> idsOfPossessionItemsBeforeRunningGacha;

    public GachaDetailDialogModel(GachaModel gachaModel, RootStage rootStage) {
        this.model = gachaModel;
        this.rootStage = rootStage;
    }

    public GachaModel getGachaModel() {
        return model;
    }



    /**
     * ガチャを引く直前に所持していたアイテムIDのリストを返します。
     */
    public Array<Integer> getPossessionItemIdsBeforeRunGacha() {
        // Returns the live array, so additions made through GachaActingDialogModel.checkPossessed
        // show up here.
        return idsOfPossessionItemsBeforeRunningGacha;
    }

    public Array <ItemComponent> createItemImages() {
        return GachaPresentationLogic.createItemComponents(model, rootStage);
    }

    public String createPeriodText() {
        return GachaPresentationLogic.createPreiodText(model, rootStage.environment.getTimeZone());
    }

    public AtlasImage createTitleLabel() {
        return GachaPresentationLogic.createGachaTitleLabel(model, rootStage.assetManager);
    }

    public boolean canRunGachaBy(GachaRunCostType costType) {
        // A single run is priced at GachaModel.getNextUnit and checked against the caller's chosen
        // cost type.
        int costForASinlge = getNextCostOfGachaRunSingle();
        return costType.canRunGachaBy(rootStage.gameData, costForASinlge);
    }

    public int getNextCostOfGachaRunSingle() {
        return model.getNextUnit();
    }

    public void runGacha(FarmScene farmScene, GachaRunCostType costType, final GachaRunCallback callback) {
        // The snapshot must come before anything is granted; otherwise the tutorial item added
        // below would already count as owned and be shown as a duplicate.
        refreshPossessionItemsIdsBeforeRunGacha();

        //チュートリアルの場合は通信をしない
        if(model.isTutorial) {
            // A tutorial result has no coupon, and the callback fires synchronously before
            // runGacha returns.
            callback.onSuccessInGacha(null, new ItemModel[] { runTutorialGachaOnClient(farmScene)} );
        } else {
            int nextCostOfGachaRun = getNextCostOfGachaRunSingle();
            // A single run requests one draw at the next-unit cost using the caller's cost type,
            // whereas the multiple run uses the gacha's own cost type.
            GachaDataManager.GachaRunInformation runInformation = new GachaDataManager.GachaRunInformation(model.id, costType.costType, nextCostOfGachaRun, 1, model.gachaType);
            // Passing true makes the success handler call model.checkRun once the result arrives.
            GachaDataManager.GachaCallback<GachaRunRes> gachaRunCallback = toGachaDataManagerCallback(callback, true);
            GachaDataManager.runGacha(rootStage, farmScene, runInformation, gachaRunCallback);
        }
    }

    /**
     * チュートリアルのガチャを通信を行わずに処理する
     */
    private ItemModel runTutorialGachaOnClient(FarmScene farmScene) {
        // Only defence and decoration gachas have client-side tutorial runs; an expedition gacha
        // throws.
        if(model.gachaType == GachaType.DEFENCE_CHARA) {
            //100104 指定のアイテムを探し、defenceCharaとして追加する
            ItemModel tutorialItem = findItemModelById(GachaConstants.EARNED_DEFENCE_CHARA_ID_BY_TUTORIAL);
            // The tutorial item must be among this gacha's items; without it the run fails with an
            // exception instead of granting nothing.
            if(tutorialItem == null) {
                throw new IllegalStateException("The gacha doesn't have the result that should be earned in tutorial defence-chara-gacha");
            }
            DefenceHouseManager.addDefenceChara(rootStage.gameData, tutorialItem.id);
            // Ruby is deducted both in the game data and in the on-screen status, at model.unit
            // rather than getNextUnit.
            UserDataManager.addRuby(rootStage.gameData, -model.unit, new ApiCause(ApiCause.CauseType.IN_STORY, ""));
            farmScene.mainStatus.addRuby(-model.unit);
            return tutorialItem;
        } else if(model.gachaType == GachaType.DECO) {
            // 5056 指定のアイテムを探し、デコとして追加する
            ItemModel tutorialItem = findItemModelById(GachaConstants.EARNED_DECO_ID_BY_TUTORIAL);
            if(tutorialItem == null) {
                throw new IllegalStateException("The gacha doesn't have the result that should be earned in tutorial deco-gacha");
            }
            UserDataManager.updateLockedNewDecos(rootStage.gameData, tutorialItem.id);
            //ストレージに1個加える
            UserDataManager.addStorage(rootStage.gameData, tutorialItem.id, 1);
            UserDataManager.addRuby(rootStage.gameData, -model.unit, new ApiCause(ApiCause.CauseType.IN_STORY, ""));
            farmScene.mainStatus.addRuby(-model.unit);
            Shop shop = ShopHolder.INSTANCE.findById(tutorialItem.id);

            // A flag of 1 marks an always-sold decoration; any other value is recorded as a
            // limited decoration purchase.
            if (shop.always_sell_flag == 1) {
                CollectionManager.setDecoPurchased(rootStage.gameData, shop);
            } else {
                CollectionManager.setLimitedDecoPurchased(rootStage.gameData, shop);
            }

            return tutorialItem;
        } else {
            throw new IllegalStateException("A Expedition chara is not obtained in tutorial gacha");
        }
    }

    /**
     * Linear search over the gacha's items; returns the first match, or null when no item has that
     * ID.
     */
    private ItemModel findItemModelById(int itemId) {
        ItemModel tutorialItem = null;
        for(ItemModel item : model.items) {
            if(item.id == itemId) {
                tutorialItem = item;
                break;
            }
        }
        return tutorialItem;
    }

    public boolean canMultiplyRunGacha() {
        // Multiple runs are always checked against the gacha's own cost type, at the total price
        // for continuityCount draws.
        return model.costType.canRunGachaBy(rootStage.gameData, getNextCostOfMultipleGachaRun());
    }

    /**
     * 次にガチャを引くときに支払うコストを算出します。
     */
    public int getNextCostOfMultipleGachaRun() {
        // GachaRunInformation derives the total from the unit price and continuityCount.
        return new GachaDataManager.GachaRunInformation(model.id, model.costType.costType, model.unit, model.continuityCount, model.gachaType).getCost();
    }

    public void runMultipleGacha(FarmScene farmScene, final GachaRunCallback callback) {
        GachaDataManager.GachaRunInformation runInformation = new GachaDataManager.GachaRunInformation(model.id, model.costType.costType, model.unit, model.continuityCount, model.gachaType);
        GachaDataManager.GachaCallback<GachaRunRes> gachaRunCallback = toGachaDataManagerCallback(callback, false);
        // The snapshot is taken before the request is sent, so it reflects ownership before any
        // result is applied.
        refreshPossessionItemsIdsBeforeRunGacha();
        GachaDataManager.runGacha(rootStage, farmScene, runInformation, gachaRunCallback);
    }


    private void refreshPossessionItemsIdsBeforeRunGacha() {
        Array<Integer> allAppearedItemIds = new Array<Integer>(model.items.length);

        for (ItemModel item : model.items) {
            allAppearedItemIds.add(item.id);
        }

        // Only IDs that appear in this gacha are checked, so the snapshot never lists items
        // outside it.
        idsOfPossessionItemsBeforeRunningGacha = model.gachaType.getAlreadyPossessedItemsFrom(allAppearedItemIds, rootStage.gameData);
    }

    private GachaDataManager.GachaCallback<GachaRunRes> toGachaDataManagerCallback(final GachaRunCallback callback, final boolean single) {
        return new GachaDataManager.GachaCallback<GachaRunRes>() {

            @Override
            public void onSuccess(GachaRunRes result) {
                // The response is stored before the caller is notified, so the caller can apply it
                // from inside onSuccessInGacha.
                setLastGachaRes(result);

                ItemModel[] receivedItems = new ItemModel[result.items.length];
                for (int i = 0; i < receivedItems.length; i++) {
                    receivedItems[i] = toItemModelFromServerItem(result.items[i]);
                }

                if (single) {
                    // Only single runs call model.checkRun; multiple runs skip it.
                    model.checkRun();
                }

                callback.onSuccessInGacha(result.bonusCoupon, receivedItems);
            }

            @Override
            public void onFailure(int statusCode, GachaRunRes res) {
                // The failure response is dropped, and any previously stored gachaRunRes is left
                // as it was.
                callback.onFailureInGacha(statusCode);
            }
        };
    }

    /**
     * Returns the gacha's shared instance when the ID matches, so repeated draws of one item share
     * an instance. An ID not in the gacha gets a freshly built model instead of an error.
     */
    ItemModel toItemModelFromServerItem(Item item) {
        for (ItemModel itm : model.items) {
            if (itm.id == item.id) {
                return itm;
            }
        }

        Logger.debug("warning : The item this user got from the server with a gacha is not contained in the gacha");
        return new ItemModel(item, model.gachaType, model.lang);
    }

    void setLastGachaRes(GachaRunRes res) {
        this.gachaRunRes = res;
    }

    /**
     * Applies data that user got when running a gacha
     * @see GachaDataManager#applyGachaRes(RootStage, FarmScene, GachaRunRes, GachaDataManager.GachaCallback)
     */
    public void applyLastGachaRes(FarmScene farmScene, GachaDataManager.GachaCallback<Void> callback) {
        // With no pending response this returns without invoking the callback.
        if (gachaRunRes == null) {
            return;
        }
        GachaDataManager.applyGachaRes(rootStage, farmScene, gachaRunRes, callback);
        // Cleared after the hand-off, so a second call does nothing until the next successful run.
        gachaRunRes = null;
    }
}
