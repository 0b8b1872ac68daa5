/*
 * Holds the item list and new-item ids for one shop tab. loadItemModel fills the list according to
 * the tab's TabType and then sorts it. The storage tab takes every stored id, the debug tab goes
 * through DebugLogic, and category tabs take always-sell shop rows of that tab plus stored copies
 * of other rows. Items are wrapped so that removing their new icon updates the owning ShopModel's
 * new counts across tabs. TabType also supplies each tab's title key, icon, atlas and content
 * view.
 */
package com.tallerex.kasukabecity.scene.shop.model;

import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.constant.Constants;
import com.tallerex.kasukabecity.constant.StoryId;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.Shop;
import com.tallerex.kasukabecity.entity.staticdata.ShopHolder;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.DebugLogic;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.shop.ShopCallback;
import com.tallerex.kasukabecity.scene.shop.ShopTabContents;
import com.tallerex.kasukabecity.scene.shop.storage.ShopStorageTabContents;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class ShopTabModel {
	private final GameData gameData;
	/**
	 * Ordered, typed backing array; createShopItemModel keeps each shop id in it at most once.
	 */
	public final Array<ShopItemModel> items = new Array<>(true, 1024, ShopItemModel.class);
	/**
	 * Shop ids of items flagged new, used as this tab's new-item count.
	 */
	public Array<Integer> newCount = new Array<Integer>();
	public final TabType type;
	public final String title;

	protected ShopModel shopModel;

	/**
	 * title holds the localize key from the tab type, not localized text.
	 */
	public ShopTabModel(GameData gameData, TabType type, ShopModel shopModel) {
		this.gameData = gameData;
		this.type = type;
		this.shopModel = shopModel;
		this.title = type.getTitleLocalizeKey();

	}

	/**
	 * tabNumber matches Shop.tab_number and keys ShopModel.tabs; index is the value stored as the
	 * session's shop tab. DEBUG uses tabNumber 999 and index 5.
	 */
	public static enum TabType {
		STORAGE(0, 4) {
			@Override
			String getTitleLocalizeKey() {
				return "shop_font_receipt";
			}

			@Override
			public String getAtlasName() {
				return TextureAtlasConstants.COMMON;
			}

			@Override
			public String getIconKey() {
				return "shop_icon_box";
			}

			// Only the storage tab gets the storage-specific content view.
			@Override
			public ShopTabContents getContent(RootStage rootStage, FarmScene farmScene, ShopTabModel.TabType type, Array<ShopItemModel> items, ShopCallback callback, float garbageHeight) {
				return new ShopStorageTabContents(rootStage, farmScene, type, items, callback, garbageHeight);
			}
		},
		DEBUG(999, 5) {
			@Override
			String getTitleLocalizeKey() {
				return "w_decor";
			}

			@Override
			public String getAtlasName() {
				return TextureAtlasConstants.COMMON;
			}

			@Override
			public String getIconKey() {
				return "common_icon_new";
			}

			@Override
			public ShopTabContents getContent(RootStage rootStage, FarmScene farmScene, ShopTabModel.TabType type, Array<ShopItemModel> items, ShopCallback callback, float garbageHeight) {
				return new ShopTabContents(rootStage, farmScene, type, items, callback, garbageHeight);
			}
		},
		NATURE(2, 0) {
			@Override
			String getTitleLocalizeKey() {
				return "shop_font_nature";
			}

			@Override
			public String getIconKey() {
				return "shop_icon_nature";
			}

			@Override
			public ShopTabContents getContent(RootStage rootStage, FarmScene farmScene, ShopTabModel.TabType type, Array<ShopItemModel> items, ShopCallback callback, float garbageHeight) {
				return new ShopTabContents(rootStage, farmScene, type, items, callback, garbageHeight);
			}
		},
		MANMADE(1, 1) {
			@Override
			String getTitleLocalizeKey() {
				return "shop_font_made";
			}

			@Override
			public String getIconKey() {
				return "shop_icon_made";
			}

			@Override
			public ShopTabContents getContent(RootStage rootStage, FarmScene farmScene, ShopTabModel.TabType type, Array<ShopItemModel> items, ShopCallback callback, float garbageHeight) {
				return new ShopTabContents(rootStage, farmScene, type, items, callback, garbageHeight);
			}
		},
		BUILDING(4, 2) {
			@Override
			String getTitleLocalizeKey() {
				return "shop_font_building";
			}

			@Override
			public String getIconKey() {
				return "shop_icon_build";
			}

			@Override
			public ShopTabContents getContent(RootStage rootStage, FarmScene farmScene, ShopTabModel.TabType type, Array<ShopItemModel> items, ShopCallback callback, float garbageHeight) {
				return new ShopTabContents(rootStage, farmScene, type, items, callback, garbageHeight);
			}
		},
		FENCE(3, 3) {
			@Override
			String getTitleLocalizeKey() {
				return "shop_font_load";
			}

			@Override
			public String getIconKey() {
				return "shop_icon_fence";
			}

			@Override
			public ShopTabContents getContent(RootStage rootStage, FarmScene farmScene, ShopTabModel.TabType type, Array<ShopItemModel> items, ShopCallback callback, float garbageHeight) {
				return new ShopTabContents(rootStage, farmScene, type, items, callback, garbageHeight);
			}
		};

		public boolean isNew() {
			return false;
		}

		public final int tabNumber;
		public final int index;

		TabType(int tabNumber, int index) {
			this.tabNumber = tabNumber;
			this.index = index;
		}

		abstract String getTitleLocalizeKey();

		/**
		 * Default atlas for category icons; STORAGE and DEBUG override it with the common atlas.
		 */
		public String getAtlasName() {
			return "image/shop.txt";
		}
		
		/**
		 * Linear search over the constants; returns null when no tab uses that number.
		 */
		public static TabType findByTabNumber(int tabNumber) {
			for (TabType type : values()) {
				if (type.tabNumber == tabNumber) {
					return type;
				}
			}
			return null;
		}

		public abstract String getIconKey();

		public abstract ShopTabContents getContent(RootStage rootStage, FarmScene farmScene, ShopTabModel.TabType type, Array<ShopItemModel> items, ShopCallback callback, float garbageHeight);
	}

	public void loadItemModel() {

		// Only newCount is cleared here; items already in the list stay and are skipped as
		// duplicates by createShopItemModel.
		newCount.clear();
		Map<Integer, Integer> storage = new HashMap<>();
		storage = gameData.userData.storage;

		switch (type) {
		case STORAGE:
			loadStorageItemModel(gameData, ShopTabModel.this, storage);
			break;
		case DEBUG:
			loadDebugItemModel(gameData, ShopTabModel.this);
			break;
		default:
			loadItemModel(gameData, ShopTabModel.this, storage);
		}

		final int lv = gameData.coreData.lv;
		// During DECO_LINK story progress 1 to 99, id 1054 goes first and the rest follow by
		// orders. Otherwise HATAKE_ID goes first, then items whose unlocked_lv the player's level
		// has reached, by orders, then the rest by ascending unlocked_lv. Example: at level 10,
		// reached items with orders 7 and 2 come as 2 then 7, and unreached ones at unlocked_lv 15
		// and 12 follow as 12 then 15.
		items.sort(new Comparator<ShopItemModel>() {
			@Override
			public int compare(ShopItemModel shopItemModel1, ShopItemModel shopItemModel2) {
				// ストーリー20進行中はID1054を先頭にしてorders順
				int storyProgress = UserDataManager.getStoryProgress(gameData, StoryId.DECO_LINK);
				if (0 < storyProgress && storyProgress < 100) {
					if (shopItemModel1.shop.id == 1054) return -1;
					if (shopItemModel2.shop.id == 1054) return 1;
					return shopItemModel1.shop.orders - shopItemModel2.shop.orders;
				}
				if (shopItemModel1.shop.id == UserDataManager.HATAKE_ID) return -1;
				if (shopItemModel2.shop.id == UserDataManager.HATAKE_ID) return 1;
				// The value is 1 when the player's level is at least unlocked_lv.
				int isLocked1 = (lv >= shopItemModel1.shop.unlocked_lv) ? 1 : 0;
				int isLocked2 = (lv >= shopItemModel2.shop.unlocked_lv) ? 1 : 0;
				if(isLocked1 == 1 && isLocked2 == 0) return -1;
				if(isLocked1 == 0 && isLocked2 == 1) return 1;
				if (isLocked1 == 1 && isLocked2 == 1) {
					return shopItemModel1.shop.orders - shopItemModel2.shop.orders;
				} else {
					return shopItemModel1.shop.unlocked_lv - shopItemModel2.shop.unlocked_lv;
				}
			}
		});
	}

	/**
	 * Ignores tab_number, so every stored id with a positive count and a known Shop row appears
	 * here; the count itself comes from ShopItemModel's own storage lookup.
	 */
	private void loadStorageItemModel(GameData gameData, ShopTabModel shopTabModel, Map<Integer, Integer> storage) {
		for (Map.Entry<Integer, Integer> entry : storage.entrySet()) {
			int id = entry.getKey();
			int count = entry.getValue();
			if (count <= 0) {
				continue;
			}

			Shop shop = ShopHolder.INSTANCE.findById(id);
			if (shop == null) {
				continue;
			}

			ShopItemModel itemModel = createShopItemModel(gameData, shopTabModel, shopTabModel.items, shop);
			if (itemModel == null) {
				continue;
			}
			if (itemModel.isNew() && !shopTabModel.newCount.contains(shop.id, false)) {
				shopTabModel.newCount.add(id);
			}
			shopTabModel.items.add(itemModel);

		}
	}

	/**
	 * Two passes. The first takes always-sell rows of this tab that pass
	 * checkDisplayAlwaysSellDeco and counts the new ones. The second takes stored rows of this tab
	 * with a positive count that are not always-sell, and never counts them as new. An always-sell
	 * row hidden by the first pass is not added by the second even when stored.
	 */
	private void loadItemModel(GameData gameData, ShopTabModel shopTabModel, Map<Integer, Integer> storage) {
		Array<Shop> shops = ShopHolder.INSTANCE.findAll();

		for (Shop shop : shops) {
			if (shopTabModel.type.tabNumber != shop.tab_number) {
				continue;
			}
			if(!isDisplayAlwaysSellDeco(gameData, shop)) {
				continue;
			}

			ShopItemModel itemModel = createShopItemModel(gameData, shopTabModel, shopTabModel.items, shop);
			if (itemModel == null) {
				continue;
			}
			shopTabModel.items.add(itemModel);
			if (itemModel.isNew() && !shopTabModel.newCount.contains(shop.id, false)) {
				shopTabModel.newCount.add(shop.id);
			}
		}

		for (Map.Entry<Integer, Integer> entry : storage.entrySet()) {
			int id = entry.getKey();
			int count = entry.getValue();
			if (count <= 0) {
				continue;
			}

			Shop shop = ShopHolder.INSTANCE.findById(id);
			if (shop == null) {
				continue;
			}

			if (shopTabModel.type.tabNumber != shop.tab_number) {
				continue;
			}

			if (shop.always_sell_flag == 1) {
				continue;
			}

			ShopItemModel itemModel = createShopItemModel(gameData, shopTabModel, shopTabModel.items, shop);
			if (itemModel == null) {
				continue;
			}
			shopTabModel.items.add(itemModel);
		}
	}

	private void loadDebugItemModel(GameData gameData, ShopTabModel shopTabModel) {
		DebugLogic.setupShopDebugTab(gameData, shopTabModel);
	}

	/**
	 * Returns null when the id is already listed, which callers treat as a skip; the anonymous
	 * subclass lets onRemoveNewIcon reach the owning ShopModel.
	 */
	private ShopItemModel createShopItemModel(GameData gameData, ShopTabModel shopTabModel,
			Array<ShopItemModel> array, Shop shop) {
		for (ShopItemModel itemModel : array) {
			if (itemModel.shop.id == shop.id) {
				return null;
			}
		}
		return new ShopItemModel( gameData, shop) {
			public void onRemoveNewIcon() {
				super.onRemoveNewIcon();
				shopModel.refreshNewCount(this);
			}
		};
	}

	private boolean isDisplayAlwaysSellDeco(GameData gameData, Shop shop) {
		return checkDisplayAlwaysSellDeco(gameData, shop);
	}

	/**
	 * A row shows only when it is always-sell, its unlocked_lv is within Constants.MAX_LV and at
	 * most 10 above the player's level, and its purchase_limit is not -1. Example: at level 5,
	 * unlocked_lv 15 is shown, with the locked option unless stored or sold out, but 16 is hidden.
	 */
	private static  boolean checkDisplayAlwaysSellDeco(GameData gameData, Shop shop) {
		if (shop.always_sell_flag != 1) {
			return false;
		}
		else if (shop.unlocked_lv > Constants.MAX_LV) {
			return false;
		}
		else if (shop.unlocked_lv > gameData.coreData.lv + 10) {
			return false;
		}
		else if (shop.purchase_limit == -1) {
			return false;
		}
		return true;
	}


}
