/*
 * Pure level checks against Constants.REVIEW_REQUEST_LEVEL: whether the current level is one of
 * the listed review levels, and whether it equals the largest of them.
 */
package com.tallerex.kasukabecity.scene.review.logic;

import com.tallerex.kasukabecity.constant.Constants;
import com.tallerex.kasukabecity.entity.GameData;

/**
 * レビューのロジック
 */
public class ReviewLogic {

    private ReviewLogic() {
    }

    /**
     * maxLvかを判定する
     * @param gameData gameData
     * @return maxLvの場合trueを返す
     */
    public static boolean isMaxLevel(GameData gameData) {
        // Starts at 0 and keeps the largest entry, so {5, 10, 20} gives 20. With an empty list the
        // result stays 0.
        int maxLevel = 0;
        for (int level : Constants.REVIEW_REQUEST_LEVEL) {
            if (maxLevel < level) maxLevel = level;
        }

        return gameData.coreData.lv == maxLevel;
    }

    /**
     * レベル条件判定
     * @return boolean 条件に一致する場合はtrueを返す
     */
    public static boolean isReviewTargetLevel(GameData gameData) {
        // Linear scan that returns on the first equal entry. Duplicate entries make no difference.
        for (int level : Constants.REVIEW_REQUEST_LEVEL) {
            if (gameData.coreData.lv == level) return true;
        }

        return false;
    }
}
