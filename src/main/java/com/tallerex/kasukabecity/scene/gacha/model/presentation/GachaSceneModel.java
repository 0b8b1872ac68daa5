/*
 * Builds the list of gacha models the gacha scene shows, turns them into UI components, and
 * fetches their top images. The constructor fills the list at once. If the story this scene was
 * opened for is the deco or chara gacha story and is part-way through, the list holds one
 * hard-coded tutorial gacha. Otherwise it holds one model per gacha in the session's gacha list.
 * Callers can check whether every model's image is already stored in the session's gachaTopImages
 * map, keyed by gacha id. If not, startToDownloadGachaImage downloads the missing ones one after
 * another and calls the callback once the chain ends.
 */
package com.tallerex.kasukabecity.scene.gacha.model.presentation;

import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.api.gacha.model.Gacha;
import com.tallerex.kasukabecity.api.gacha.model.Item;
import com.tallerex.kasukabecity.api.gacha.model.Itemset;
import com.tallerex.kasukabecity.constant.StoryId;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.GachaDataManager;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.gacha.component.GachaComponent;
import com.tallerex.kasukabecity.scene.gacha.model.GachaModel;

public class GachaSceneModel {

    public interface GachaImagesDownloadCallback {

        void onFinish();

    }

    /**
     * Used as the unit of both tutorial gachas, whichever story is running.
     */
    public static final int COST_OF_TUTORIAL_GACHA = 300;

    private final Array<GachaModel> gachaModels;
    /**
     * The one-argument constructor passes -1, and the tutorial checks compare this value against
     * the StoryId constants.
     */
    private final int storyId;
    RootStage rootStage;

    public GachaSceneModel(RootStage rootStage) {
        this(rootStage, -1);
    }

    public GachaSceneModel(RootStage rootStage, int storyId) {
        this.rootStage = rootStage;
        this.gachaModels = new Array<>();
        this.storyId = storyId;
        // Runs last because it reads both storyId and rootStage.gameData, which must already be
        // assigned.
        initGachaModels();
    }

    private void initGachaModels() {
        // A tutorial model replaces the whole list, so no session gacha is shown while a tutorial
        // story is in progress.
        if (isGachaDecoTutorialMode()) {
            gachaModels.add(createDecoGachaTutorialGachaModel());
            return;
        }

        if (isGachaCharaTutorialMode()) {
            gachaModels.add(createCharaGachaTutorialGachaModel());
            return;
        }

        // Models keep the order of the session gacha list.
        for (Gacha origin : rootStage.gameData.sessionData.gachaList) {
            GachaModel gachaModel = new GachaModel(origin, rootStage.gameData.sessionData.lang);
            Logger.debug(gachaModel.toString());
            gachaModels.add(gachaModel);
        }
    }

    public Array<GachaComponent> createGachaComponents() {
        Array<GachaComponent> components = new Array<>();
        for (GachaModel each : gachaModels) {
            // A model gets a component only if all three checks pass, so the returned array can be
            // shorter than gachaModels or empty.
            if (each.isUnlocked(rootStage.gameData) && each.isDiaGacha() && each.isBeingHeld()) {
                components.add(new GachaComponent(each, rootStage.gameData, rootStage.assetManager));
            }
        }

        return components;
    }

    private GachaModel createDecoGachaTutorialGachaModel() {
        Gacha gacha = new Gacha();
        gacha.id = "first-trial-deco-gacha";
        gacha.titleJa = LocalizeHolder.INSTANCE.getText("roulette_text36");
        gacha.titleEn = LocalizeHolder.INSTANCE.getText("roulette_text36");
        gacha.unit = COST_OF_TUTORIAL_GACHA;
        gacha.firstUnit = -1;
        gacha.continuityCount = -1;
        gacha.ticket = -1;
        gacha.itemSets = new Itemset();
        // deco items
        gacha.itemSets.itemType = 1;

        // Each id becomes an Item holding only its id, and the item array is sized to match, six
        // entries here.
        int[] ids = new int[]{5056, 5057, 5058, 5017, 5037, 5007};
        gacha.itemSets.items = new Item[ids.length];
        for (int i = 0; i < ids.length; i++) {
            gacha.itemSets.items[i] = createItem(ids[i]);
        }

        return new GachaModel(gacha, rootStage.gameData.sessionData.lang, true);
    }

    private GachaModel createCharaGachaTutorialGachaModel() {
        Gacha gacha = new Gacha();
        gacha.id = "first-trial-chara-gacha";
        gacha.titleJa = LocalizeHolder.INSTANCE.getText("roulette_text31");
        gacha.titleEn = LocalizeHolder.INSTANCE.getText("roulette_text31");
        gacha.unit = COST_OF_TUTORIAL_GACHA;
        gacha.firstUnit = -1;
        gacha.continuityCount = -1;
        gacha.ticket = -1;
        gacha.itemSets = new Itemset();
        // chara items
        gacha.itemSets.itemType = 3;
        // Same construction as the deco tutorial, with thirteen items.
        int[] ids = new int[]{101001, 100105, 100104, 101101, 101701, 100102, 100103, 100602, 100702, 100802, 100902, 101501, 101601};
        gacha.itemSets.items = new Item[ids.length];
        for (int i = 0; i < ids.length; i++) {
            gacha.itemSets.items[i] = createItem(ids[i]);
        }

        return new GachaModel(gacha, rootStage.gameData.sessionData.lang, true);
    }

    private static Item createItem(int id) {
        Item item = new Item();
        item.id = id;
        return item;
    }

    /**
     * Collects model ids in list order, one per model, and hands them to
     * GachaDataManager.checkShownGacha.
     */
    public void checkGachaWasShown() {
        String[] gachaIds = new String[gachaModels.size];
        for (int i = 0; i < gachaIds.length; i++) {
            gachaIds[i] = gachaModels.get(i).id;
        }
        GachaDataManager.checkShownGacha(rootStage.gameData, gachaIds);
    }

    public boolean isGachaDecoTutorialMode() {
        if (this.storyId != StoryId.GACHA_DECO) {
            return false;
        }

        int progress = UserDataManager.getStoryProgress(rootStage.gameData, StoryId.GACHA_DECO);

        // Only progress strictly between 0 and 100 counts, so 0 gives false, 50 gives true and 100
        // gives false.
        return progress > 0 && progress < 100;
    }

    public boolean isGachaCharaTutorialMode() {
        if (this.storyId != StoryId.GACHA_CHARA) {
            return false;
        }

        int progress = UserDataManager.getStoryProgress(rootStage.gameData, StoryId.GACHA_CHARA);

        return progress > 0 && progress < 100;
    }

    /**
     * True when either tutorial check passes, and only one can match the single storyId.
     */
    public boolean isTutorialMode() {
        return isGachaDecoTutorialMode() || isGachaCharaTutorialMode();
    }

    /**
     * Returns true for an empty list, and stops at the first model whose image is still missing.
     */
    public boolean hasFinishedDownloadingAllGachaImages() {
        for (GachaModel each : gachaModels) {
            if (!hasFinishedDownloadingGachaImageOf(each)) {
                return false;
            }
        }

        return true;
    }

    private boolean hasFinishedDownloadingGachaImageOf(GachaModel model) {
        // A model with no image URL counts as done, so startToDownloadGachaImage never queues it.
        if (model.gachaImageUrl == null || model.gachaImageUrl.isEmpty()) {
            return true;
        }

        return rootStage.gameData.sessionData.gachaTopImages.containsKey(model.id);
    }

    public void startToDownloadGachaImage(GachaImagesDownloadCallback callback) {
        Array<Gacha> downloadImageTargets = new Array<>();
        for (GachaModel each : gachaModels) {
            if (hasFinishedDownloadingGachaImageOf(each)) {
                continue;
            }

            // Only models whose id matches a session gacha are queued; the rest are skipped
            // without a download.
            Gacha origin = getOriginGachaOf(each);
            if (origin == null) {
                continue;
            }

            downloadImageTargets.add(origin);
        }

        downloadGachaImages(downloadImageTargets, callback);
    }

    /**
     * Linear search by id equality; the first match wins, and null means no session gacha has that
     * id.
     */
    private Gacha getOriginGachaOf(GachaModel each) {
        for (Gacha gacha : rootStage.gameData.sessionData.gachaList) {
            if (gacha.id.equals(each.id)) {
                return gacha;
            }
        }
        return null;
    }

    /**
     * Takes the first target and removes it from the shared array before sending the request. Both
     * success and failure then go on to the next target, so one failed image does not stop the
     * chain. With three targets, three requests run in sequence, and onFinish is called once,
     * after the third reply.
     */
    void downloadGachaImages(final Array<Gacha> downloadImageTargets, final GachaImagesDownloadCallback callback) {
        Gacha current = downloadImageTargets.get(0);
        downloadImageTargets.removeIndex(0);

        GachaDataManager.downloadGachaTopImage(current, rootStage.gameData, rootStage.environment, rootStage.connectionManager, new GachaDataManager.GachaCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] object) {
                downloadNextOrFinishIfDownloadedAll();
            }

            @Override
            public void onFailure(int errorCode, byte[] body) {
                downloadNextOrFinishIfDownloadedAll();
            }

            private void downloadNextOrFinishIfDownloadedAll() {
                // The array is empty only after the last target was removed, so this is where the
                // chain ends.
                if (downloadImageTargets.size == 0) {
                    callback.onFinish();
                    return;
                }

                downloadGachaImages(downloadImageTargets, callback);
            }
        });
    }
}
