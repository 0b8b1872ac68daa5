/*
 * Models one shop entry and the ordered list of purchase options shown for it. The constructor
 * derives that list once from the Shop row's coin and card prices and from the player's storage,
 * purchase count and level. It also caches the storage count. Each option carries a Status whose
 * constant-specific methods decide the label, its color, the icon, how a click reaches
 * ShopCallback, how the cost is charged and which effect plays. isGrayOut looks only at the first
 * option, so the ordering in getStatus decides whether the entry is dimmed.
 */
package com.tallerex.kasukabecity.scene.shop.model;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.Lang;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.entity.staticdata.Shop;
import com.tallerex.kasukabecity.framework.ApiCause;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.farm.EffectLayer;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.shop.ShopCallback;
import com.tallerex.kasukabecity.scene.shop.ShopItem;

public class ShopItemModel {
	public final GameData gameData;
	public int storageCount;
	public Shop shop;
	public Array<ShopItemStatusModel> statuses;
	private final boolean debug;
	/**
	 * Label color for a price the player cannot cover; locked and soldout use it whatever the
	 * price.
	 */
	public static Color SHORT_COLOR = new Color(0xc02724ff);

	/**
	 * Package-private shortcut used by ShopTabModel that always builds the non-debug option list.
	 */
	ShopItemModel(GameData gameData, Shop shop) {
		this(gameData, shop, false);
	}

	public ShopItemModel(GameData gameData, Shop shop, boolean debug) {
		this.gameData = gameData;
		this.debug = debug;
		this.shop = shop;
		// Must run after shop and debug are assigned, since getStatus reads shop through
		// isStorage, isSoldOut and isLocked and branches on debug; the list is built once and
		// nothing here rebuilds it when currency, level or storage changes.
		this.statuses = getStatus(this.shop.price_coin, this.shop.price_card, this.shop.always_sell_flag);
		// Count shown by the storage label, read once and not refreshed by this class.
		this.storageCount = UserDataManager.getStorage(gameData, shop.id);
	}

	/**
	 * One purchasable option: the Status that drives behavior and the amount charged, which is 0
	 * for storage, locked and soldout.
	 */
	public static class ShopItemStatusModel {
		public Status status;
		public int price;

		public ShopItemStatusModel(Status status, int price) {
			this.status = status;
			this.price = price;
		}
	}

	/**
	 * Each constant overrides only what differs; the defaults at the bottom give no icon, zero
	 * possession, no charge, no effect and no price tag.
	 */
	public enum Status {
		ruby {
			@Override
			public Color getLabelColor(GameData gameData, int price) {
				return isShort(gameData, price) ? SHORT_COLOR : ColorConstants.TEXT_BASIC;
			}

			@Override
			public TextureAtlas.AtlasRegion getIconRegion(AssetManager assetManager) {
				return assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class)
						.findRegion("common_icon_money2");
			}

			@Override
			public int getPossession(GameData gameData) {
				return gameData.coreData.ruby;
			}

			@Override
			public void onClicked(GameData gameData, ShopItem shopItem, ShopCallback callback,
					ShopItemStatusModel shopItemStatusModel) {
				// Example: with 50 ruby and a price of 80, isShort is true, so the click goes to
				// the ruby-short handler instead of deployment.
				if (isShort(gameData, shopItemStatusModel.price)) {
					callback.onClickRubyShort(shopItem, shopItemStatusModel);
					return;
				}
				callback.onDeployNewDeco(shopItem, shopItemStatusModel);
			}

			@Override
			public boolean payCost(GameData gameData, ShopItemModel shopItemModel,
					ShopItemStatusModel shopItemStatusModel) {
				// Charges by adding the negated price with a SHOP cause whose detail is the shop
				// id, and returns true to report that a charge happened.
				UserDataManager.addRuby(gameData, -shopItemStatusModel.price,
						new ApiCause(ApiCause.CauseType.SHOP, "id=" + shopItemModel.shop.id));
				return true;
			}

			@Override
			public void showEffect(EffectLayer effectLayer, FarmScene farmScene, int ruby) {
				// The amount is negated so the effect shows a loss, placed at the horizontal
				// center and 40 units off the vertical center.
				effectLayer.showGetRuby(farmScene, -ruby, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2 + 40, 0);
			}

			@Override
			public boolean showPriceTag() {
				return true;
			}
		},

		shell {
			@Override
			public Color getLabelColor(GameData gameData, int price) {
				return isShort(gameData, price) ? SHORT_COLOR : ColorConstants.TEXT_BASIC;
			}

			@Override
			public TextureAtlas.AtlasRegion getIconRegion(AssetManager assetManager) {
				return assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class)
						.findRegion("common_icon_money1");
			}

			@Override
			public int getPossession(GameData gameData) {
				return gameData.coreData.shell;
			}

			@Override
			public void onClicked(GameData gameData, ShopItem shopItem, ShopCallback callback,
					ShopItemStatusModel shopItemStatusModel) {
				if (isShort(gameData, shopItemStatusModel.price)) {
					callback.onClickShort(shopItem, shopItemStatusModel);
					return;
				}
				callback.onDeployNewDeco(shopItem, shopItemStatusModel);
			}

			@Override
			public boolean payCost(GameData gameData, ShopItemModel shopItemModel,
					ShopItemStatusModel shopItemStatusModel) {
				UserDataManager.addShell(gameData, -shopItemStatusModel.price,
						new ApiCause(ApiCause.CauseType.SHOP, "id=" + shopItemModel.shop.id));
				return true;
			}

			@Override
			public void showEffect(EffectLayer effectLayer, FarmScene farmScene, int shell) {
				effectLayer.showGetShell(farmScene, -shell, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2 + 40, 0);
			}

			@Override
			public boolean showPriceTag() {
				return true;
			}
		},

		locked {
			@Override
			public String getLabel(GameData gameData, int price, int unlockedLv, int storageCount) {
				return LocalizeHolder.INSTANCE.getText("sh_text24", unlockedLv);
			}

			@Override
			public Color getLabelColor(GameData gameData, int price) {
				return SHORT_COLOR;
			}

			@Override
			public void onClicked(GameData gameData, ShopItem shopItem, ShopCallback callback,
					ShopItemStatusModel shopItemStatusModel) {
				Logger.debug(String.format("Locked %s %d %s", "farm", shopItem.model.shop.id,
						shopItem.model.getName(Lang.EN)));
				callback.onClickLocked(shopItem);

			}
		},

		soldout {
			@Override
			public String getLabel(GameData gameData, int price, int unlockedLv, int storageCount) {
				return LocalizeHolder.INSTANCE.getText("w_sold_out", "");
			}

			@Override
			public Color getLabelColor(GameData gameData, int price) {
				return SHORT_COLOR;
			}

			@Override
			public void onClicked(GameData gameData, ShopItem shopItem, ShopCallback callback,
					ShopItemStatusModel shopItemStatusModel) {
				Logger.debug(String.format("Reach deploy soldout %s %d %s",
						"farm", shopItem.model.shop.id, shopItem.model.getName(Lang.EN)));
				callback.onClickSoldOut(shopItem);

			}
		},

		storage {
			@Override
			public String getLabel(GameData gameData, int price, int unlockedLv, int storageCount) {
				return Integer.toString(storageCount);
			}

			@Override
			public TextureAtlas.AtlasRegion getIconRegion(AssetManager assetManager) {
				return assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class)
						.findRegion("shop_icon_box");
			}

			@Override
			public void onClicked(GameData gameData, ShopItem shopItem, ShopCallback callback,
					ShopItemStatusModel shopItemStatusModel) {
				callback.onDeployFromStorage(shopItem);

			}

			@Override
			public boolean showPriceTag() {
				return true;
			}
		};


		/**
		 * Every constant must route clicks, since there is no shared default.
		 */
		public abstract void onClicked(GameData gameData, ShopItem shopItem, ShopCallback callback,
				ShopItemStatusModel shopItemStatusModel);

		/**
		 * Default label for currency options: a price of 0 or less shows a localized text instead
		 * of a number, as with the debug fallback shell option built at price 0.
		 */
		public String getLabel(GameData gameData, int price, int unlockedLv, int storageCount) {
			if (price <= 0) {
				return LocalizeHolder.INSTANCE.getText("roulette_text9");
			}
			return Integer.toString(price);
		}

		public Color getLabelColor(GameData gameData, int price) {
			return ColorConstants.TEXT_BASIC;
		}

		public TextureAtlas.AtlasRegion getIconRegion(AssetManager assetManager) {
			return null;
		}

		public int getPossession(GameData gameData) {
			return 0;
		}

		/**
		 * Final so every status compares the same way; statuses whose possession is 0 count as
		 * short only for a positive price.
		 */
		public final boolean isShort(GameData gameData, int price) {
			return getPossession(gameData) < price;
		}

		/**
		 * Returning false marks that nothing was deducted.
		 */
		public boolean payCost(GameData gameData, ShopItemModel shopItemModel,
				ShopItemStatusModel shopItemStatusModel) {
			Logger.debug("Nothing to pay");
			return false;
		}

		public void showEffect(EffectLayer effectLayer, FarmScene farmScene, int amount) {
		}

		public boolean showPriceTag() {
			return false;
		}
	}

	/**
	 * gold receives price_card and becomes the ruby option; price becomes the shell option.
	 * Outside debug the first matching case wins: stored copies, then a reached purchase limit,
	 * then a level lock, then the price options. Example: price 200 and gold 0 on an unlocked,
	 * unstored item gives [shell 200]; both prices 0 gives [soldout]. Every path adds at least one
	 * entry, which isGrayOut relies on.
	 */
	protected Array<ShopItemStatusModel> getStatus(int price, int gold, int always_sell_flag) {
		Array<ShopItemStatusModel> statuses = new Array<>(2);
		// Debug lists any positive prices with no storage, limit or lock checks, and falls back to
		// a free shell option when neither price is positive.
		if (debug) {
			if (0 < price) {
				statuses.add(new ShopItemStatusModel(Status.shell, price));
			}
			if (0 < gold) {
				statuses.add(new ShopItemStatusModel(Status.ruby, gold));
			}
			if (0 < price || 0 < gold )
				return statuses;
			statuses.add(new ShopItemStatusModel(Status.shell, 0));
		}
		else {
			if (isStorage()) {
				statuses.add(new ShopItemStatusModel(Status.storage, 0));
			} else if (isSoldOut()) {
				statuses.add(new ShopItemStatusModel(Status.soldout, 0));
			} else if (isLocked(always_sell_flag)) {
				statuses.add(new ShopItemStatusModel(Status.locked, 0));
			} else {
				if (0 < price ) {
					statuses.add(new ShopItemStatusModel(Status.shell, price));
				}
				if (0 < gold) {
					statuses.add(new ShopItemStatusModel(Status.ruby, gold));
				}
				if (price <= 0 && gold <= 0) {
					statuses.add(new ShopItemStatusModel(Status.soldout, 0));
				}
			}
		}
		return statuses;
	}

	private boolean isStorage() {
		return 0 < UserDataManager.getStorage(gameData, shop.id);
	}

	/**
	 * Only always-sell items lock; example: at player level 8 an item with unlocked_lv 10 is
	 * locked, at level 10 it is not.
	 */
	private boolean isLocked(int always_sell_flag) {
		return always_sell_flag == 1 && gameData.coreData.lv < shop.unlocked_lv;
	}

	/**
	 * A purchase_limit of 0 means no limit; otherwise, example: limit 3 with a deco count of 3 is
	 * sold out.
	 */
	private boolean isSoldOut() {
		if (shop.purchase_limit == 0) {
			return false;
		}

		return shop.purchase_limit <= UserDataManager.getDecoCount(gameData, shop.id);
	}

	public boolean isNew() {
		return gameData.userData.new_decos.contains(shop.id);
	}

	/**
	 * Only logs here; the subclass created by ShopTabModel also removes the id from every tab's
	 * newCount.
	 */
	public void onRemoveNewIcon() {
		Logger.debug("New icon was removed");

	}

	public String getName(Lang lang) {
		return shop.getName(lang);
	}

	/**
	 * Prefers the deco skill info text when it is non-empty, otherwise falls back to the shop's
	 * popup text.
	 */
	public String getPopupText(Lang lang) {
		String text = shop.getDecoSkillInfoText(lang);
		if (text != null && !text.isEmpty() && text.length() != 0 && !"".equals(text)) {
			return text;
		}
		return shop.getPopupText(lang);
	}

	/**
	 * Reads only the first option; locked and soldout are only ever added as the sole option, so
	 * this dims exactly those entries.
	 */
	public boolean isGrayOut() {
		return statuses.get(0).status == Status.locked || statuses.get(0).status == Status.soldout;
	}
}
