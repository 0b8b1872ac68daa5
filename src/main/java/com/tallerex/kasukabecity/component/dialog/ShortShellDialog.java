/*
 * Lets the player cover a shell shortfall by paying rubies: the icon shows the missing shells and
 * the button shows their ruby price from CalcUtil.toRuby at the player's level. On click, a player
 * without enough rubies goes to the purchase scene and the button color is refreshed once it
 * closes; otherwise shells are added and rubies deducted in the game data and the status display,
 * afterPaid runs, and the dialog closes.
 */
package com.tallerex.kasukabecity.component.dialog;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.ObjectMap;
import com.tallerex.kasukabecity.component.GeneralIcon;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.ApiCause;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.CalcUtil;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.purchase.PurchaseScene;

public class ShortShellDialog extends ShortDialog {

	protected final int shortShell;
	protected final ApiCause cause;

	public ShortShellDialog(RootStage rootStage, FarmScene farmScene, int shortShell, ApiCause cause,
			String itemName) {
		super(rootStage, farmScene, getTitleParam(), itemName, getMap(rootStage.assetManager, shortShell),
				GeneralIcon.IconType.RUBY, CalcUtil.toRuby(rootStage.gameData.coreData.lv, shortShell));
		this.shortShell = shortShell;
		this.cause = cause;
	}

	public ShortShellDialog(RootStage rootStage, FarmScene farmScene, int shortShell, ApiCause cause) {
		super(rootStage, farmScene, getTitleParam(), getContent(), getMap(rootStage.assetManager, shortShell),
				GeneralIcon.IconType.RUBY, CalcUtil.toRuby(rootStage.gameData.coreData.lv, shortShell));
		this.shortShell = shortShell;
		this.cause = cause;
	}

	private static String getTitleParam() {
		return LocalizeHolder.INSTANCE.getText("w_shell", "");
	}

	private static String getContent() {
		return LocalizeHolder.INSTANCE.getText("rb_text11", "");
	}

	private static ObjectMap<TextureAtlas.AtlasRegion, Integer> getMap(AssetManager assetManager, int shortShell) {
		ObjectMap<TextureAtlas.AtlasRegion, Integer> map = new ObjectMap<TextureAtlas.AtlasRegion, Integer>();
		TextureAtlas atlas = assetManager.get(TextureAtlasConstants.COMMON);
		TextureAtlas.AtlasRegion icon = atlas.findRegion("common_icon_money1");
		// A single shell icon paired with the missing amount.
		map.put(icon, shortShell);
		return map;
	}

	@Override
	protected void onClick() {
		if (!canPay()) {
			new PurchaseScene(rootStage, farmScene) {
				@Override
				public void closeScene() {
					super.closeScene();
					ShortShellDialog.this.refreshButtonLabelColor();
				}
			}.showScene(ShortShellDialog.this);
			// Returns without granting anything, leaving the dialog open for another try.
			return;
		}

		// The shell grant and the ruby charge below are given the same cause.
		UserDataManager.addShell(rootStage.gameData, shortShell, cause);

		// Recomputed at the current level, the same value canPay checked.
		int cost = CalcUtil.toRuby(rootStage.gameData.coreData.lv, shortShell);
		UserDataManager.addRuby(rootStage.gameData, -cost, cause);
		farmScene.mainStatus.addRuby(-cost);
		// The status display is adjusted separately for both currencies.
		farmScene.mainStatus.addShell(shortShell);
		afterPaid();

		closeScene();
	}

	/** 支払い可能ならtrueを返す */
	protected boolean canPay() {
		int need = CalcUtil.toRuby(rootStage.gameData.coreData.lv, shortShell);
		// Holding exactly the needed amount counts as payable.
		return (rootStage.gameData.coreData.ruby >= need);
	}

	/** 支払い後の処理 */
	protected void afterPaid() {}
}
