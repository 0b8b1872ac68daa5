/*
 * Runs the boss defence feature as a set of static helpers. It builds and saves the player's
 * regular and event defence records in gameData.userData.defence_data. It also talks to the server
 * to create, fetch and update battles and to request, run and claim help, and it computes boss
 * stats, rewards, attack damage and timers. The polling entry point check() refreshes the records
 * through updateDefenceDataIfNecessary and then runs at most one step in a fixed priority order;
 * each step calls stopCheck, and restartCheck is called where a flow finishes. Network methods
 * post through rootStage.connectionManager and switch to the game thread before they write
 * sessionData or run the caller's callbacks, and most record mutators end with requestSave.
 */
package com.tallerex.kasukabecity.scene.defence;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.tallerex.kasukabecity.api.ApiConstants;
import com.tallerex.kasukabecity.api.battle.defence.Battle;
import com.tallerex.kasukabecity.api.battle.defence.BattleCreate;
import com.tallerex.kasukabecity.api.battle.defence.BattleUpdate;
import com.tallerex.kasukabecity.api.battle.defence.help.Cancel;
import com.tallerex.kasukabecity.api.battle.defence.help.GetAvailables;
import com.tallerex.kasukabecity.api.battle.defence.help.GetRequests;
import com.tallerex.kasukabecity.api.battle.defence.help.Help;
import com.tallerex.kasukabecity.api.battle.defence.help.Receive;
import com.tallerex.kasukabecity.api.battle.defence.help.Request;
import com.tallerex.kasukabecity.api.battle.defence.help.model.CancelReq;
import com.tallerex.kasukabecity.api.battle.defence.help.model.Contribution;
import com.tallerex.kasukabecity.api.battle.defence.help.model.Contributor;
import com.tallerex.kasukabecity.api.battle.defence.help.model.GetAvailablesReq;
import com.tallerex.kasukabecity.api.battle.defence.help.model.GetRequestsReq;
import com.tallerex.kasukabecity.api.battle.defence.help.model.GetRequestsRes;
import com.tallerex.kasukabecity.api.battle.defence.help.model.HelpBattle;
import com.tallerex.kasukabecity.api.battle.defence.help.model.HelpReq;
import com.tallerex.kasukabecity.api.battle.defence.help.model.HelpRes;
import com.tallerex.kasukabecity.api.battle.defence.help.model.Helper;
import com.tallerex.kasukabecity.api.battle.defence.help.model.HelpersRes;
import com.tallerex.kasukabecity.api.battle.defence.help.model.ReceiveReq;
import com.tallerex.kasukabecity.api.battle.defence.help.model.ReceiveRes;
import com.tallerex.kasukabecity.api.battle.defence.help.model.RequestReq;
import com.tallerex.kasukabecity.api.battle.defence.model.BattleCreateReq;
import com.tallerex.kasukabecity.api.battle.defence.model.BattleCreateRes;
import com.tallerex.kasukabecity.api.battle.defence.model.BattleReq;
import com.tallerex.kasukabecity.api.battle.defence.model.BattleRes;
import com.tallerex.kasukabecity.api.battle.defence.model.BattleUpdateReq;
import com.tallerex.kasukabecity.api.battle.defence.model.Reward;
import com.tallerex.kasukabecity.api.common.model.ApiResponse;
import com.tallerex.kasukabecity.component.RankingEventPointIcon;
import com.tallerex.kasukabecity.component.dialog.NetworkErrorDialog;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.StoryId;
import com.tallerex.kasukabecity.entity.CoreData;
import com.tallerex.kasukabecity.entity.DefenceData;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.TileData;
import com.tallerex.kasukabecity.entity.staticdata.Boss;
import com.tallerex.kasukabecity.entity.staticdata.BossCycle;
import com.tallerex.kasukabecity.entity.staticdata.BossCycleHolder;
import com.tallerex.kasukabecity.entity.staticdata.BossGrowth;
import com.tallerex.kasukabecity.entity.staticdata.BossGrowthHolder;
import com.tallerex.kasukabecity.entity.staticdata.BossHolder;
import com.tallerex.kasukabecity.entity.staticdata.DefenceCharacter;
import com.tallerex.kasukabecity.entity.staticdata.DefenceCharacterHolder;
import com.tallerex.kasukabecity.entity.staticdata.FunctionDeco;
import com.tallerex.kasukabecity.entity.staticdata.FunctionDecoHolder;
import com.tallerex.kasukabecity.entity.staticdata.Item;
import com.tallerex.kasukabecity.entity.staticdata.ItemHolder;
import com.tallerex.kasukabecity.entity.staticdata.Level;
import com.tallerex.kasukabecity.entity.staticdata.LevelHolder;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.entity.staticdata.SearchCharacter;
import com.tallerex.kasukabecity.entity.staticdata.SearchCharacterHolder;
import com.tallerex.kasukabecity.entity.staticdata.Setting;
import com.tallerex.kasukabecity.entity.staticdata.SettingHolder;
import com.tallerex.kasukabecity.entity.staticdata.Shop;
import com.tallerex.kasukabecity.entity.staticdata.ShopHolder;
import com.tallerex.kasukabecity.framework.ApiCause;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PackageType;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SaveDataManager;
import com.tallerex.kasukabecity.framework.TileUtil;
import com.tallerex.kasukabecity.logic.DebugLogic;
import com.tallerex.kasukabecity.logic.RankingEventDataManager;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.logic.WarehouseManager;
import com.tallerex.kasukabecity.logic.ZlibUtils;
import com.tallerex.kasukabecity.scene.custom.reform.ReformManager;
import com.tallerex.kasukabecity.scene.defence.dialog.BossVisitDialog;
import com.tallerex.kasukabecity.scene.defence.dialog.DestroyedDialog;
import com.tallerex.kasukabecity.scene.defence.house.DefenceHouseManager;
import com.tallerex.kasukabecity.scene.defence.model.BossSelectModel;
import com.tallerex.kasukabecity.scene.defence.model.DefenceParameter;
import com.tallerex.kasukabecity.scene.defence.model.DefenceSubResultData;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.ranking.model.RankingEventModel;
import com.tallerex.kasukabecity.scene.ranking.model.RankingEventStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Holds no instance state. All shared state lives in the GameData passed in: sessionData holds the
 * server battles, helper lists, contributions and flags such as createDefenceDataInfo, and
 * userData.defence_data holds the saved records.
 */
public class DefenceManager {

    /**
     * Item id put into help-battle and contribution rewards whose itemId ItemHolder cannot find,
     * so later lookups by that id succeed.
     */
    private static final int DEFAULT_ITEM = 30001;

    /**
     * Does nothing until the feature is unlocked. A null regular record gets the fixed starter
     * record. An existing one is replaced only when a settled battle has set
     * sessionData.createDefenceDataInfo. isOnDuration is passed through to choose the timing rule
     * for the next appearance and whether a boss on the same cycle levels up.
     */
    public static void updateDefenceDataIfNecessary(GameData gameData, boolean isOnDuration) {
        if (unlockDefence(gameData)) {
            if (gameData.userData.defence_data.defence_data_info == null) {
                createFirstDefenceInfo(gameData, System.currentTimeMillis());
            } else if (gameData.sessionData.createDefenceDataInfo) {
                createDefenceInfo(gameData, System.currentTimeMillis(), isOnDuration);
            }
            // While an event is in EVENT status, the player is registered and no event battle is
            // in the session, this condition holds on every call. The event record is then rebuilt
            // on each pass, which redraws its request items and resets create_boss_millis to now.
            if (gameData.sessionData.createEventDefenceDataInfo || isCreateEventDefenceDataInfo(gameData)) {
                createEventDefenceInfo(gameData, System.currentTimeMillis(), isOnDuration);
            }
        }
    }

    /**
     * True only when all three hold: the ranking event is in EVENT status, the player is
     * registered for it, and the session has no event battle.
     */
    private static boolean isCreateEventDefenceDataInfo(GameData gameData) {
        if (isRankingEventStatus(gameData, RankingEventStatus.EVENT) == false) {
            return false;
        }
        //イベント未登録の間は作成しない
        if (gameData.sessionData.rankingEventRes.registered == false) {
            return false;
        }
        return gameData.sessionData.eventBattle == null;
    }

    /**
     * Starter record for a player with no defence info. The boss is due at once, starts at level
     * 1, and gets a fixed reward item and three fixed request items of count 5, instead of values
     * drawn from the level tables. getNextBoss receives cycle id 0; when findById(0) finds no
     * cycle it resets boss_change_time to now and returns the first cycle.
     */
    private static void createFirstDefenceInfo(GameData gameData, long nowMillis) {
        DefenceData defenceData = gameData.userData.defence_data;
        defenceData.defence_data_info = new DefenceData.DefenceDataInfo();
        defenceData.defence_data_info.type = DefenceType.DEFENCE;
        defenceData.defence_data_info.is_displayed = false;
        defenceData.defence_data_info.is_popup_displayed = false;
        defenceData.defence_data_info.create_boss_millis = nowMillis;
        BossCycle nextBossCycle = getNextBoss(gameData, nowMillis, 0, 0);
        defenceData.defence_data_info.boss_cycle_id = nextBossCycle.id;
        defenceData.defence_data_info.boss_lv = 1;
        defenceData.defence_data_info.reward_item_id = 30004;
        defenceData.defence_data_info.request_item.put(1010, 5);
        defenceData.defence_data_info.request_item.put(1020, 5);
        defenceData.defence_data_info.request_item.put(4010, 5);
        gameData.sessionData.requestSave();
    }

    /**
     * Replaces the regular record after a battle has settled. Only the boss cycle, level and cycle
     * change time are carried over from the previous record. Cool time, lose, helped, the
     * free-skill flag, tmp data and change_item_time are not copied. The method ends by clearing
     * sessionData.createDefenceDataInfo, so updateDefenceDataIfNecessary does not roll again until
     * the next settlement sets it.
     */
    private static void createDefenceInfo(GameData gameData, long nowMillis, boolean isOnDuration) {
        //バトルデータは削除されている前提．
        DefenceData defenceData = gameData.userData.defence_data;
        DefenceData.DefenceDataInfo before = defenceData.defence_data_info;
        //前回の出現時刻と設定値から次の出現時刻を決定する
        defenceData.defence_data_info = new DefenceData.DefenceDataInfo();
        defenceData.defence_data_info.type = DefenceType.DEFENCE;
        defenceData.defence_data_info.is_displayed = false;
        defenceData.defence_data_info.is_popup_displayed = false;
        // Without isOnDuration, the gap is measured from the previous appearance. reachedMillis is
        // when that boss's on-duration would have ended. If that end is still ahead, the next boss
        // comes off-duration hours from now; otherwise it comes off-duration hours after that end.
        // Example with on 24 h and off 12 h: created at T and now T+30h, so reached is T+24h and
        // the next boss is due at T+36h, six hours from now.
        if (isOnDuration == false) {
            long reachedMillis = before.create_boss_millis +
                    SettingHolder.INSTANCE.getSetting().defence_on_duration * 3600000;
            if (nowMillis < reachedMillis) {
                defenceData.defence_data_info.create_boss_millis =
                        SettingHolder.INSTANCE.getSetting().defence_off_duration * 3600000 + nowMillis;
            } else {
                defenceData.defence_data_info.create_boss_millis =
                        reachedMillis + SettingHolder.INSTANCE.getSetting().defence_off_duration * 3600000;
            }
            //過去の時刻になった場合は現在を基準にする
            if (defenceData.defence_data_info.create_boss_millis < nowMillis) {
                // Only possible when the computed time lies behind the clock. In that case the
                // boss is due immediately instead of at a past time.
                defenceData.defence_data_info.create_boss_millis = nowMillis;
            }
            // In debug packages with defenceVisit5m set, the schedule is overridden so the next
            // boss is due one minute from now.
            if (PackageType.isDebugModePackage() && DebugLogic.defenceVisit5m) {
                defenceData.defence_data_info.create_boss_millis =
                        nowMillis + 60000L;
            }
        } else {
            // With isOnDuration the previous appearance time is ignored and the next boss is
            // always off-duration hours from now. The same debug override applies.
            defenceData.defence_data_info.create_boss_millis =
                    nowMillis + SettingHolder.INSTANCE.getSetting().defence_off_duration * 3600000;
            if (PackageType.isDebugModePackage() && DebugLogic.defenceVisit5m) {
                defenceData.defence_data_info.create_boss_millis =
                        nowMillis + 60000L;
            }
        }

        // While the raid tutorial is unfinished, the next boss is due at once. This overrides both
        // schedules and the debug setting.
        if (isDefenceTutorial(gameData)) {
            defenceData.defence_data_info.create_boss_millis =
                    nowMillis;
        }

        // getNextBoss writes boss_change_time through updateBossChangeTime, which targets whatever
        // defence_data_info currently points at. That write lands on the new record only because
        // the new record was assigned above; moving this call earlier would stamp the discarded
        // record.
        BossCycle nextBossCycle = getNextBoss(gameData, nowMillis,
                before.boss_cycle_id,
                before.boss_change_time);
        defenceData.defence_data_info.boss_cycle_id = nextBossCycle.id;
        // The level depends on whether the cycle changed. The same cycle with isOnDuration rises
        // by one, up to the growth table's maximum. A new cycle halves the level. The previous
        // cycle is looked up again by id for that comparison.
        defenceData.defence_data_info.boss_lv = getNextBossLv(nextBossCycle,
                BossCycleHolder.INSTANCE.findById(before.boss_cycle_id),
                before.boss_lv, isOnDuration);
        // The reward item is a random item of the new boss's drop type. The request items are
        // redrawn for the player's current level.
        defenceData.defence_data_info.reward_item_id = getRewardItem(BossHolder.INSTANCE.findById(nextBossCycle.boss_id).drop_reward_item_type);
        defenceData.defence_data_info.request_item = intIntMapToMap(getRequestItem(defenceData.defence_data_info.type, gameData.coreData.lv));
        gameData.sessionData.requestSave();
        gameData.sessionData.createDefenceDataInfo = false;
    }

    /**
     * 修正パッチ用．
     * @param gameData
     * @param nowMillis
     */
    private static void createPatchDefenceInfo(GameData gameData, long nowMillis) {
        // Rebuilds the regular record when its level, reward item or request items are unset.
        // Every previous value that is still positive or non-empty is kept, and only the gaps are
        // filled. The boss is due now, and the cycle goes through getNextBoss with the previous
        // cycle id and change time. createBattle calls this before it builds a server request from
        // the record.
        DefenceData defenceData = gameData.userData.defence_data;
        DefenceData.DefenceDataInfo before = defenceData.defence_data_info;
        Logger.debug("createPatchDefenceInfo before:" + before.toString());

        defenceData.defence_data_info = new DefenceData.DefenceDataInfo();
        defenceData.defence_data_info.type = DefenceType.DEFENCE;
        defenceData.defence_data_info.is_displayed = false;
        defenceData.defence_data_info.is_popup_displayed = false;
        defenceData.defence_data_info.create_boss_millis = nowMillis;

        BossCycle nextBossCycle = getNextBoss(gameData, nowMillis,
                before.boss_cycle_id, before.boss_change_time);
        defenceData.defence_data_info.boss_cycle_id = nextBossCycle.id;
        // A level of 0 or below counts as unset and becomes 1. Any positive level carries over
        // unchanged, with no level-up.
        defenceData.defence_data_info.boss_lv = before.boss_lv <= 0 ? 1 : before.boss_lv;
        defenceData.defence_data_info.reward_item_id = before.reward_item_id <= 0 ? getRewardItem(BossHolder.INSTANCE.findById(nextBossCycle.boss_id).drop_reward_item_type) : before.reward_item_id;
        // Empty or null request items are redrawn for the current level; otherwise the previous
        // map object is reused as is.
        if (before.request_item == null || before.request_item.size() <= 0) {
            defenceData.defence_data_info.request_item = intIntMapToMap(getRequestItem(defenceData.defence_data_info.type, gameData.coreData.lv));
        } else {
            defenceData.defence_data_info.request_item = before.request_item;
        }
        gameData.sessionData.requestSave();
        Logger.debug("createPatchDefenceInfo after:" + defenceData.defence_data_info.toString());
    }

    /**
     * Replaces the event record for the current ranking event. The boss counts as present from
     * now, and request items are drawn with the event limit of two slots. A previous record with
     * the same event id carries its level over, raised by one when isOnDuration allows it. A
     * different or missing record starts at level 1. createEventDefenceDataInfo is cleared at the
     * end.
     */
    public static void createEventDefenceInfo(GameData gameData, long nowMillis, boolean isOnDuration) {
        DefenceData defenceData = gameData.userData.defence_data;
        DefenceData.EventDefenceDataInfo before = defenceData.event_defence_data_info;

        defenceData.event_defence_data_info = new DefenceData.EventDefenceDataInfo();
        defenceData.event_defence_data_info.type = DefenceType.EVENT;
        defenceData.event_defence_data_info.event_id = gameData.sessionData.rankingEventRes.id;
        defenceData.event_defence_data_info.is_displayed = false;
        defenceData.event_defence_data_info.is_popup_displayed = false;
        defenceData.event_defence_data_info.create_boss_millis = nowMillis;
        defenceData.event_defence_data_info.request_item = intIntMapToMap(getRequestItem(defenceData.event_defence_data_info.type, gameData.coreData.lv));

        //残ってたデータとイベントが同一か判定
        if (before != null && before.event_id.equals(gameData.sessionData.rankingEventRes.id)) {
            defenceData.event_defence_data_info.boss_lv = getNextEventBossLv(gameData.sessionData.rankingEventRes.bossId,
                    before.boss_lv, isOnDuration);
        } else {
            defenceData.event_defence_data_info.boss_lv = 1;
        }
        gameData.sessionData.requestSave();
        gameData.sessionData.createEventDefenceDataInfo = false;
    }

    /**
     * ボスの出現時間を変更する
     *
     * @param gameData
     * @param defenceParameter
     * @param reachedMillis
     */
    public static void shortTime(GameData gameData, DefenceParameter defenceParameter, long reachedMillis) {
        // Only the regular record is moved. Setting create_boss_millis to reachedMillis
        // reschedules the appearance, and the popup flag is set so the challenge prompt is not
        // shown for this boss. Event and help parameters return unchanged.
        if (isDefenceType(defenceParameter) == false) {
            return;
        }
        gameData.userData.defence_data.defence_data_info.create_boss_millis = reachedMillis;
        updatePopupDisplayed(gameData, defenceParameter.type);
        gameData.sessionData.requestSave();
    }

    /**
     * "現在の"ボスに対してのみ(defenceType)に対して
     * 挑戦催促を表示しないようにする．次のボスになれば解除される
     *
     * @param gameData
     * @param defenceType
     */
    public static void updatePopupDisplayed(GameData gameData, DefenceType defenceType) {
        //デフォかイベントかは起点に応じて決定
        if (DefenceType.DEFENCE == defenceType) {
            gameData.userData.defence_data.defence_data_info.is_popup_displayed = true;
        } else if (DefenceType.EVENT == defenceType) {
            gameData.userData.defence_data.event_defence_data_info.is_popup_displayed = true;
        } else {
            // HELP and HELP_EVENT have no record of their own, so they return without a save
            // request.
            return;
        }
        gameData.sessionData.requestSave();
    }

    /**
     * クールタイム開始
     *
     * @param gameData
     * @param defenceParameter
     * @param nowMillis
     */
    public static void startCoolTime(GameData gameData, DefenceParameter defenceParameter, long nowMillis) {
        // Cool time ends defence_cool_duration_min minutes after nowMillis on the record chosen by
        // the parameter's type. Example: 30 minutes from 1,000,000 ms gives an end of 2,800,000
        // ms. Help types return without a change.
        if (isDefenceType(defenceParameter) == false && isEventDefenceType(defenceParameter) == false) {
            return;
        }
        if (isDefenceType(defenceParameter)) {
            gameData.userData.defence_data.defence_data_info.end_cool_time =
                    nowMillis + SettingHolder.INSTANCE.getSetting().defence_cool_duration_min * 60000;
        } else if (isEventDefenceType(defenceParameter)) {
            gameData.userData.defence_data.event_defence_data_info.end_cool_time =
                    nowMillis + SettingHolder.INSTANCE.getSetting().defence_cool_duration_min * 60000;
        }
        gameData.sessionData.requestSave();
    }

    /**
     * クールタイム解除
     *
     * @param gameData
     * @param defenceParameter
     * @param nowMillis
     */
    public static void shortCoolTime(GameData gameData, DefenceParameter defenceParameter, long nowMillis) {
        if (isDefenceType(defenceParameter) == false && isEventDefenceType(defenceParameter) == false) {
            return;
        }
        //現在より過去の時間にして解除する．
        if (isDefenceType(defenceParameter)) {
            // One millisecond before nowMillis is the latest end for which isCoolTime(now) is
            // false, because that test is now <= end_cool_time.
            gameData.userData.defence_data.defence_data_info.end_cool_time = nowMillis - 1;
        } else if (isEventDefenceType(defenceParameter)) {
            gameData.userData.defence_data.event_defence_data_info.end_cool_time = nowMillis - 1;
        }
        gameData.sessionData.requestSave();
    }

    /**
     * 要望アイテムの更新
     *
     * @param gameData
     * @param defenceParameter
     */
    public static void updateRequestItem(GameData gameData, DefenceParameter defenceParameter) {
        // Redraws the chosen record's request items for the player's current level; the event
        // record gets at most two slots. change_item_time is not touched here, so only
        // changeRequestItem starts the change window.
        if (isDefenceType(defenceParameter) == false && isEventDefenceType(defenceParameter) == false) {
            return;
        }
        if (isDefenceType(defenceParameter)) {
            gameData.userData.defence_data.defence_data_info.request_item = intIntMapToMap(getRequestItem(defenceParameter.type, gameData.coreData.lv));
        } else if (isEventDefenceType(defenceParameter)) {
            gameData.userData.defence_data.event_defence_data_info.request_item = intIntMapToMap(getRequestItem(defenceParameter.type, gameData.coreData.lv));
        }
        gameData.sessionData.requestSave();
    }

    /**
     * アイテム更新クールタイムを開始
     *
     * @param gameData
     * @param defenceParameter
     * @param nowMillis
     */
    public static void changeRequestItem(GameData gameData, DefenceParameter defenceParameter, long nowMillis) {
        // Redraws the items and stamps change_item_time with nowMillis. isChangeItem and
        // getRestChangeItemTime measure their window from this stamp. updateRequestItem already
        // asks for a save; the second request covers the timestamp.
        if (isDefenceType(defenceParameter) == false && isEventDefenceType(defenceParameter) == false) {
            return;
        }
        updateRequestItem(gameData, defenceParameter);
        if (isDefenceType(defenceParameter)) {
            gameData.userData.defence_data.defence_data_info.change_item_time = nowMillis;
        } else if (isEventDefenceType(defenceParameter)) {
            gameData.userData.defence_data.event_defence_data_info.change_item_time = nowMillis;
        }
        gameData.sessionData.requestSave();
    }

    /**
     * アイテム更新クールタイムを解除する
     *
     * @param gameData
     * @param defenceParameter
     */
    public static void shortChangeRequestItem(GameData gameData, DefenceParameter defenceParameter) {
        // A change_item_time of 0 puts the window end at duration minutes after the epoch, so
        // isChangeItem returns false and getRestChangeItemTime returns 0 at any current clock.
        // Unlike its siblings, this asks for a save even for HELP types, where nothing changes.
        if (isDefenceType(defenceParameter)) {
            gameData.userData.defence_data.defence_data_info.change_item_time = 0L;
        } else if (isEventDefenceType(defenceParameter)) {
            gameData.userData.defence_data.event_defence_data_info.change_item_time = 0L;
        }
        gameData.sessionData.requestSave();
    }

    /**
     * アイテム更新可否
     *
     * @param gameData
     * @param defenceParameter
     * @param nowMillis
     * @return
     */
    public static boolean isChangeItem(GameData gameData, DefenceParameter defenceParameter, long nowMillis) {
        // The window includes its end. With a 60 minute duration and a stamp at 0, nowMillis
        // 3,600,000 returns true and 3,600,001 returns false. Help types return false.
        if (isDefenceType(defenceParameter)) {
            return nowMillis <= gameData.userData.defence_data.defence_data_info.change_item_time +
                    TimeUnit.MINUTES.toMillis(SettingHolder.INSTANCE.getSetting().defence_item_change_duration);
        } else if (isEventDefenceType(defenceParameter)) {
            return nowMillis <= gameData.userData.defence_data.event_defence_data_info.change_item_time +
                    TimeUnit.MINUTES.toMillis(SettingHolder.INSTANCE.getSetting().defence_item_change_duration);
        }
        return false;
    }

    /**
     * 負けた指定をする
     *
     * @param gameData
     */
    public static void updateLose(GameData gameData, DefenceParameter defenceParameter, boolean isWin) {
        // Stores the opposite of isWin in lose. isShowHelpMeListButton later combines lose with
        // helped.
        if (isDefenceType(defenceParameter) == false && isEventDefenceType(defenceParameter) == false) {
            return;
        }
        if (isDefenceType(defenceParameter)) {
            gameData.userData.defence_data.defence_data_info.lose = !isWin;
        } else if (isEventDefenceType(defenceParameter)) {
            gameData.userData.defence_data.event_defence_data_info.lose = !isWin;
        }
        gameData.sessionData.requestSave();
    }

    /**
     * ヘルプの有無を更新する
     * DefenceTypeで厳密に判定
     *
     * @param gameData
     * @param type
     */
    public static void updateHelped(GameData gameData, DefenceType type) {
        // Sets helped on the matching record only when the session holds at least one helper from
        // the last help request. A null or empty helper list leaves helped as it was, so this
        // method never clears the flag. DEFENCE and EVENT always end with a save request; other
        // types return first.
        if (type == DefenceType.DEFENCE || type == DefenceType.EVENT) {
            //DefenceType判定
        } else {
            return;
        }
        if (type == DefenceType.DEFENCE) {
            if (gameData.sessionData.helpers != null && gameData.sessionData.helpers.length > 0) {
                gameData.userData.defence_data.defence_data_info.helped = true;
            }
        } else if (type == DefenceType.EVENT) {
            if (gameData.sessionData.eventHelpers != null && gameData.sessionData.eventHelpers.length > 0) {
            }
            if (gameData.sessionData.eventHelpers != null) {
            }
            if (gameData.sessionData.eventHelpers != null && gameData.sessionData.eventHelpers.length > 0) {
                gameData.userData.defence_data.event_defence_data_info.helped = true;
            }
        }
        gameData.sessionData.requestSave();
    }

    /**
     * tmp領域へのダメージ領域の更新
     *
     * @param gameData
     * @param defenceParameter
     * @param damage
     */
    public static void updateTmpDamage(GameData gameData, DefenceParameter defenceParameter, int damage) {
        // tmp_damage holds the damage from the last local attack that has not yet been sent.
        // isShowResultDialog, isVisibleDefenceButton and both destroyed-dialog flows read it, and
        // resetTmp sets it back to 0 once the server has accepted the update.
        if (isDefenceType(defenceParameter) == false && isEventDefenceType(defenceParameter) == false) {
            return;
        }
        if (isDefenceType(defenceParameter)) {
            gameData.userData.defence_data.defence_data_info.tmp_damage = damage;
        } else if (isEventDefenceType(defenceParameter)) {
            gameData.userData.defence_data.event_defence_data_info.tmp_damage = damage;
        }
        gameData.sessionData.requestSave();
    }

    /**
     * tmp領域へのヘルパー一覧を更新
     *
     * @param gameData
     * @param defenceParameter
     * @param helpers
     */
    public static void updateTmpHelpList(GameData gameData, DefenceParameter defenceParameter, Helper[] helpers) {
        // Appends to the existing tmp helper list rather than replacing it, skipping helpers whose
        // help is null. updateBattle sends this list only when tmp_used_help_skill is set. Only
        // DEFENCE parameters get past the first check.
        if (isDefenceType(defenceParameter) == false) {
            return;
        }
        if (isDefenceType(defenceParameter)) {
            for (Helper h : helpers) {
                if (h.help != null) {
                    gameData.userData.defence_data.defence_data_info.tmp_helper_list.add(h.help);
                }
            }
        }
        gameData.sessionData.requestSave();
    }

    /**
     * 防衛イベント側の領域へヘルパー一覧を更新
     *
     * @param gameData
     * @param defenceParameter
     * @param helpers
     */
    public static void updateTmpEventHelpList(GameData gameData, DefenceParameter defenceParameter, com.tallerex.kasukabecity.api.defenceevent.defence.help.model.Helper[] helpers) {
        // Event form of updateTmpHelpList, using the event API's Helper type and the event
        // record's list. Only EVENT parameters get past the first check.
        if (isEventDefenceType(defenceParameter) == false) {
            return;
        }
        if (isEventDefenceType(defenceParameter)) {
            for (com.tallerex.kasukabecity.api.defenceevent.defence.help.model.Helper h : helpers) {
                if (h.help != null) {
                    gameData.userData.defence_data.event_defence_data_info.tmp_helper_list.add(h.help);
                }
            }
        }
        gameData.sessionData.requestSave();
    }

    /**
     * tmp領域を削除 ダメージ計算と連動
     *
     * @param gameData
     * @param type
     */
    public static void resetTmp(GameData gameData, DefenceType type) {
        // Clears one record's per-attack data: damage, the help-skill flag and the collected
        // helpers. updateBattle and updateEventBattle call this after a successful server
        // response, and the tutorial result path calls it directly. HELP types are ignored.
        if (type == DefenceType.DEFENCE || type == DefenceType.EVENT) {
        } else {
            return;
        }
        if (type == DefenceType.DEFENCE) {
            gameData.userData.defence_data.defence_data_info.tmp_damage = 0;
            gameData.userData.defence_data.defence_data_info.tmp_used_help_skill = false;
            gameData.userData.defence_data.defence_data_info.tmp_helper_list.clear();
        } else if (type == DefenceType.EVENT) {
            gameData.userData.defence_data.event_defence_data_info.tmp_damage = 0;
            gameData.userData.defence_data.event_defence_data_info.tmp_used_help_skill = false;
            gameData.userData.defence_data.event_defence_data_info.tmp_helper_list.clear();
        }
        gameData.sessionData.requestSave();
    }

    /**
     * Writes to whatever record defence_data_info points at when called, so code that builds a new
     * record must assign it before calling getNextBoss.
     */
    private static void updateBossChangeTime(GameData gameData, long nowMillis) {
        gameData.userData.defence_data.defence_data_info.boss_change_time = nowMillis;
        gameData.sessionData.requestSave();
    }

    /**
     * ヘルプスキルの使用を記録する
     *
     * @param gameData
     */
    public static void usedHelpSkill(GameData gameData, DefenceParameter defenceParameter) {
        // Sets both the lasting free-skill flag, which isUsedFreeHelpSkill and isFirstHelpSkill
        // read, and the per-attack flag that decides whether the tmp helper list goes out with the
        // next damage update. resetTmp clears only the per-attack flag.
        if (isDefenceType(defenceParameter) == false && isEventDefenceType(defenceParameter) == false) {
            return;
        }
        Logger.debug("usedHelpSkill");
        if (isDefenceType(defenceParameter)) {
            gameData.userData.defence_data.defence_data_info.used_free_help_skill = true;
            gameData.userData.defence_data.defence_data_info.tmp_used_help_skill = true;
        } else if (isEventDefenceType(defenceParameter)) {
            gameData.userData.defence_data.event_defence_data_info.used_free_help_skill = true;
            gameData.userData.defence_data.event_defence_data_info.tmp_used_help_skill = true;
        }
        gameData.sessionData.requestSave();
    }

    /**
     * 防衛戦とヘルプ要請を表示済みにし，期限切れの表示済み記録を削除する
     *
     * @param gameData
     */
    public static void updateDisplayed(GameData gameData) {
        // Marks the regular record as seen and records each listed help battle by helpId with its
        // reachedAt. For ids already stored, the first reachedAt is kept. Entries whose reachedAt
        // has passed are then removed, so the map does not keep ended help battles.
        // unConfirmedBoss treats a help battle as unread while its helpId is missing from this
        // map.
        gameData.userData.defence_data.defence_data_info.is_displayed = true;
        if (gameData.userData.defence_data.displayed_help == null) {
            gameData.userData.defence_data.displayed_help = new HashMap<Long, Long>();
        }
        if (gameData.sessionData.helpBattles != null) {
            for (HelpBattle helpBattle : gameData.sessionData.helpBattles) {
                if (helpBattle == null) {
                    continue;
                }
                if (gameData.userData.defence_data.displayed_help.containsKey(helpBattle.helpId) == false) {
                    gameData.userData.defence_data.displayed_help.put(helpBattle.helpId, helpBattle.reachedAt);
                }
            }
        }
        long nowMillis = System.currentTimeMillis();
        // Keys are collected first and removed after the loop, because removing from a HashMap
        // during a for-each over its entrySet throws ConcurrentModificationException.
        Array<Long> removeKeys = new Array<Long>();
        for (Map.Entry<Long, Long> d : gameData.userData.defence_data.displayed_help.entrySet()) {
            long id = d.getKey();
            // reachedAt is in seconds and is multiplied by 1000 to compare with the millisecond
            // clock; for example, 5,000 s becomes 5,000,000 ms.
            if (d.getValue() * 1000 < nowMillis) {
                removeKeys.add(id);
            }
        }
        for (Long removeKey : removeKeys) {
            gameData.userData.defence_data.displayed_help.remove(removeKey);
        }
        // The event record can be null when no event record has been built, so it is checked,
        // unlike the regular record at the top.
        if (gameData.userData.defence_data.event_defence_data_info != null) {
            gameData.userData.defence_data.event_defence_data_info.is_displayed = true;
        }
        gameData.sessionData.requestSave();
    }

    /**
     * Adds to the current ranking event total only while the event is in EVENT status; at any
     * other time the points are dropped.
     */
    public static void addEventPoint(GameData gameData, int point) {
        if (isRankingEventStatus(gameData, RankingEventStatus.EVENT) == false) {
            return;
        }
        RankingEventDataManager.setCurrentRankingEventPoint(gameData,
                RankingEventDataManager.getCurrentRankingEventPoint(gameData) + point);
    }

    /**
     * 防衛戦開始 ＋ 参加時
     * 対象の防衛戦を生成 ＝＞参加
     *
     * @param rootStage
     * @param onSuccess
     * @param onFailure
     */
    public static void createBattle(final RootStage rootStage, final Runnable onSuccess, final Runnable onFailure) {
        // Creates a regular server battle from the stored record, then chains fetchBattle so
        // sessionData.battle holds the server copy before onSuccess runs. When the feature is
        // locked or the tutorial is running, onSuccess runs with no request; the tutorial battle
        // is built locally by createDefenceBattle. A create failure runs onFailure on the game
        // thread.
        if (unlockDefence(rootStage.gameData) == false || isDefenceTutorial(rootStage.gameData)) {
            //ダミーチュートリアルなのであえてNetworkAction
            onSuccess.run();
            return;
        }
        final long nowMillis = System.currentTimeMillis();
        // A missing record, a level or reward item of 0 or below, or empty request items send the
        // record through createPatchDefenceInfo before it fills the request.
        if (rootStage.gameData.userData.defence_data.defence_data_info == null ||
                rootStage.gameData.userData.defence_data.defence_data_info.boss_lv <= 0 || rootStage.gameData.userData.defence_data.defence_data_info.reward_item_id <= 0 ||
                rootStage.gameData.userData.defence_data.defence_data_info.request_item == null || rootStage.gameData.userData.defence_data.defence_data_info.request_item.size() <= 0) {
            createPatchDefenceInfo(rootStage.gameData, nowMillis);
        }
        // The appearance time becomes now and is saved before posting. getEndTime and getRestTime
        // use create_boss_millis whenever no battle is in the session.
        rootStage.gameData.userData.defence_data.defence_data_info.create_boss_millis = nowMillis;
        rootStage.gameData.sessionData.requestSave();
        BattleCreateReq apiReq = new BattleCreateReq();
        apiReq.code = rootStage.gameData.coreData.code;
        apiReq.clientVersion = rootStage.environment.getAppVersion();
        // The boss comes from the stored cycle id. Its max HP for the stored level is computed
        // here from the boss tables and sent to the server.
        Boss boss = findByCycleId(rootStage.gameData.userData.defence_data.defence_data_info.boss_cycle_id);
        apiReq.bossId = boss.id;
        apiReq.bossLv = rootStage.gameData.userData.defence_data.defence_data_info.boss_lv;
        apiReq.bossHp = getBossMaxHp(boss, apiReq.bossLv);
        // reachedAt is in seconds: now plus defence_on_duration hours, so 24 hours adds 86,400.
        // Debug packages with defenceDestroy5m use 60 seconds instead.
        if (PackageType.isDebugModePackage() && DebugLogic.defenceDestroy5m) {
            apiReq.reachedAt = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) + 60l;
        } else {
            apiReq.reachedAt = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) +
                    SettingHolder.INSTANCE.getSetting().defence_on_duration * 3600;
        }
        // XP and coin are the same number, the base-value sum of the requested items, because
        // getRewardCoin returns getRewardXp. The item is the stored reward_item_id.
        apiReq.reward = new Reward();
        IntIntMap intIntMap = DefenceManager.mapToIntIntMap(rootStage.gameData.userData.defence_data.defence_data_info.request_item);
        apiReq.reward.xp = getRewardXp(intIntMap);
        apiReq.reward.coin = getRewardCoin(intIntMap);
        apiReq.reward.itemId = rootStage.gameData.userData.defence_data.defence_data_info.reward_item_id;
        BattleCreate call = new BattleCreate("https://server.example/c/battle/defense/create", apiReq, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(BattleCreateRes battleCreateRes) {
                super.onSuccess(battleCreateRes);
                // This success handler writes no session data. fetchBattle, run on the game
                // thread, stores the battle and decides between onSuccess and onFailure.
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        DefenceManager.fetchBattle(rootStage, onSuccess, onFailure);
                    }
                });
            }

            @Override
            public void onFailure(int httpCode, byte[] httpMessage) {
                super.onFailure(httpCode, httpMessage);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        if (onFailure != null) {
                            onFailure.run();
                        }
                    }
                });
            }
        };
        rootStage.connectionManager.post(call);
    }

    /**
     * 防衛戦の状況を取得する
     *
     * @param rootStage
     * @param onSuccess
     * @param onFailure
     */
    public static void fetchBattle(final RootStage rootStage, final Runnable onSuccess, final Runnable onFailure) {
        // Loads the player's current regular battle into sessionData.battle. When the feature is
        // locked or the tutorial is running, onSuccess runs and the session battle is left as it
        // was.
        if (unlockDefence(rootStage.gameData) == false || isDefenceTutorial(rootStage.gameData)) {
            //ダミーチュートリアルなのであえてNetworkAction
            onSuccess.run();
            return;
        }
        BattleReq apiReq = new BattleReq();
        apiReq.code = rootStage.gameData.coreData.code;
        Battle call = new Battle("https://server.example/c/battle/defense", apiReq, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final BattleRes battleRes) {
                super.onSuccess(battleRes);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // A returned battle with id 0 becomes null. isCreateBattle, isDefence and
                        // the dialog checks then see no battle, which lets the check flow create a
                        // new one.
                        rootStage.gameData.sessionData.battle = battleRes.battle;
                        //NULL情報の時nullに変更 = 表示には利用しないように
                        if (rootStage.gameData.sessionData.battle.id == 0l) {
                            rootStage.gameData.sessionData.battle = null;
                        }
                        if (onSuccess != null) {
                            onSuccess.run();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int httpCode, byte[] httpMessage) {
                super.onFailure(httpCode, httpMessage);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        if (onFailure != null) {
                            onFailure.run();
                        }
                    }
                });
            }
        };
        rootStage.connectionManager.post(call);
    }

    /**
     * 防衛戦のダメージ値を更新する
     * セーブデータを伴う
     *
     * @param rootStage
     * @param damage
     * @param onSuccess
     * @param onFailure
     */
    public static void updateBattle(final RootStage rootStage, final int damage, final Runnable onSuccess, final Runnable onFailure) {
        // Sends the saved tmp damage with a full save snapshot, then runs a regular save through
        // saveDataManager.sendSaveData. onSuccess runs only after that second save succeeds;
        // either failure runs onFailure.
        if (unlockDefence(rootStage.gameData) == false || isDefenceTutorial(rootStage.gameData)) {
            //ダミーチュートリアルなのであえてNetworkAction
            onSuccess.run();
            return;
        }
        //セーブデータに依存する項目なので直接現在のデータを参照する．
        rootStage.gameData.coreData.device_time = System.currentTimeMillis();
        // device_time was stamped just above, before CoreData is copied into the request, so the
        // snapshot carries the send time.
        BattleUpdateReq apiReq = new BattleUpdateReq();
        apiReq.code = rootStage.gameData.coreData.code;
        apiReq.battleId = rootStage.gameData.sessionData.battle.id;
        apiReq.damage = damage;
        apiReq.helps = new ArrayList<>();
        // Helpers go out only when the help skill was used in this attack; otherwise the empty
        // list created above is sent.
        if (rootStage.gameData.userData.defence_data.defence_data_info.tmp_used_help_skill) {
            apiReq.helps = rootStage.gameData.userData.defence_data.defence_data_info.tmp_helper_list;
        }
        apiReq.uuid = rootStage.gameData.localSaveData.uuid;
        apiReq.clientVersion = rootStage.getEnvironment().getAppVersion();
        apiReq.targetType = rootStage.environment.getOS();
        apiReq.coreData = new CoreData(rootStage.gameData.coreData);
        // A user-data conversion failure is only logged and leaves userDataJson null. A tile
        // conversion failure logs and returns without running either callback.
        String userDataJson = null;
        try {
            userDataJson = rootStage.saveDataManager.userDataToJson(rootStage.gameData.userData);
        } catch (IOException e) {
            Logger.debug("convert error userData", e);
        }
        String tileDataJson = null;
        try {
            tileDataJson = rootStage.saveDataManager.tileDataToJson(rootStage.gameData.tiles);
        } catch (IOException e) {
            e.printStackTrace();
            Logger.debug("convert error tiles:", e);
            return;
        }
        String tileData2Json = null;
        try {
            tileData2Json = rootStage.saveDataManager.tileDataToJson(rootStage.gameData.tiles2);
        } catch (IOException e) {
            Logger.debug("convert error tiles:", e);
            return;
        }
        // Each JSON string is encoded with ApiConstants.UTF8 and compressed with ZlibUtils.deflate
        // before it is attached.
        apiReq.userData = ZlibUtils.deflate(userDataJson.getBytes(ApiConstants.UTF8));
        apiReq.tiles = ZlibUtils.deflate(tileDataJson.getBytes(ApiConstants.UTF8));
        apiReq.tiles2 = ZlibUtils.deflate(tileData2Json.getBytes(ApiConstants.UTF8));
        apiReq.details = SaveDataManager.getApiDetailsCopy(rootStage.gameData);
        BattleUpdate call = new BattleUpdate("https://server.example/c/battle/defense/update", apiReq, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final BattleRes apiResponse) {
                super.onSuccess(apiResponse);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // The server's battle replaces the session copy, and resetTmp then clears
                        // the tmp damage and helpers that this update has delivered.
                        rootStage.gameData.sessionData.battle = apiResponse.battle;
                        //tmpデータ削除
                        DefenceManager.resetTmp(rootStage.gameData, DefenceType.DEFENCE);
                        //決着したら次のbossインフォを作成させる
                        if (apiResponse.battle.state == 1 || apiResponse.battle.state == 2) {
                            // Both state 1 and state 2 set the flag, so the next
                            // updateDefenceDataIfNecessary rolls a new regular record. State 2 is
                            // also the value showDestroyedDialogForDefence checks before it
                            // destroys decorations.
                            rootStage.gameData.sessionData.createDefenceDataInfo = true;
                        }
                        // The regular save runs after the state changes above. Its result, not the
                        // battle update's, decides which callback runs.
                        rootStage.saveDataManager.sendSaveData(rootStage, new SaveDataManager.SaveDataCallback() {
                            @Override
                            public void onSuccess() {
                                if (onSuccess != null) {
                                    onSuccess.run();
                                }
                            }

                            @Override
                            public void onFailure(int httpCode) {
                                if (onFailure != null) {
                                    onFailure.run();
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(int httpCode, byte[] httpMessage) {
                super.onFailure(httpCode, httpMessage);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        if (onFailure != null) {
                            onFailure.run();
                        }
                    }
                });
            }
        };
        rootStage.connectionManager.post(call);
    }

    /**
     * 防衛戦のヘルプを呼びかける
     *
     * @param rootStage
     * @param onSuccess
     * @param onFailure
     */
    public static void requestHelp(final RootStage rootStage, final Runnable onSuccess, final Runnable onFailure) {
        // Asks the server to send out a help request for the current battle at the player's level.
        // The returned helpers go to sessionData.helpers, which updateHelped reads. Locked or
        // tutorial state runs onFailure, not onSuccess. sessionData.battle must be non-null
        // because its id is read directly.
        if (unlockDefence(rootStage.gameData) == false || isDefenceTutorial(rootStage.gameData)) {
            //ダミーチュートリアルなのであえてNetworkError
            onFailure.run();
            return;
        }
        RequestReq apiReq = new RequestReq();
        apiReq.code = rootStage.gameData.coreData.code;
        apiReq.battleId = rootStage.gameData.sessionData.battle.id;
        apiReq.level = rootStage.gameData.coreData.lv;
        Request call = new Request("https://server.example/c/battle/defense/help", apiReq, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final HelpersRes helpersRes) {
                super.onSuccess(helpersRes);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.gameData.sessionData.helpers = helpersRes.helpers;
                        if (onSuccess != null) {
                            onSuccess.run();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int httpCode, byte[] httpMessage) {
                super.onFailure(httpCode, httpMessage);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        if (onFailure != null) {
                            onFailure.run();
                        }
                    }
                });
            }
        };
        rootStage.connectionManager.post(call);
    }

    /**
     * 防衛戦のヘルプを取得する
     *
     * @param rootStage
     * @param onFinish
     */
    public static void fetchHelper(final RootStage rootStage, final Runnable onFinish) {
        // Loads the helpers available to the current battle into sessionData.helpedList. onFinish
        // runs on every path: locked, tutorial, no battle, success and network failure. A failure
        // leaves the previous list in place.
        if (unlockDefence(rootStage.gameData) == false || isDefenceTutorial(rootStage.gameData)) {
            onFinish.run();
            return;
        }
        // The request is built before the battle check; with no battle it is simply discarded.
        GetAvailablesReq apiReq = new GetAvailablesReq();
        apiReq.code = rootStage.gameData.coreData.code;
        //バトルが無い場合は取得しない
        if (rootStage.gameData.sessionData.battle == null) {
            onFinish.run();
            return;
        }
        apiReq.battleId = rootStage.gameData.sessionData.battle.id;
        GetAvailables call = new GetAvailables("https://server.example/c/battle/defense/help/availables", apiReq, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final HelpersRes helpersRes) {
                super.onSuccess(helpersRes);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.gameData.sessionData.helpedList = helpersRes.helpers;
                        if (onFinish != null) {
                            onFinish.run();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int httpCode, byte[] httpMessage) {
                super.onFailure(httpCode, httpMessage);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        if (onFinish != null) {
                            onFinish.run();
                        }
                    }
                });
            }
        };
        rootStage.connectionManager.post(call);
    }

    /**
     * 防衛戦のヘルプを取り消す
     *
     * @param rootStage
     * @param onFinish
     */
    public static void cancelHelp(final RootStage rootStage, final Runnable onFinish, final long helpId) {
        // Withdraws one help request by helpId. Success and failure both run onFinish, so the
        // caller cannot tell them apart.
        if (unlockDefence(rootStage.gameData) == false || isDefenceTutorial(rootStage.gameData)) {
            //ダミーチュートリアルなのであえてNetworkAction
            onFinish.run();
            return;
        }
        CancelReq apiReq = new CancelReq();
        apiReq.code = rootStage.gameData.coreData.code;
        apiReq.helpId = helpId;
        Cancel call = new Cancel("https://server.example/c/battle/defense/help/cancel", apiReq, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(ApiResponse apiResponse) {
                super.onSuccess(apiResponse);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        if (onFinish != null) {
                            onFinish.run();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int httpCode, byte[] httpMessage) {
                super.onFailure(httpCode, httpMessage);
                //失敗時もそのまま続行
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        if (onFinish != null) {
                            onFinish.run();
                        }
                    }
                });
            }
        };
        rootStage.connectionManager.post(call);
    }

    /**
     * ヘルプ要請一覧と自分が参加した終了済みの貢献一覧を取得する
     *
     * @param rootStage
     * @param onFinish
     */
    public static void fetchHelpList(final RootStage rootStage, final Runnable onFinish) {
        // Stores the open help requests and the player's finished contributions. Reward item ids
        // that ItemHolder does not know are replaced with DEFAULT_ITEM in both arrays, so reward
        // display and warehouse grants find an item. On failure both arrays become null, which
        // fetch treats as nothing to claim.
        if (unlockDefence(rootStage.gameData) == false || isDefenceTutorial(rootStage.gameData)) {
            //ダミーチュートリアルなのであえてNetworkAction
            onFinish.run();
            return;
        }
        GetRequestsReq apiReq = new GetRequestsReq();
        apiReq.code = rootStage.gameData.coreData.code;
        GetRequests call = new GetRequests("https://server.example/c/battle/defense/help/requests", apiReq, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final GetRequestsRes getRequestsRes) {
                super.onSuccess(getRequestsRes);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.gameData.sessionData.helpBattles = getRequestsRes.helpBattles;
                        rootStage.gameData.sessionData.contributions = getRequestsRes.contributions;
                        // Both arrays are read without a null check, so the response must carry
                        // helpBattles and contributions, even if they are empty.
                        for (HelpBattle helpBattle : rootStage.gameData.sessionData.helpBattles) {
                            Item findById = ItemHolder.INSTANCE.findById(helpBattle.reward.itemId);
                            if (findById == null) {
                                helpBattle.reward.itemId = DEFAULT_ITEM;
                            }
                        }
                        for (Contribution contribution : rootStage.gameData.sessionData.contributions) {
                            Item findById = ItemHolder.INSTANCE.findById(contribution.reward.itemId);
                            if (findById == null) {
                                contribution.reward.itemId = DEFAULT_ITEM;
                            }
                        }
                        if (onFinish != null) {
                            onFinish.run();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int httpCode, byte[] httpMessage) {
                super.onFailure(httpCode, httpMessage);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.gameData.sessionData.helpBattles = null;
                        rootStage.gameData.sessionData.contributions = null;
                        if (onFinish != null) {
                            onFinish.run();
                        }
                    }
                });
            }
        };
        rootStage.connectionManager.post(call);
    }

    /**
     * ヘルプを実行する
     *
     * @param rootStage
     * @param onFinish
     */
    public static void executeHelp(final RootStage rootStage, final Runnable onFinish, final long helpId, final int damage) {
        // Sends this player's damage against another player's help request. The response body is
        // not used, and onFinish runs on success and failure alike.
        if (unlockDefence(rootStage.gameData) == false || isDefenceTutorial(rootStage.gameData)) {
            //ダミーチュートリアルなのであえてNetworkAction
            onFinish.run();
            return;
        }
        HelpReq apiReq = new HelpReq();
        apiReq.code = rootStage.gameData.coreData.code;
        apiReq.helpId = helpId;
        apiReq.damage = damage;
        Help call = new Help("https://server.example/c/battle/defense/help/process", apiReq, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(HelpRes helpRes) {
                super.onSuccess(helpRes);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        if (onFinish != null) {
                            onFinish.run();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int httpCode, byte[] httpMessage) {
                super.onFailure(httpCode, httpMessage);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        if (onFinish != null) {
                            onFinish.run();
                        }
                    }
                });
            }
        };
        rootStage.connectionManager.post(call);
    }

    /**
     * ヘルプ支援の報酬を付与する
     * セーブデータを伴う
     *
     * @param rootStage
     * @param onSuccess
     * @param onFailure
     */
    public static void receiveHelpReward(final RootStage rootStage, final Runnable onSuccess, final Runnable onFailure, final long helpId, final String helpedCode, final boolean itemGet) {
        // Claims one finished contribution with a full save snapshot, as updateBattle does. On
        // success it appends a result entry for that contribution to
        // sessionData.defenceSubResultDataList. The XP, coins and bonus item are added locally by
        // fetch before this call; itemGet only decides whether the entry shows the item. Locked or
        // tutorial state runs onFailure.
        if (unlockDefence(rootStage.gameData) == false || isDefenceTutorial(rootStage.gameData)) {
            //ダミーチュートリアルなのであえてNetworkAction
            onFailure.run();
            return;
        }
        rootStage.gameData.coreData.device_time = System.currentTimeMillis();
        ReceiveReq apiReq = new ReceiveReq();
        apiReq.code = rootStage.gameData.coreData.code;
        apiReq.helpId = helpId;
        apiReq.helpedCode = helpedCode;
        apiReq.uuid = rootStage.gameData.localSaveData.uuid;
        apiReq.clientVersion = rootStage.getEnvironment().getAppVersion();
        apiReq.targetType = rootStage.environment.getOS();
        apiReq.coreData = new CoreData(rootStage.gameData.coreData);
        String userDataJson = null;
        try {
            userDataJson = rootStage.saveDataManager.userDataToJson(rootStage.gameData.userData);
        } catch (IOException e) {
            Logger.debug("convert error userData", e);
        }
        String tileDataJson = null;
        try {
            tileDataJson = rootStage.saveDataManager.tileDataToJson(rootStage.gameData.tiles);
        } catch (IOException e) {
            e.printStackTrace();
            Logger.debug("convert error tiles:", e);
            return;
        }
        String tileData2Json = null;
        try {
            tileData2Json = rootStage.saveDataManager.tileDataToJson(rootStage.gameData.tiles2);
        } catch (IOException e) {
            Logger.debug("convert error tiles:", e);
            return;
        }
        apiReq.userData = ZlibUtils.deflate(userDataJson.getBytes(ApiConstants.UTF8));
        apiReq.tiles = ZlibUtils.deflate(tileDataJson.getBytes(ApiConstants.UTF8));
        apiReq.tiles2 = ZlibUtils.deflate(tileData2Json.getBytes(ApiConstants.UTF8));
        apiReq.details = SaveDataManager.getApiDetailsCopy(rootStage.gameData);
        Receive call = new Receive("https://server.example/c/battle/defense/help/receive", apiReq, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final ReceiveRes receiveRes) {
                super.onSuccess(receiveRes);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // The contribution is matched by id against those fetched by
                        // fetchHelpList. With no match, no entry is added, but onSuccess still
                        // runs.
                        Contribution targetContribution = null;
                        for (Contribution c : rootStage.gameData.sessionData.contributions) {
                            if (c.id == helpId) {
                                targetContribution = c;
                                break;
                            }
                        }
                        if (targetContribution != null) {
                            //DefenceSubResultData
                            if (rootStage.gameData.sessionData.defenceSubResultDataList == null) {
                                rootStage.gameData.sessionData.defenceSubResultDataList = new Array<DefenceSubResultData>();
                            }
                            rootStage.gameData.sessionData.defenceSubResultDataList.add(DefenceManager.createDefenceSubResultDataList(receiveRes, targetContribution, itemGet, rootStage.gameData.coreData.code));
                        }
                        if (onSuccess != null) {
                            onSuccess.run();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int httpCode, byte[] httpMessage) {
                super.onFailure(httpCode, httpMessage);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed claim sets the whole result list to null, which also drops
                        // entries already added for earlier contributions in the same fetch.
                        rootStage.gameData.sessionData.defenceSubResultDataList = null;
                        if (onFailure != null) {
                            onFailure.run();
                        }
                    }
                });
            }
        };
        rootStage.connectionManager.post(call);
    }

    /**
     * Builds the result entry for a claimed regular help. The rank is the player's place in top10
     * by damage. XP and coins scale the contribution's base rewards by that rank's bonus rate, and
     * the item count is the boss's drop_reward_num only when itemGet. The header fields describe
     * the player who asked for help. The contributor list pairs names from top10NameMap with
     * damage from top10.
     */
    private static DefenceSubResultData createDefenceSubResultDataList(ReceiveRes receiveRes, Contribution targetContribution, boolean itemGet, String code) {
        DefenceSubResultData defenceSubResultData = new DefenceSubResultData();
        defenceSubResultData.type = DefenceType.HELP;
        defenceSubResultData.rank = ranking(code, targetContribution.top10);
        defenceSubResultData.rewardXp = getRewardXpHelp(targetContribution.reward.xp, defenceSubResultData.rank);
        defenceSubResultData.rewardCoin = getRewardCoinHelp(targetContribution.reward.coin, defenceSubResultData.rank);
        defenceSubResultData.rewardItemId = itemGet ? targetContribution.reward.itemId : 0;
        Boss boss = BossHolder.INSTANCE.findById(targetContribution.bossId);
        // An unknown boss id gives 0 items instead of failing.
        int dropRewardNum = boss != null ? boss.drop_reward_num : 0;
        defenceSubResultData.rewardItemNum = itemGet ? dropRewardNum : 0;
        defenceSubResultData.rewardEventPoint = 0;
        defenceSubResultData.bossId = targetContribution.bossId;
        defenceSubResultData.bossLv = targetContribution.bossLv;
        //ヘルプ要請したユーザー
        defenceSubResultData.name = receiveRes.name;
        defenceSubResultData.code = targetContribution.code;
        defenceSubResultData.level = receiveRes.level;
        defenceSubResultData.nicknameId = receiveRes.nicknameId;
        defenceSubResultData.iconId = receiveRes.iconId;
        defenceSubResultData.state = receiveRes.state;
        //Contributor
        Array<DefenceSubResultData.Contributor> contributors = new Array<DefenceSubResultData.Contributor>();
        // Each name entry is compared with every non-null top10 entry by code. A code listed twice
        // in top10 yields two contributors, and top10 codes with no name entry are left out.
        for (Map.Entry<String, String> data : receiveRes.top10NameMap.entrySet()) {
            String topCode = data.getKey();
            String name = data.getValue();
            for (com.tallerex.kasukabecity.api.battle.defence.help.model.Contributor top10 : targetContribution.top10) {
                if (top10 == null) {
                    continue;
                }
                if (topCode.equals(top10.code)) {
                    DefenceSubResultData.Contributor contributor = new DefenceSubResultData.Contributor();
                    contributor.code = topCode;
                    contributor.name = name;
                    contributor.damage = top10.damage;
                    contributors.add(contributor);
                }
            }
        }
        rankingTop10(defenceSubResultData, contributors);
        return defenceSubResultData;
    }

    /**
     * Sorts by descending damage and writes at most ten entries into the result's fixed
     * contributors array at indexes 0 to 9. Tied damage copies the previous rank, so ranks skip
     * after ties: damages 500, 300, 300, 100 get ranks 1, 2, 2, 4.
     */
    static void rankingTop10(DefenceSubResultData defenceSubResultData, Array<DefenceSubResultData.Contributor> contributors) {
        //ダメージ降順に並べ，上位10件まで順位付けする（同ダメージは同順位）
        contributors.sort(new Comparator<DefenceSubResultData.Contributor>() {
            @Override
            public int compare(DefenceSubResultData.Contributor o1, DefenceSubResultData.Contributor o2) {
                return o2.damage - o1.damage;
            }
        });
        for (int i = 0; i < contributors.size && 10 > i; i++) {
            defenceSubResultData.contributors[i] = contributors.get(i);
            if (i > 0 && defenceSubResultData.contributors[i].damage == defenceSubResultData.contributors[i - 1].damage) {
                defenceSubResultData.contributors[i].rank = defenceSubResultData.contributors[i - 1].rank;
                continue;
            }
            defenceSubResultData.contributors[i].rank = i + 1;
        }
    }

    /**
     * Returns the 1-based rank of code among non-null contributors sorted by descending damage,
     * counting only the first ten. Ties share the earlier rank, so damages 900, 900, 400 give 1,
     * 1, 3. The result is 0 when the code is absent or below tenth place, and getRewardCoinHelp
     * pays rank 0 at the bonus4 rate.
     */
    static int ranking(String code, Contributor[] contributors) {
        Array<Contributor> tmp = new Array<Contributor>();
        for (Contributor contributor : contributors) {
            if (contributor != null) {
                tmp.add(contributor);
            }
        }
        tmp.sort(new Comparator<Contributor>() {
            @Override
            public int compare(Contributor o1, Contributor o2) {
                return o2.damage - o1.damage;
            }
        });
        HashMap<String, Integer> rankMap = new HashMap<String, Integer>();
        for (int i = 0; i < tmp.size && 10 > i; i++) {
            if (i > 0 && tmp.get(i).damage == tmp.get(i - 1).damage) {
                rankMap.put(tmp.get(i).code, rankMap.get(tmp.get(i - 1).code));
                continue;
            }
            rankMap.put(tmp.get(i).code, i + 1);
        }
        return rankMap.get(code) == null ? 0 : rankMap.get(code);
    }

    /**
     * 防衛イベント開始 ＋ 参加時
     * 対象のイベント防衛戦を生成 ＝＞参加
     *
     * @param rootStage
     * @param onFinish
     */
    public static void createEventBattle(final RootStage rootStage, final RankingEventDataManager.RankinEventOutEventTimeCallback onFinish) {
        // Creates an event battle for the current ranking event and chains fetchEventBattle. If
        // the server reports isProcessed false, onOutEventTime runs and no fetch follows. Locked,
        // tutorial or a status other than EVENT run onSuccess with no request. A network failure
        // runs onFailure.
        if (unlockDefence(rootStage.gameData) == false || isDefenceTutorial(rootStage.gameData)) {
            //ダミーチュートリアルなのであえてNetworkAction
            onFinish.onSuccess();
            return;
        }
        //この状況はバグなのでNetworkActiion
        if (isRankingEventStatus(rootStage.gameData, RankingEventStatus.EVENT) == false) {
            onFinish.onSuccess();
            return;
        }

        final long nowMillis = System.currentTimeMillis();
        // The event record is used without a null check. The check flow reaches this only after
        // isCreateBattle has confirmed a record for the running event.
        rootStage.gameData.userData.defence_data.event_defence_data_info.create_boss_millis = nowMillis;
        rootStage.gameData.sessionData.requestSave();

        com.tallerex.kasukabecity.api.defenceevent.defence.model.BattleCreateReq apiReq = new com.tallerex.kasukabecity.api.defenceevent.defence.model.BattleCreateReq();
        apiReq.code = rootStage.gameData.coreData.code;
        apiReq.defenceEventId = rootStage.gameData.sessionData.rankingEventRes.id;
        apiReq.clientVersion = rootStage.environment.getAppVersion();
        Boss boss = BossHolder.INSTANCE.findById(rootStage.gameData.sessionData.rankingEventRes.bossId);
        apiReq.bossId = boss.id;
        apiReq.bossLv = rootStage.gameData.userData.defence_data.event_defence_data_info.boss_lv;
        apiReq.bossHp = getBossMaxHp(boss, apiReq.bossLv);
        // reachedAt in seconds is now plus the event's onDurationSec, so 7,200 gives two hours.
        // The event end date is not applied here; getEndTime later takes the earlier of the two.
        if (PackageType.isDebugModePackage() && DebugLogic.defenceDestroy5m) {
            apiReq.reachedAt = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) + 60l;
        } else {
            apiReq.reachedAt = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) +
                    rootStage.gameData.sessionData.rankingEventRes.onDurationSec;
        }
        apiReq.reward = new com.tallerex.kasukabecity.api.defenceevent.defence.model.Reward();
        IntIntMap intIntMap = DefenceManager.mapToIntIntMap(rootStage.gameData.userData.defence_data.event_defence_data_info.request_item);
        apiReq.reward.xp = getRewardXp(intIntMap);
        apiReq.reward.coin = getRewardCoin(intIntMap);
        //ポイント設定
        BossGrowth bossGrowth = BossGrowthHolder.INSTANCE.findByGrowthTypeAndLv(boss.boss_growth_type,
                rootStage.gameData.userData.defence_data.event_defence_data_info.boss_lv);
        // A level missing from the growth table falls back to the base drop_ev_point. This matches
        // getRewardEventPoint without its favourite-character scale.
        if (bossGrowth != null) {
            apiReq.reward.point = boss.drop_ev_point + bossGrowth.ev_add_point;
        } else {
            apiReq.reward.point = boss.drop_ev_point;
        }
        com.tallerex.kasukabecity.api.defenceevent.defence.BattleCreate call = new com.tallerex.kasukabecity.api.defenceevent.defence.BattleCreate("https://server.example/c/event_defense/defense/create",
                apiReq, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final com.tallerex.kasukabecity.api.defenceevent.defence.model.BattleCreateRes battleCreateRes) {
                super.onSuccess(battleCreateRes);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        if (battleCreateRes.isProcessed == false) {
                            //イベント時間外なのでここでコールバックを返す．
                            onFinish.onOutEventTime();
                            return;
                        }
                        // Adapts the RankinEventOutEventTimeCallback to the pair of Runnables that
                        // fetchEventBattle takes.
                        Runnable onSuccess = new Runnable() {
                            @Override
                            public void run() {
                                onFinish.onSuccess();
                            }
                        };
                        Runnable onFailure = new Runnable() {
                            @Override
                            public void run() {
                                onFinish.onFailure();
                            }
                        };
                        DefenceManager.fetchEventBattle(rootStage, onSuccess, onFailure);
                    }
                });
            }

            @Override
            public void onFailure(int httpCode, byte[] httpMessage) {
                super.onFailure(httpCode, httpMessage);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        onFinish.onFailure();
                    }
                });
            }
        };
        rootStage.connectionManager.post(call);
    }

    /**
     * (イベント)防衛戦の状況を取得する
     *
     * @param rootStage
     * @param onSuccess
     * @param onFailure
     */
    public static void fetchEventBattle(final RootStage rootStage, final Runnable onSuccess, final Runnable onFailure) {
        // Loads the current event battle into sessionData.eventBattle. An event must be in EVENT
        // status, and the stored event record must belong to that event. Each failed precondition
        // runs onSuccess with no request and leaves eventBattle as it was.
        if (unlockDefence(rootStage.gameData) == false || isDefenceTutorial(rootStage.gameData)) {
            //ダミーチュートリアルなのであえてNetworkAction
            onSuccess.run();
            return;
        }
        //この状況はバグなのでNetworkActiion
        if (isRankingEventStatus(rootStage.gameData, RankingEventStatus.EVENT) == false) {
            onSuccess.run();
            return;
        }
        //こっちもバグなのでNetworkAction
        if (rootStage.gameData.userData.defence_data.event_defence_data_info == null ||
                rootStage.gameData.sessionData.rankingEventRes.id.equals(rootStage.gameData.userData.defence_data.event_defence_data_info.event_id) == false) {
            onSuccess.run();
            return;
        }
        com.tallerex.kasukabecity.api.defenceevent.defence.model.BattleReq apiReq = new com.tallerex.kasukabecity.api.defenceevent.defence.model.BattleReq();
        apiReq.code = rootStage.gameData.coreData.code;
        apiReq.defenceEventId = rootStage.gameData.sessionData.rankingEventRes.id;
        com.tallerex.kasukabecity.api.defenceevent.defence.Battle call = new com.tallerex.kasukabecity.api.defenceevent.defence.Battle("https://server.example/c/event_defense/defense",
                apiReq, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final com.tallerex.kasukabecity.api.defenceevent.defence.model.BattleRes battleRes) {
                super.onSuccess(battleRes);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // A returned id of 0 becomes null. isCreateEventDefenceDataInfo and
                        // isCreateBattle can then go on to build a record and create an event
                        // battle.
                        rootStage.gameData.sessionData.eventBattle = battleRes.battle;
                        //NULL情報の時nullに変更 = 表示には利用しないように
                        if (rootStage.gameData.sessionData.eventBattle.id == 0l) {
                            rootStage.gameData.sessionData.eventBattle = null;
                        }
                        if (onSuccess != null) {
                            onSuccess.run();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int httpCode, byte[] httpMessage) {
                super.onFailure(httpCode, httpMessage);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        if (onFailure != null) {
                            onFailure.run();
                        }
                    }
                });
            }
        };
        rootStage.connectionManager.post(call);
    }

    /**
     * (イベント)防衛戦のダメージ値を更新する
     * セーブデータを伴う
     *
     * @param rootStage
     * @param damage
     * @param onSuccess
     * @param onFailure
     */
    public static void updateEventBattle(final RootStage rootStage, final int damage, final Runnable onSuccess, final Runnable onFailure) {
        // Event form of updateBattle. It sends damage, helpers, the defeat point and a save
        // snapshot, then runs a regular save. Outside EVENT status it drops the tmp data and the
        // session battle and runs onSuccess without a request.
        if (unlockDefence(rootStage.gameData) == false || isDefenceTutorial(rootStage.gameData)) {
            //ダミーチュートリアルなのであえてNetworkAction
            if (onSuccess != null) {
                onSuccess.run();
            }
            return;
        }
        //イベント戦中のみ利用する
        if (isRankingEventStatus(rootStage.gameData, RankingEventStatus.EVENT) == false) {
            resetTmp(rootStage.gameData, DefenceType.EVENT);
            rootStage.gameData.sessionData.eventBattle = null;
            if (onSuccess != null) {
                onSuccess.run();
            }
            return;
        }
        // The point is computed before the request from the record's level and the favourite
        // characters. The same value is sent to the server and later added to the ranking total
        // locally if the boss is defeated.
        final int eventPoint = getRewardEventPoint(rootStage.gameData);
        //セーブデータに依存する項目なので直接現在のデータを参照する．
        rootStage.gameData.coreData.device_time = System.currentTimeMillis();
        com.tallerex.kasukabecity.api.defenceevent.defence.model.BattleUpdateReq apiReq = new com.tallerex.kasukabecity.api.defenceevent.defence.model.BattleUpdateReq();
        apiReq.code = rootStage.gameData.coreData.code;
        apiReq.defenceEventId = rootStage.gameData.sessionData.rankingEventRes.id;
        apiReq.battleId = rootStage.gameData.sessionData.eventBattle.id;
        apiReq.damage = damage;
        apiReq.helps = new ArrayList<>();
        if (rootStage.gameData.userData.defence_data.event_defence_data_info.tmp_used_help_skill) {
            apiReq.helps = rootStage.gameData.userData.defence_data.event_defence_data_info.tmp_helper_list;
        }
        apiReq.point = eventPoint;
        apiReq.uuid = rootStage.gameData.localSaveData.uuid;
        apiReq.clientVersion = rootStage.getEnvironment().getAppVersion();
        apiReq.targetType = rootStage.environment.getOS();
        apiReq.coreData = new CoreData(rootStage.gameData.coreData);
        String userDataJson = null;
        try {
            userDataJson = rootStage.saveDataManager.userDataToJson(rootStage.gameData.userData);
        } catch (IOException e) {
            Logger.debug("convert error userData", e);
        }
        String tileDataJson = null;
        try {
            tileDataJson = rootStage.saveDataManager.tileDataToJson(rootStage.gameData.tiles);
        } catch (IOException e) {
            e.printStackTrace();
            Logger.debug("convert error tiles:", e);
            return;
        }
        String tileData2Json = null;
        try {
            tileData2Json = rootStage.saveDataManager.tileDataToJson(rootStage.gameData.tiles2);
        } catch (IOException e) {
            Logger.debug("convert error tiles:", e);
            return;
        }
        apiReq.userData = ZlibUtils.deflate(userDataJson.getBytes(ApiConstants.UTF8));
        apiReq.tiles = ZlibUtils.deflate(tileDataJson.getBytes(ApiConstants.UTF8));
        apiReq.tiles2 = ZlibUtils.deflate(tileData2Json.getBytes(ApiConstants.UTF8));
        apiReq.details = SaveDataManager.getApiDetailsCopy(rootStage.gameData);
        com.tallerex.kasukabecity.api.defenceevent.defence.BattleUpdate call = new com.tallerex.kasukabecity.api.defenceevent.defence.BattleUpdate("https://server.example/c/event_defense/defense/update",
                apiReq, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final com.tallerex.kasukabecity.api.defenceevent.defence.model.BattleRes apiResponse) {
                super.onSuccess(apiResponse);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.gameData.sessionData.eventBattle = apiResponse.battle;
                        //tmpデータ削除
                        DefenceManager.resetTmp(rootStage.gameData, DefenceType.EVENT);
                        // When the server skipped the update because the event had ended, the
                        // battle is dropped and onSuccess runs at once, with no save and no
                        // points.
                        if (apiResponse.isProcessed == false) {
                            //イベントが終了している状況
                            rootStage.gameData.sessionData.eventBattle = null;
                            if (onSuccess != null) {
                                onSuccess.run();
                            }
                            return;
                        }
                        // Set for every processed update, whatever the battle state.
                        rootStage.gameData.sessionData.addEventPoint = true;
                        //決着したら次のイベントbossインフォを作成させる
                        if (apiResponse.battle.state == 1) {
                            // In state 1 the event battle is also dropped and the point is added.
                            // State 2 only asks for a new record and keeps eventBattle, which
                            // showDestroyedDialogForEvent reads to decide whether to destroy
                            // decorations.
                            rootStage.gameData.sessionData.createEventDefenceDataInfo = true;
                            rootStage.gameData.sessionData.eventBattle = null;
                            //討伐したのでポイント追加
                            DefenceManager.addEventPoint(rootStage.gameData, eventPoint);
                        } else if (apiResponse.battle.state == 2) {
                            rootStage.gameData.sessionData.createEventDefenceDataInfo = true;
                        }
                        rootStage.saveDataManager.sendSaveData(rootStage, new SaveDataManager.SaveDataCallback() {
                            @Override
                            public void onSuccess() {
                                if (onSuccess != null) {
                                    onSuccess.run();
                                }
                            }

                            @Override
                            public void onFailure(int httpCode) {
                                if (onFailure != null) {
                                    onFailure.run();
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(int httpCode, byte[] httpMessage) {
                super.onFailure(httpCode, httpMessage);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        if (onFailure != null) {
                            onFailure.run();
                        }
                    }
                });
            }
        };
        rootStage.connectionManager.post(call);
    }

    /**
     * イベント防衛戦のヘルプを呼びかける
     *
     * @param rootStage
     * @param onSuccess
     * @param onFailure
     */
    public static void requestEventHelp(final RootStage rootStage, final Runnable onSuccess, final Runnable onFailure) {
        // Event form of requestHelp, storing helpers in sessionData.eventHelpers. Locked or
        // tutorial state runs onFailure, while a status other than EVENT runs onSuccess.
        // sessionData.eventBattle must be non-null because its id is read directly.
        if (unlockDefence(rootStage.gameData) == false || isDefenceTutorial(rootStage.gameData)) {
            onFailure.run();
            return;
        }
        //この状況はバグなのでNetworkActiion
        if (isRankingEventStatus(rootStage.gameData, RankingEventStatus.EVENT) == false) {
            onSuccess.run();
            return;
        }

        com.tallerex.kasukabecity.api.defenceevent.defence.help.model.RequestReq apiReq = new com.tallerex.kasukabecity.api.defenceevent.defence.help.model.RequestReq();
        apiReq.code = rootStage.gameData.coreData.code;
        apiReq.defenceEventId = rootStage.gameData.sessionData.rankingEventRes.id;
        apiReq.battleId = rootStage.gameData.sessionData.eventBattle.id;
        apiReq.level = rootStage.gameData.coreData.lv;
        com.tallerex.kasukabecity.api.defenceevent.defence.help.Request call = new com.tallerex.kasukabecity.api.defenceevent.defence.help.Request("https://server.example/c/event_defense/defense/help", apiReq, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final com.tallerex.kasukabecity.api.defenceevent.defence.help.model.HelpersRes helpersRes) {
                super.onSuccess(helpersRes);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.gameData.sessionData.eventHelpers = helpersRes.helpers;
                        if (onSuccess != null) {
                            onSuccess.run();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int httpCode, byte[] httpMessage) {
                super.onFailure(httpCode, httpMessage);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        if (onFailure != null) {
                            onFailure.run();
                        }
                    }
                });
            }
        };
        rootStage.connectionManager.post(call);
    }

    /**
     * イベント防衛戦のヘルプを取得する
     *
     * @param rootStage
     * @param onFinish
     */
    public static void fetchEventHelper(final RootStage rootStage, final Runnable onFinish) {
        // Loads the helpers available to the event battle into sessionData.eventHelpedList. Every
        // path, including failure, ends with onFinish, which fetch relies on to continue its
        // chain.
        if (unlockDefence(rootStage.gameData) == false || isDefenceTutorial(rootStage.gameData)) {
            onFinish.run();
            return;
        }
        //この状況はバグなのでNetworkActiion
        if (isRankingEventStatus(rootStage.gameData, RankingEventStatus.EVENT) == false) {
            onFinish.run();
            return;
        }
        com.tallerex.kasukabecity.api.defenceevent.defence.help.model.GetAvailablesReq apiReq = new com.tallerex.kasukabecity.api.defenceevent.defence.help.model.GetAvailablesReq();
        apiReq.code = rootStage.gameData.coreData.code;
        apiReq.defenceEventId = rootStage.gameData.sessionData.rankingEventRes.id;
        //バトルが無い場合は取得しない
        if (rootStage.gameData.sessionData.eventBattle == null) {
            onFinish.run();
            return;
        }
        apiReq.battleId = rootStage.gameData.sessionData.eventBattle.id;
        com.tallerex.kasukabecity.api.defenceevent.defence.help.GetAvailables call = new com.tallerex.kasukabecity.api.defenceevent.defence.help.GetAvailables("https://server.example/c/event_defense/defense/help/availables", apiReq, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final com.tallerex.kasukabecity.api.defenceevent.defence.help.model.HelpersRes helpersRes) {
                super.onSuccess(helpersRes);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.gameData.sessionData.eventHelpedList = helpersRes.helpers;
                        if (onFinish != null) {
                            onFinish.run();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int httpCode, byte[] httpMessage) {
                super.onFailure(httpCode, httpMessage);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        if (onFinish != null) {
                            onFinish.run();
                        }
                    }
                });
            }
        };
        rootStage.connectionManager.post(call);
    }

    /**
     * (イベント)防衛戦のヘルプを取り消す
     *
     * @param rootStage
     * @param onFinish
     */
    public static void cancelEventHelp(final RootStage rootStage, final Runnable onFinish, final long helpId) {
        // Withdraws an event help request. onFinish runs whatever the outcome.
        if (unlockDefence(rootStage.gameData) == false || isDefenceTutorial(rootStage.gameData)) {
            //ダミーチュートリアルなのであえてNetworkAction
            onFinish.run();
            return;
        }
        //この状況はバグなのでNetworkActiion
        if (isRankingEventStatus(rootStage.gameData, RankingEventStatus.EVENT) == false) {
            onFinish.run();
            return;
        }
        com.tallerex.kasukabecity.api.defenceevent.defence.help.model.CancelReq apiReq = new com.tallerex.kasukabecity.api.defenceevent.defence.help.model.CancelReq();
        apiReq.code = rootStage.gameData.coreData.code;
        apiReq.helpId = helpId;
        apiReq.defenceEventId = rootStage.gameData.sessionData.rankingEventRes.id;
        com.tallerex.kasukabecity.api.defenceevent.defence.help.Cancel call = new com.tallerex.kasukabecity.api.defenceevent.defence.help.Cancel("https://server.example/c/event_defense/defense/help/cancel", apiReq, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(ApiResponse apiResponse) {
                super.onSuccess(apiResponse);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        if (onFinish != null) {
                            onFinish.run();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int httpCode, byte[] httpMessage) {
                super.onFailure(httpCode, httpMessage);
                //失敗時もそのまま続行
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        if (onFinish != null) {
                            onFinish.run();
                        }
                    }
                });
            }
        };
        rootStage.connectionManager.post(call);
    }

    /**
     * (イベント)ヘルプ要請一覧と自分が参加した終了済みの貢献一覧を取得する
     *
     * @param rootStage
     * @param onFinish
     */
    public static void fetchEventHelpList(final RootStage rootStage, final Runnable onFinish) {
        // Has no EVENT status check before the request, and rankingEventRes must be non-null
        // because its id is read.
        if (unlockDefence(rootStage.gameData) == false || isDefenceTutorial(rootStage.gameData)) {
            //ダミーチュートリアルなのであえてNetworkAction
            onFinish.run();
            return;
        }
        com.tallerex.kasukabecity.api.defenceevent.defence.help.model.GetRequestsReq apiReq = new com.tallerex.kasukabecity.api.defenceevent.defence.help.model.GetRequestsReq();
        apiReq.code = rootStage.gameData.coreData.code;
        apiReq.defenceEventId = rootStage.gameData.sessionData.rankingEventRes.id;
        com.tallerex.kasukabecity.api.defenceevent.defence.help.GetRequests call = new com.tallerex.kasukabecity.api.defenceevent.defence.help.GetRequests("https://server.example/c/event_defense/defense/help/requests", apiReq, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final com.tallerex.kasukabecity.api.defenceevent.defence.help.model.GetRequestsRes getRequestsRes) {
                super.onSuccess(getRequestsRes);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // Open help requests are stored only while the event runs. Finished
                        // contributions are stored in any status, so rewards can still be claimed
                        // after the event has ended.
                        if (DefenceManager.isRankingEventStatus(rootStage.gameData, RankingEventStatus.EVENT)) {
                            rootStage.gameData.sessionData.eventHelpBattles = getRequestsRes.helpBattles;
                        }
                        rootStage.gameData.sessionData.eventContributions = getRequestsRes.contributions;
                        if (onFinish != null) {
                            onFinish.run();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int httpCode, byte[] httpMessage) {
                super.onFailure(httpCode, httpMessage);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.gameData.sessionData.eventHelpBattles = null;
                        rootStage.gameData.sessionData.eventContributions = null;
                        if (onFinish != null) {
                            onFinish.run();
                        }
                    }
                });
            }
        };
        rootStage.connectionManager.post(call);
    }

    /**
     * (イベント)ヘルプを実行する
     *
     * @param rootStage
     * @param onFinish
     */
    public static void executeEventHelp(final RootStage rootStage, final Runnable onFinish, final long helpId, final int damage) {
        // Sends damage against another player's event help request; every outcome ends in
        // onFinish.
        if (unlockDefence(rootStage.gameData) == false || isDefenceTutorial(rootStage.gameData)) {
            //ダミーチュートリアルなのであえてNetworkAction
            onFinish.run();
            return;
        }
        //この状況はバグなのでNetworkActiion
        if (isRankingEventStatus(rootStage.gameData, RankingEventStatus.EVENT) == false) {
            onFinish.run();
            return;
        }
        com.tallerex.kasukabecity.api.defenceevent.defence.help.model.HelpReq apiReq = new com.tallerex.kasukabecity.api.defenceevent.defence.help.model.HelpReq();
        apiReq.code = rootStage.gameData.coreData.code;
        apiReq.defenceEventId = rootStage.gameData.sessionData.rankingEventRes.id;
        apiReq.helpId = helpId;
        apiReq.damage = damage;
        com.tallerex.kasukabecity.api.defenceevent.defence.help.Help call = new com.tallerex.kasukabecity.api.defenceevent.defence.help.Help("https://server.example/c/event_defense/defense/help/process", apiReq, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(com.tallerex.kasukabecity.api.defenceevent.defence.help.model.HelpRes helpRes) {
                super.onSuccess(helpRes);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        if (onFinish != null) {
                            onFinish.run();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int httpCode, byte[] httpMessage) {
                super.onFailure(httpCode, httpMessage);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        if (onFinish != null) {
                            onFinish.run();
                        }
                    }
                });
            }
        };
        rootStage.connectionManager.post(call);
    }

    /**
     * (イベント)ヘルプ支援の報酬を付与する
     * セーブデータを伴う
     *
     * @param rootStage
     * @param onSuccess
     * @param onFailure
     */
    public static void receiveEventHelpReward(final RootStage rootStage, final Runnable onSuccess, final Runnable onFailure, final long helpId, final String helpedCode, final int eventPoint) {
        // Event form of receiveHelpReward. It claims a contribution with a save snapshot and the
        // event point computed by fetch, then appends a HELP_EVENT result entry. No item is
        // involved, and a failure also sets the result list to null.
        if (unlockDefence(rootStage.gameData) == false || isDefenceTutorial(rootStage.gameData)) {
            //ダミーチュートリアルなのであえてNetworkAction
            onFailure.run();
            return;
        }
        rootStage.gameData.coreData.device_time = System.currentTimeMillis();
        com.tallerex.kasukabecity.api.defenceevent.defence.help.model.ReceiveReq apiReq = new com.tallerex.kasukabecity.api.defenceevent.defence.help.model.ReceiveReq();
        apiReq.code = rootStage.gameData.coreData.code;
        apiReq.defenceEventId = rootStage.gameData.sessionData.rankingEventRes.id;
        apiReq.helpId = helpId;
        apiReq.helpedCode = helpedCode;
        apiReq.point = eventPoint;
        apiReq.uuid = rootStage.gameData.localSaveData.uuid;
        apiReq.clientVersion = rootStage.getEnvironment().getAppVersion();
        apiReq.targetType = rootStage.environment.getOS();
        apiReq.coreData = new CoreData(rootStage.gameData.coreData);
        String userDataJson = null;
        try {
            userDataJson = rootStage.saveDataManager.userDataToJson(rootStage.gameData.userData);
        } catch (IOException e) {
            Logger.debug("convert error userData", e);
        }
        String tileDataJson = null;
        try {
            tileDataJson = rootStage.saveDataManager.tileDataToJson(rootStage.gameData.tiles);
        } catch (IOException e) {
            e.printStackTrace();
            Logger.debug("convert error tiles:", e);
            return;
        }
        String tileData2Json = null;
        try {
            tileData2Json = rootStage.saveDataManager.tileDataToJson(rootStage.gameData.tiles2);
        } catch (IOException e) {
            Logger.debug("convert error tiles:", e);
            return;
        }
        apiReq.userData = ZlibUtils.deflate(userDataJson.getBytes(ApiConstants.UTF8));
        apiReq.tiles = ZlibUtils.deflate(tileDataJson.getBytes(ApiConstants.UTF8));
        apiReq.tiles2 = ZlibUtils.deflate(tileData2Json.getBytes(ApiConstants.UTF8));
        apiReq.details = SaveDataManager.getApiDetailsCopy(rootStage.gameData);
        com.tallerex.kasukabecity.api.defenceevent.defence.help.Receive call = new com.tallerex.kasukabecity.api.defenceevent.defence.help.Receive("https://server.example/c/event_defense/defense/help/receive", apiReq, rootStage.gameData.sessionData) {
            @Override
            public void onSuccess(final com.tallerex.kasukabecity.api.defenceevent.defence.help.model.ReceiveRes receiveRes) {
                super.onSuccess(receiveRes);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        com.tallerex.kasukabecity.api.defenceevent.defence.help.model.Contribution targetContribution = null;
                        for (com.tallerex.kasukabecity.api.defenceevent.defence.help.model.Contribution c : rootStage.gameData.sessionData.eventContributions) {
                            if (c.id == helpId) {
                                targetContribution = c;
                                break;
                            }
                        }
                        if (targetContribution != null) {
                            if (rootStage.gameData.sessionData.defenceSubResultDataList == null) {
                                rootStage.gameData.sessionData.defenceSubResultDataList = new Array<DefenceSubResultData>();
                            }
                            //サーバ側で処理されなかった場合は0をセット
                            int create_eventPoint = receiveRes.isProcessed ? eventPoint : 0;
                            rootStage.gameData.sessionData.defenceSubResultDataList.add(DefenceManager.createEventDefenceSubResultDataList(receiveRes, targetContribution, rootStage.gameData.coreData.code, create_eventPoint));
                        }
                        if (onSuccess != null) {
                            onSuccess.run();
                        }
                    }
                });
            }

            @Override
            public void onFailure(int httpCode, byte[] httpMessage) {
                super.onFailure(httpCode, httpMessage);
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.gameData.sessionData.defenceSubResultDataList = null;
                        if (onFailure != null) {
                            onFailure.run();
                        }
                    }
                });
            }
        };
        rootStage.connectionManager.post(call);
    }

    /**
     * Built the same way as createDefenceSubResultDataList, but with the event API types. The rank
     * comes from eventRanking, the item reward is always zero, and the event point is the value
     * the caller passes in.
     */
    private static DefenceSubResultData createEventDefenceSubResultDataList(com.tallerex.kasukabecity.api.defenceevent.defence.help.model.ReceiveRes receiveRes, com.tallerex.kasukabecity.api.defenceevent.defence.help.model.Contribution targetContribution, String code, int rewardEventPoint) {
        DefenceSubResultData defenceSubResultData = new DefenceSubResultData();
        defenceSubResultData.type = DefenceType.HELP_EVENT;
        defenceSubResultData.rank = eventRanking(code, targetContribution.top10);
        defenceSubResultData.rewardXp = getRewardXpHelp(targetContribution.reward.xp, defenceSubResultData.rank);
        defenceSubResultData.rewardCoin = getRewardCoinHelp(targetContribution.reward.coin, defenceSubResultData.rank);
        defenceSubResultData.rewardEventPoint = rewardEventPoint;
        defenceSubResultData.rewardItemId = 0;
        defenceSubResultData.rewardItemNum = 0;
        defenceSubResultData.bossId = targetContribution.bossId;
        defenceSubResultData.bossLv = targetContribution.bossLv;
        //ヘルプ要請したユーザー
        defenceSubResultData.name = receiveRes.name;
        defenceSubResultData.code = targetContribution.code;
        defenceSubResultData.level = receiveRes.level;
        defenceSubResultData.nicknameId = receiveRes.nicknameId;
        defenceSubResultData.iconId = receiveRes.iconId;
        defenceSubResultData.state = receiveRes.state;
        //Contributor
        Array<DefenceSubResultData.Contributor> contributors = new Array<DefenceSubResultData.Contributor>();
        for (Map.Entry<String, String> data : receiveRes.top10NameMap.entrySet()) {
            String topCode = data.getKey();
            String name = data.getValue();
            for (com.tallerex.kasukabecity.api.defenceevent.defence.help.model.Contributor top10 : targetContribution.top10) {
                if (top10 == null) {
                    continue;
                }
                if (topCode.equals(top10.code)) {
                    DefenceSubResultData.Contributor contributor = new DefenceSubResultData.Contributor();
                    contributor.code = topCode;
                    contributor.name = name;
                    contributor.damage = top10.damage;
                    contributors.add(contributor);
                }
            }
        }
        rankingTop10(defenceSubResultData, contributors);
        return defenceSubResultData;
    }

    /**
     * Same ranking rule as ranking, for the event Contributor type: 1-based, ties share the
     * earlier rank, and 0 outside the top ten.
     */
    static int eventRanking(String code, com.tallerex.kasukabecity.api.defenceevent.defence.help.model.Contributor[] contributors) {
        Array<com.tallerex.kasukabecity.api.defenceevent.defence.help.model.Contributor> tmp = new Array<com.tallerex.kasukabecity.api.defenceevent.defence.help.model.Contributor>();
        for (com.tallerex.kasukabecity.api.defenceevent.defence.help.model.Contributor contributor : contributors) {
            if (contributor != null) {
                tmp.add(contributor);
            }
        }
        tmp.sort(new Comparator<com.tallerex.kasukabecity.api.defenceevent.defence.help.model.Contributor>() {
            @Override
            public int compare(com.tallerex.kasukabecity.api.defenceevent.defence.help.model.Contributor o1, com.tallerex.kasukabecity.api.defenceevent.defence.help.model.Contributor o2) {
                return o2.damage - o1.damage;
            }
        });
        HashMap<String, Integer> rankMap = new HashMap<String, Integer>();
        for (int i = 0; i < tmp.size && 10 > i; i++) {
            if (i > 0 && tmp.get(i).damage == tmp.get(i - 1).damage) {
                rankMap.put(tmp.get(i).code, rankMap.get(tmp.get(i - 1).code));
                continue;
            }
            rankMap.put(tmp.get(i).code, i + 1);
        }
        return rankMap.get(code) == null ? 0 : rankMap.get(code);
    }

    /**
     * 防衛戦機能自体の解放チェック
     *
     * @param gameData
     * @return
     */
    public static boolean unlockDefence(GameData gameData) {
        // Unlocked once the player level reaches defence_unlock_lv. With an unlock level of 10,
        // level 10 is unlocked and level 9 is not.
        return SettingHolder.INSTANCE.getSetting().defence_unlock_lv <= gameData.coreData.lv;
    }

    /**
     * 防衛戦チュートリアル中か
     *
     * @param gameData
     * @return
     */
    public static boolean isDefenceTutorial(GameData gameData) {
        // The tutorial counts as running while RAID story progress is below 100. In that state the
        // network methods skip the server, and battles are built locally.
        return UserDataManager.getStoryProgress(gameData, StoryId.RAID) < 100;
    }

    /**
     * Lit only when no unsent damage remains. During an active event battle both records must
     * exist with tmp_damage at or below 0; otherwise only the regular record is checked.
     */
    public static boolean isVisibleDefenceButton(GameData gameData) {
        //tmpダメージが残っていなければ点灯
        if (isDefence(gameData, DefenceType.EVENT, System.currentTimeMillis())) {
            return gameData.userData.defence_data.defence_data_info != null &&
                    gameData.userData.defence_data.defence_data_info.tmp_damage <= 0 &&
                    gameData.userData.defence_data.event_defence_data_info != null &&
                    gameData.userData.defence_data.event_defence_data_info.tmp_damage <= 0;
        }
        //防衛のみ
        return gameData.userData.defence_data.defence_data_info != null &&
                gameData.userData.defence_data.defence_data_info.tmp_damage <= 0;
    }

    /**
     * 現在の攻撃対象が防衛対象期間内なのか
     * @param gameData
     * @param type
     * @param now
     * @return
     */
    public static boolean isDefence(GameData gameData, DefenceType type, long now) {
        // DEFENCE is active while a session battle exists and its end has not passed. EVENT needs
        // an event battle and EVENT status but ignores time. HELP is always active once unlocked,
        // and HELP_EVENT follows the event status.
        if (unlockDefence(gameData) == false) {
            return false;
        }
        if (type == DefenceType.DEFENCE) {
            // With battle non-null, getEndTime returns battle.reachedAt in milliseconds. The bound
            // includes the end itself.
            return gameData.sessionData.battle != null && now <= getEndTime(gameData, type);
        } else if (type == DefenceType.EVENT) {
            return gameData.sessionData.eventBattle != null && isRankingEventStatus(gameData, RankingEventStatus.EVENT);
        } else if (type == DefenceType.HELP) {
            return true;
        } else if (type == DefenceType.HELP_EVENT) {
            return isRankingEventStatus(gameData, RankingEventStatus.EVENT);
        }
        return false;
    }

    /**
     * defenceParameterに基づいて，クールタイム中か判定する
     * @param gameData
     * @param defenceParameter
     * @param now
     * @return
     */
    public static boolean isCoolTime(GameData gameData, DefenceParameter defenceParameter, long now) {
        // Cooling while now <= end_cool_time. With an end of 2,800,000, the result is true at
        // 2,800,000 and false at 2,800,001. Help types are never cooling.
        if (unlockDefence(gameData) == false) {
            return false;
        }
        if (isDefenceType(defenceParameter) == false && isEventDefenceType(defenceParameter) == false) {
            return false;
        }

        if (isDefenceType(defenceParameter)) {
            if (now <= gameData.userData.defence_data.defence_data_info.end_cool_time) {
                return true;
            }
        } else if (isEventDefenceType(defenceParameter)) {
            if (now <= gameData.userData.defence_data.event_defence_data_info.end_cool_time) {
                return true;
            }
        }
        return false;
    }

    /**
     * 防衛戦の未読通知に対する処理
     *
     * @param gameData
     * @return
     */
    public static boolean unConfirmedBoss(GameData gameData) {
        // Reports an unread notice when the active regular battle is unseen, when any listed help
        // battle's helpId is missing from displayed_help, or when the active event battle is
        // unseen. updateDisplayed marks all three as seen.
        if (unlockDefence(gameData) == false) {
            return false;
        }
        if (isDefence(gameData, DefenceType.DEFENCE, System.currentTimeMillis())) {
            if (gameData.userData.defence_data.defence_data_info.is_displayed == false) {
                return true;
            }
        }
        // The map can be null in stored data, so it is created before the lookups below.
        if (gameData.userData.defence_data.displayed_help == null) {
            gameData.userData.defence_data.displayed_help = new HashMap<Long, Long>();
        }

        if (gameData.sessionData.helpBattles != null) {
            for (HelpBattle helpBattle : gameData.sessionData.helpBattles) {
                if (helpBattle == null) {
                    continue;
                }
                //未読処理がされていない場合の考慮
                if (gameData.userData.defence_data.displayed_help == null) {
                    return true;
                }
                if (gameData.userData.defence_data.displayed_help.containsKey(helpBattle.helpId) == false) {
                    return true;
                }
            }
        }
        if (isDefence(gameData, DefenceType.EVENT, System.currentTimeMillis())) {
            if (gameData.userData.defence_data.event_defence_data_info.is_displayed == false) {
                return true;
            }
        }
        return false;
    }

    /**
     * 防衛戦結果画面
     *
     * @param gameData
     * @param type
     * @return
     */
    private static boolean isShowResultDialog(GameData gameData, DefenceType type) {
        // A result dialog is due when unsent tmp damage remains for a battle that is still
        // running. DEFENCE relies on isDefence for the time limit. EVENT compares the clock with
        // the battle's reachedAt directly and ignores the event end date.
        if (unlockDefence(gameData) == false) {
            return false;
        }
        if (type == DefenceType.DEFENCE) {
            if (isDefence(gameData, type, System.currentTimeMillis()) == false) {
                return false;
            }
            return gameData.userData.defence_data.defence_data_info != null &&
                    gameData.sessionData.battle != null &&
                    gameData.userData.defence_data.defence_data_info.tmp_damage > 0;
        } else if (type == DefenceType.EVENT) {
            return gameData.userData.defence_data.event_defence_data_info != null &&
                    gameData.sessionData.eventBattle != null &&
                    //終了後はtmpデータが残っていても表示しない．
                    System.currentTimeMillis() <= gameData.sessionData.eventBattle.reachedAt * 1000L &&
                    gameData.userData.defence_data.event_defence_data_info.tmp_damage > 0;
        }
        return false;
    }

    /**
     * 防衛戦のオープンに対する処理
     *
     * @param gameData
     * @param now
     * @param type
     * @return
     */
    private static boolean isCreateBattle(GameData gameData, long now, DefenceType type) {
        if (unlockDefence(gameData) == false) {
            return false;
        }
        // Outside the tutorial, battles also wait until GACHA_CHARA story progress reaches 100;
        // during the tutorial this condition is skipped.
        if (isDefenceTutorial(gameData) == false && UserDataManager.getStoryProgress(gameData, StoryId.GACHA_CHARA) < 100) {
            return false;
        }
        if (type == DefenceType.DEFENCE) {
            // DEFENCE starts once create_boss_millis has passed and no battle is loaded. EVENT
            // starts when the stored record belongs to the running event, no event battle is
            // loaded, and its popup flag is unset.
            return gameData.userData.defence_data.defence_data_info != null &&
                    gameData.sessionData.battle == null &&
                    gameData.userData.defence_data.defence_data_info.create_boss_millis <= now;
        } else if (type == DefenceType.EVENT) {
            if (isRankingEventStatus(gameData, RankingEventStatus.EVENT) == false) {
                return false;
            }
            return gameData.userData.defence_data.event_defence_data_info != null &&
                    Objects.equals(gameData.userData.defence_data.event_defence_data_info.event_id,
                            gameData.sessionData.rankingEventRes.id) &&
                    gameData.sessionData.eventBattle == null && gameData.userData.defence_data.event_defence_data_info.is_popup_displayed == false;
        }
        return false;
    }

    /**
     * ボス出現の挨拶に対する処理
     *
     * @param gameData
     * @return
     */
    private static boolean isShowBossVisitDialog(GameData gameData, long now) {
        // Shows the visit greeting once per boss: the popup flag must be unset, a battle loaded
        // and its appearance time reached. updatePopupDisplayed and shortTime set the flag, and a
        // new record starts with it false.
        if (unlockDefence(gameData) == false) {
            return false;
        }
        return gameData.userData.defence_data.defence_data_info != null && gameData.userData.defence_data.defence_data_info.is_popup_displayed == false &&
                gameData.sessionData.battle != null && gameData.userData.defence_data.defence_data_info.create_boss_millis <= now;
    }

    /**
     * ボス壊滅に対する処理
     *
     * @param gameData
     * @return
     */
    private static boolean isShowDestroyedDialog(GameData gameData, long now, DefenceType type) {
        // Due once the battle's end has passed. For DEFENCE this is the strict opposite of the
        // time part of isDefence. For EVENT it uses the battle's own reachedAt and applies only
        // during EVENT status.
        if (unlockDefence(gameData) == false) {
            return false;
        }
        if (type == DefenceType.DEFENCE) {
            return gameData.sessionData.battle != null && getEndTime(gameData, type) < now;
        } else if (type == DefenceType.EVENT) {
            if (isRankingEventStatus(gameData, RankingEventStatus.EVENT) == false) {
                return false;
            }
            return gameData.sessionData.eventBattle != null &&
                    gameData.sessionData.eventBattle.reachedAt * 1000L < now;
        }
        return false;
    }

    /**
     * ヘルプ受け取り画面のボタン点灯の処理
     *
     * @param gameData
     * @param defenceParameter
     * @return
     */
    public static boolean isShowHelpListButton(GameData gameData, DefenceParameter defenceParameter) {
        // Lit once a helper has answered the request (helped, set by updateHelped). Help types
        // return false.
        if (unlockDefence(gameData) == false) {
            return false;
        }
        if (isDefenceType(defenceParameter)) {
            return gameData.userData.defence_data.defence_data_info.helped ? true : false;
        } else if (isEventDefenceType(defenceParameter)) {
            return gameData.userData.defence_data.event_defence_data_info.helped;
        }
        return false;
    }

    /**
     * ヘルプ配置の画面の表示の処理
     *
     * @param gameData
     * @param defenceParameter
     * @return
     */
    public static boolean isShowHelpMeListButton(GameData gameData, DefenceParameter defenceParameter) {
        // Offered only after a loss and before any helper has answered. Once helped is set, it
        // stays hidden for this record.
        if (unlockDefence(gameData) == false) {
            return false;
        }
        if (isDefenceType(defenceParameter)) {
            return gameData.userData.defence_data.defence_data_info.lose == true && gameData.userData.defence_data.defence_data_info.helped == false;
        } else if (isEventDefenceType(defenceParameter)) {
            return gameData.userData.defence_data.event_defence_data_info.lose == true && gameData.userData.defence_data.event_defence_data_info.helped == false;
        }
        return false;
    }

    /**
     * ヘルプ済みで無料ヘルプスキルを使用済みか
     *
     * @param gameData
     * @param defenceParameter
     */
    public static boolean isUsedFreeHelpSkill(GameData gameData, DefenceParameter defenceParameter) {
        // Answers false until a helper has answered. After that it reports the free-skill flag set
        // by usedHelpSkill.
        if (unlockDefence(gameData) == false) {
            return false;
        }
        if (isDefenceType(defenceParameter)) {
            if (gameData.userData.defence_data.defence_data_info.helped == false) {
                return false;
            }
            return gameData.userData.defence_data.defence_data_info.used_free_help_skill;
        } else if (isEventDefenceType(defenceParameter)) {
            if (gameData.userData.defence_data.event_defence_data_info.helped == false) {
                return false;
            }
            return gameData.userData.defence_data.event_defence_data_info.used_free_help_skill;
        }
        return false;
    }

    /**
     * ヘルプ済みで無料ヘルプスキルが未使用か
     *
     * @param gameData
     * @param defenceParameter
     * @return
     */
    public static boolean isFirstHelpSkill(GameData gameData, DefenceParameter defenceParameter) {
        // Complement of isUsedFreeHelpSkill for a record with helped set; both return false before
        // any helper has answered.
        if (unlockDefence(gameData) == false) {
            return false;
        }
        if (isDefenceType(defenceParameter)) {
            if (gameData.userData.defence_data.defence_data_info.helped == false) {
                return false;
            }
            return gameData.userData.defence_data.defence_data_info.used_free_help_skill == false;
        } else if (isEventDefenceType(defenceParameter)) {
            if (gameData.userData.defence_data.event_defence_data_info.helped == false) {
                return false;
            }
            return gameData.userData.defence_data.event_defence_data_info.used_free_help_skill == false;
        }
        return false;
    }

    /**
     * These four checks are the only type dispatch for methods that take a DefenceParameter.
     * DEFENCE and EVENT select a stored record; HELP and HELP_EVENT do not.
     */
    public static boolean isDefenceType(DefenceParameter defenceParameter) {
        return defenceParameter.type == DefenceType.DEFENCE;
    }


    public static boolean isHelpType(DefenceParameter defenceParameter) {
        return defenceParameter.type == DefenceType.HELP;
    }

    public static boolean isEventDefenceType(DefenceParameter defenceParameter) {
        return defenceParameter.type == DefenceType.EVENT;
    }


    public static boolean isEventHelpType(DefenceParameter defenceParameter) {
        return defenceParameter.type == DefenceType.HELP_EVENT;
    }

    /**
     * イベント終了がバトル終了より先か判定．
     * @param gameData
     * @param type
     * @return
     */
    public static boolean fastEventEndTime(GameData gameData, DefenceType type) {
        // True when the event ends before the event battle's reachedAt, so the event end is the
        // deadline getEndTime picks. This form reads the session event battle, which must be
        // present once the status and type checks pass.
        if (isRankingEventStatus(gameData, RankingEventStatus.EVENT) == false) {
            return false;
        }
        if (type != DefenceType.EVENT) {
            return false;
        }
        return gameData.sessionData.rankingEventRes.endDate * 1000l < gameData.sessionData.eventBattle.reachedAt * 1000l;
    }

    /**
     * Form that reads the parameter's own event battle and also accepts HELP_EVENT, so another
     * player's event battle can be compared with the event end.
     */
    public static boolean fastEventEndTime(GameData gameData, DefenceParameter defenceParameter) {
        if (isRankingEventStatus(gameData, RankingEventStatus.EVENT) == false) {
            return false;
        }
        if (isEventDefenceType(defenceParameter) == false && isEventHelpType(defenceParameter) == false) {
            return false;
        }
        return gameData.sessionData.rankingEventRes.endDate * 1000l < defenceParameter.eventBattle.reachedAt * 1000l;
    }

    /**
     * 現在のランキングイベントのステータスが対象か
     *
     * @param gameData
     * @param rankingEventStatus
     * @return
     */
    public static boolean isRankingEventStatus(final GameData gameData, RankingEventStatus rankingEventStatus) {
        // No ranking event response means no status matches. Otherwise the status is recomputed
        // from the response by RankingEventModel.calcEventStatus on every call, so the result
        // follows the current clock.
        if (gameData.sessionData.rankingEventRes == null) {
            return false;
        }
        return rankingEventStatus == RankingEventModel.calcEventStatus(gameData.sessionData.rankingEventRes);
    }


    /**
     * 防衛戦のチェックのポーリングを許すか判定
     *
     * @param gameData
     * @return
     */
    public static boolean pollingCheck(GameData gameData) {
        // noDefencePolling is the shared gate. Each check step that opens UI calls stopCheck, and
        // restartCheck is called where that step finishes, such as after a destroyed dialog
        // closes.
        return gameData.sessionData.noDefencePolling == false;
    }

    /**
     * ポーリングを許す
     *
     * @param gameData
     */
    public static void restartCheck(GameData gameData) {
        gameData.sessionData.noDefencePolling = false;
    }

    /**
     * ポーリングを禁ずる
     *
     * @param gameData
     */
    public static void stopCheck(GameData gameData) {
        gameData.sessionData.noDefencePolling = true;
    }

    /**
     * Polling entry point. It refreshes the records with isOnDuration false, then runs the first
     * step that applies, event before regular: deliver pending results, create a battle, then
     * handle an expired battle. A true return means a step took over. It returns false when
     * nothing applied, and also from the tutorial result path.
     */
    public static boolean check(RootStage rootStage, FarmScene farmScene) {
        if (DefenceManager.unlockDefence(rootStage.gameData) == false) {
            return false;
        }
        updateDefenceDataIfNecessary(rootStage.gameData, false);
        //イベント→通常 の順番で処理
        if (DefenceManager.isShowResultDialog(rootStage.gameData, DefenceType.EVENT)) {
            return showEventResultDialog(rootStage, farmScene);
        } else if (DefenceManager.isShowResultDialog(rootStage.gameData, DefenceType.DEFENCE)) {
            return showDefenceResultDialog(rootStage, farmScene);
        } else if (DefenceManager.isCreateBattle(rootStage.gameData, System.currentTimeMillis(), DefenceType.EVENT)) {
            return createEventBattle(rootStage, farmScene);
        } else if (DefenceManager.isCreateBattle(rootStage.gameData, System.currentTimeMillis(), DefenceType.DEFENCE)) {
            return createDefenceBattle(rootStage, farmScene);
        } else if (DefenceManager.isShowDestroyedDialog(rootStage.gameData, System.currentTimeMillis(), DefenceType.EVENT)) {
            return showDestroyedDialogForEvent(rootStage, farmScene);
        } else if (DefenceManager.isShowDestroyedDialog(rootStage.gameData, System.currentTimeMillis(), DefenceType.DEFENCE)) {
            return showDestroyedDialogForDefence(rootStage, farmScene);
        }
        return false;
    }

    /**
     * Stops polling and builds the result from the session battle and record. In the tutorial the
     * result is settled locally: tmp data is cleared, a new regular record is forced, the popup
     * opens directly and false is returned. Otherwise logic.push hands control to
     * DefenceResultLogic.
     */
    private static boolean showDefenceResultDialog(RootStage rootStage, FarmScene farmScene) {
        DefenceManager.stopCheck(rootStage.gameData);
        DefenceParameter defenceParameter = createDefenceParameter(rootStage.gameData, DefenceType.DEFENCE);
        final DefenceResultLogic logic = new DefenceResultLogic(rootStage, farmScene, defenceParameter);
        logic.updateSaveData();
        if (DefenceManager.isDefenceTutorial(rootStage.gameData)) {
            resetTmp(rootStage.gameData, DefenceType.DEFENCE);
            rootStage.gameData.sessionData.createDefenceDataInfo = true;
            // isOnDuration true schedules the next boss off-duration hours from now and levels up
            // a boss on the same cycle. isDefenceTutorial then still moves the appearance time to
            // now while the tutorial runs.
            updateDefenceDataIfNecessary(rootStage.gameData, true);

            //チュートリアル向け局面なのでNetwork未処理
            logic.openPopup();
            return false;
        }
        logic.push();
        return true;
    }

    /**
     * Builds the parameter that result, attack and reward code uses. DEFENCE reads the session
     * battle and regular record; EVENT reads the event battle and event record. Level and HP come
     * from the server battle, while max HP is recomputed from the boss tables. Regular battles
     * carry an item reward and no event point, and event battles the reverse. Any other type
     * returns the parameter with none of these fields set.
     */
    private static DefenceParameter createDefenceParameter(GameData gameData, DefenceType defenceType) {
        DefenceParameter defenceParameter = new DefenceParameter();
        if (defenceType == DefenceType.DEFENCE) {
            DefenceData.DefenceDataInfo defenceDataInfo = gameData.userData.defence_data.defence_data_info;
            IntIntMap baseRequest = DefenceManager.mapToIntIntMap(defenceDataInfo.request_item);
            com.tallerex.kasukabecity.api.battle.defence.model.Battle battle = gameData.sessionData.battle;
            Boss boss = BossHolder.INSTANCE.findById(battle.bossId);
            defenceParameter.type = defenceDataInfo.type;
            defenceParameter.battle = battle;
            defenceParameter.eventBattle = null;
            defenceParameter.inBattle = isDefence(gameData, defenceParameter.type, System.currentTimeMillis());
            defenceParameter.id = boss.id;
            defenceParameter.lv = battle.bossLv;
            defenceParameter.name = boss.name_ja;
            defenceParameter.boss_type = boss.boss_type;
            defenceParameter.maxHp = getBossMaxHp(boss, defenceParameter.lv);
            defenceParameter.hp = battle.hp;
            defenceParameter.rewardItem.rewardEventPoint = 0;
            defenceParameter.rewardItem.rewardItemId = defenceDataInfo.reward_item_id;
            defenceParameter.rewardItem.rewardItemNum = boss.drop_reward_num;
            defenceParameter.rewardItem.rewardItemRate = boss.drop_reward_rate;
            defenceParameter.rewardItem.rewardXp = gameData.sessionData.battle.reward.xp;
            defenceParameter.rewardItem.rewardCoin = gameData.sessionData.battle.reward.coin;
            // reqItem is built by BossSelectModel.requestItem from the stored request map after
            // the other fields are set, since it receives the filled parameter.
            defenceParameter.reqItem = BossSelectModel.requestItem(gameData, defenceParameter, baseRequest);
            return defenceParameter;
        } else if (defenceType == DefenceType.EVENT) {
            DefenceData.EventDefenceDataInfo eventDefenceDataInfo = gameData.userData.defence_data.event_defence_data_info;
            IntIntMap baseRequest = DefenceManager.mapToIntIntMap(eventDefenceDataInfo.request_item);
            com.tallerex.kasukabecity.api.defenceevent.defence.model.Battle eventBattle = gameData.sessionData.eventBattle;
            Boss boss = BossHolder.INSTANCE.findById(eventBattle.bossId);
            defenceParameter.type = eventDefenceDataInfo.type;
            defenceParameter.battle = null;
            defenceParameter.eventBattle = eventBattle;
            defenceParameter.inBattle = isDefence(gameData, defenceParameter.type, System.currentTimeMillis());
            defenceParameter.id = boss.id;
            defenceParameter.lv = eventBattle.bossLv;
            defenceParameter.name = boss.name_ja;
            defenceParameter.boss_type = boss.boss_type;
            defenceParameter.maxHp = getBossMaxHp(boss, defenceParameter.lv);
            defenceParameter.hp = eventBattle.hp;
            defenceParameter.rewardItem.rewardEventPoint = getRewardEventPoint(gameData);
            defenceParameter.rewardItem.rewardItemId = 0;
            defenceParameter.rewardItem.rewardItemNum = 0;
            defenceParameter.rewardItem.rewardItemRate = boss.drop_reward_rate;
            defenceParameter.rewardItem.rewardXp = gameData.sessionData.eventBattle.reward.xp;
            defenceParameter.rewardItem.rewardCoin = gameData.sessionData.eventBattle.reward.coin;
            defenceParameter.reqItem = BossSelectModel.requestItem(gameData, defenceParameter, baseRequest);
            return defenceParameter;
        }
        return defenceParameter;
    }

    /**
     * 防衛戦の開始をする(チュートリアル中はローカルでBattleを作成)
     * @param rootStage
     * @param farmScene
     * @return
     */
    private static boolean createDefenceBattle(final RootStage rootStage, final FarmScene farmScene) {
        // Starts a regular battle. In the tutorial, a local Battle with id 0 and full HP is stored
        // in the session, so the rest of the flow has battle data without a server. Otherwise a
        // wait overlay covers createBattle, the visit dialog opens if due, and a failure shows a
        // network error dialog that returns to the title when dismissed.
        DefenceManager.stopCheck(rootStage.gameData);
        if (DefenceManager.isDefenceTutorial(rootStage.gameData)) {
            //チュートリアルではNetwork未処理
            //Network処理の代わりに訪問ダイアログまでにはBattle相当の情報を更新しておく．
            Boss boss = DefenceManager.findByCycleId(rootStage.gameData.userData.defence_data.defence_data_info.boss_cycle_id);
            com.tallerex.kasukabecity.api.battle.defence.model.Battle battle = new com.tallerex.kasukabecity.api.battle.defence.model.Battle();
            battle.id = 0;
            battle.code = rootStage.gameData.coreData.code;
            battle.clientVersion = rootStage.environment.getAppVersion();
            battle.bossId = boss.id;
            battle.bossLv = rootStage.gameData.userData.defence_data.defence_data_info.boss_lv;
            battle.hp = DefenceManager.getBossMaxHp(boss, battle.bossLv);
            battle.maxHp = DefenceManager.getBossMaxHp(boss, battle.bossLv);
            // reachedAt in seconds is on-duration hours ahead, the same value createBattle would
            // send, so timers and the destroyed check behave as for a server battle.
            battle.reachedAt = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) +
                    SettingHolder.INSTANCE.getSetting().defence_on_duration * 3600;
            battle.reward = new com.tallerex.kasukabecity.api.battle.defence.model.Reward();
            IntIntMap intIntMap = DefenceManager.mapToIntIntMap(rootStage.gameData.userData.defence_data.defence_data_info.request_item);
            battle.reward.xp = DefenceManager.getRewardXp(intIntMap);
            battle.reward.coin = DefenceManager.getRewardCoin(intIntMap);
            battle.reward.itemId = rootStage.gameData.userData.defence_data.defence_data_info.reward_item_id;
            battle.state = 0;
            battle.createdAt = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
            rootStage.gameData.sessionData.battle = battle;
            return true;
        }
        //通信中は待機表示にする
        rootStage.loadingLayer.showAndInitWaitMode();
        rootStage.loadingLayer.showNoTips();
        DefenceManager.createBattle(rootStage, new Runnable() {
            @Override
            public void run() {
                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                    @Override
                    public void run() {
                        // The visit dialog is checked again after the round trip, so it is shown
                        // only when the popup flag is still unset and the battle is loaded.
                        if (DefenceManager.isShowBossVisitDialog(rootStage.gameData, System.currentTimeMillis())) {
                            new BossVisitDialog(rootStage, farmScene, DefenceType.DEFENCE).showQueue();
                        }
                    }
                });
            }
        }, new Runnable() {
            @Override
            public void run() {
                //NetworkErrorでタイトルに戻す．
                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                    @Override
                    public void run() {
                        new NetworkErrorDialog(rootStage) {
                            @Override
                            public void dispose() {
                                super.dispose();
                                rootStage.goToTitle();
                            }
                        }.showScene(farmScene);
                    }
                });
            }
        });
        return true;
    }

    /**
     * 防衛戦終了時にダメージを送信し，壊滅していれば装飾を破壊してダイアログを表示する．
     *
     * @param rootStage
     * @param farmScene
     * @return
     */
    private static boolean showDestroyedDialogForDefence(final RootStage rootStage, final FarmScene farmScene) {
        // Handles a regular battle whose time has run out. Pending tmp damage goes into the result
        // logic and is then sent with updateBattle. If damage was sent or the battle reached state
        // 2, the result popup and, for state 2, decoration destruction and the destroyed dialog
        // follow. A network failure returns to the title.
        DefenceManager.stopCheck(rootStage.gameData);
        // Read before updateBattle, whose success path resets tmp_damage to 0.
        final int tmpDamage = rootStage.gameData.userData.defence_data.defence_data_info.tmp_damage;
        DefenceParameter defenceParameter = createDefenceParameter(rootStage.gameData, DefenceType.DEFENCE);
        final DefenceResultLogic logic = new DefenceResultLogic(rootStage, farmScene, defenceParameter);
        if (tmpDamage > 0) {
            logic.updateSaveData();
        }
        DefenceManager.updateBattle(rootStage, tmpDamage, new Runnable() {
            @Override
            public void run() {
                // With no damage and no state 2 there is nothing to show, so polling resumes at
                // once.
                if (rootStage.gameData.sessionData.battle.state == 2 || tmpDamage > 0) {
                } else {
                    DefenceManager.restartCheck(rootStage.gameData);
                    return;
                }
                rootStage.loadingLayer.showAndInitWaitMode();
                rootStage.loadingLayer.showNoTips();
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                if (tmpDamage > 0) {
                                    logic.openPopup();
                                }
                                if (rootStage.gameData.sessionData.battle != null) {
                                    if (rootStage.gameData.sessionData.battle.state == 2) {
                                        // destroy stamps the chosen tiles with the current time.
                                        // Each deco is refreshed before the dialog reports how
                                        // many were destroyed.
                                        Array<TileData> tileDataArray = DefenceManager.destroy(rootStage.gameData);
                                        for (TileData t : tileDataArray) {
                                            t.deco.refresh();
                                        }
                                        DestroyedDialog destroyedDialog = new DestroyedDialog(rootStage, farmScene, tileDataArray.size, DefenceType.DEFENCE) {
                                            @Override
                                            public void onCloseAnimation() {
                                                super.onCloseAnimation();
                                                // In the destruction case, polling resumes only
                                                // after the destroyed dialog has closed.
                                                DefenceManager.restartCheck(rootStage.gameData);
                                            }
                                        };
                                        destroyedDialog.showQueue();
                                    }
                                }
                                farmScene.farmLayer.refresh();
                            }
                        });
                    }
                });
            }
        }, new Runnable() {
            @Override
            public void run() {
                //NetworkErrorでタイトルに戻す．
                new NetworkErrorDialog(rootStage) {
                    @Override
                    public void dispose() {
                        super.dispose();
                        rootStage.goToTitle();
                    }
                }.showScene(farmScene);
            }
        });
        return true;
    }

    /**
     * Event result path. It always goes through logic.push and has no tutorial branch.
     */
    private static boolean showEventResultDialog(RootStage rootStage, FarmScene farmScene) {
        DefenceManager.stopCheck(rootStage.gameData);
        DefenceParameter defenceParameter = createDefenceParameter(rootStage.gameData, DefenceType.EVENT);
        final DefenceResultLogic logic = new DefenceResultLogic(rootStage, farmScene, defenceParameter);
        logic.updateSaveData();
        logic.push();
        return true;
    }

    /**
     * Check-flow wrapper for event creation. It stops polling, shows a wait overlay and creates
     * the event battle. The visit dialog opens only when an event battle was actually loaded. Out
     * of event time clears the session battle and hides the overlay, and a failure returns to the
     * title.
     */
    private static boolean createEventBattle(final RootStage rootStage, final FarmScene farmScene) {
        //通信中は待機表示にする
        DefenceManager.stopCheck(rootStage.gameData);
        rootStage.loadingLayer.showAndInitWaitMode();
        rootStage.loadingLayer.showNoTips();
        DefenceManager.createEventBattle(rootStage, new RankingEventDataManager.RankinEventOutEventTimeCallback() {
            @Override
            public void onSuccess() {
                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                    @Override
                    public void run() {
                        if (rootStage.gameData.sessionData.eventBattle != null) {
                            new BossVisitDialog(rootStage, farmScene, DefenceType.EVENT).showQueue();
                        }
                    }
                });

            }

            @Override
            public void onOutEventTime() {
                rootStage.gameData.sessionData.eventBattle = null;
                rootStage.loadingLayer.hideWaitTime(null);
            }

            @Override
            public void onFailure() {
                //NetworkErrorでタイトルに戻す．
                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                    @Override
                    public void run() {
                        new NetworkErrorDialog(rootStage) {
                            @Override
                            public void dispose() {
                                super.dispose();
                                rootStage.goToTitle();
                            }
                        }.showScene(farmScene);
                    }
                });
            }
        });
        return true;
    }

    /**
     * イベント防衛戦終了時にダメージを送信し，壊滅していれば装飾を破壊してダイアログを表示する．
     *
     * @param rootStage
     * @param farmScene
     * @return
     */
    private static boolean showDestroyedDialogForEvent(final RootStage rootStage, final FarmScene farmScene) {
        // Event form of showDestroyedDialogForDefence. eventBattle can be null after
        // updateEventBattle, when the event has ended or the boss was defeated, so each state
        // check guards against null.
        DefenceManager.stopCheck(rootStage.gameData);
        final int tmpDamage = rootStage.gameData.userData.defence_data.event_defence_data_info.tmp_damage;
        DefenceParameter defenceParameter = createDefenceParameter(rootStage.gameData, DefenceType.EVENT);
        final DefenceResultLogic logic = new DefenceResultLogic(rootStage, farmScene, defenceParameter);
        if (tmpDamage > 0) {
            logic.updateSaveData();
        }
        DefenceManager.updateEventBattle(rootStage, tmpDamage, new Runnable() {
            @Override
            public void run() {
                if ((rootStage.gameData.sessionData.eventBattle != null && rootStage.gameData.sessionData.eventBattle.state == 2) || tmpDamage > 0) {
                } else {
                    DefenceManager.restartCheck(rootStage.gameData);
                    return;
                }
                rootStage.loadingLayer.showAndInitWaitMode();
                rootStage.loadingLayer.showNoTips();
                // Unlike the regular flow, the wait overlay is hidden directly, not through
                // runGameThread.
                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                    @Override
                    public void run() {
                        if (tmpDamage > 0) {
                            logic.openPopup();
                        }
                        if (rootStage.gameData.sessionData.eventBattle != null) {
                            if (rootStage.gameData.sessionData.eventBattle.state == 2) {
                                Array<TileData> tileDataArray = DefenceManager.destroy(rootStage.gameData);
                                for (TileData t : tileDataArray) {
                                    t.deco.refresh();
                                }
                                DestroyedDialog destroyedDialog = new DestroyedDialog(rootStage, farmScene, tileDataArray.size, DefenceType.EVENT) {
                                    @Override
                                    public void onCloseAnimation() {
                                        super.onCloseAnimation();
                                        DefenceManager.restartCheck(rootStage.gameData);
                                    }
                                };
                                destroyedDialog.showQueue();
                            }
                        }
                        farmScene.farmLayer.refresh();
                    }
                });
            }
        }, new Runnable() {
            @Override
            public void run() {
                //NetworkErrorでタイトルに戻す．
                new NetworkErrorDialog(rootStage) {
                    @Override
                    public void dispose() {
                        super.dispose();
                        rootStage.goToTitle();
                    }
                }.showScene(farmScene);
            }
        });
        return true;
    }

    /**
     * ヘルプ報酬の受け取り処理
     * 通常ヘルプ → イベントヘルプの順番で処理
     * @param rootStage
     * @param onSuccess
     * @param onFailure
     */
    public static void fetch(final RootStage rootStage, final Runnable onSuccess, final Runnable onFailure) {
        // Claims all finished help contributions, regular first and then event if a ranking event
        // response exists. For each contribution, XP, coins, event points and any bonus item are
        // added locally before receiveHelpReward is posted. Only the last contribution's request
        // carries the continuation, while every request carries onFailure. The requests are posted
        // one after another without waiting for each other.
        final boolean hasEvent = rootStage.gameData.sessionData.rankingEventRes != null;
        final Runnable eventFetchRun = new Runnable() {
            @Override
            public void run() {
                //イベントヘルプ一覧をfetch
                DefenceManager.fetchEventHelper(rootStage, new Runnable() {
                    @Override
                    public void run() {
                        DefenceManager.fetchEventHelpList(rootStage, new Runnable() {
                            @Override
                            public void run() {
                                // With no event contributions the whole chain ends with onSuccess.
                                if (rootStage.gameData.sessionData.eventContributions == null || rootStage.gameData.sessionData.eventContributions.length <= 0) {
                                    onSuccess.run();
                                    return;
                                }
                                int index = 0;
                                for (com.tallerex.kasukabecity.api.defenceevent.defence.help.model.Contribution contribution : rootStage.gameData.sessionData.eventContributions) {
                                    // Event contributions use the same rank-based rates for
                                    // points, XP and coins. The points go into the ranking total
                                    // through addEventPoint, which ignores them outside EVENT
                                    // status.
                                    int helpEventPoint = DefenceManager.getHelpRewardEventPoint(contribution.reward.point, DefenceManager.eventRanking(rootStage.gameData.coreData.code, contribution.top10));
                                    ApiCause cause = new ApiCause(ApiCause.CauseType.DEFENCE, "help bonus");
                                    int rewardXp = DefenceManager.getRewardXpHelp(contribution.reward.xp, DefenceManager.eventRanking(rootStage.gameData.coreData.code, contribution.top10));
                                    int rewardCoin = DefenceManager.getRewardCoinHelp(contribution.reward.coin, DefenceManager.eventRanking(rootStage.gameData.coreData.code, contribution.top10));
                                    UserDataManager.addXp(rootStage.gameData, rewardXp, cause);
                                    UserDataManager.addShell(rootStage.gameData, rewardCoin, cause);
                                    DefenceManager.addEventPoint(rootStage.gameData, helpEventPoint);
                                    // Only the last event claim gets onSuccess; earlier claims
                                    // pass null, so their success does not end the chain.
                                    if (index == rootStage.gameData.sessionData.eventContributions.length - 1) {
                                        DefenceManager.receiveEventHelpReward(rootStage, onSuccess, onFailure, contribution.id, contribution.code, helpEventPoint);
                                    } else {
                                        DefenceManager.receiveEventHelpReward(rootStage, null, onFailure, contribution.id, contribution.code, helpEventPoint);
                                    }
                                    index++;
                                }
                            }
                        });
                    }
                });
            }
        };
        final boolean isEvent = hasEvent;
        DefenceManager.fetchHelper(rootStage, new Runnable() {
            @Override
            public void run() {
                // Results left from an earlier run are cleared before receiveHelpReward appends
                // new ones.
                if (rootStage.gameData.sessionData.defenceSubResultDataList != null) {
                    rootStage.gameData.sessionData.defenceSubResultDataList.clear();
                }
                DefenceManager.fetchHelpList(rootStage, new Runnable() {
                    @Override
                    public void run() {
                        // With nothing to claim, the chain moves straight to the event part or
                        // ends.
                        if (rootStage.gameData.sessionData.contributions == null || rootStage.gameData.sessionData.contributions.length <= 0) {
                            if (isEvent) {
                                eventFetchRun.run();
                            } else {
                                onSuccess.run();
                            }
                            return;
                        }
                        int index = 0;
                        for (Contribution contribution : rootStage.gameData.sessionData.contributions) {
                            // Bonus item roll: a uniform draw from 1 to 1000 must be below
                            // battle_help_bonus_rate. A rate of 100 succeeds for draws 1 to 99,
                            // which is 99 in 1000.
                            boolean getItem = MathUtils.random(1, 1000) < SettingHolder.INSTANCE.getSetting().battle_help_bonus_rate;
                            ApiCause cause = new ApiCause(ApiCause.CauseType.DEFENCE, "help bonus");
                            // The rank comes from top10 for the player's code. Rank 0, outside the
                            // top ten, is paid at battle_help_bonus4 like ranks 4 and below.
                            int rewardXp = DefenceManager.getRewardXpHelp(contribution.reward.xp, DefenceManager.ranking(rootStage.gameData.coreData.code, contribution.top10));
                            int rewardCoin = DefenceManager.getRewardCoinHelp(contribution.reward.coin, DefenceManager.ranking(rootStage.gameData.coreData.code, contribution.top10));
                            UserDataManager.addXp(rootStage.gameData, rewardXp, cause);
                            UserDataManager.addShell(rootStage.gameData, rewardCoin, cause);
                            //ボーナス当選時はボスのドロップ数だけアイテムを付与
                            if (getItem) {
                                Boss boss = BossHolder.INSTANCE.findById(contribution.bossId);
                                int rewardItemNum = boss != null ? boss.drop_reward_num : 0;
                                WarehouseManager.addWarehouseWithoutDisplay(rootStage.gameData, contribution.reward.itemId, rewardItemNum);
                            }
                            // The last claim carries the continuation: eventFetchRun when an event
                            // exists, otherwise onSuccess. The event claims therefore begin when
                            // the last regular claim succeeds.
                            if (index == rootStage.gameData.sessionData.contributions.length - 1) {
                                if (isEvent) {
                                    DefenceManager.receiveHelpReward(rootStage, eventFetchRun, onFailure, contribution.id, contribution.code, getItem);
                                } else {
                                    DefenceManager.receiveHelpReward(rootStage, onSuccess, onFailure, contribution.id, contribution.code, getItem);
                                }
                            } else {
                                DefenceManager.receiveHelpReward(rootStage, null, onFailure, contribution.id, contribution.code, getItem);
                            }
                            index++;
                        }
                    }
                });
            }
        });

    }

    /**
     * 現在のクールタイム残り時間
     *
     * @param gameData
     * @param now
     * @return
     */
    public static long getRestCoolTime(GameData gameData, DefenceParameter defenceParameter, long now) {
        // Remaining cool time in milliseconds. It is 0 when the record is not cooling and for help
        // types. Example: an end of 2,800,000 at now 2,000,000 leaves 800,000.
        if (isDefenceType(defenceParameter) == false && isEventDefenceType(defenceParameter) == false) {
            return 0L;
        }

        long endCoolTime = 0;
        if (isDefenceType(defenceParameter)) {
            if (isCoolTime(gameData, defenceParameter, now) == false) {
                return 0;
            }
            endCoolTime = gameData.userData.defence_data.defence_data_info.end_cool_time;
        } else if (isEventDefenceType(defenceParameter)) {
            if (isCoolTime(gameData, defenceParameter, now) == false) {
                return 0;
            }
            endCoolTime = gameData.userData.defence_data.event_defence_data_info.end_cool_time;
        } else {
            return 0L;
        }
        long restMillis = endCoolTime - now;
        if (restMillis <= 0) {
            restMillis = 0;
        }
        return restMillis;
    }

    /**
     * 要望アイテムを変更を行うための残り時間
     * 防衛情報を用いる場合と防衛イベント情報を用いる場合で分岐
     *
     * @param gameData
     * @param defenceParameter
     * @param now
     * @return
     */
    public static long getRestChangeItemTime(GameData gameData, DefenceParameter defenceParameter, long now) {
        // Milliseconds until the change window that started at change_item_time closes, never
        // below 0. It is 0 when the battle is not active. Example: a 60 minute window stamped at 0
        // with now at 1,800,000 leaves 1,800,000.
        long restItemTime = 0;
        if (isDefenceType(defenceParameter)) {
            if (isDefence(gameData, defenceParameter.type, now) == false) {
                return 0;
            }
            restItemTime =
                    gameData.userData.defence_data.defence_data_info.change_item_time +
                            TimeUnit.MINUTES.toMillis(SettingHolder.INSTANCE.getSetting().defence_item_change_duration) -
                            now;
        } else if (isEventDefenceType(defenceParameter)) {
            if (isDefence(gameData, defenceParameter.type, now) == false) {
                return 0;
            }
            restItemTime =
                    gameData.userData.defence_data.event_defence_data_info.change_item_time +
                            TimeUnit.MINUTES.toMillis(SettingHolder.INSTANCE.getSetting().defence_item_change_duration) -
                            now;
        } else {
            return 0;
        }
        return restItemTime <= 0 ? 0 : restItemTime;
    }

    /**
     * 0からスタート
     *
     * @param gameData
     * @param defenceType
     * @return
     */
    public static int getSquareIndex(GameData gameData, DefenceType defenceType, long now) {
        // Maps the remaining battle time to one of five bands: 0 for the last fifth and 4 for the
        // first. With 24 hours the bands are 4.8 hours wide, so 10 hours left falls in band 2. An
        // inactive battle, a zero duration or a remaining time above the duration all return 0.
        long maxTime = 0L;
        long restTime = 0L;
        if (defenceType == DefenceType.DEFENCE) {
            if (isDefence(gameData, defenceType, now) == false) {
                return 0;
            }
            restTime = getRestTime(gameData, DefenceType.DEFENCE, now);
            //設定値(時間)
            maxTime = TimeUnit.HOURS.toMillis(SettingHolder.INSTANCE.getSetting().defence_on_duration);
        } else if (defenceType == DefenceType.EVENT) {
            if (isDefence(gameData, defenceType, now) == false) {
                return 0;
            }
            // The event duration is onDurationSec cut to whole hours before conversion, so 5,400
            // seconds counts as one hour.
            restTime = getRestTime(gameData, DefenceType.EVENT, now);
            //設定値(時間)
            maxTime = TimeUnit.HOURS.toMillis(gameData.sessionData.rankingEventRes.onDurationSec / 60 / 60);
        }
        // An event shorter than one hour gives maxTime 0 and lands here as band 0.
        if (maxTime == 0) {
            return 0;
        }
        final int MAX_INDEX = 5;
        long one = maxTime / MAX_INDEX;
        if (restTime <= one * 1) {
            return 0;
        } else if (restTime <= one * 2) {
            return 1;
        } else if (restTime <= one * 3) {
            return 2;
        } else if (restTime <= one * 4) {
            return 3;
        } else if (restTime <= maxTime) {
            return 4;
        }
        return 0;
    }

    /**
     * 現在の残り時間(開放前はその分)
     *
     * @param gameData
     * @param defenceType
     * @param now
     * @return
     */
    public static long getRestTime(GameData gameData, DefenceType defenceType, long now) {
        // For DEFENCE with no active battle, the count runs to the next scheduled appearance
        // instead of a battle end. EVENT uses getEndTime, which is 0 without an active event
        // battle, so the result is then 0.
        if ((defenceType == DefenceType.DEFENCE || defenceType == DefenceType.EVENT)== false) {
            return 0L;
        }

        long endTime = 0;
        if (defenceType == DefenceType.DEFENCE) {
            if (isDefence(gameData, defenceType, now)) {
                endTime = getEndTime(gameData, defenceType);
            } else {
                endTime = gameData.userData.defence_data.defence_data_info.create_boss_millis;
            }
        } else if (defenceType == DefenceType.EVENT) {
            endTime = getEndTime(gameData, defenceType);
        } else {
            return 0L;
        }
        long restMillis = endTime - now;
        if (restMillis <= 0) {
            restMillis = 0;
        }
        return restMillis;
    }

    /**
     * defenceParameterに基づく現在の残り時間
     *
     * @param gameData
     * @param parameter
     * @param now
     * @return
     */
    public static long getRestTime(GameData gameData, DefenceParameter parameter, long now) {
        // The end time comes from the battle carried by the parameter, so HELP and HELP_EVENT
        // parameters are timed by their own battle. Every type other than DEFENCE takes the
        // getEndTime(parameter) path.
        long rest = 0;
        if (parameter.type == DefenceType.DEFENCE) {
            if (isDefence(gameData, parameter.type, now)) {
                rest = (getEndTime(gameData, parameter));
            } else {
                rest = (gameData.userData.defence_data.defence_data_info.create_boss_millis);
            }
        } else {
            rest = (getEndTime(gameData, parameter));
        }
        rest = rest - now;
        if (rest <= 0) {
            rest = 0;
        }
        return rest;
    }

    /**
     * 終了時刻
     * イベントはイベント終了とバトル終了の早い方
     *
     * @param gameData
     * @param type
     * @return
     */
    private static long getEndTime(GameData gameData, DefenceType type) {
        // Returns epoch milliseconds. DEFENCE without a session battle falls back to the scheduled
        // appearance plus on-duration hours. EVENT takes the earlier of the event end date and the
        // battle's reachedAt while the event battle is active, and 0 otherwise. Example: an event
        // ending at 10,000 s and a battle reaching 12,000 s gives 10,000,000 ms.
        long endTime = 0;
        if (type == DefenceType.DEFENCE) {
            if (gameData.sessionData.battle != null) {
                endTime = gameData.sessionData.battle.reachedAt * 1000L;
            } else {
                endTime = gameData.userData.defence_data.defence_data_info.create_boss_millis +
                        SettingHolder.INSTANCE.getSetting().defence_on_duration * 3600000;
            }
        } else if (type == DefenceType.EVENT) {
            // isDefence does not call getEndTime for EVENT, so this call does not recurse.
            if (isDefence(gameData, type, System.currentTimeMillis())) {
                long eventEndTime = gameData.sessionData.rankingEventRes.endDate * 1000l;
                long battleEventEndTime = gameData.sessionData.eventBattle.reachedAt * 1000l;
                //早い方を採用
                if (eventEndTime < battleEventEndTime) {
                    endTime = eventEndTime;
                } else {
                    endTime = battleEventEndTime;
                }
            }
        }
        return endTime;
    }

    /**
     * Same rules as the DefenceType form, but it reads the parameter's battle objects and treats
     * HELP like DEFENCE and HELP_EVENT like EVENT. For the event types it needs only a non-null
     * eventBattle, not EVENT status, though rankingEventRes is still read.
     */
    private static long getEndTime(GameData gameData, DefenceParameter parameter) {
        long endTime = 0;
        if (parameter.type == DefenceType.DEFENCE || parameter.type == DefenceType.HELP) {
            if (parameter.battle != null) {
                endTime = parameter.battle.reachedAt * 1000L;
            } else {
                endTime = gameData.userData.defence_data.defence_data_info.create_boss_millis +
                        SettingHolder.INSTANCE.getSetting().defence_on_duration * 3600000;
            }
        } else if (parameter.type == DefenceType.EVENT || parameter.type == DefenceType.HELP_EVENT) {
            if (parameter.eventBattle != null) {
                long eventEndTime = gameData.sessionData.rankingEventRes.endDate * 1000l;
                long battleEventEndTime = parameter.eventBattle.reachedAt * 1000l;
                //早い方を採用
                if (eventEndTime < battleEventEndTime) {
                    endTime = eventEndTime;
                } else {
                    endTime = battleEventEndTime;
                }
            }
        }
        return endTime;
    }

    /**
     * Draws request items for a player level. Candidates are the type 1 and type 2 items listed
     * for that level; they are shuffled and the first slot-count kept, at most 4, or at most 2 for
     * events. Each count is a random value in the level's defence range scaled by item_ratio
     * percent and raised to at least 1. Example: a draw of 20 gives 10 at ratio 50, and 0 at ratio
     * 3, which is raised to 1.
     */
    static IntIntMap getRequestItem(DefenceType type, int lv) {
        Level level = LevelHolder.INSTANCE.findById(lv);
        int slot = level.defence_item_slot;
        if (type == DefenceType.EVENT) {
            //最大２個の要求
            slot = slot > 2 ? 2 : slot;
        }
        Array<Item> itemList = new Array<Item>(ItemHolder.INSTANCE.findByTypeAndLevel(1, lv));
        itemList.addAll(ItemHolder.INSTANCE.findByTypeAndLevel(2, lv));
        itemList.shuffle();
        // setSize keeps only the first shuffled entries, so the requested items change on each
        // call. The loop below reads id from every kept entry, so each must be non-null.
        itemList.setSize(slot > 4 ? 4 : slot);
        // Keys are item ids, so a repeated item would keep only its last count.
        IntIntMap list = new IntIntMap(4);
        for (Item item : itemList) {
            int count = MathUtils.random(level.defence_range_min, level.defence_range_max) * item.item_ratio / 100;
            if (count < 1) {
                count = 1;
            }
            list.put(item.id, count);
        }
        return list;
    }

    /**
     * Advances the boss rotation, and every branch writes boss_change_time on the current record.
     * An unknown current cycle restarts at the first cycle with the change time set to now. A
     * cycle whose duration_day has fully passed since change_boss_time moves to the next cycle, or
     * back to the first after the last. Otherwise the same cycle is kept, and the old change time
     * is copied onto the record so the cycle clock keeps running across new records. Example: a 7
     * day cycle changed at day 0 moves on only once more than 7 days have passed.
     */
    static BossCycle getNextBoss(GameData gameData, long nowMillis, int currentBoss, long change_boss_time) {
        BossCycle bossCycle = BossCycleHolder.INSTANCE.findById(currentBoss);
        //見つからない＝＞最初のボス
        if (bossCycle == null) {
            //ボスサイクル時間の指標となる時間を修正
            updateBossChangeTime(gameData, nowMillis);
            return BossCycleHolder.INSTANCE.firstBossCycle();
        }
        if (TimeUnit.DAYS.toMillis(bossCycle.duration_day) + change_boss_time < nowMillis) {
            //ボスサイクル時間の指標となる時間を修正
            updateBossChangeTime(gameData, nowMillis);
            BossCycle nextCycle = BossCycleHolder.INSTANCE.nextBossCycle(bossCycle);
            return nextCycle == null ? BossCycleHolder.INSTANCE.firstBossCycle() : nextCycle;
        }
        //ボスサイクル時間の指標となる時間を修正
        updateBossChangeTime(gameData, change_boss_time);
        return bossCycle;
    }

    /**
     * On the same cycle, the level rises by one only with scoreUp and only up to the growth
     * table's maximum. On a new cycle, the level is halved with integer division and capped at the
     * new boss's maximum. Anything at or below 0 becomes 1. Example: level 7 moving to a new boss
     * becomes 3; level 1 becomes 0 and then 1.
     */
    static int getNextBossLv(BossCycle nextBossCycle, BossCycle currentBossCycle, int currentBossLv, boolean scoreUp) {
        int nextLv = currentBossLv;
        if (nextBossCycle.id == currentBossCycle.id) {
            //同じボスならレベルアップ
            if (scoreUp) {
                Boss nextBoss = BossHolder.INSTANCE.findById(nextBossCycle.boss_id);
                if (BossGrowthHolder.INSTANCE.getBossMaxLv(nextBoss.boss_growth_type) >= nextLv + 1) {
                    nextLv++;
                }
            }
        } else {
            //別のボスならレベル半減
            nextLv /= 2;
            Boss nextBoss = BossHolder.INSTANCE.findById(nextBossCycle.boss_id);
            int maxLv = BossGrowthHolder.INSTANCE.getBossMaxLv(nextBoss.boss_growth_type);
            if (maxLv < nextLv) {
                nextLv = maxLv;
            }
        }
        //0以下ならLv1
        nextLv = nextLv <= 0 ? 1 : nextLv;
        return nextLv;
    }

    /**
     * The event boss stays the same within an event, so only the scoreUp step up to the boss's
     * maximum applies. Level 5 with a maximum of 5 stays 5.
     */
    static int getNextEventBossLv(int bossId, int currentBossLv, boolean scoreUp) {
        int nextLv = currentBossLv;
        if (scoreUp) {
            Boss nextBoss = BossHolder.INSTANCE.findById(bossId);
            if (BossGrowthHolder.INSTANCE.getBossMaxLv(nextBoss.boss_growth_type) >= nextLv + 1) {
                nextLv++;
            }
        }
        //0以下ならLv1
        nextLv = nextLv <= 0 ? 1 : nextLv;
        return nextLv;
    }

    /**
     * Level 1 and below use hp_min. Higher levels add the growth row's hp, taken per mille of
     * hp_max, to hp_min. With hp_min 1,000, hp_max 50,000 and growth hp 200 the result is 200 *
     * 50,000 / 1000 + 1,000 = 11,000. The growth row must exist for that level.
     */
    static int getBossMaxHp(Boss boss, int lv) {
        return lv <= 1 ? boss.hp_min : BossGrowthHolder.INSTANCE.findByGrowthTypeAndLv(boss.boss_growth_type, lv).hp * boss.hp_max / 1000 + boss.hp_min;
    }

    /**
     * Returns 0 for HELP and HELP_EVENT parameters.
     */
    public static int getBossMaxHp(DefenceParameter defenceParameter, Boss boss, int lv) {
        if (isDefenceType(defenceParameter) || isEventDefenceType(defenceParameter)) {
            return getBossMaxHp(boss, lv);
        }
        return 0;
    }

    /**
     * Returns 0 for HELP and HELP_EVENT parameters; otherwise it uses the per-level stun formula
     * below.
     */
    public static int getBossStun(DefenceParameter defenceParameter, Boss boss, int lv) {
        if (isDefenceType(defenceParameter) || isEventDefenceType(defenceParameter)) {
            return getBossStun(boss, lv);
        }
        return 0;
    }

    /**
     * Same per-mille growth formula as getBossMaxHp, using stun_min, stun_max and the growth row's
     * stun.
     */
    private static int getBossStun(Boss boss, int lv) {
        return lv <= 1 ? boss.stun_min : BossGrowthHolder.INSTANCE.findByGrowthTypeAndLv(boss.boss_growth_type, lv).stun * boss.stun_max / 1000 + boss.stun_min;
    }

    /**
     * Collects the tiles that may be destroyed: non-null, not a blocker, item_id other than
     * 9999999, and backed by a Shop row that is breakable and has priority other than 1. A
     * function decoration that is not yet unlocked is skipped: type 2 when the function level is
     * at or below the tile's func2Index, other types when the level is 0.
     */
    private static void getCandidateDestroyList(GameData gameData, Array<TileData> list, TileData[][] tileDatas) {
        int xlen = tileDatas.length;
        for (int x = 0; x < xlen; x++) {
            for (TileData tileData : tileDatas[x]) {
                //nullチェック
                if (tileData == null) {
                    continue;
                }
                //ブロッカーを除く
                if (tileData.blocker != 0) {
                    continue;
                }
                //解放チェック
                FunctionDeco functionDeco = FunctionDecoHolder.INSTANCE.findByShopId(tileData.id);
                if (functionDeco != null) {
                    if (functionDeco.function_type == 2) {
                        if (UserDataManager.getFunctionLevel(gameData, functionDeco.id) <= tileData.func2Index) {
                            continue;
                        }
                    } else {
                        if (UserDataManager.getFunctionLevel(gameData, functionDeco.id) == 0) {
                            continue;
                        }
                    }
                }
                //アイテム除外
                if (tileData.item_id == 9999999) {
                    continue;
                }
                //ショップチェック
                Shop shop = ShopHolder.INSTANCE.findById(tileData.id);
                if (shop == null) {
                    continue;
                }


                //破壊不可チェック
                if (shop.unbreak_flag == 1) {
                    continue;
                }
                //優先リスト
                if (shop.priority == 1) {
                    continue;
                }
                list.add(tileData);
            }
        }
    }

    /**
     * Picks decorations to break, from the first tile layer only. The count is random between
     * break_deco_min and break_deco_max. It is limited to the intact candidates and to a cap of
     * break_deco_percent per mille of all owned decorations, minus those already destroyed.
     * Example: 200 decorations at 100 per mille cap breaks at 20; with 15 already destroyed and a
     * roll of 8, only 5 break. The chosen tiles get destroy_time = now and are returned for the
     * caller to refresh.
     */
    public static Array<TileData> destroy(GameData gameData) {
        Array<TileData> candidateList = new Array<TileData>();
        getCandidateDestroyList(gameData, candidateList, gameData.tiles);
        //破壊済みと未破壊に分離
        Array<TileData> alreadyDestroyedList = new Array<TileData>();
        // intactList starts as a copy of the candidates. Already destroyed tiles are removed from
        // it by identity, since removeValue is called with true.
        Array<TileData> intactList = new Array<TileData>(candidateList);
        for (TileData tileData : candidateList) {
            if (TileUtil.isDestroyed(tileData)) {
                alreadyDestroyedList.add(tileData);
                intactList.removeValue(tileData, true);
            }
        }
        Setting setting = SettingHolder.INSTANCE.getSetting();
        int destroyNum = MathUtils.random(setting.break_deco_min, setting.break_deco_max);
        if (intactList.size < destroyNum) {
            destroyNum = intactList.size;
        }


        //全体の破壊上限判定
        final Array<Shop> shops = ShopHolder.INSTANCE.findAll();
        int deco_num = 0;
        for (Shop shop : shops) {
            deco_num += UserDataManager.getDecoCount(gameData, shop.id);
        }
        int maxBreak = deco_num * setting.break_deco_percent / 1000;
        //上限を超える場合は破壊数を減らす
        if (maxBreak < alreadyDestroyedList.size + destroyNum) {
            destroyNum = maxBreak - alreadyDestroyedList.size;
            destroyNum = destroyNum < 0 ? 0 : destroyNum;
        }

        long now = System.currentTimeMillis();
        // Shuffling before taking the first destroyNum entries makes the choice random.
        intactList.shuffle();
        Array<TileData> destroyList = new Array<TileData>(destroyNum);
        for (int i = 0; i < destroyNum; i++) {
            TileData tileData = intactList.get(i);
            tileData.destroy_time = now;
            destroyList.add(tileData);
        }
        return destroyList;
    }

    public static void repair(TileData tileData, long now) {
        // Clears the destroyed state. For decorations that findById finds no function deco for,
        // set_time is moved forward by the time spent destroyed. Example: set at 1,000, destroyed
        // at 5,000 and repaired at 8,000 gives set_time 4,000, so the time elapsed since set_time
        // is again the 4,000 ms it was when destroyed. Function decorations keep their set_time.
        FunctionDeco functionDeco = FunctionDecoHolder.INSTANCE.findById(tileData.id);
        if (functionDeco == null) {
            //破壊されていた時間の分だけ設置時間をずらす．
            tileData.set_time = now + tileData.set_time - tileData.destroy_time;
        }
        //崩壊状態を取り消す．
        tileData.destroy_time = 0;
    }

    /**
     * Types 1 to 4 return their own localized names; any other value falls back to a separate text
     * key.
     */
    public static String getBossTypeName(int bossType) {
        switch (bossType) {
            case 1:
                return LocalizeHolder.INSTANCE.getText("df_boss_type1");
            case 2:
                return LocalizeHolder.INSTANCE.getText("df_boss_type2");
            case 3:
                return LocalizeHolder.INSTANCE.getText("df_boss_type3");
            case 4:
                return LocalizeHolder.INSTANCE.getText("df_boss_type4");
            default:
                return LocalizeHolder.INSTANCE.getText("ch_status11");
        }
    }

    /**
     * Types 1 to 4 get a new Color on each call. Other types return ColorConstants.TEXT_BASIC
     * itself rather than a copy.
     */
    public static Color getBossTypeColor(int bossType) {
        switch (bossType) {
            case 1:
                return new Color(0.8901961f, 0.003921569f, 0.19215687f, 1f);
            case 2:
                return new Color(0.49411765f, 0.38039216f, 0.8117647f, 1f);
            case 3:
                return new Color(0f, 0.5803922f, 0.3372549f, 1f);
            case 4:
                return new Color(0.827451f, 0.6431373f, 0f, 1f);
            default:
                return ColorConstants.TEXT_BASIC;
        }
    }

    /**
     * 討伐時のコイン報酬(経験値と同値)
     *
     * @param intIntMap
     * @return
     */
    static int getRewardCoin(IntIntMap intIntMap) {
        return getRewardXp(intIntMap);
    }

    /**
     * 討伐時の経験値報酬(要望アイテムの基礎価値の合計)
     *
     * @param intIntMap
     * @return
     */
    static int getRewardXp(IntIntMap intIntMap) {
        // Multiplies each base_value by its requested count as a long before narrowing to int,
        // then sums. Items worth 30 and 50 requested 5 and 2 times give 150 + 100 = 250. Every
        // requested id must exist in ItemHolder.
        int baseXpSum = 0;
        for (IntIntMap.Entry entry : intIntMap.entries()) {
            Item item = ItemHolder.INSTANCE.findById(entry.key);
            baseXpSum += (int) (item.base_value * (long) entry.value);
        }
        return baseXpSum;
    }

    /**
     * Picks a random item of the given drop type; the type must list at least one item, since
     * Array.random returns null when empty.
     */
    private static int getRewardItem(int droptype) {
        return ItemHolder.INSTANCE.findByType(droptype).random().id;
    }

    /**
     * ダメージによるコイン報酬
     *
     * @param defenceParameter
     * @param bossId
     * @param bossLv
     * @param damage
     * @return
     */
    public static int getDamageRewardCoin(DefenceParameter defenceParameter, int bossId, int bossLv, int damage) {
        // Coins scale with the share of max HP dealt, capped at 1, times damage_reward_shell times
        // the boss level. Example: max HP 10,000, damage 2,500, shell 40 and level 3 give 0.25 *
        // 120 = 30. Help types and damage of 0 or below give 0.
        if (damage <= 0) {
            return 0;
        }
        if (isDefenceType(defenceParameter) || isEventDefenceType(defenceParameter)) {
        } else {
            return 0;
        }
        Boss boss = BossHolder.INSTANCE.findById(bossId);
        int maxHP = getBossMaxHp(boss, bossLv);
        return (int) ((maxHP < damage ? (float) maxHP : (float) damage) / (float) maxHP * (boss.damage_reward_shell * bossLv));
    }

    /**
     * ダメージによる経験値報酬
     *
     * @param defenceParameter
     * @param bossId
     * @param bossLv
     * @param damage
     * @return
     */
    public static int getDamageRewardXp(DefenceParameter defenceParameter, int bossId, int bossLv, int damage) {
        // Same formula as getDamageRewardCoin, using damage_reward_xp. Example: max HP 10,000,
        // damage 20,000 and xp 10 at level 2 cap the share at 1 and give 20.
        if (damage <= 0) {
            return 0;
        }
        if (isDefenceType(defenceParameter) || isEventDefenceType(defenceParameter)) {
        } else {
            return 0;
        }
        Boss boss = BossHolder.INSTANCE.findById(bossId);
        int maxHP = getBossMaxHp(boss, bossLv);
        return (int) ((maxHP < damage ? (float) maxHP : (float) damage) / (float) maxHP * boss.damage_reward_xp * bossLv);
    }

    /**
     * ヘルプのコイン報酬
     *
     * @param defenceParameter
     * @param baseCoin
     * @param ranking
     * @return
     */
    public static int getRewardCoinHelp(DefenceParameter defenceParameter, int baseCoin, int ranking) {
        // The public form accepts only HELP and HELP_EVENT parameters and returns 0 for any other
        // type.
        if (isHelpType(defenceParameter) || isEventHelpType(defenceParameter)) {
        } else {
            return 0;
        }
        return getRewardCoinHelp(baseCoin, ranking);
    }

    /**
     * Ranks 1, 2 and 3 use bonus1 to bonus3. Every other rank, including 0 for unranked, uses
     * bonus4, and rates are per mille. Example: base 800 at rank 2 with bonus2 500 gives 400.
     */
    private static int getRewardCoinHelp(int baseCoin, int ranking) {
        Setting setting = SettingHolder.INSTANCE.getSetting();
        int rate = 0;
        switch (ranking) {
            case 1:
                rate = setting.battle_help_bonus1;
                break;
            case 2:
                rate = setting.battle_help_bonus2;
                break;
            case 3:
                rate = setting.battle_help_bonus3;
                break;
            default:
                rate = setting.battle_help_bonus4;
        }
        return baseCoin * rate / 1000;
    }

    /**
     * ヘルプの経験値報酬
     *
     * @param defenceParameter
     * @param baseXp
     * @param ranking
     * @return
     */
    public static int getRewardXpHelp(DefenceParameter defenceParameter, int baseXp, int ranking) {
        // Accepts only HELP and HELP_EVENT parameters. XP is paid with the same rank rates as
        // coins.
        if (isHelpType(defenceParameter) || isEventHelpType(defenceParameter)) {
        } else {
            return 0;
        }
        return getRewardCoinHelp(baseXp, ranking);
    }

    /**
     * XP uses exactly the same rank rate table as coins.
     */
    private static int getRewardXpHelp(int baseXp, int ranking){
        return getRewardCoinHelp(baseXp, ranking);
    }

    /**
     * (イベント)ヘルプのイベントポイント報酬
     *
     * @param defenceParameter
     * @param baseEventPoint
     * @param ranking
     * @return
     */
    public static int getHelpRewardEventPoint(DefenceParameter defenceParameter, int baseEventPoint, int ranking) {
        // Accepts only HELP_EVENT parameters and returns 0 otherwise.
        if (isEventHelpType(defenceParameter)) {
        } else {
            return 0;
        }
        return getHelpRewardEventPoint(baseEventPoint, ranking);
    }

    /**
     * Event points from help also use the same rank rate table as coins and XP.
     */
    private static int getHelpRewardEventPoint(int baseEventPoint, int ranking) {
        return getRewardCoinHelp(baseEventPoint, ranking);
    }

    /**
     * Point for defeating the current event boss: drop_ev_point plus the growth row's ev_add_point
     * for the record's level. The sum is scaled per mille by 1000 plus ev_super_rate for each
     * favourite character whose ev_super_boss_id is this boss. Example: 100 + 20 with one matching
     * rate of 500 gives 120 * 1500 / 1000 = 180. It is 0 without an active event battle.
     */
    public static int getRewardEventPoint(GameData gameData) {
        if (isDefence(gameData, DefenceType.EVENT, System.currentTimeMillis()) == false) {
            return 0;
        }
        Boss boss = BossHolder.INSTANCE.findById(gameData.sessionData.rankingEventRes.bossId);
        //お気に入りキャラの特効で倍率UP
        int scale = 1000;

        // Each favourite entry counts on its own, so a character listed twice adds its rate twice;
        // unknown ids are skipped.
        for (Integer cid : gameData.userData.expedition_data.favorite_chara_map.values()) {
            SearchCharacter searchCharacter = SearchCharacterHolder.INSTANCE.findById(cid);
            if (searchCharacter == null) {
                continue;
            }
            if (boss.id == searchCharacter.ev_super_boss_id) {
                scale += searchCharacter.ev_super_rate;
            }
        }
        Boss currentBoss = BossHolder.INSTANCE.findById(gameData.sessionData.rankingEventRes.bossId);
        BossGrowth currentBossGrowth = BossGrowthHolder.INSTANCE.findByGrowthTypeAndLv(currentBoss.boss_growth_type, gameData.userData.defence_data.event_defence_data_info.boss_lv);
        int ret = 0;
        //成長データが無い場合は基礎ポイントのみ
        if (currentBossGrowth != null) {
            ret = currentBoss.drop_ev_point + currentBossGrowth.ev_add_point;
        } else {
            ret = currentBoss.drop_ev_point;
        }
        return ret * scale / 1000;
    }

    /**
     * ボスへの全攻撃力
     *
     * @param gameData
     * @param defenceParameter
     * @param isSuper
     * @param fixCid
     * @return
     */
    public static int getAllPower(GameData gameData, DefenceParameter defenceParameter, boolean isSuper, Integer[] fixCid) {
        // Total damage of a full attack: tap damage times attack count, plus the stun burn damage
        // from getCharaKp. The boss level comes from battle for DEFENCE and HELP, and from
        // eventBattle for the event types, so the matching battle must be set on the parameter.
        Boss boss = BossHolder.INSTANCE.findById(defenceParameter.id);
        int bossLv = 0;
        if (isDefenceType(defenceParameter) || isHelpType(defenceParameter)) {
            bossLv = defenceParameter.battle.bossLv;
        } else if (isEventDefenceType(defenceParameter) || isEventHelpType(defenceParameter)) {
            bossLv = defenceParameter.eventBattle.bossLv;
        }
        return getTapDamage(gameData, fixCid, boss) * getAttackCount(gameData, isSuper) + getCharaKp(gameData, isSuper, fixCid, boss, bossLv);
    }

    /**
     * 攻撃回数
     *
     * @param gameData
     * @param isSuper
     * @return
     */
    public static int getAttackCount(GameData gameData, boolean isSuper) {
        // Super attacks scale the normal count per mille, so 20 normal attacks at a rate of 1500
        // become 30. ATTACK_COUNT decoration effects are then added directly, with no 1000 base.
        Setting setting = SettingHolder.INSTANCE.getSetting();
        int attackNum = setting.defence_attack_normal_num;
        int allNum = 0;
        if (isSuper) {
            allNum = attackNum * setting.defence_attack_super_rate / 1000;
        } else {
            allNum = attackNum;
        }
        //装飾攻撃回数
        int decoAttackNum = getDecoSkill(gameData, Shop.SkillType.ATTACK_COUNT);
        //全回数＋デコレーション攻撃回数
        return allNum + decoAttackNum;
    }

    /**
     * スタンによる燃焼ダメージ
     *
     * @param gameData
     * @param isSuper
     * @param fixCid
     * @return
     */
    static int getCharaKp(GameData gameData, boolean isSuper, Integer[] fixCid, Boss boss, int bossLv) {

        // Burn damage. Total stun (per-attack stun times attack count) divided by the boss stun
        // gives a ratio. That ratio multiplies the tap damage, scaled per mille by the stun damage
        // rates plus the FIRE_ATTACK reform skill. Example: stun 50, 20 attacks and boss stun 500
        // give 2.0; tap 300 at rates summing to 1500 gives 1500 * 300 * 2.0 / 1000 = 900.
        Setting setting = SettingHolder.INSTANCE.getSetting();
        int ap = getTapDamage(gameData, fixCid, boss);
        float stunApTmp = (float) getStun(gameData, fixCid, boss) * getAttackCount(gameData, isSuper) / (float) getBossStun(boss, bossLv);
        int skillRate = ReformManager.getSkillEffect(gameData, ReformManager.SkillType.FIRE_ATTACK);
        return (int) (((float) (setting.battle_stun_damage_rate + boss.add_battle_stun_damage_rate + skillRate) * ap) * stunApTmp / 1000f);
    }

    /**
     * 1回あたりのタップダメージ
     *
     * @param gameData
     * @param fixCid
     * @param boss
     * @return
     */
    public static int getTapDamage(GameData gameData, Integer[] fixCid, Boss boss) {
        // Sums each placed character's AP plus extra AP, scaled per mille. The scale is 1000
        // normally, the type bonus when the character type equals the boss type, and multiplied by
        // super_ap_rate as a plain factor when the character's super boss is this boss. The sum is
        // then scaled per mille by the attack value rates and the AP decoration multiplier, with a
        // long product so the intermediate value does not overflow int. Null and 0 ids are empty
        // slots. Example: AP 100 with a type bonus of 1500 and both multipliers at 1000 gives 150.
        Setting setting = SettingHolder.INSTANCE.getSetting();
        int apTmp = 0;
        for (Integer cid : fixCid) {
            if (cid == null) {
                continue;
            }
            if (cid == 0) {
                continue;
            }
            //キャラ詳細
            DefenceCharacter defenceCharacter = DefenceCharacterHolder.INSTANCE.findById(cid);
            int charaAp = DefenceHouseManager.getAp(gameData, cid) + DefenceHouseManager.getExAp(gameData, cid);
            //キャラタイプ補正(特効)
            int addRate = 1000;
            if (defenceCharacter.chara_type == boss.boss_type) {
                addRate = setting.defence_type_value + boss.add_defence_type_value;
            }
            //超特効倍率(対象でなければ1)
            addRate = addRate * (defenceCharacter.super_boss_id == boss.id ? defenceCharacter.super_ap_rate : 1);
            apTmp += charaAp * addRate / 1000;
        }
        //APスキル
        int decoAp = getDecoSkill(gameData, Shop.SkillType.AP);
        return (int) ((long) apTmp * (setting.defence_attack_value + boss.add_defence_attack_value) * decoAp / 1000 / 1000);
    }

    /**
     * Adds each distinct Shop whose skill_type matches, from intact, non-blocker tiles. Duplicates
     * are found by identity, so several tiles of the same decoration count once.
     */
    private static void getDecoSkillList(Array<Shop> shops, TileData[][] tileDatas, Shop.SkillType skillType) {
        int xlen = tileDatas.length;
        for (int x = 0; x < xlen; x++) {
            for (TileData tileData : tileDatas[x]) {
                //nullチェック
                if (tileData == null) {
                    continue;
                }
                //ブロッカーを除く
                if (tileData.blocker != 0) {
                    continue;
                }
                //アイテム除外
                if (tileData.item_id == 9999999) {
                    continue;
                }
                //破壊除外
                if (TileUtil.isDestroyed(tileData)) {
                    continue;
                }
                //ショップ
                Shop shop = ShopHolder.INSTANCE.findById(tileData.id);
                if (shop == null) {
                    continue;
                }
                if (shop.skill_type != skillType.value) {
                    continue;
                }
                //リスト内で同じものは無視
                if (shops.contains(shop, true)) {
                    continue;
                }
                shops.add(shop);
            }
        }
    }

    /**
     * @param gameData
     * @param skillType
     * @return KP,APは1000を基準とした戻り値
     */
    static int getDecoSkill(GameData gameData, Shop.SkillType skillType) {
        // Collects over both tile layers into one list, so a decoration counts once even when it
        // appears in both. For KP and AP the result is a per mille multiplier with 1000 added as
        // the neutral base: two AP decorations of 50 and 100 give 1150.
        Array<Shop> shops = new Array<Shop>();
        getDecoSkillList(shops, gameData.tiles, skillType);
        getDecoSkillList(shops, gameData.tiles2, skillType);
        int result = 0;
        for (Shop shop : shops) {
            result += shop.skill_effect;
        }
        if (skillType == Shop.SkillType.KP || skillType == Shop.SkillType.AP) {
            result += 1000;
        }
        return result;
    }

    /**
     * ボスへのボーナス
     * getAllPower - 素のタップダメージ - 素の燃焼ダメージの残り
     *
     * @param gameData
     * @param defenceParameter
     * @param isSuper
     * @param fixCid
     * @return
     */
    public static int getBonusPower(GameData gameData, DefenceParameter defenceParameter, boolean isSuper, Integer[] fixCid) {
        // Returns the part of getAllPower not covered by raw tap damage and raw burn damage. Raw
        // tap damage has no type, super or decoration factors, and raw burn damage has no KP
        // decoration multiplier.
        Boss boss = BossHolder.INSTANCE.findById(defenceParameter.id);
        int bossLv = 0;
        if (isDefenceType(defenceParameter) || isHelpType(defenceParameter)) {
            bossLv = defenceParameter.battle.bossLv;
        } else if (isEventDefenceType(defenceParameter) || isEventHelpType(defenceParameter)) {
            bossLv = defenceParameter.eventBattle.bossLv;
        }
        Setting setting = SettingHolder.INSTANCE.getSetting();
        int attackCount = getAttackCount(gameData, isSuper);
        int apTmp = 0;
        for (Integer cid : fixCid) {
            if (cid == null) {
                continue;
            }
            if (cid == 0) {
                continue;
            }
            apTmp += DefenceHouseManager.getAp(gameData, cid) + DefenceHouseManager.getExAp(gameData, cid);
        }
        // Raw tap damage: summed AP scaled per mille by the attack value rates, then multiplied by
        // the attack count.
        int tapDamage = apTmp * (setting.defence_attack_value + boss.add_defence_attack_value) / 1000 * attackCount;
        int allDamge = getAllPower(gameData, defenceParameter, isSuper, fixCid);
        int charaKpDamage = getPureFireDamage(gameData, fixCid, boss, isSuper, bossLv);
        return allDamge - tapDamage - charaKpDamage;
    }

    /**
     * Like getCharaKp, but the stun term uses raw KP and the stun value rates without the KP
     * decoration multiplier. The tap damage part still comes from getTapDamage.
     */
    private static int getPureFireDamage(GameData gameData, Integer[] fixCid, Boss boss, boolean isSuper, int bossLv) {
        Setting setting = SettingHolder.INSTANCE.getSetting();
        int ap = getTapDamage(gameData, fixCid, boss);
        int attackCount = getAttackCount(gameData, isSuper);
        int bossStun = getBossStun(boss, bossLv);
        int kpTmp = 0;
        for (Integer cid : fixCid) {
            if (cid == null) {
                continue;
            }
            if (cid == 0) {
                continue;
            }
            kpTmp += DefenceHouseManager.getKp(gameData, cid) + DefenceHouseManager.getExKp(gameData, cid);
        }
        float stunApTmp = (float) kpTmp * (setting.defence_stun_value + boss.add_defence_stun_value) / 1000f * (float) attackCount / (float) bossStun;
        int skillRate = ReformManager.getSkillEffect(gameData, ReformManager.SkillType.FIRE_ATTACK);
        return (int) (((float) (setting.battle_stun_damage_rate + boss.add_battle_stun_damage_rate + skillRate) * ap) * stunApTmp / 1000f);
    }

    /**
     * 1回あたりのスタン値
     *
     * @param gameData
     * @param fixCid
     * @param boss
     * @return
     */
    public static float getStun(GameData gameData, Integer[] fixCid, Boss boss) {
        // Per-attack stun: summed KP plus extra KP, times the KP decoration multiplier and the
        // stun value rates, both per mille. Example: KP 200 with a decoration multiplier of 1100
        // and a stun value of 1000 gives 220.
        Setting setting = SettingHolder.INSTANCE.getSetting();
        int kp = 0;
        for (Integer cid : fixCid) {
            if (cid == null) {
                continue;
            }
            if (cid == 0) {
                continue;
            }
            kp += DefenceHouseManager.getKp(gameData, cid) + DefenceHouseManager.getExKp(gameData, cid);
        }
        //KPスキル
        int decoKp = getDecoSkill(gameData, Shop.SkillType.KP);
        return ((float) kp * (float) decoKp / 1000f) * (float) (setting.defence_stun_value + boss.add_defence_stun_value) / 1000f;
    }

    /**
     * Damage of one burn: tap damage scaled per mille by the stun damage rates plus the
     * FIRE_ATTACK skill, so tap 300 at 1500 gives 450.
     */
    public static int getFireDamage(GameData gameData, Integer[] fixCid, Boss boss) {
        Setting setting = SettingHolder.INSTANCE.getSetting();
        int ap = getTapDamage(gameData, fixCid, boss);
        int skillRate = ReformManager.getSkillEffect(gameData, ReformManager.SkillType.FIRE_ATTACK);
        return ap * (setting.battle_stun_damage_rate + boss.add_battle_stun_damage_rate + skillRate) / 1000;
    }

    /**
     * Tap damage scaled per mille by the down damage rates, so tap 300 at 2000 gives 600.
     */
    public static int getDownTimeDamage(GameData gameData, Integer[] fixCid, Boss boss) {
        Setting setting = SettingHolder.INSTANCE.getSetting();
        int ap = getTapDamage(gameData, fixCid, boss);
        return ap * (setting.battle_down_damage_rate + boss.add_battle_down_damage_rate) / 1000;
    }

    /**
     * Converts a stored request map for calculation. Keys and values are unboxed to int, so every
     * entry must be non-null.
     */
    public static IntIntMap mapToIntIntMap(Map<Integer, Integer> map) {
        IntIntMap intIntMap = new IntIntMap();
        Iterator<Map.Entry<Integer, Integer>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Integer> entry = iterator.next();
            int key = entry.getKey();
            int value = entry.getValue();
            intIntMap.put(key, value);
        }
        return intIntMap;
    }

    /**
     * A later entry with the same id overwrites an earlier request.
     */
    public static IntIntMap requestItemListToIntIntMap(Array<DefenceParameter.RequestItem> requestItems) {
        IntIntMap intIntMap = new IntIntMap();
        for (DefenceParameter.RequestItem requestItem : requestItems) {
            intIntMap.put(requestItem.id, requestItem.request);
        }
        return intIntMap;
    }

    /**
     * Converts back to a boxed HashMap for storage in the records. The initial capacity of 4
     * matches the largest number of request slots, and the map grows if needed.
     */
    public static Map<Integer, Integer> intIntMapToMap(IntIntMap intIntMap) {
        Map<Integer, Integer> map = new HashMap<Integer, Integer>(4);
        for(IntIntMap.Entry e : intIntMap){
            map.put(e.key, e.value);
        }
        return map;
    }

    /**
     * 最も大きい単位のみで表示する．
     * 1d
     * 20h
     * 30m
     * 20s
     *
     * @param restTime
     * @return
     */
    public static String getRestTimeFormat(long restTime) {
        // Shows only the largest non-zero unit. Days come first, so an hour value is shown only
        // below one day. Anything under a minute prints seconds, including 0. Example: 5,400,000
        // ms is 1 h 30 m and prints as 1 with the hour label. Input of -1,000 ms or less gives a
        // negative second count and returns the empty string.
        int restSecond = (int) restTime / 1000;
        long day = TimeUnit.MILLISECONDS.toDays(restTime);
        int hour = restSecond / 3600;
        int min = (restSecond - hour * 3600) / 60;
        int sec = (restSecond - hour * 3600 - min * 60);
        StringBuilder timeStrBuilder = new StringBuilder();
        if (day > 0) {
            return timeStrBuilder.append(day).append(LocalizeHolder.INSTANCE.getText("w_day")).toString();
        } else if (hour > 0) {
            return timeStrBuilder.append(hour).append(LocalizeHolder.INSTANCE.getText("w_hr")).toString();
        } else if (min > 0) {
            return timeStrBuilder.append(min).append(LocalizeHolder.INSTANCE.getText("w_min")).toString();
        } else if (sec >= 0) {
            return timeStrBuilder.append(sec).append(LocalizeHolder.INSTANCE.getText("w_sec")).toString();
        }
        return "";
    }

    public static String getRestTimeMMSS(long restTime) {
        // Minutes are not wrapped at 60 and both parts are padded to two digits, so 3,725,000 ms
        // prints as 62:05.
        long min = (int) (restTime / 60000);
        long sec = (int) ((restTime - min * 60000) / 1000);
        return "" + String.format("%02d:%02d", min, sec);
    }

    /**
     * ボスサイクルIDからボスのデータを取得する
     *
     * @param bossCycleId
     * @return
     */
    public static Boss findByCycleId(final int bossCycleId) {
        // Returns null for an unknown cycle id. createBattle and createDefenceBattle read boss.id
        // from the result directly, so they rely on a valid stored cycle id.
        final BossCycle bossCycle = BossCycleHolder.INSTANCE.findById(bossCycleId);
        if (bossCycle == null) {
            return null;
        }
        return BossHolder.INSTANCE.findById(bossCycle.boss_id);
    }

    /**
     * Creates a new icon actor on each call.
     */
    public static Group getEventPointIcon(RootStage rootStage) {
        return new RankingEventPointIcon(rootStage);
    }

    /**
     * DEFENCE and EVENT each have a stored record (defence_data_info and event_defence_data_info).
     * HELP and HELP_EVENT have none, and the record-changing methods leave the records unchanged
     * for them.
     */
    public enum DefenceType {
        DEFENCE,
        EVENT,
        HELP,
        HELP_EVENT,
    }

}
