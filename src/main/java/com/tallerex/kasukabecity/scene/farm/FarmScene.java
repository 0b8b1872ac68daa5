/*
 * Builds the farm scene: a plain background, a FarmScroll around the FarmLayer centred on the
 * middle, the IconLayer on top, and MainStatus in the stage's status layer. It then starts the
 * music, a repeating save timer and, after the tutorial, the automatic popups. Each frame it
 * advances the StoryManager, which the tutorial and story methods start and then check through
 * isActive. Three id sets stop clear popups for quests, daily missions and awards from repeating,
 * and each id is freed when its popup leaves the queue. Camera moves turn tile coordinates into
 * ScrollPane offsets scaled by the session farm scale.
 */
package com.tallerex.kasukabecity.scene.farm;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.utils.IntSet;
import com.tallerex.kasukabecity.component.FillRectObject;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.StoryId;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.Award;
import com.tallerex.kasukabecity.entity.staticdata.AwardHolder;
import com.tallerex.kasukabecity.entity.staticdata.Shop;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.logic.AutomaticDisplayManager;
import com.tallerex.kasukabecity.logic.CollectionManager;
import com.tallerex.kasukabecity.logic.QuestManager;
import com.tallerex.kasukabecity.logic.StoryManager;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.collection.component.award.AwardClearScene;
import com.tallerex.kasukabecity.scene.defence.BossSelectScene;
import com.tallerex.kasukabecity.scene.farm.farmlayer.FarmLayer;
import com.tallerex.kasukabecity.scene.farm.farmlayer.StoryTalkLayer;
import com.tallerex.kasukabecity.scene.farm.tutorial.GachaCharacterScriptListener;
import com.tallerex.kasukabecity.scene.farm.tutorial.MainTutorialScriptListener;
import com.tallerex.kasukabecity.scene.mission.clear.MissionClearModel.MissionMode;
import com.tallerex.kasukabecity.scene.mission.clear.QuestClearScene;
import com.tallerex.kasukabecity.scene.mission.daily_mission.DailyMissionManager;
import com.tallerex.kasukabecity.scene.title.QuitDialog;

/**
 * The hub: the scrollable, zoomable town with its HUD (iconLayer), the status bar (mainStatus, in
 * rootStage.mainStatusLayer) and the story engine. It is the root scene while the game runs; its
 * class and name "FarmScene" are looked up by other code, so it is never subclassed.
 */
public class FarmScene extends SceneObject {
    public final StoryManager storyManager;
    public final FarmLogic farmLogic;
    public MainStatus mainStatus;
    public IconLayer iconLayer;
    public FarmLayer farmLayer;
    public FarmScroll scroll;

    /**
     * Ids whose clear popup is queued or showing; an id stays here until that popup's
     * onDeleteQueue.
     */
    private final IntSet pendingQuestClears = new IntSet();
    private final IntSet pendingMissionClears = new IntSet();
    private final IntSet pendingAwardClears = new IntSet();

    public FarmScene(RootStage rootStage) {
        super(rootStage, false);
        setName("FarmScene");
        useAnimation = false;
        storyManager = new StoryManager(rootStage, this);
        farmLogic = new FarmLogic(rootStage, this);
    }

    @Override
    protected void init(Group layer) {
        // The scene's own fill is hidden and replaced by an opaque rect in the PLAIN colour
        // covering the whole layer.
        fill.setVisible(false);
        Color bg = ColorConstants.PLAIN;
        FillRectObject bgColor = new FillRectObject(bg.r, bg.g, bg.b, 1);
        bgColor.setSize(layer.getWidth(), layer.getHeight());
        layer.addActor(bgColor);

        mainStatus = new MainStatus(rootStage, this);
        // MainStatus lives in the stage's layer, not in this scene's layer, so dispose has to
        // remove it separately.
        rootStage.mainStatusLayer.addActor(mainStatus);
        iconLayer = new IconLayer(rootStage, this);

        farmLayer = new FarmLayer(rootStage, this);
        scroll = new FarmScroll(farmLayer);
        scroll.setSmoothScrolling(true);
        scroll.setOverscroll(false, false);
        scroll.setSize(layer.getWidth(), layer.getHeight());
        layer.addActor(scroll);
        // layout runs first so the scroll limits come from the laid-out content;
        // updateVisualScroll then jumps to the centre without the smooth-scroll glide.
        scroll.layout();
        scroll.setScrollPercentX(0.5f);
        scroll.setScrollPercentY(0.5f);
        scroll.updateVisualScroll();
        scroll.setFlingTime(0.33f);
        // Added after the scroll so the HUD draws above the farm and gets touches first.
        layer.addActor(iconLayer);

        rootStage.bgmManager.play("home");
        // While the farm runs, what changed is sent every updateIntervalSec (sendSaveData skips when nothing did).
        addAction(Actions.forever(Actions.delay(rootStage.gameData.sessionData.updateIntervalSec, Actions.run(new Runnable() {
            @Override
            public void run() {
                rootStage.saveDataManager.sendSaveData(rootStage);
            }
        }))));
        // During the tutorial the automatic popups wait; onTutorialFinished runs them instead.
        if (!isTutorial()) {
            AutomaticDisplayManager.autoDisplay(rootStage, this, null);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Story steps advance only here.
        storyManager.act();
    }

    @Override
    protected void dispose() {
        mainStatus.remove();
    }

    /** Back on the farm asks whether to quit, as on the title; not while a story or popup runs. */
    @Override
    protected void onBack() {
        // Back does nothing while any popup is still queued or showing.
        if (!storyManager.isActive() && rootStage.popupLayer.getQueueSize() == 0) {
            new QuitDialog(rootStage).showQueue();
        }
    }

    /** The main tutorial is running. */
    public boolean isTutorial() {
        return isTutorial(rootStage.gameData);
    }

    public static boolean isTutorial(GameData gameData) {
        // 99 still counts as tutorial, 100 and above as finished.
        return gameData.coreData.tutorial_progress < 100;
    }

    /**
     * Pinch zoom. A negative first argument starts a pinch (the current scale becomes the base);
     * otherwise the scale becomes base * distance / initialDistance, kept in 0.4..1 by the layer.
     */
    public void farmZoom(float initialDistance, float distance) {
        // Ignored until init has built the farm layer.
        if (farmLayer == null) return;
        farmLayer.farmZoom(initialDistance, distance);
    }

    /** Moves the camera to centre the tile, over the given seconds. */
    public void scrollTo(int tileX, int tileY, float seconds) {
        // The start is captured once, so the tween runs from where the camera was; e.g. scrollX
        // from 0 to 500 at percent 0.5 with sine easing gives 250.
        final float startX = scroll.getScrollX();
        final float startY = scroll.getScrollY();
        final float[] end = scrollTarget(tileX, tileY);
        addAction(new TemporalAction(seconds, Interpolation.sine) {
            @Override
            protected void update(float percent) {
                scroll.setScrollX(startX + (end[0] - startX) * percent);
                scroll.setScrollY(startY + (end[1] - startY) * percent);
            }
        });
    }

    /** Centres the tile at once; the third argument is not used (callers pass 1). */
    public void scrollToImmediate(int tileX, int tileY, int third) {
        float[] target = scrollTarget(tileX, tileY);
        scroll.setScrollX(target[0]);
        scroll.setScrollY(target[1]);
        // updateVisualScroll skips the smooth glide, so the jump shows in the same frame.
        scroll.updateVisualScroll();
    }

    private float[] scrollTarget(int tileX, int tileY) {
        float scale = rootStage.gameData.sessionData.farmScale;
        // getFarmPosition gives the tile's point in unscaled farm coordinates, which are then
        // multiplied by the current scale; e.g. scale 1, point x 1000 and scroll width 800 give
        // scrollX 600, centring the point.
        float[] xy = PositionUtil.getFarmPosition(tileX, tileY);
        // ScrollPane measures scrollY from the top of the content.
        return new float[]{xy[0] * scale - scroll.getWidth() / 2,
                (PositionUtil.FARM_SIZE_HEIGHT - xy[1]) * scale - scroll.getHeight() / 2};
    }

    /** Enables or disables touches on the farm and the HUD (story wait steps). */
    public void setFarmTouchEnabled(boolean enabled) {
        scroll.setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
        // Re-enabling gives the HUD childrenOnly, as at construction, so empty HUD areas still
        // pass touches to the farm.
        iconLayer.setTouchable(enabled ? Touchable.childrenOnly : Touchable.disabled);
    }

    /**
     * Queues a clear popup for each newly cleared quest and daily mission, never twice for one
     * that is still waiting.
     */
    public void checkQuestClear() {
        QuestManager.checkQuestClear(rootStage.gameData, new QuestManager.QuestListener() {
            @Override
            public void questClear(int questId) {
                queueClear(pendingQuestClears, MissionMode.QUEST, questId);
            }
        });
        DailyMissionManager.checkQuestClear(rootStage.gameData, new DailyMissionManager.DailyMissionListener() {
            @Override
            public void dailyMissionClear(int missionId) {
                queueClear(pendingMissionClears, MissionMode.DAILY_MISSION, missionId);
            }
        });
    }

    private void queueClear(final IntSet pending, MissionMode mode, final int id) {
        // IntSet.add returns false for an id already pending, so a quest reported twice before its
        // popup closes gets one popup.
        if (!pending.add(id)) return;
        // The popup queue takes the scene's onClose for itself: the id is let go with the scene.
        new QuestClearScene(rootStage, this, mode, id) {
            @Override
            public void onDeleteQueue() {
                super.onDeleteQueue();
                pending.remove(id);
            }
        }.showQueue();
    }

    /** Queues an award popup for each award whose next tier is reached. */
    public void checkAwardClear() {
        for (Award award : AwardHolder.INSTANCE.findAll()) {
            final int id = award.id;
            // Awards already waiting are skipped before CollectionManager is asked whether the
            // next tier is reached.
            if (pendingAwardClears.contains(id) || !CollectionManager.isAwardClear(rootStage.gameData, id)) continue;
            pendingAwardClears.add(id);
            new AwardClearScene(rootStage, this, id) {
                @Override
                public void onDeleteQueue() {
                    super.onDeleteQueue();
                    pendingAwardClears.remove(id);
                }
            }.showQueue();
        }
    }

    /** Enters placement for a deco of the given shop entry: the HUD goes away, polls pause. */
    public void deployMode(Shop shop) {
        // The farm layer switches first, then the HUD changes to its deco mode.
        farmLayer.deployMode(shop);
        iconLayer.setMode(IconLayer.Mode.DECO);
    }

    /**
     * Shows the placement ghost. isNewPurchase: bought now (the caller pays in onComplete) or taken
     * from storage. onComplete runs after the deco is on the farm, onCancel when the player gives up.
     */
    public void startDeployDeco(int shopId, boolean isNewPurchase, Runnable onComplete, Runnable onCancel, boolean b) {
        farmLayer.startDeployDeco(shopId, onComplete, onCancel);
    }

    /** Back to normal farm mode and the normal HUD. */
    public void restoreDecoLayerMode() {
        farmLayer.restoreDecoLayerMode();
        iconLayer.setMode(IconLayer.Mode.FARM);
    }

    /** Opens the boss selection of the defence, hiding the farm behind it. */
    public void openBossSelectScene() {
        new BossSelectScene(rootStage, this) {
            @Override
            public void onShowAnimationComplete() {
                super.onShowAnimationComplete();
                // FarmScene.this is required; a plain setVisible inside the anonymous subclass
                // would hide the boss scene instead.
                FarmScene.this.setVisible(false);
            }

            @Override
            public void onCloseAnimation() {
                super.onCloseAnimation();
                FarmScene.this.setVisible(true);
            }
        }.showQueue();
    }

    /**
     * Starts story 10 (defence character gacha) when story 9 is done and 10 is not, and runs
     * onFinish when it completes; otherwise runs onFinish at once. onFinish may be null.
     */
    public void startDefenceCharaGachaTutorialIfAllowed(final Runnable onFinish) {
        GameData gameData = rootStage.gameData;
        // Story 10 starts only outside the main tutorial with no story running, after RAID reaches
        // 100 and while GACHA_CHARA is below 100.
        if (!isTutorial() && !storyManager.isActive()
                && UserDataManager.getStoryProgress(gameData, StoryId.RAID) >= 100
                && UserDataManager.getStoryProgress(gameData, StoryId.GACHA_CHARA) < 100) {
            StoryTalkLayer layer = new StoryTalkLayer(rootStage, this);
            rootStage.helpLayer.addActor(layer);
            storyManager.start(layer, StoryId.GACHA_CHARA, new GachaCharacterScriptListener(rootStage, this, onFinish));
            // If start leaves the manager inactive, control falls through and onFinish runs here
            // at once.
            if (storyManager.isActive()) return;
        }
        // A null onFinish is skipped.
        if (onFinish != null) onFinish.run();
    }

    /**
     * Plays the tutorial chapter that tutorial_progress is in (progress / 10 + 1, chapter 7 up to
     * 100), fading the screen in if it is faded out. Harmless after the tutorial or while a story
     * runs. A chapter without script rows is skipped.
     */
    public void startTutorial() {
        if (rootStage.fadeLayer.isVisible()) {
            rootStage.fadeLayer.fadeIn(null);
        }
        // The loop keeps going until a chapter actually starts or the tutorial ends; a chapter
        // that does not start is closed with finishChapter, and the loop relies on that to move
        // tutorial_progress on to the next chapter.
        while (isTutorial() && !storyManager.isActive()) {
            int storyId = MainTutorialScriptListener.storyIdOf(rootStage.gameData.coreData.tutorial_progress);
            StoryTalkLayer layer = new StoryTalkLayer(rootStage, this);
            rootStage.helpLayer.addActor(layer);
            MainTutorialScriptListener listener = new MainTutorialScriptListener(rootStage, this, storyId);
            storyManager.start(layer, storyId, listener);
            if (storyManager.isActive()) return;
            listener.finishChapter();
        }
    }

    /** After the last chapter: the normal farm with its characters and the entry popups. */
    public void onTutorialFinished() {
        // Runs the setup that the tutorial held back: the farm characters, layer refreshes, and
        // the automatic popups that init skipped.
        farmLayer.setupFarmChara();
        farmLayer.refresh();
        iconLayer.refresh();
        AutomaticDisplayManager.autoDisplay(rootStage, this, null);
    }
}
