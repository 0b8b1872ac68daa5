/*
 * Shows the farm screen's start-up popups one at a time in a fixed order, then starts recurring
 * background checks. The order is the story tutorial, then a sale or ruby campaign, then a
 * first-purchase or welcome pack, then the event notice, news, login bonus and daily explore. Each
 * step gets a continuation Runnable and must call it once, when its dialog closes or at once if
 * there is nothing to show. If a step never calls it, the later steps never run. Dialogs are
 * queued through farmScene.addAction(Actions.run(...)) and continue the chain from an overridden
 * closeScene. The last step adds a level-up check and two actions that poll every second for daily
 * missions, quest and award clears, defence results and ranking-event point rewards.
 */
package com.tallerex.kasukabecity.logic;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingEventRes;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingReward;
import com.tallerex.kasukabecity.entity.FarmMode;
import com.tallerex.kasukabecity.entity.RankingEventData;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.defence.DefenceManager;
import com.tallerex.kasukabecity.scene.event.EventScene;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.loginbonus.LoginBonusManager;
import com.tallerex.kasukabecity.scene.mission.daily_explore.DailyExploreManager;
import com.tallerex.kasukabecity.scene.mission.daily_mission.DailyMissionManager;
import com.tallerex.kasukabecity.scene.news.logic.NewsManager;
import com.tallerex.kasukabecity.scene.purchase.FirstPurchaseCampaignDialog;
import com.tallerex.kasukabecity.scene.purchase.PurchaseBonusDialog;
import com.tallerex.kasukabecity.scene.purchase.SaleDialog;
import com.tallerex.kasukabecity.scene.purchase.model.WelcomePackageAnnounceDialog;
import com.tallerex.kasukabecity.scene.ranking.model.RankingEventModel;
import com.tallerex.kasukabecity.scene.ranking.model.RankingEventStatus;
import com.tallerex.kasukabecity.scene.ranking.reward.RankingEventRewardPointDialog;

import java.util.TimeZone;

/**
 * 自動表示物をコントロールするクラス
 *
 */
public class AutomaticDisplayManager {

    /**
     * 表示するものの順番はここで設定します
     */
    public static void autoDisplay(final RootStage rootStage, final FarmScene farmScene, final Runnable onFinish) {
        // A local step type whose run calls one group method and hands it next. next starts as an
        // empty Runnable so it is never null, and the linking loop below replaces it for every
        // element except the last.
        abstract class Processor implements Runnable {
            protected Runnable next = new Runnable() {
                @Override
                public void run() {
                }
            };
        }

        // The array order is the display order. Element i continues to element i+1 through its
        // next field.
        Processor[] functionList = {
                new Processor() {
                    @Override
                    public void run() {
                        groupStory(rootStage, farmScene, next);
                    }
                },

                new Processor() {
                    @Override
                    public void run() {
                        group1_1(rootStage, farmScene, next);
                    }
                },

                new Processor() {
                    @Override
                    public void run() {
                        group1_2(rootStage, farmScene, next);
                    }
                },

                new Processor() {
                    @Override
                    public void run() {
                        group2(rootStage, farmScene, next);
                    }
                },

                new Processor() {
                    @Override
                    public void run() {
                        group3(rootStage, farmScene, next);
                    }
                },

                new Processor() {
                    @Override
                    public void run() {
                        group4(rootStage, farmScene, next);
                    }
                },

                new Processor() {
                    @Override
                    public void run() {
                        group5(rootStage, farmScene, next);
                    }
                },

                new Processor() {
                    @Override
                    public void run() {
                        // The final step takes onFinish directly instead of next, so the caller's
                        // callback ends the chain.
                        group6(rootStage, farmScene, onFinish);
                    }
                }
        };

        // 関数を連結したり鎖として動くようにしている
        for (int i = functionList.length - 1; i > 0; i--) {
            // Links the steps from the end backwards. With 8 elements, i runs from 7 down to 1 and
            // sets functionList[6].next = functionList[7], and so on, down to functionList[0].next
            // = functionList[1]. This must finish before the first run, because each step reads
            // next only when it executes.
            functionList[i - 1].next = functionList[i];
        }

        // Only the first step is started here. Every later step runs from its predecessor's
        // continuation, which is often a dialog's closeScene, so this method returns before the
        // chain is done.
        functionList[0].run();
    }

    /**
     * ★防衛キャラガチャチュートリアル
     */
    private static void groupStory(RootStage rootStage, final FarmScene farmScene, final Runnable onFinish) {
        Logger.debug("show groupStory");
        // The tutorial method receives the continuation and decides for itself whether to show
        // anything before calling it.
        farmScene.startDefenceCharaGachaTutorialIfAllowed(onFinish);
    }

    /**
     * ★タイムセール→ルビーキャンペーン
     */
    private static void group1_1(final RootStage rootStage, final FarmScene farmScene, final Runnable onFinish) {
        // Shows at most one dialog. The sale dialog wins; the ruby campaign is checked only when
        // no sale is due and sessionData.priceStrings has entries.
        Logger.debug("show group1_1");
        // The time is taken once, so the display check and the recorded last-show time use the
        // same value.
        final long now = System.currentTimeMillis();
        TimeZone tz = rootStage.getEnvironment().getTimeZone();
        if (SaleManager.shouldShowSaleDialogInFarm(rootStage.gameData, now, tz)) {
            // セールダイアログの表示が必要な場合
            farmScene.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    // Records the show time when the queued action runs, just before the dialog is
                    // created, so the next check in the farm sees it.
                    SaleManager.updateLastShowDialogInFarm(rootStage.gameData, now);
                    new SaleDialog(rootStage, farmScene) {
                        @Override
                        public void closeScene() {
                            super.closeScene();
                            // super.closeScene() runs first, and the chain then moves to the next
                            // step.
                            onFinish.run();
                        }
                    }.showQueue();
                }
            }));
        } else if (rootStage.gameData.sessionData.priceStrings.size > 0) {
            // ルビーキャンペーンダイアログの表示が必要な場合
            if (PurchaseBonusManager.shouldShowPurchaseBonusDialogInFarm(rootStage.gameData, now, tz)) {
                farmScene.addAction(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        PurchaseBonusManager.updateLastShowDialogInFarm(rootStage.gameData, now);
                        new PurchaseBonusDialog(rootStage, farmScene) {
                            @Override
                            public void closeScene() {
                                super.closeScene();
                                onFinish.run();
                            }
                        }.showQueue();
                    }
                }));
            } else {
                // A campaign has price strings but is not due: nothing is shown and the chain
                // moves on.
                onFinish.run();
            }
        } else {
            onFinish.run();
        }
    }

    /**
     * ★初回購入→ようこそパック
     */
    private static void group1_2(final RootStage rootStage, final FarmScene farmScene, final Runnable onFinish) {
        // Shows at most one dialog. The first-purchase campaign takes precedence over the welcome
        // package announcement. Note that shouldShowFirstPurchaseDialogInFarm takes (tz, now), not
        // the (now, tz) order that SaleManager uses.
        Logger.debug("show group1_2");
        final long now = System.currentTimeMillis();
        TimeZone tz = rootStage.getEnvironment().getTimeZone();
        if (FirstPurchaseCampaignManager.shouldShowFirstPurchaseDialogInFarm(rootStage.gameData, tz, now)) {
            farmScene.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    FirstPurchaseCampaignManager.updateLastShowDialogInFarm(rootStage.gameData, now);
                    new FirstPurchaseCampaignDialog(rootStage, farmScene, true) {
                        @Override
                        public void closeScene() {
                            super.closeScene();
                            onFinish.run();
                        }
                    }.showQueue();
                }
            }));
        } else if (WelcomePackageManager.shouldShowDialogInFarm(rootStage.gameData, rootStage.getEnvironment().getIapManager(), rootStage.getEnvironment().getTimeZone(), now)) {
            // The welcome-package branch passes the IAP manager and the time zone to the check,
            // and writes no last-show time in this method.
            farmScene.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    new WelcomePackageAnnounceDialog(rootStage, farmScene) {
                        @Override
                        public void closeScene() {
                            super.closeScene();
                            onFinish.run();
                        }
                    }.showQueue();
                }
            }));
        } else {
            onFinish.run();
        }
    }

    /**
     * ★イベント告知
     */
    private static void group2(final RootStage rootStage, final FarmScene farmScene, final Runnable onFinish) {
        Logger.debug("show group2");
        final long now = System.currentTimeMillis();
        // The event scene is queued only when an event is enabled at this moment and has not yet
        // been marked as displayed; otherwise the chain continues at once.
        if (EventManager.isEventEnabled(rootStage.gameData, now)
                && !EventManager.isEventDisplayed(rootStage.gameData)) {
            // イベントシーン
            farmScene.addAction(Actions.run(new Runnable() {
                @Override
                public void run() {
                    new EventScene(rootStage, farmScene) {
                        @Override
                        public void closeScene() {
                            super.closeScene();
                            onFinish.run();
                        }
                    }.showQueue();
                }
            }));
        } else {
            onFinish.run();
        }
    }

    /**
     * ★お知らせ
     */
    private static void group3(final RootStage rootStage, final FarmScene farmScene, final Runnable onFinish) {
        Logger.debug("show group3");
        // News checking is left to NewsManager, which is given the continuation to call when done.
        NewsManager.checkNews(rootStage, farmScene, onFinish);
    }

    /**
     * ★ログインボーナス
     */
    private static void group4(final RootStage rootStage, final FarmScene farmScene, final Runnable onFinish) {
        Logger.debug("show group4");
        // The login bonus display is left to LoginBonusManager, which takes over the continuation.
        LoginBonusManager.showLoginBonus(rootStage, farmScene, onFinish);
    }

    /**
     * ★デイリー探検
     */
    private static void group5(final RootStage rootStage, final FarmScene farmScene, final Runnable onFinish) {
        Logger.debug("show group5");
        // The daily explore display is left to DailyExploreManager, which takes over the
        // continuation.
        DailyExploreManager.showDailyExplore(rootStage, farmScene, onFinish);
    }

    /**
     * ★レベルアップ表示
     * ★デイリーミッション達成表示
     */
    private static void group6(final RootStage rootStage, final FarmScene farmScene, final Runnable onFinish) {
        // Adds a one-time level-up check, then two actions that repeat forever while farmScene
        // acts. Each waits 1 second per pass, so its body runs about once a second for the life of
        // the scene.
        Logger.debug("show group6");
        // レベルアップチェック
        farmScene.addAction(farmScene.mainStatus.checkLvUpAction());

        // デイリーミッションチェック
        farmScene.addAction(Actions.forever(Actions.delay(1.0f, Actions.run(new Runnable() {
            @Override
            public void run() {
                // Checks are skipped while loading, while placing or moving a decoration, while
                // any popup is queued or while a fade is showing, so mission results never overlap
                // other screens.
                if (!(rootStage.loadingLayer.isVisible()
                        || rootStage.gameData.sessionData.getFarmMode() == FarmMode.NEW_DECO
                        || rootStage.gameData.sessionData.getFarmMode() == FarmMode.MOVE_DECO
                        || rootStage.popupLayer.getQueueSize() > 0
                        || rootStage.fadeLayer.isVisible())) {
                    DailyMissionManager.check(rootStage);
                    farmScene.checkQuestClear();
                    farmScene.checkAwardClear();
                }
            }
        }))));

        // 防衛結果・ランキングイベント報酬チェック
        farmScene.addAction(Actions.forever(Actions.delay(1.0f, Actions.run(new Runnable() {
            @Override
            public void run() {
                // Besides the mission-check conditions, this also waits while a level-up is
                // pending or a story is active, so the level-up display and stories come before
                // defence and ranking popups.
                if (!(rootStage.loadingLayer.isVisible()
                        || rootStage.gameData.sessionData.getFarmMode() == FarmMode.NEW_DECO
                        || rootStage.gameData.sessionData.getFarmMode() == FarmMode.MOVE_DECO
                        || UserDataManager.canLvUp(rootStage.gameData)
                        || farmScene.storyManager.isActive()
                        || rootStage.popupLayer.getQueueSize() > 0
                        || rootStage.fadeLayer.isVisible())) {
                    // The ranking reward check runs only when the polling gate passes and
                    // DefenceManager.check returns false for this pass.
                    if (DefenceManager.pollingCheck(rootStage.gameData)) {
                        if (!DefenceManager.check(rootStage, farmScene)) {

                            RankingEventRes res = rootStage.gameData.sessionData.rankingEventRes;
                            RankingEventData userData = rootStage.gameData.userData.ranking_event_data;

                            // A reward is offered only if the session's current ranking event has
                            // an id and it matches the event the user's ranking data belongs to.
                            if (res != null && res.id != null
                                    && res.id.equals(userData.event_id)) {
                                // 現在開催中のイベントIDが対象の場合
                                RankingEventStatus status = RankingEventModel.calcEventStatus(rootStage.gameData.sessionData.rankingEventRes);
                                // Point rewards are offered only during the EVENT and TOTALLING
                                // statuses; any other status does nothing.
                                switch (status) {
                                    case EVENT:
                                    case TOTALLING: {
                                        // Computes the point rewards from the event's milestone
                                        // list, the user's current points and the milestones
                                        // already received, giving two arrays.
                                        RankingReward[][] rewards = RankingEventDataManager.getPointRewards(
                                                res.pointRewards,
                                                RankingEventDataManager.getCurrentRankingEventPoint(rootStage.gameData),
                                                userData.receive_milestone_reward);
                                        // The dialog is queued only when the first array is
                                        // non-empty, so a pass with nothing new to give shows
                                        // nothing.
                                        if (rewards[0].length > 0) {
                                            new RankingEventRewardPointDialog(rootStage, farmScene, userData.event_id, rewards[0], rewards[1]).showQueue();
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }))));
        // onFinish (the farm passes none) runs right away. The polling actions keep going after the
        // chain ends.
        if (onFinish != null) {
            onFinish.run();
        }
    }
}
