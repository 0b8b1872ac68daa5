/*
 * After a level-up, dispatch reads the reached Level's tutorial_story_id and starts the matching
 * story on the farm scene. Ids 8, 9, 13 and 20 get dedicated listeners, ids 0 to 7 start nothing,
 * and any other id runs a generic story when a StoryScript exists for it. Each start path builds a
 * StoryTalkLayer, adds it to rootStage.helpLayer and hands it to farmScene.storyManager together
 * with a listener. The generic and gacha-deco paths call checkPopup when their story completes,
 * and that may queue the event scene and the welcome-package dialog.
 */
package com.tallerex.kasukabecity.scene.levelup.script;

import com.tallerex.kasukabecity.constant.StoryId;
import com.tallerex.kasukabecity.entity.staticdata.Level;
import com.tallerex.kasukabecity.entity.staticdata.LevelHolder;
import com.tallerex.kasukabecity.entity.staticdata.SettingHolder;
import com.tallerex.kasukabecity.entity.staticdata.StoryScript;
import com.tallerex.kasukabecity.entity.staticdata.StoryScriptHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.EventManager;
import com.tallerex.kasukabecity.logic.StoryManager;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.logic.WelcomePackageManager;
import com.tallerex.kasukabecity.scene.event.EventScene;
import com.tallerex.kasukabecity.scene.expedition.house.tutorial.ExpeditionHouseTutorialListener;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.farm.farmlayer.StoryTalkLayer;
import com.tallerex.kasukabecity.scene.farm.tutorial.DecoLinkScriptListener;
import com.tallerex.kasukabecity.scene.farm.tutorial.DefenceScriptListener;
import com.tallerex.kasukabecity.scene.farm.tutorial.GachaDecoScriptListener;
import com.tallerex.kasukabecity.scene.purchase.model.WelcomePackageAnnounceDialog;

public class LevelUpStoryDispatcher {

    private final FarmScene farmScene;
    private final RootStage rootStage;

    /**
     * rootStage is read from the given farm scene, so both fields point at the stage that scene
     * already uses.
     */
    public LevelUpStoryDispatcher(FarmScene farmScene) {
        this.rootStage = farmScene.rootStage;
        this.farmScene = farmScene;
    }

    public void dispatch(final int lvupLevelId) {
        // This check sits before the switch and does not depend on it, so the shop arrow is added
        // even when the level starts no story or takes the early return for id 9.
        if (SettingHolder.INSTANCE.getSetting().recycle_unlock_lv == lvupLevelId) {
            farmScene.iconLayer.farmIconLayer.shopButton.addTutorialArrowIfNecessary();
        }

        // level is dereferenced at once, so lvupLevelId must name an existing Level.
        Level level = LevelHolder.INSTANCE.findById(lvupLevelId);
        switch (level.tutorial_story_id) {
        case 0:
        case 1:
        case 2:
        case 3:
        	// Ids 0 to 7 start no story on level-up.
        	break;
        case 4:
        case 5:
        case 6:
        case 7:
        	break;
        case 8:
        	startGachaDecoStory();
    		break;
        case 9:
        	startRaidStory();
        	// Nothing follows the switch, so this return ends dispatch just as a break would.
        	return;
        case 13:
        	startExpeditionHouseStory();
        	break;
        case 20:
        	startDecoLinkStory();
     		break;
        default:
            // The size check keeps first() in startCommonStory from running on an empty result.
            // For example, an id of 30 with no scripts only logs the message and starts nothing.
            if (StoryScriptHolder.INSTANCE.findByStoryId(level.tutorial_story_id).size == 0) {
                Logger.debug("StoryScript not found id:" + level.tutorial_story_id);
            } else {
            	startCommonStory(level.tutorial_story_id);
            }
            break;
        }
    }

    /**
     * Generic story path. On init the progress for storyId is saved as 1, on a program step it is
     * saved as 100 and the story advances, and on completion checkPopup runs.
     */
    private void startCommonStory(final int storyId) {
    	StoryScript script = StoryScriptHolder.INSTANCE.findByStoryId(storyId).first();
        storyStartInternal(script, new Runnable() {
            @Override
            public void run() {
                StoryTalkLayer popupLayer = new StoryTalkLayer(rootStage, farmScene);
                rootStage.helpLayer.addActor(popupLayer);

                farmScene.storyManager.start(popupLayer, storyId, new StoryManager.ScriptListener() {
                    @Override
                    public void init() {
                        // progressを再生済み(1)にする
                        Logger.debug("story init");
                        UserDataManager.setStoryProgress(rootStage.gameData, storyId, 1);
                    }

                    @Override
                    public void onProgram(StoryScript script) {
                    	// progressを完了にする
                        UserDataManager.setStoryProgress(rootStage.gameData, storyId, 100);
                        // nextAction is called after progress is saved, so the story carries on
                        // past the program step instead of halting there.
                        farmScene.storyManager.nextAction();
                    }

                    @Override
                    public void onComplete() {
                        // Once a generic story ends, pending level-up popups are checked.
                        Logger.debug("story onComplete");
                        // ストーリー終了
                        checkPopup();

                    }
                });
            }
        });
    }

    /**
     * The script is used only for this log line and the runnable runs at once on the calling
     * thread. Even so, every caller's first() needs a non-empty script list for its story id.
     */
    private void storyStartInternal(StoryScript script, final Runnable runnable) {
        Logger.debug("LVUP story - farm/story_id=" + script.story_id);
        runnable.run();
    }

    /**
     * デコリンクチュートリアルを始める
     */
    private void startDecoLinkStory() {
        StoryScript script = StoryScriptHolder.INSTANCE.findByStoryId(StoryId.DECO_LINK).first();
        storyStartInternal(script, new Runnable() {
            @Override
            public void run() {
                // スクリプティング準備
                StoryTalkLayer popupLayer = new StoryTalkLayer(rootStage, farmScene);
                rootStage.helpLayer.addActor(popupLayer);
                farmScene.storyManager.start(popupLayer, StoryId.DECO_LINK, new DecoLinkScriptListener(rootStage, farmScene));
            }
        });
    }

    /**
     * 冒険せかいのストーリーを開始する
     */
    private void startExpeditionHouseStory() {
        StoryScript script = StoryScriptHolder.INSTANCE.findByStoryId(StoryId.EXPEDITION_HOUSE).first();
        storyStartInternal(script, new Runnable() {
            @Override
            public void run() {
                // スクリプティング準備
                StoryTalkLayer popupLayer = new StoryTalkLayer(rootStage, farmScene);
                rootStage.helpLayer.addActor(popupLayer);
                // Unlike the other dedicated listeners, the expedition-house listener also
                // receives the popup layer.
                farmScene.storyManager.start(popupLayer, StoryId.EXPEDITION_HOUSE, new ExpeditionHouseTutorialListener(rootStage, farmScene, popupLayer));
            }
        });
    }

    /**
     * ガチャ開放後ストーリーを開始する
     */
    private void startGachaDecoStory() {
        StoryScript script = StoryScriptHolder.INSTANCE.findByStoryId(StoryId.GACHA_DECO).first();
        storyStartInternal(script, new Runnable() {
            @Override
            public void run() {
                // スクリプティング準備
                StoryTalkLayer popupLayer = new StoryTalkLayer(rootStage, farmScene);
                rootStage.helpLayer.addActor(popupLayer);
                // The gacha-deco listener is subclassed so that checkPopup runs after its own
                // completion handling. The deco-link, expedition-house and raid listeners are used
                // as they are, and nothing here calls checkPopup for them.
                farmScene.storyManager.start(popupLayer, StoryId.GACHA_DECO, new GachaDecoScriptListener(farmScene) {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        LevelUpStoryDispatcher.this.checkPopup();
                    }
                });
            }
        });
    }

    /**
     * 防衛ストーリーを開始する
     */
    private void startRaidStory() {
        StoryScript script = StoryScriptHolder.INSTANCE.findByStoryId(StoryId.RAID).first();
        storyStartInternal(script, new Runnable() {
            @Override
            public void run() {
                StoryTalkLayer popupLayer = new StoryTalkLayer(rootStage, farmScene);
                rootStage.helpLayer.addActor(popupLayer);

                farmScene.storyManager.start(popupLayer, StoryId.RAID, new DefenceScriptListener(rootStage, farmScene));
            }
        });

    }

    /**
     * The two checks are independent, so both dialogs can be queued, with the event scene queued
     * first. The event check uses the current wall-clock time.
     */
    private void checkPopup() {
        long now = System.currentTimeMillis();
        if (EventManager.checkLvUp(rootStage.gameData, now)) {
            new EventScene(rootStage, farmScene).showQueue();
        }
        if (WelcomePackageManager.checkUnlock(rootStage.gameData)) {
            new WelcomePackageAnnounceDialog(rootStage, farmScene).showQueue();
        }
    }
}
