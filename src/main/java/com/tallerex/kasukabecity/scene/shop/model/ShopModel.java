/*
 * Builds one tab model per TabType, loads and sorts each tab's items, and picks the tab to open
 * first. Tabs are keyed by tabNumber while the current tab is matched and saved by index, and
 * refreshNewCount clears an item's new mark across all tabs.
 */
package com.tallerex.kasukabecity.scene.shop.model;

import com.badlogic.gdx.utils.IntMap;
import com.tallerex.kasukabecity.constant.StoryId;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.shop.ShopLogic;
import com.tallerex.kasukabecity.scene.shop.model.ShopTabModel.TabType;

import java.util.TimeZone;

public class ShopModel {
	private final GameData gameData;
	public final IntMap<ShopTabModel> tabs = new IntMap<ShopTabModel>(6);

	private ShopTabModel currentTab;

	public ShopModel(GameData gameData) {
		this.gameData = gameData;

		TabType[] types = TabType.values();

		// Later checks override earlier ones: the DECO_LINK check beats the GACHA_DECO one, which
		// beats tutorial progress 45 and the saved tab. If no tab's index equals the result,
		// currentTab stays null.
		int currentIndex = gameData.sessionData.shopTab;
		if (gameData.coreData.tutorial_progress == 45) {
			currentIndex = TabType.STORAGE.index;
		}
		// ストーリー8進行中は自然のタブを初期タブにする
		int storyProgress = UserDataManager.getStoryProgress(gameData, StoryId.GACHA_DECO);
		if (0 < storyProgress && storyProgress < 100) {
			currentIndex = TabType.NATURE.index;
		}
		// ストーリー20の進行度が10のときは人工物のタブを初期タブにする
		if (10 == UserDataManager.getStoryProgress(gameData, StoryId.DECO_LINK)) {
			currentIndex = TabType.MANMADE.index;
		}

		for (TabType tabType : types) {
			ShopTabModel tabModel = new ShopTabModel(gameData, tabType, this);
			tabModel.loadItemModel();
			tabs.put(tabType.tabNumber, tabModel);

			if (tabModel.type.index == currentIndex) {
				currentTab = tabModel;
			}
		}

	}
	
	public ShopTabModel getCurrentTab() {
		return currentTab;
	}
	
	public void setCurrentTab(ShopTabModel shopTabModel) {
		this.currentTab = shopTabModel;
		// Saving the index lets the next ShopModel reopen this tab.
		this.gameData.sessionData.shopTab = shopTabModel.type.index;
	}

	public boolean shouldShowRewardBannerDialog(TimeZone timeZone) {
		long serverTime = System.currentTimeMillis();
		return ShopLogic.shouldShowRewardBanner(gameData, timeZone, serverTime);
	}

	public void refreshNewCount(ShopItemModel shopItemModel) {
		for (ShopTabModel tabModel : tabs.values()) {
			// Checks every tab, since one item can be counted as new both in the storage tab and
			// in its category tab.
			if (tabModel.newCount.contains(shopItemModel.shop.id, false)) {
				tabModel.newCount.removeValue(shopItemModel.shop.id, false);
			}
		}

	}
}
