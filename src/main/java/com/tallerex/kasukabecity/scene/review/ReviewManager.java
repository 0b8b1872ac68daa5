/*
 * Decides when to prompt for a review and records that the player accepted. check shows
 * ReviewDialog through the popup queue only when the saved reviewed flag is false and ReviewLogic
 * matches the current level. review is called back from the dialog to set that flag, so every
 * later check returns early.
 */
package com.tallerex.kasukabecity.scene.review;

import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.review.logic.ReviewLogic;

/**
 * レビュー誘導制御をします
 */
public class ReviewManager {

    /**
     * Private constructor; only the static methods are used.
     */
    private ReviewManager() {
    }

    /**
     * レビューを依頼するダイアログを表示するかチェックをする
     * <p>
     * レビュー済みでなく、レベルがレビュー対象レベルの場合に表示する
     */
    public static void check(RootStage rootStage) {
        Logger.debug("レビューチェック");
        if (isReviewed(rootStage.gameData)) {
            Logger.debug("すでにレビュー済み");
            return;
        }
        if (!ReviewLogic.isReviewTargetLevel(rootStage.gameData)) {
            Logger.debug("レビューのターゲットレベルではない");
            return;
        }
        Logger.debug("レビュー誘導画面表示");
        new ReviewDialog(rootStage).showQueue();
    }

    private static boolean isReviewed(GameData gameData) {
        return gameData.userData.isReviewed;
    }

    /**
     * Package-private so that only ReviewDialog can call it. requestSave marks the change for
     * saving; without it the flag could be lost when the game restarts.
     */
    static void review(GameData gameData) {
        Logger.debug("セーブデータのレビューフラグを立てる");
        gameData.userData.isReviewed = true;
        gameData.sessionData.requestSave();
    }

}
