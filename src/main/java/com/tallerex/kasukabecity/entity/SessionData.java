/*
 * Holds the runtime state of the current session: social caches, ranking and defence event
 * responses, event images, shop and gacha state, session crypto values and save-data control. Save
 * sending is controlled in two ways. A set of lock objects suspends sending while it is non-empty,
 * and a modify flag is raised by requestSave and lowered by clearRequestSave. clear resets much of
 * this state but not all of it. Textures in the two ranking Texture maps are disposed only by
 * clearTextures. setupMove fills the 78 by 78 move grid from static map data.
 */
package com.tallerex.kasukabecity.entity;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntFloatMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.tallerex.kasukabecity.api.asset.model.AssetInfo;
import com.tallerex.kasukabecity.api.battle.defence.help.model.Contribution;
import com.tallerex.kasukabecity.api.battle.defence.model.Battle;
import com.tallerex.kasukabecity.api.campaign.model.BonusRes;
import com.tallerex.kasukabecity.api.campaign.model.SaleRes;
import com.tallerex.kasukabecity.api.defenceevent.defence.help.model.HelpBattle;
import com.tallerex.kasukabecity.api.defenceevent.defence.help.model.Helper;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingEventRes;
import com.tallerex.kasukabecity.api.event.model.EventRes;
import com.tallerex.kasukabecity.api.gacha.model.Gacha;
import com.tallerex.kasukabecity.api.mailbox.model.Mailbox;
import com.tallerex.kasukabecity.api.social.model.DevelopmentScoreRanker;
import com.tallerex.kasukabecity.api.user.model.WelcomePackageRes;
import com.tallerex.kasukabecity.constant.Lang;
import com.tallerex.kasukabecity.entity.remotedata.RubyHolder;
import com.tallerex.kasukabecity.entity.staticdata.MapData;
import com.tallerex.kasukabecity.entity.staticdata.MapDataHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.defence.model.DefenceSubResultData;
import com.tallerex.kasukabecity.scene.social.Social2UserDBProxy;

public class SessionData {
    public Social2UserDBProxy social2UserDBProxy;
    public Array<GameData> featuredValleyCache;
    public Array<DevelopmentScoreRanker> developmentScoreRankerArray;

    public Array<String> followerCodeArray;
    public Array<String> followerCodeArray2;
    public Array<String> followingCodeArray;
    public long lastFollowedTimeInCurrentFetchedUsers;

    /**
     * 期間限定イベント
     */
    public RankingEventRes rankingEventRes;
    public BonusRes purchaseBonus;
    public byte[] purchaceBonusImage;
    public int currentRankingPoint;

    /**
     * 防衛戦
     */
    public boolean createDefenceDataInfo;
    public Array<DefenceSubResultData> defenceSubResultDataList;
    public Battle battle;
    public Contribution[] contributions;
    public com.tallerex.kasukabecity.api.battle.defence.help.model.Helper[] helpers;
    public com.tallerex.kasukabecity.api.battle.defence.help.model.Helper[] helpedList;
    public com.tallerex.kasukabecity.api.battle.defence.help.model.HelpBattle[] helpBattles;

    /**
     * 防衛イベント
     */
    public com.tallerex.kasukabecity.api.defenceevent.defence.model.Battle eventBattle;
    public com.tallerex.kasukabecity.api.defenceevent.defence.help.model.Contribution[] eventContributions;
    public HelpBattle[] eventHelpBattles;
    public Helper[] eventHelpers;
    public Helper[] eventHelpedList;
    public boolean createEventDefenceDataInfo;
    public boolean addEventPoint;
    public byte[] eventImage;

    public long created_time;
    public long last_login;

    public int displayWarehouse;
    public int displaySilo;
    public boolean rewardBannerShown;

    /**
     * setupMove writes placement_type into this grid for each in-range map entry. Cells that no
     * entry names keep 0, or whatever value they last held.
     */
    public final int[][] move = new int[78][78]; // y,x
    /**
     * Ordered array with initial capacity 32, typed so its backing store is an ApiDetail[]. clear
     * empties it.
     */
    public final Array<ApiDetail> apiDetails = new Array<>(true, 32, ApiDetail.class);
    public int updateIntervalSec = 30;

    /**
     * volatile, so a session id written on one thread is seen by readers on other threads without
     * locking.
     */
    public volatile String sessionId;

    /**
     * volatile for the same cross-thread visibility as sessionId. clear does not reset it.
     */
    public volatile byte[] cryptoKey;

    /**
     * clear resets this to 0.
     */
    public long lastMillisToSendSavedataSuccess = 0; // 最後に成功したセーブデータ送信のミリ秒

    /**
     * セーブデータ送信を一時停止するオブジェクトたち
     */
    private final ObjectSet<Object> suspensionSaveDataCount = new ObjectSet<>();

    public float farmScale = 1f;

    /**
     * Starts at -1. clear does not reset it.
     */
    public long pauseTime = -1;

    // 送金系
    public RubyHolder rubyHolder = new RubyHolder();
    /**
     * String-to-string map with initial capacity 16. clear does not empty it.
     */
    public final ObjectMap<String, String> priceStrings = new ObjectMap<>(16);

    public Lang lang = Lang.EN;

    /**
     * clear resets this to NORAML. Changes made through setFarmMode are logged.
     */
    private FarmMode farmMode = FarmMode.NORAML;

    public final Array<Mailbox> mailList = new Array<>();

    public int shopTab = 0;
    /**
     * Int-keyed float map with initial capacity 6. clear empties it, alongside resetting shopTab
     * to 0.
     */
    public IntFloatMap shopScroll = new IntFloatMap(6);
    /**
     * Replaced only on assignment. clear leaves it as it is.
     */
    public SaleRes sale = new SaleRes();

    // Gacha
    public Array<Gacha> gachaList = new Array<>();
    /**
     * Holds raw image bytes, unlike the two Texture maps below, so clearTextures has nothing to
     * dispose here.
     */
    public ObjectMap<String, byte[]> gachaTopImages = new ObjectMap<>();

    public EventRes eventData = new EventRes();

    /** ランキングイベントイメージ */
    public ObjectMap<String, Texture> rankingEventImages = new ObjectMap<>();
    /** ランキングイベントポイントアイコンイメージ */
    public ObjectMap<String, Texture> rankingEventPointIconImages = new ObjectMap<>();
    /** ランキングイベントボス背景イメージ */
    public ObjectMap<String, byte[]> rankingEventBossBgImages = new ObjectMap<>();

    /**
     * Starts at -1, and clear restores -1.
     */
    public int tokenStatus = -1;

    /**
     * Unordered array (ordered flag false) with initial capacity 8, so removing an element may
     * move others. clear empties it.
     */
    public Array<AssetInfo> assetInfoList = new Array<>(false, 8, AssetInfo.class);

    /**
     * Welcome Package
     */
    public WelcomePackageRes welcomePackageData = new WelcomePackageRes();

    /**
     * 防衛戦のポーリングを止めるフラグ
     */
    public boolean noDefencePolling;

    /**
     * Plain, unsynchronized flag. requestSave sets it and clearRequestSave clears it. clear does
     * not touch it.
     */
    private boolean isModifySaveData;

    /**
     * Decoサブメニューのモード
     */
    public boolean isDecoLayerMode = true;

    /** True while a story is playing. */
    public boolean storyActive;

    /**
     * Stores the mode and logs it at debug level on every call.
     */
    public void setFarmMode(final FarmMode farmMode) {
        this.farmMode = farmMode;
        Logger.debug("farm mode:" + farmMode);
    }

    public FarmMode getFarmMode() {
        return farmMode;
    }

    /**
     * Synchronized on this instance, together with clearTextures, setSuspensionSaveData and
     * isSuspensionSaveData. It resets shop, mail, event battle and ranking state. It leaves
     * sessionId, cryptoKey, lang, the move grid and all image maps untouched.
     */
    public synchronized void clear() {
        lastMillisToSendSavedataSuccess = 0;
        // Emptying the lock set lifts any save suspension still held, whatever objects requested
        // it.
        suspensionSaveDataCount.clear();
        mailList.clear();
        shopTab = 0;
        shopScroll.clear();
        tokenStatus = -1;
        eventImage = null;
        farmMode = FarmMode.NORAML;
        apiDetails.clear();
        // After this call purchaseBonus is a fresh BonusRes, not null, and the bonus image is
        // dropped.
        clearPurchaseBonus();

        assetInfoList.clear();
        noDefencePolling = false;
        isDecoLayerMode = true;

        social2UserDBProxy = null;
        featuredValleyCache = null;

        rankingEventRes = null;
        currentRankingPoint = 0;
        eventBattle = null;
        eventHelpers = null;
        eventHelpedList = null;
        eventHelpBattles = null;
        eventContributions = null;
        createEventDefenceDataInfo = false;
        addEventPoint = false;
    }

    /**
     * Each texture is disposed before its map is cleared. Clearing first would lose the only
     * handles to the textures' native memory. rankingEventBossBgImages holds bytes and is left
     * alone.
     */
    public synchronized void clearTextures() {
        for (Texture texture : rankingEventImages.values()) {
            // Null values are skipped so dispose is called only on real textures.
            if (texture == null) {
                continue;
            }
            texture.dispose();
        }
        rankingEventImages.clear();

        for (Texture texture : rankingEventPointIconImages.values()) {
            if (texture == null) {
                continue;
            }
            texture.dispose();
        }
        rankingEventPointIconImages.clear();
    }

    /**
     * Copies placement_type from every MapData entry into move[y][x]. The grid is not zeroed
     * first, so cells that no entry names keep their old values. When two entries share a
     * coordinate, the later one wins.
     */
    public void setupMove() {
        for (MapData tmp : MapDataHolder.INSTANCE.findAll()) {
            int y = tmp.y_position;
            int x = tmp.x_position;
            // Coordinates must lie in 0..77. For example, an entry at x=78 or y=-1 is skipped
            // instead of writing outside the grid.
            if (x < 0 || x >= 78 || y < 0 || y >= 78) {
                continue;
            }
            move[y][x] = tmp.placement_type;
        }
    }

    /**
     * Drops the bonus image and installs an empty BonusRes, so callers never see a null
     * purchaseBonus.
     */
    public void clearPurchaseBonus() {
        purchaceBonusImage = null;
        purchaseBonus = new BonusRes();
    }

    /**
     * With suspend true, it first asks saveDataManager to send save data and then adds lockObject.
     * With suspend false, it removes lockObject. The store is a set, so adding the same object
     * twice holds one lock, and a single release removes it. Removing an object that is not
     * present changes nothing. Afterwards every remaining lock object is logged.
     */
    public synchronized void setSuspensionSaveData(final RootStage rootStage, Object lockObject, boolean suspend) {
        if(suspend){
            rootStage.saveDataManager.sendSaveData(rootStage);
            suspensionSaveDataCount.add(lockObject);

            Logger.debug("セーブデータ送信 一時停止 start");
        } else {
            Logger.debug("セーブデータ送信 一時停止 end");
            suspensionSaveDataCount.remove(lockObject);
        }

        for (Object tmp : suspensionSaveDataCount) {
            Logger.debug("lockObject:class=" + tmp.getClass() + "/hash=" + tmp.hashCode());
        }
    }

    /**
     * True while at least one lock object is held.
     */
    public synchronized boolean isSuspensionSaveData() {
        return (suspensionSaveDataCount.size > 0);
    }

    /**
     * Only raises the flag. Nothing here sends data.
     */
    public void requestSave() {
        isModifySaveData = true;
    }

    public boolean isRequestSave() {
        return isModifySaveData;
    }

    public void clearRequestSave() {
        isModifySaveData = false;
    }
}
