/*
 * Static, stateless checks that decide which level-up or limit-up state applies to a character on
 * the selection board. Each check uses the character's level and limitLevel and a lock flag. Two
 * of them also read the global cap from ExpeditionLogic.getMaxLevel and the SearchLv row for the
 * character's rarity and level.
 */
package com.tallerex.kasukabecity.scene.expedition.house.layout.selection;

import com.tallerex.kasukabecity.entity.staticdata.SearchLv;
import com.tallerex.kasukabecity.entity.staticdata.SearchLvHolder;
import com.tallerex.kasukabecity.logic.ExpeditionLogic;
import com.tallerex.kasukabecity.scene.expedition.house.model.ExpeditionCharaModel;

public class SelectedExpeditionCharaBoardLogic {
	static boolean isNotLevelUp(ExpeditionCharaModel chara) {
		int currentLevel = chara.level;
		int maxLevel = chara.limitLevel;
		return currentLevel >= maxLevel;
	}

	static boolean isArrivedAtMaxLevel(boolean isInLock, ExpeditionCharaModel chara) {
		// True only when unlocked and level has reached limitLevel; for example, level 20 with
		// limitLevel 20 gives true.
		return isInLock == false && isNotLevelUp(chara);
	}

	static boolean isUnlockLevelUp(boolean isInLock, ExpeditionCharaModel chara) {
		return isInLock && chara.level < chara.limitLevel;
	}

	static boolean isUnlockLimitUp(boolean isInLock, ExpeditionCharaModel chara) {
		int maxLevel = ExpeditionLogic.getMaxLevel();
		SearchLv searchLv = SearchLvHolder.INSTANCE.findByRarityAndLv(chara.rarity, chara.level);
		// isMaxLevel is true when no SearchLv row exists or all three maxup_item ids are 0. The
		// result is therefore true only when the character is locked, limitLevel is below the
		// global cap, and the row names at least one limit-up item.
		boolean isMaxLevel = searchLv == null || (searchLv.maxup_item_id1 != 0 || searchLv.maxup_item_id2 != 0 || searchLv.maxup_item_id3 != 0) == false;
		return isInLock && chara.limitLevel < maxLevel && isMaxLevel == false;
	}

	static boolean hasLevelUpCapacity(boolean isInLock, ExpeditionCharaModel chara) {
		int maxLevel = ExpeditionLogic.getMaxLevel();
		SearchLv searchLv = SearchLvHolder.INSTANCE.findByRarityAndLv(chara.rarity, chara.level);
		boolean isMaxLevel = !(searchLv != null && (searchLv.maxup_item_id1 != 0 || searchLv.maxup_item_id2 != 0 || searchLv.maxup_item_id3 != 0));

		// Both terms require isInLock to be false, so a locked character always yields false. When
		// unlocked, the result is true if the cap or the maxup data is used up, or if limitLevel
		// still exceeds level.
		boolean isLimitReached = isInLock == false && (chara.limitLevel >= maxLevel || isMaxLevel);
		boolean isLevelUp = isInLock == false && chara.limitLevel > chara.level;
		return isLimitReached || isLevelUp;
	}
}
