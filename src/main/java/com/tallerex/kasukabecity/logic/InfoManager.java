/*
 * Builds the player's notice list and hands out the rewards attached to each notice.
 * refreshMailList fills the session mail list from server mailboxes, and createInfoList merges
 * those coupons (converted to type 5) with the locally saved notices. The receive methods grant
 * each reward straight into gameData, then split the batch: local notices are deleted and saved,
 * and remote ones are reported to the server by a mailbox read request. Only when that request
 * succeeds are the coupons dropped from the session mail list, on the game thread, before the
 * caller's InfoCallback runs. Both notice stores live in GameData and are shared by every method
 * here.
 */
package com.tallerex.kasukabecity.logic;

import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.api.ApiConstants;
import com.tallerex.kasukabecity.api.HttpClient;
import com.tallerex.kasukabecity.api.mailbox.MailRead;
import com.tallerex.kasukabecity.api.mailbox.model.Coupon;
import com.tallerex.kasukabecity.api.mailbox.model.MailReadReq;
import com.tallerex.kasukabecity.api.mailbox.model.MailReadRes;
import com.tallerex.kasukabecity.api.mailbox.model.Mailbox;
import com.tallerex.kasukabecity.constant.TicketMedalType;
import com.tallerex.kasukabecity.entity.CoreData;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.InfoData;
import com.tallerex.kasukabecity.entity.staticdata.CharaHolder;
import com.tallerex.kasukabecity.entity.staticdata.DefenceCharacterHolder;
import com.tallerex.kasukabecity.entity.staticdata.Icon;
import com.tallerex.kasukabecity.entity.staticdata.IconHolder;
import com.tallerex.kasukabecity.entity.staticdata.ItemHolder;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.entity.staticdata.Nickname;
import com.tallerex.kasukabecity.entity.staticdata.NicknameHolder;
import com.tallerex.kasukabecity.entity.staticdata.SearchCharacterHolder;
import com.tallerex.kasukabecity.entity.staticdata.Shop;
import com.tallerex.kasukabecity.entity.staticdata.ShopHolder;
import com.tallerex.kasukabecity.framework.ApiCause;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SaveDataManager;
import com.tallerex.kasukabecity.scene.defence.house.DefenceHouseManager;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.gacha.GachaLogic;
import com.tallerex.kasukabecity.scene.gacha.model.GachaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Static helpers only; the private constructor stops instances being made.
 */
public class InfoManager {
    private InfoManager() {
    }

    /**
     * Local notices come first in the returned list and remote coupons after them, in their stored
     * order. Each call builds new InfoData objects for the coupons, so they are never the same
     * objects as those in the session list.
     */
    public static Array<InfoData> createInfoList(GameData gameData) {
        Array<InfoData> infoDatas = new Array<>();
        //ローカル通知
        for (InfoData info : gameData.userData.local_info_data) {
            infoDatas.add(info);
        }
        //リモート通知
        for (Mailbox mail : gameData.sessionData.mailList) {
            // Converting here keeps coupons in the session list as Mailbox objects. Only the
            // InfoData view gets the remote type that isRemoteInfoData checks for.
            infoDatas.add(toInfoData(gameData, mail.coupon));
        }
        return infoDatas;
    }

    /**
     * Copies a server coupon into the InfoData shape used by the reward and display code, using
     * the session language for the text.
     */
    private static InfoData toInfoData(GameData gameData, Coupon coupon) {
        final InfoData infoData = new InfoData();
        {
            infoData.id = coupon.id;
            // Type 5 is what isRemoteInfoData tests, so receiveAll sends this notice to the server
            // instead of deleting it locally.
            infoData.type = 5;
            infoData.title = coupon.getTitle(gameData.sessionData.lang);
            infoData.note = coupon.getMessage(gameData.sessionData.lang);
            //rewardId
            if (isNumber(coupon.presentCode)) {
                infoData.rewardId = Integer.parseInt(coupon.presentCode);
            }
            //rewardCount
            infoData.rewardCount = (int) coupon.value;
            //rewardType
            infoData.rewardType = coupon.presentType;

            infoData.createDateTime = coupon.startDate;
            infoData.limitDateTime = coupon.endDate;
            infoData.reasonCode = coupon.reasonCode;
            infoData.orderId = coupon.orderId;
        }
        return infoData;
    }

    //ローカル通知を追加する
    public static void addLocalInfoData(GameData gameData, InfoData infoData) {
        // Saving is requested on each add, so a notice created during receiveAll is saved as soon
        // as it is made.
        gameData.userData.local_info_data.add(infoData);
        gameData.sessionData.requestSave();
    }

    //ローカル通知を削除する
    private static void removeLocalInfoData(GameData gameData, Array<InfoData> datas) {
        // Runs after the rewards in the batch have been granted; it deletes the local notices and,
        // for type 2, also claims the collection entry encoded in the id.
        for (InfoData data : datas) {
            // A type 2 notice with an id such as "col:12" yields collection 12 for
            // CollectionManager. An id without a single numeric part after one colon is skipped.
            if (data.id != null && data.type == 2) {
                int collectionId = getCollectionId(data.id);
                if (collectionId != -1) {
                    CollectionManager.receiveFromInfo(gameData, collectionId);
                }
            }
            // The contains check lets the batch hold notices that are not in the saved list
            // without failing.
            if (gameData.userData.local_info_data.contains(data)) {
                gameData.userData.local_info_data.remove(data);
            }
        }
        // One save request covers the whole batch, and it is made even when the batch was empty.
        gameData.sessionData.requestSave();
    }

    /**
     * Integer.parseInt throws NumberFormatException for null, empty or out-of-range text, so all
     * of these count as not a number.
     */
    private static boolean isNumber(String text) {
        try {
            Integer.parseInt(text);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // idの「:」以降の数値をコレクションIDとして取り出す。取り出せなければ-1
    private static int getCollectionId(String id) {
        // Requires exactly two parts: "a:7" gives 7, but "a:b:7" gives -1, and so does "a".
        String[] parts = id.split(":");
        if (parts.length == 2 && isNumber(parts[1])) {
            return Integer.parseInt(parts[1]);
        }
        return -1;
    }

    /**
     * Grants coupons that never passed through the mailbox notice list. Because each one is
     * converted to type 5, all of them go to the server read request.
     */
    public static void receiveAllByCoupons(final RootStage root, final FarmScene farmScene, final Array<Coupon> coupons, InfoCallback callback, boolean isOnWarehouse) {
        Array<InfoData> infoDatas = new Array<>();
        for (Coupon coupon : coupons) {
            infoDatas.add(toInfoData(root.gameData, coupon));
        }
        receiveAll(root, farmScene, infoDatas, callback, isOnWarehouse);
    }

    public static void receiveAll(final RootStage root, final FarmScene farmScene, final Array<InfoData> infoDatas, InfoCallback callback) {
        receiveAll(root, farmScene, infoDatas, callback, false);
    }


    /**
     * The flag sends duplicate-character compensation straight to the warehouse instead of
     * creating a new local notice for it. Rewards are applied before the server is contacted. The
     * failure path only reports through the callback and does not undo any grant.
     */
    public static void receiveAll(final RootStage root, final FarmScene farmScene, final Array<InfoData> infoDatas, InfoCallback callback, boolean isOnWarehouse) {
        Array<InfoData> remoteDatas = new Array<>(InfoData.class);
        Array<InfoData> localDatas = new Array<>(InfoData.class);
        // The running count (1, 2, …) goes into the ids of generated duplicate notices. Two
        // duplicates granted in the same millisecond for the same character therefore still get
        // different ids.
        int count = 0;
        for (InfoData data : infoDatas) {
            count++;
            switch (data.rewardType) {
                case 4://ルビー
                {
                    //API報酬
                    ApiCause.CauseType causeType = getApiCauseOf(data);
                    ApiCause causeOfAddRuby = new ApiCause(causeType, "coupon_id=" + data.id);
                    //IAPのcauseは特別
                    if (causeType == ApiCause.CauseType.RUBY_SHOP) {
                        causeOfAddRuby.id = data.orderId;
                    }
                    UserDataManager.addRuby(root.gameData, data.rewardCount, causeOfAddRuby);
                    break;
                }
                case 3://シェル
                    //API報酬
                    UserDataManager.addShell(root.gameData, data.rewardCount, new ApiCause(getApiCauseOf(data), "coupon_id=" + data.id));
                    break;
                case 2://経験値
                    //API報酬
                    UserDataManager.addXp(root.gameData, data.rewardCount, new ApiCause(getApiCauseOf(data), "coupon_id=" + data.id));
                    break;
                case 6://コレクションに家具追加
                {
                    //家具は自動的にストレージに入る
                    UserDataManager.updateLockedNewDecos(root.gameData, data.rewardId);
                    UserDataManager.addStorage(root.gameData, data.rewardId, data.rewardCount);
                    // Furniture sold at all times and limited furniture are marked as purchased
                    // through different CollectionManager calls.
                    Shop shop = ShopHolder.INSTANCE.findById(data.rewardId);
                    if (shop.always_sell_flag == 1) {
                        CollectionManager.setDecoPurchased(root.gameData, shop);
                    } else {
                        CollectionManager.setLimitedDecoPurchased(root.gameData, shop);
                    }
                    break;
                }
                case 16: //探索キャラ
                {
                    // The duplicate check runs before addChara, so only a character already owned
                    // before this reward counts as a duplicate.
                    boolean duplication = ExpeditionLogic.isAcquiredChara(root.gameData, data.rewardId);
                    int duplicatedItemId = GachaLogic.getItemIdOfDuplicationReward(SearchCharacterHolder.INSTANCE.findById(data.rewardId));
                    if (duplication) {
                        if (isOnWarehouse) {
                            WarehouseManager.addWarehouse(root.gameData, duplicatedItemId, data.rewardCount);
                        } else {
                            InfoData infoData = new InfoData();
                            // The generated notice has rewardType 5, so receiving it later puts
                            // the compensation item into the warehouse through the warehouse case
                            // below.
                            infoData.id = "local_search_chara_duplicated_id:" + System.currentTimeMillis() + ":" + data.rewardId + ":" + count;
                            infoData.rewardId = duplicatedItemId;
                            infoData.title = LocalizeHolder.INSTANCE.getText("in_text15");
                            infoData.note = LocalizeHolder.INSTANCE.getText("in_text16", CharaHolder.INSTANCE.findById(data.rewardId).getName(root.gameData.sessionData.lang), ItemHolder.INSTANCE.findById(duplicatedItemId).getName(root.gameData.sessionData.lang));
                            infoData.rewardCount = data.rewardCount;
                            infoData.rewardType = 5;
                            InfoManager.addLocalInfoData(root.gameData, infoData);
                        }
                        // A duplicate converts the whole count into extra level, as well as the
                        // compensation item.
                        ExpeditionLogic.addExLv(root.gameData, data.rewardId, data.rewardCount);
                    } else {
                        ExpeditionLogic.addChara(root.gameData, data.rewardId);
                        // For a new character the first copy unlocks it and the rest become extra
                        // level. A count of 3 adds the character plus 2 levels, while a count of 1
                        // only adds the character.
                        if (data.rewardCount >= 2) {
                            ExpeditionLogic.addExLv(root.gameData, data.rewardId, (data.rewardCount - 1));
                        }
                    }
                }
                break;
                case 17:  //コレクションに防衛キャラ追加
                {
                    boolean duplication = DefenceHouseManager.isAlreadyOwnedChara(root.gameData, data.rewardId);
                    if (duplication) {
                        int duplicatedItemId = GachaLogic.getItemIdOfDuplicationReward(DefenceCharacterHolder.INSTANCE.findById(data.rewardId));
                        if (isOnWarehouse) {
                            WarehouseManager.addWarehouse(root.gameData, duplicatedItemId, data.rewardCount);
                        } else {
                            InfoData infoData = new InfoData();
                            infoData.id = "local_search_chara_duplicated_id:" + System.currentTimeMillis() + ":" + data.rewardId + ":" + count;
                            infoData.rewardId = duplicatedItemId;
                            infoData.title = LocalizeHolder.INSTANCE.getText("in_text15");
                            infoData.note = LocalizeHolder.INSTANCE.getText("in_text16", DefenceCharacterHolder.INSTANCE.findById(data.rewardId).getName(root.gameData.sessionData.lang), ItemHolder.INSTANCE.findById(duplicatedItemId).getName(root.gameData.sessionData.lang));
                            infoData.rewardCount = data.rewardCount;
                            infoData.rewardType = 5;
                            InfoManager.addLocalInfoData(root.gameData, infoData);
                        }
                        // Defence characters follow the same duplicate and new rules as search
                        // characters above, using DefenceHouseManager instead.
                        DefenceHouseManager.addExLv(root.gameData, data.rewardId, data.rewardCount);
                    } else {
                        DefenceHouseManager.addDefenceChara(root.gameData, data.rewardId);
                        if (data.rewardCount >= 2) {
                            DefenceHouseManager.addExLv(root.gameData, data.rewardId, (data.rewardCount - 1));
                        }
                    }
                }
                break;
                case 23: //ガチャメダル
                    UserDataManager.addTicketMedal(root.gameData, TicketMedalType.GACHA_MEDAL, data.rewardCount,new ApiCause(getApiCauseOf(data), "coupon_id=" + data.id));
                    break;
                // アイコン
                case 19: {
                    final Icon icon = IconHolder.INSTANCE.findById(data.rewardId);
                    // An icon already owned is paid in shells instead. A count of 0 is treated as
                    // 1, so the payout is at least duplicatedIconCoin once.
                    if (ProfileManager.hasIcon(root.gameData, icon)) {
                        // アイテム所持の場合
                        UserDataManager.addShell(root.gameData, ProfileManager.duplicatedIconCoin() * Math.max(data.rewardCount, 1), new ApiCause(getApiCauseOf(data), "coupon_id=" + data.id));
                    } else {
                        ProfileManager.addIcon(root.gameData, icon);
                    }
                    break;
                }
                // 称号
                case 20: {
                    final Nickname nickname = NicknameHolder.INSTANCE.findById(data.rewardId);
                    if (ProfileManager.hasNickname(root.gameData, nickname)) {
                        // アイテム所持の場合
                        UserDataManager.addShell(root.gameData, ProfileManager.duplicatedNicknameCoin() * Math.max(data.rewardCount, 1), new ApiCause(getApiCauseOf(data), "coupon_id=" + data.id));
                    } else {
                        ProfileManager.addNickname(root.gameData, nickname);
                    }
                    break;
                }
                // These types all go to the warehouse as item rewardId × rewardCount. Any type not
                // listed in this switch grants nothing, yet the notice is still removed or
                // reported below.
                case 5:  //倉庫に報酬追加
                case 7:
                case 8:
                case 12:
                case 18:
                case 22:
                case 24:
                    WarehouseManager.addWarehouse(root.gameData, data.rewardId, data.rewardCount);
                    break;
            }
            // The split depends only on type, not on which reward branch ran.
            if (isRemoteInfoData(data)) {
                remoteDatas.add(data);
            } else {
                localDatas.add(data);
            }
        }
        // Local notices are deleted before the server round trip, so they are gone even if the
        // remote request later fails.
        removeLocalInfoData(root.gameData, localDatas);
        // If there is no remote notice, the callback fires at once, on the calling thread.
        if (remoteDatas.size > 0) {
            sendReceiveRequest(root, remoteDatas, callback);
        } else {
            callback.onSuccess();
        }
    }

    private static boolean isRemoteInfoData(InfoData data) {
        return data.type == 5;
    }

    /**
     * reasonCode 8 always wins as the welcome cause. Otherwise reasonCode 4 means the ruby shop
     * only when the reward is not shells (3) or experience (2). A ruby reward with reason 4 gives
     * RUBY_SHOP, while a shell reward with reason 4 gives COUPON.
     */
    private static ApiCause.CauseType getApiCauseOf(InfoData data) {
        //お迎え直プレゼント
        if (data.reasonCode == 8) {
            return ApiCause.CauseType.WELCOME_PACKAGE;
        }
        //シェル・経験値以外の時
        if (data.rewardType != 3
            && data.rewardType != 2) {
            //ルビー購入のインフォ
            if (data.reasonCode == 4) {
                return ApiCause.CauseType.RUBY_SHOP;
            }
            return ApiCause.CauseType.COUPON;
        }
        //通常のお詫びクーポン
        return ApiCause.CauseType.COUPON;
    }

    /**
     * A single notice goes down the same batch path with the warehouse flag off.
     */
    public static void receive(final RootStage root, final FarmScene farmScene, final InfoData data, InfoCallback callback) {
        Array<InfoData> infoDatas = Array.with(data);
        receiveAll(root, farmScene, infoDatas, callback);
    }

    /**
     * Receives the outcome of a receive call. onSuccess may run at once or after the server
     * answers; onFailure runs after a failed request or a serialisation error.
     */
    public interface InfoCallback {
        public void onSuccess();

        public void onFailure();
    }

    /**
     * Sends the coupon ids with a snapshot of the full save (core data, user data and both tile
     * maps). The server therefore records the state that already includes the granted rewards. Any
     * serialisation error reports onFailure and sends nothing.
     */
    private static void sendReceiveRequest(final RootStage root, final Array<InfoData> infoDatas, final InfoCallback callback) {
        // The device time is stamped before CoreData is copied below, so the request carries this
        // send time.
        root.gameData.coreData.device_time = System.currentTimeMillis();
        MailReadReq mailReadReq = new MailReadReq();
        mailReadReq.code = root.gameData.coreData.code;
        mailReadReq.clientVersion = root.environment.getAppVersion();
        mailReadReq.uuid = root.gameData.localSaveData.uuid;

        mailReadReq.couponIds = new ArrayList<String>(infoDatas.size);
        for (InfoData data : infoDatas) {
            mailReadReq.couponIds.add(data.id);
        }

        mailReadReq.coreData = new CoreData(root.gameData.coreData);
        ObjectMapper mapper = new ObjectMapper();
        //ユーザーデータ
        try {
            // The save version is written into userData before it is serialised, so the uploaded
            // JSON carries the current app version.
            root.gameData.userData.save_version = root.environment.getAppVersion();
            String str = mapper.writeValueAsString(root.gameData.userData);
            // Each payload is JSON encoded as UTF-8 and compressed with ZlibUtils.deflate before
            // it is attached.
            mailReadReq.userData = ZlibUtils.deflate(str.getBytes(ApiConstants.UTF8));
        } catch (IOException e) {
            Logger.debug("userData parse error:", e);
            callback.onFailure();
            return;
        }
        //タイルデータ
        try {
            String tiles = root.saveDataManager.tileDataToJson(root.gameData.tiles);
            mailReadReq.tiles = ZlibUtils.deflate(tiles.getBytes(ApiConstants.UTF8));
            Logger.debug("send tiles:" + tiles);
        } catch (IOException e) {
            Logger.debug(e.toString());
            callback.onFailure();
            return;
        }
        try {
            String tiles2 = root.saveDataManager.tileDataToJson(root.gameData.tiles2);
            mailReadReq.tiles2 = ZlibUtils.deflate(tiles2.getBytes(ApiConstants.UTF8));
            Logger.debug("send tiles2:" + tiles2);
        } catch (IOException e) {
            Logger.debug(e.toString());
            callback.onFailure();
            return;
        }
        mailReadReq.targetType = root.environment.getOS();
        mailReadReq.details = SaveDataManager.getApiDetailsCopy(root.gameData);
        final MailRead post = new MailRead("https://app.game-server.example/c/mailbox/read", mailReadReq, root.gameData.sessionData) {
            // Set only in onFailure; the getResultState override reports it as the error flag and
            // keeps the other result fields from the superclass.
            private boolean isError = false;

            @Override
            public HttpClient.ResultState getResultState() {
                HttpClient.ResultState resultState = super.getResultState();
                return new HttpClient.ResultState(isError, resultState.getMaintenanceRes(), resultState.isRetry(), resultState.getRetryCount());
            }

            @Override
            public void onSuccess(MailReadRes response) {
                super.onSuccess(response);
                // Session state and the callback are only touched on the game thread, not on the
                // thread where the response arrives.
                root.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        removeMailboxFromSessionMailList(root, infoDatas);
                        callback.onSuccess();
                    }
                });
            }

            @Override
            public void onFailure(final int statusCode, byte[] body) {
                // Resetting this to -1 marks the last successful save upload as unknown after a
                // failed request.
                root.gameData.sessionData.lastMillisToSendSavedataSuccess = -1;
                isError = true;
                super.onFailure(statusCode, body);
                root.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure();
                    }
                });
            }
        };
        root.connectionManager.post(post);
    }

    //受け取ったインフォをセッションデータから消す。
    private static void removeMailboxFromSessionMailList(final RootStage root, final Array<InfoData> infoDatas) {
        // It posts a second time to the game thread even when it is already called from there, so
        // the removal runs after the current task and before any later one.
        root.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                Array<Mailbox> mailList = root.gameData.sessionData.mailList;
                for (InfoData data : infoDatas) {
                    // The probe holds only the coupon id. removeValue with identity false compares
                    // by equals, so the removal depends on Mailbox equality matching on that id.
                    Mailbox mail = new Mailbox();
                    mail.coupon = new Coupon();
                    mail.coupon.id = data.id;
                    // Ids that are not in the list leave it unchanged.
                    mailList.removeValue(mail, false);
                }
            }
        });
    }

    /**
     * Grants the purchased rubies at once with the order id as the cause id. It then reports a
     * one-item type 5 batch so the server marks the coupon as read.
     */
    public static void receivePurchasedRuby(final RootStage root, final Coupon coupon, InfoCallback callback) {
        ApiCause cause = new ApiCause(ApiCause.CauseType.RUBY_SHOP, "coupon_id=" + coupon.id);
        cause.id = coupon.orderId;
        UserDataManager.addRuby(root.gameData, (int) coupon.value, cause);
        InfoData data = new InfoData();
        data.id = coupon.id;
        data.type = 5;
        data.rewardCount = (int) coupon.value;
        data.rewardType = 4;
        sendReceiveRequest(root, Array.with(data), callback);
    }

    //バッヂ数を取得する。
    public static String getBadgeText(GameData gameData) {
        // Local notices plus server mailboxes, the same total that getInfoCount returns.
        int count = InfoManager.getInfoCount(gameData);
        // Zero gives an empty string, so no number is shown rather than "0".
        if (count == 0) {
            return "";
        }
        return String.valueOf(count);
    }

    //全通知数を。
    public static int getInfoCount(GameData gameData) {
        return gameData.userData.local_info_data.size() + gameData.sessionData.mailList.size;
    }

    /**
     * The previous list is cleared and rebuilt from the server array. Mailboxes with a present
     * type outside this set are dropped. The set matches the reward types that receiveAll handles.
     */
    public static void refreshMailList(GameData gameData, Mailbox[] mails) {
        gameData.sessionData.mailList.clear();
        for (Mailbox mail : mails) {
            switch (mail.coupon.presentType) {
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 12:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 22:
                case 23:
                case 24:
                    gameData.sessionData.mailList.add(mail);
                    break;
            }
        }
    }

    public static int[] getPowerUpItemsIds() {
        return GachaLogic.getPowerUpItemsIds();
    }

    /**
     * True when a character reward (defence 17 or search 16) refers to a gacha type that the
     * player has not unlocked yet.
     */
    public static boolean isBeingLockedCharaReward(InfoData infoData, GameData gameData) {
        return isBeingLockedDefenceChara(infoData, gameData) || isBeingLockedExpeditionChara(infoData, gameData);
    }

    private static boolean isBeingLockedDefenceChara(InfoData infoData, GameData gameData) {
        return (infoData.rewardType == 17 && GachaType.DEFENCE_CHARA.isUnlocked(gameData) == false);
    }

    private static boolean isBeingLockedExpeditionChara(InfoData infoData, GameData gameData) {
        return (infoData.rewardType == 16 && GachaType.EXPEDITION_CHARA.isUnlocked(gameData) == false);
    }
}
