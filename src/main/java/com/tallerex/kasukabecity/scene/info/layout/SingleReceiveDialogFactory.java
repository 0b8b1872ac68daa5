/*
 * Chooses and builds the result dialog after one info has been received. currentState compares the
 * power-up counts from before the receive with the warehouse now, and checks the duplicated infos.
 * create then builds a plain dialog, a dialog showing the changed power-up item, or a chain where
 * the reward is followed by dialogs for each duplicate. The duplicate cases mutate the passed
 * InfoData objects and list in place, turning duplicates into type 3 rewards with a coin amount
 * from ProfileManager.
 */
package com.tallerex.kasukabecity.scene.info.layout;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.tallerex.kasukabecity.entity.InfoData;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.ProfileManager;
import com.tallerex.kasukabecity.logic.WarehouseManager;
import com.tallerex.kasukabecity.scene.info.InfoScene;

public class SingleReceiveDialogFactory {

	private final RootStage rootStage;
	private final InfoScene infoScene;

	SingleReceiveDialogFactory(RootStage rootStage, InfoScene infoScene) {
		this.rootStage = rootStage;
		this.infoScene = infoScene;
	}

	private State currentState(final InfoData infoData, final IntIntMap previousPowerUpItems, final int[] powerUpIds,
			final Array<InfoData> duplicatedInfoDataList) {
		// A changed power-up count takes priority over duplicates.
		final boolean isTransformGachaToP = findTransformGachaId(previousPowerUpItems, powerUpIds) != -1;
		final boolean isDuplicated = duplicatedInfoDataList.size != 0;

		// Checks run in this order. No change and no duplicates gives NORMAL; a power-up change
		// gives GACHA_DUP; otherwise a count equal to the duplicate count selects an _ALL state
		// for type 19 or 20. Example: type 19 with rewardCount 3 and 3 duplicates gives
		// ICON_DUP_ALL, and with 1 duplicate gives ICON_DUP. Duplicates on any other type fall
		// back to NORMAL.
		if (!(isTransformGachaToP || isDuplicated)) {
			return State.NORMAL;
		} else if (isTransformGachaToP) {
			return State.GACHA_DUP;
		} else if (infoData.rewardCount == duplicatedInfoDataList.size && infoData.rewardType == 19) {
			// アイコンの重複 全て
			return State.ICON_DUP_ALL;
		} else if (infoData.rewardCount == duplicatedInfoDataList.size && infoData.rewardType == 20) {
			// 二つ名の重複 全て
			return State.NICKNAME_DUP_ALL;
		} else if (infoData.rewardType == 19) {
			return State.ICON_DUP;
		} else if (infoData.rewardType == 20) {
			return State.NICKNAME_DUP;
		} else {
			return State.NORMAL;
		}
	}

	public SingleReceiveDialog create(final InfoData infoData, final IntIntMap previousPowerUpItems,
			final int[] powerUpIds, final Array<InfoData> duplicatedInfoDataList) {
		switch (currentState(infoData, previousPowerUpItems, powerUpIds, duplicatedInfoDataList)) {
		case NORMAL: {
			return new SingleReceiveDialog(rootStage, infoData, infoScene);
		}
		case GACHA_DUP: {
			// Recomputed here; it yields the first power-up id whose count changed.
			int id = findTransformGachaId(previousPowerUpItems, powerUpIds);
			return new SingleReceiveDialog(rootStage, infoData, infoScene, id);
		}
		case ICON_DUP_ALL:
		case NICKNAME_DUP_ALL: {
			// Every unit is a duplicate, so the count drops to zero, and the first duplicate
			// becomes the dialog shown instead.
			infoData.rewardCount -= duplicatedInfoDataList.size;
			final InfoData first = duplicatedInfoDataList.first();
			// Removed before createDuplicatedDialogs so the first duplicate does not also get its
			// own dialog.
			duplicatedInfoDataList.removeIndex(0);
			final Array<SingleReceiveDialog> duplicateDialogs = createDuplicatedDialogs(duplicatedInfoDataList);

			// Reads rewardType while it is still 19 or 20, so this must run before the assignment
			// to 3 below.
			first.rewardCount = first.rewardType == 19 ? ProfileManager.duplicatedIconCoin()
					: ProfileManager.duplicatedNicknameCoin();
			first.rewardType = 3;
			return new SingleReceiveDialog(rootStage, first, infoScene, true) {
				@Override
				protected void init(Group rootGroup) {
					super.init(rootGroup);
					titleText.setText(LocalizeHolder.INSTANCE.getText("icon_text1"));
				}

				@Override
				public void closeScene() {
					super.closeScene();
					// Each remaining duplicate dialog is shown on the info scene when this one
					// closes.
					for (SingleReceiveDialog dialog : duplicateDialogs) {
						dialog.showScene(SingleReceiveDialogFactory.this.infoScene);
					}
				}
			};
		}
		case ICON_DUP:
		case NICKNAME_DUP: {
			// Only the non-duplicated units stay on the original reward. For example, rewardCount
			// 3 with 1 duplicate shows 2, then one coin dialog after closing.
			infoData.rewardCount -= duplicatedInfoDataList.size;
			final Array<SingleReceiveDialog> duplicateDialogs = createDuplicatedDialogs(duplicatedInfoDataList);
			return new SingleReceiveDialog(rootStage, infoData, infoScene) {
				@Override
				public void closeScene() {
					super.closeScene();
					for (SingleReceiveDialog dialog : duplicateDialogs) {
						dialog.showScene(SingleReceiveDialogFactory.this.infoScene);
					}
				}
			};
		}
		}
		// Java needs a return after the switch; each State case above already returns.
		return new SingleReceiveDialog(rootStage, infoData, infoScene);
	}

	/**
	 * Returns -1 when no listed power-up item's warehouse count differs from the snapshot; an id
	 * missing from the snapshot counts as 0.
	 */
	private int findTransformGachaId(final IntIntMap previousPowerUpItems, final int[] powerUpIds) {
		for (int i : powerUpIds) {
			int after = WarehouseManager.getWarehouse(rootStage.gameData, i);
			int before = previousPowerUpItems.get(i, 0);
			if (before != after) {
				return i;
			}
		}
		return -1;
	}

	private Array<SingleReceiveDialog> createDuplicatedDialogs(final Array<InfoData> duplicatedInfoDataList) {
		final Array<SingleReceiveDialog> duplicateDialogs = new Array<>();
		for (InfoData item : duplicatedInfoDataList) {
			// Type 19 takes the icon coin amount and any other type the nickname amount; the type
			// is then overwritten with 3.
			item.rewardCount = item.rewardType == 19 ? ProfileManager.duplicatedIconCoin()
					: ProfileManager.duplicatedNicknameCoin();
			item.rewardType = 3;
			duplicateDialogs.add(new SingleReceiveDialog(rootStage, item, infoScene, true) {
				@Override
				protected void init(Group rootGroup) {
					super.init(rootGroup);
					titleText.setText(LocalizeHolder.INSTANCE.getText("icon_text1"));
				}
			});
		}
		return duplicateDialogs;
	}

	enum State {
		NORMAL, GACHA_DUP, ICON_DUP_ALL, NICKNAME_DUP_ALL, ICON_DUP, NICKNAME_DUP, ;
	}

}
