/*
 * Offers to buy a set of missing items with rubies. The item id to count map becomes the icon
 * list, and the button price comes either from the caller or from CalcUtil.toRuby at the player's
 * level. On click, a player short of rubies is sent to the purchase scene and the button color is
 * refreshed when it closes; otherwise the items go into the warehouse, rubies are deducted from
 * the game data and the status display, afterPaid runs, and the dialog closes.
 */
package com.tallerex.kasukabecity.component.dialog;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.tallerex.kasukabecity.component.GeneralIcon;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.ApiCause;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.CalcUtil;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.logic.WarehouseManager;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.purchase.PurchaseScene;

public class ShortItemDialog extends ShortDialog {

	protected final IntIntMap itemMap;

	protected final ApiCause cause;

	public ShortItemDialog(RootStage rootStage, FarmScene farmScene, String itemName, IntIntMap itemMap,
			ApiCause cause, int cost) {
		// The button shows the caller's cost, while canPay and onClick both work from
		// CalcUtil.toRuby at the current level.
		super(rootStage, farmScene, itemName, getContent(), getIconMap(rootStage, itemMap), GeneralIcon.IconType.RUBY, cost);
		this.itemMap = itemMap;
		this.cause = cause;
	}

	public ShortItemDialog(RootStage rootStage, FarmScene farmScene, String itemName, IntIntMap itemMap,
			ApiCause cause) {
		super(rootStage, farmScene, itemName, getContent(), getIconMap(rootStage, itemMap), GeneralIcon.IconType.RUBY,
				CalcUtil.toRuby(rootStage.gameData.coreData.lv, itemMap));
		this.itemMap = itemMap;
		this.cause = cause;
	}

	private static String getContent() {
		return LocalizeHolder.INSTANCE.getText("rb_text11", "");
	}

	private static OrderedMap<TextureAtlas.AtlasRegion, Integer> getIconMap(
			RootStage rootStage, IntIntMap itemMap) {
		// OrderedMap keeps the itemMap iteration order, so icons appear in that order; it is
		// presized to the item count.
		OrderedMap<TextureAtlas.AtlasRegion, Integer> iconMap = new OrderedMap<TextureAtlas.AtlasRegion, Integer>(
				itemMap.size);

		// The item atlas has to be loaded already, since get fails for an unloaded asset and
		// nothing here loads it.
		TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
		for (IntIntMap.Entry e : itemMap) {
			// Region names are "item" plus the id, so id 12 maps to region "item12" with its count
			// as the value.
			iconMap.put(atlas.findRegion("item" + e.key), e.value);
		}
		return iconMap;
	}

	@Override
	protected void showIcons() {
		super.showIcons();
		PositionUtil.setAnchor(iconGroup, Align.center, 0, -17f);
	}

	@Override
	protected void onClick() {
		if (!canPay()) {
			new PurchaseScene(rootStage, farmScene) {
				@Override
				public void closeScene() {
					super.closeScene();
					ShortItemDialog.this.refreshButtonLabelColor();
				}
			}.showScene(ShortItemDialog.this);
			// Returns without closing, so the player comes back to this dialog with a refreshed
			// button color.
			return;
		}
		for (IntIntMap.Entry e : itemMap) {
			// Each entry adds its count of that item id to the warehouse.
			WarehouseManager.addWarehouse(rootStage.gameData, e.key, e.value);
		}
		// Recomputed at the current level, the same amount canPay checked.
		int cost = CalcUtil.toRuby(rootStage.gameData.coreData.lv, itemMap);
		UserDataManager.addRuby(rootStage.gameData, -cost, cause);
		// The status display is adjusted separately from the game data.
		farmScene.mainStatus.addRuby(-cost);
		afterPaid();
		closeScene();
	}

	/** 支払い可能ならtrueを返す */
	protected boolean canPay() {
		int need = CalcUtil.toRuby(rootStage.gameData.coreData.lv, itemMap);
		// Holding exactly the needed amount counts as payable.
		return (rootStage.gameData.coreData.ruby >= need);
	}

	/** 支払い後の処理 */
	protected void afterPaid() {}

}
