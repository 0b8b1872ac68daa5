/*
 * Drives the paint tutorial story by reacting to story script steps and saving the progress for
 * StoryId.DECO_PAINT. onProgram dispatches on script.target_id to one handler per progress
 * constant, and each handler stores the next constant as the saved progress. Steps 10, 50 and 100
 * call nextAction to continue at once, while 20 and 30 only show a guide arrow and leave the story
 * waiting. The two scene references arrive through setters after construction and must be set
 * before step 30 and onComplete use them.
 */
package com.tallerex.kasukabecity.scene.custom.paint;

import com.tallerex.kasukabecity.constant.StoryId;
import com.tallerex.kasukabecity.entity.staticdata.StoryScript;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.StoryManager;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.logic.WarehouseManager;
import com.tallerex.kasukabecity.scene.custom.CustomScene;
import com.tallerex.kasukabecity.scene.custom.paint.select.PaintDecoSelectScene;
import com.tallerex.kasukabecity.scene.farm.FarmScene;

public class PaintScriptListener implements StoryManager.ScriptListener {

    private final RootStage rootStage;
    private final FarmScene farmScene;
    private PaintTopScene paintTopScene;
    private final CustomScene customScene;
    private PaintDecoSelectScene paintDecoSelectScene;

    public PaintScriptListener(RootStage rootStage, FarmScene farmScene, CustomScene customScene) {
        this.rootStage = rootStage;
        this.farmScene = farmScene;
        this.customScene = customScene;
    }

    public void setPaintTopScene(PaintTopScene paintTopScene) {
        this.paintTopScene = paintTopScene;
    }

    public void setPaintDecoSelectScene(PaintDecoSelectScene paintDecoSelectScene) {
        this.paintDecoSelectScene = paintDecoSelectScene;
    }

    //アイテムID
    public static final int GET_ITEM_ID = 50010;
    //個数
    public static final int GET_ITEM_COUNT = 5;

    //進捗：初期化
    public static final int PROGRESS_INIT = 10;
    //進捗：ペイントへの矢印表示
    public static final int PROGRESS_SHOW_PAINTFUNCTION_ARROW = 20;
    //進捗：フレームへの矢印表示
    public static final int PROGRESS_SHOW_PAINTFRAME_ARROW = 30;
    //進捗：アイテム取得
    public static final int PROGRESS_GET_ITEM = 50;
    //進捗：完了
    public static final int PROGRESS_END = 100;

    @Override
    public void init() {
        Logger.debug("story init");
        // Progress 1 is lower than every progress constant declared here.
        UserDataManager.setStoryProgress(rootStage.gameData, StoryId.DECO_PAINT, 1);
    }

    @Override
    public void onProgram(StoryScript script) {
        Logger.debug("story progress" + script.target_id);
        //進捗に合わせた処理を実装
        switch (script.target_id) {
            case PROGRESS_END: {
                progress100(script);
                break;
            }
            case PROGRESS_GET_ITEM: {
                progress50(script);
                break;
            }
            case PROGRESS_SHOW_PAINTFRAME_ARROW: {
                progress30(script);
                break;
            }
            case PROGRESS_SHOW_PAINTFUNCTION_ARROW: {
                progress20(script);
                break;
            }
            case PROGRESS_INIT: {
                progress10(script);
                break;
            }
        }
    }

    private void progress10(StoryScript script) {
        UserDataManager.setStoryProgress(rootStage.gameData, StoryId.DECO_PAINT, PROGRESS_SHOW_PAINTFUNCTION_ARROW);
        farmScene.storyManager.nextAction();
    }

    private void progress20(StoryScript script) {
        // There is no nextAction here, so the story waits. PaintTopScene advances it when its show
        // animation finishes while a story is active.
        customScene.setVisiblePaintArrow(true);
        UserDataManager.setStoryProgress(rootStage.gameData, StoryId.DECO_PAINT, PROGRESS_SHOW_PAINTFRAME_ARROW);
    }

    private void progress30(StoryScript script) {
        ((PaintFrameObject) paintTopScene.getAllFrameObjects().first()).setVisibleArraow(true);
        UserDataManager.setStoryProgress(rootStage.gameData, StoryId.DECO_PAINT, PROGRESS_GET_ITEM);
    }

    private void progress50(StoryScript script) {
        // The items are added to the warehouse before the get-item effect is shown, so the grant
        // does not depend on the effect running.
        WarehouseManager.addWarehouse(rootStage.gameData, GET_ITEM_ID, GET_ITEM_COUNT);
        float x = RootStage.GAME_WIDTH / 2;
        float y = RootStage.GAME_HEIGHT / 2;
        rootStage.effectLayer.showGetItem(farmScene, GET_ITEM_ID, GET_ITEM_COUNT, x, y, 0);
        UserDataManager.setStoryProgress(rootStage.gameData, StoryId.DECO_PAINT, PROGRESS_END);
        farmScene.storyManager.nextAction();
    }

    private void progress100(StoryScript script) {
        farmScene.storyManager.nextAction();
    }

    @Override
    public void onComplete() {
        Logger.debug("story onComplete");

        //ボタン表示を戻す
        farmScene.iconLayer.showButtons(true);
        paintDecoSelectScene.refresh();
        // PROGRESS_END is stored again just before the save request, so the completed state is
        // included in the saved data.
        UserDataManager.setStoryProgress(rootStage.gameData, StoryId.DECO_PAINT, PROGRESS_END);
        rootStage.gameData.sessionData.requestSave();

    }
}
