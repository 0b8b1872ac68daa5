/*
 * Works out and applies the result of a defence or event-defence battle. The constructor takes the
 * stored tmp_damage, counts a win when the session boss's hp minus that damage is zero or less,
 * subtracts the damage from param.hp, rolls the rare-item drop and computes coin and xp from
 * damage. updateSaveData applies these to the game data locally. push sends the damage to the
 * server and opens the result dialog on success, or goes back to title on failure. startEffect
 * queues on-screen reward effects, using the shared delay field so that each effect starts after
 * the one before it.
 */
package com.tallerex.kasukabecity.scene.defence;

import com.badlogic.gdx.math.MathUtils;
import com.tallerex.kasukabecity.api.battle.defence.model.Battle;
import com.tallerex.kasukabecity.component.dialog.NetworkErrorDialog;
import com.tallerex.kasukabecity.entity.DefenceData;
import com.tallerex.kasukabecity.entity.staticdata.Award;
import com.tallerex.kasukabecity.entity.staticdata.AwardHolder;
import com.tallerex.kasukabecity.entity.staticdata.Boss;
import com.tallerex.kasukabecity.entity.staticdata.BossHolder;
import com.tallerex.kasukabecity.entity.staticdata.DailyMission;
import com.tallerex.kasukabecity.framework.ApiCause;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.CollectionManager;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.logic.WarehouseManager;
import com.tallerex.kasukabecity.scene.defence.dialog.DefenceFailedDialog;
import com.tallerex.kasukabecity.scene.defence.dialog.DefenceSuccessDialog;
import com.tallerex.kasukabecity.scene.defence.dialog.EventDefenceSuccessDialog;
import com.tallerex.kasukabecity.scene.defence.model.DefenceParameter;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.mission.daily_mission.DailyMissionManager;
import com.tallerex.kasukabecity.scene.ranking.model.RankingEventStatus;

public class DefenceResultLogic {

    private final RootStage rootStage;
    private final FarmScene farmScene;
    /**
     * Grows across effectReward and effectDamageAward and is never reset, so effects queued later
     * always start later.
     */
    private float delay;
    public final DefenceParameter param;

    public final boolean isDefence;
    public final int damage;
    private final boolean win;
    public final Battle battle;
    public final com.tallerex.kasukabecity.api.defenceevent.defence.model.Battle eventBattle;
    private final int rewardXp;
    private final int rewardCoin;
    private final int rewardItem;
    public final boolean getRewardItem;
    private final int damageCoin;
    private final int damageXp;


    public DefenceResultLogic(RootStage rootStage, final FarmScene farmScene, DefenceParameter param) {
        this.rootStage = rootStage;
        this.farmScene = farmScene;
        this.param = param;
        // Chooses between the defence and event-defence data for damage, hp, boss id and level
        // everywhere in this class.
        isDefence = DefenceManager.isDefenceType(param);
        DefenceData defenceData = rootStage.gameData.userData.defence_data;
        damage = isDefence ? defenceData.defence_data_info.tmp_damage : defenceData.event_defence_data_info.tmp_damage;
        // For example, boss hp 100 with damage 100 gives 0 and counts as a win, while damage 99
        // leaves 1 and counts as a loss.
        win =
                (isDefence ? rootStage.gameData.sessionData.battle.hp : rootStage.gameData.sessionData.eventBattle.hp) - damage <= 0;
        battle = param.battle;
        eventBattle = param.eventBattle;
        // Mutates the shared parameter, so every new instance built from the same param subtracts
        // the damage again.
        param.hp -= damage;
        rewardXp = param.rewardItem.rewardXp;
        rewardCoin = param.rewardItem.rewardCoin;
        rewardItem = param.rewardItem.rewardItemId;
        // The defence tutorial always grants the item; otherwise calcRewardItem rolls for it.
        getRewardItem = !DefenceManager.isDefenceTutorial(rootStage.gameData) ? calcRewardItem() : true;
        int bossId = isDefence ? battle.bossId : eventBattle.bossId;
        int bossLv = isDefence ? battle.bossLv : eventBattle.bossLv;
        damageCoin = DefenceManager.getDamageRewardCoin(param, bossId, bossLv, damage);
        damageXp = DefenceManager.getDamageRewardXp(param, bossId, bossLv, damage);
    }

    /**
     * 戦闘結果をセーブデータに反映する
     */
    public void updateSaveData() {
        // The cool time starts at the current wall-clock time whether the battle was won or lost.
        DefenceManager.startCoolTime(rootStage.gameData, param, System.currentTimeMillis());

        if (win) {
            getReward(getRewardItem);
        }
        // Damage-based coin and xp are granted on a loss as well; the requested item is updated
        // only on a loss.
        getDamageAward();
        if (!win) {
            DefenceManager.updateRequestItem(rootStage.gameData, param);
        }
        DefenceManager.updateLose(rootStage.gameData, param, win);

        if (win) {
            // The award found by type 4 with 0 gets one progress step per win, and is skipped when
            // none exists.
            Award award = AwardHolder.INSTANCE.findByType(4, 0);
            if (award != null) {
                CollectionManager.incrementAwardProgress(rootStage.gameData, award.id);
            }
        }

        // Every battle, won or lost, adds one to the BATTLE daily mission count.
        DailyMissionManager.addCount(farmScene, rootStage.gameData, DailyMission.MissionType.BATTLE, 0, 1);
    }

    /**
     * APIへ送信
     */
    public void push() {
        // The loading layer stays up in wait mode until one of the two callbacks below hides it.
        rootStage.loadingLayer.showAndInitWaitMode();
        rootStage.loadingLayer.showNoTips();
        Runnable failure = new Runnable() {
            @Override
            public void run() {
                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                    @Override
                    public void run() {
                        // Once the error dialog is disposed, the game returns to the title screen
                        // instead of carrying on.
                        new NetworkErrorDialog(rootStage) {
                            @Override
                            public void dispose() {
                                super.dispose();
                                rootStage.goToTitle();
                            }
                        }.showQueue();
                    }
                });
            }
        };
        Runnable success = new Runnable() {
            @Override
            public void run() {
                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                    @Override
                    public void run() {
                        if (win) {
                            // Defence data is refreshed only after a win, and always before the
                            // result popup opens.
                            DefenceManager.updateDefenceDataIfNecessary(rootStage.gameData, win);
                        }
                        openPopup();
                    }
                });
            }
        };
        if (DefenceManager.isDefenceType(param)) {
            DefenceManager.updateBattle(rootStage, damage, success, failure);
        } else if (DefenceManager.isEventDefenceType(param)) {
            DefenceManager.updateEventBattle(rootStage, damage, success, failure);
        }
    }

    /**
     * ポップアップを出す
     */
    public void openPopup() {
        // Each dialog is given this object so it can read the public result fields such as damage,
        // battle and getRewardItem.
        if (win) {
            if (isDefence) {

                new DefenceSuccessDialog(rootStage, farmScene, this).showQueue();
            } else {

                new EventDefenceSuccessDialog(rootStage, farmScene, this).showQueue();
            }
        } else {
            new DefenceFailedDialog(rootStage, farmScene, this).showQueue();
        }
    }

    /**
     * 報酬を入手
     */
    private void getReward(boolean getRewardItem) {

        // The same cause is used for both the xp and the shell grant.
        ApiCause cause = new ApiCause(ApiCause.CauseType.DEFENCE, "defence reward.");
        UserDataManager.addXp(rootStage.gameData, rewardXp, cause);
        UserDataManager.addShell(rootStage.gameData, rewardCoin, cause);
        if (getRewardItem) {
            Boss boss = BossHolder.INSTANCE.findById(battle.bossId);
            // The item count comes from the boss's drop_reward_num rather than a fixed amount.
            WarehouseManager.addWarehouseWithoutDisplay(rootStage.gameData, rewardItem, boss.drop_reward_num);
        }
    }

    /**
     * レアアイテムとれるかどうか
     *
     * @return true:とれる
     */
    private boolean calcRewardItem() {
        if (!isDefence) {
            // Event battles never win the item through the roll.
            return false;
        }
        Boss model = BossHolder.INSTANCE.findById(isDefence ? battle.bossId : eventBattle.bossId);
        // MathUtils.random(1, 1000) includes both ends, and the check is strict, so a
        // drop_reward_rate of 50 succeeds on values 1 to 49, which is 49 in 1000.
        int value = MathUtils.random(1, 1000);
        return value < model.drop_reward_rate;
    }

    private void getDamageAward() {
        ApiCause cause = new ApiCause(ApiCause.CauseType.DEFENCE, "defence damage award.");
        UserDataManager.addShell(rootStage.gameData, damageCoin, cause);
        UserDataManager.addXp(rootStage.gameData, damageXp, cause);
    }

    /**
     * 演出開始
     */
    public void startEffect() {
        // Win rewards are queued first, so the damage-award effects always play after them.
        if (win) {
            effectReward();
        }
        effectDamageAward();
    }

    private void effectReward() {
        // Half the game size, used as the screen position where each effect appears.
        int screenWidth = RootStage.GAME_WIDTH / 2;
        int screenHeight = RootStage.GAME_HEIGHT / 2;
        final float animationSpeed = 1.0f;
        if (rewardXp > 0) {
            // Each effect shown adds one second. A win with xp, coin, item, xp damage and coin
            // damage gives delays of 1, 2, 3, 4 and 5 seconds.
            delay += animationSpeed;
            rootStage.effectLayer.showGetXp(farmScene, rewardXp, screenWidth, screenHeight, delay);
        }
        if (rewardCoin > 0) {
            delay += animationSpeed;
            rootStage.effectLayer.showGetShell(farmScene, rewardCoin, screenWidth, screenHeight, delay);
        }
        if (getRewardItem) {
            Boss model = BossHolder.INSTANCE.findById(battle.bossId);
            delay += animationSpeed;
            rootStage.effectLayer.showGetItem(farmScene, rewardItem, model.drop_reward_num, screenWidth, screenHeight, delay);
        }
        // ランキングイベント
        if (DefenceManager.isRankingEventStatus(rootStage.gameData, RankingEventStatus.EVENT)) {
            // Event points are shown only while the ranking event is running, the point value is
            // positive and the session's addEventPoint flag is set.
            int addPoint = param.rewardItem.rewardEventPoint;
            if (0 < addPoint && rootStage.gameData.sessionData.addEventPoint) {
                delay += animationSpeed;
                rootStage.effectLayer.showGetRankingEventPoint(farmScene, addPoint, screenWidth, screenHeight, delay);
            }
        }
    }

    private void effectDamageAward() {
        int screenWidth = RootStage.GAME_WIDTH / 2;
        int screenHeight = RootStage.GAME_HEIGHT / 2;
        final float animationSpeed = 1.0f;
        // Effects with zero amounts are skipped and do not add to the delay.
        if (damageXp > 0) {
            delay += animationSpeed;
            rootStage.effectLayer.showGetXp(farmScene, damageXp, screenWidth, screenHeight, delay);
        }
        if (damageCoin > 0) {
            delay += animationSpeed;
            rootStage.effectLayer.showGetShell(farmScene, damageCoin, screenWidth, screenHeight, delay);
        }
    }
}
