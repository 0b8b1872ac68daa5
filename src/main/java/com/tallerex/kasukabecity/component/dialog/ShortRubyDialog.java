/*
 * Tells the player they need more rubies and opens the purchase scene on click. The icon list is a
 * single ruby icon with the needed amount, which is also the button cost. The button color
 * compares rubies gained since the dialog opened with the need, not the total held, and once the
 * purchase scene finishes closing this dialog closes too.
 */
package com.tallerex.kasukabecity.component.dialog;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.ObjectMap;
import com.tallerex.kasukabecity.component.GeneralIcon;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.purchase.PurchaseScene;

public class ShortRubyDialog extends ShortDialog {

	private final int possessedRubyWhenOpened;

	public ShortRubyDialog(RootStage rootStage, FarmScene farmScene, int need, String itemName) {
		// The localized ruby text goes into ShortDialog's item-name slot and itemName into its
		// content slot.
		super(rootStage, farmScene, getTitleParam(), itemName, getMap(rootStage.assetManager, need),
				GeneralIcon.IconType.RUBY, need);
		// Baseline balance for refreshButtonLabelColor.
		this.possessedRubyWhenOpened = rootStage.gameData.coreData.ruby;
	}

	public ShortRubyDialog(RootStage rootStage, FarmScene farmScene, int need) {
		super(rootStage, farmScene, getTitleParam(), getContent(), getMap(rootStage.assetManager, need),
				GeneralIcon.IconType.RUBY, need);
		this.possessedRubyWhenOpened = rootStage.gameData.coreData.ruby;
	}

	private static String getTitleParam() {
		return LocalizeHolder.INSTANCE.getText("rb_text10", "");
	}

	private static String getContent() {
		return "";
	}

	private static ObjectMap<TextureAtlas.AtlasRegion, Integer> getMap(AssetManager assetManager, int need) {
		ObjectMap<TextureAtlas.AtlasRegion, Integer> map = new ObjectMap<TextureAtlas.AtlasRegion, Integer>();
		TextureAtlas atlas = assetManager.get(TextureAtlasConstants.COMMON);
		TextureAtlas.AtlasRegion icon = atlas.findRegion("common_icon_money2");
		map.put(icon, need);
		return map;
	}

	@Override
	protected void onClick() {
		// Every click opens the purchase scene; no rubies are spent here.
		new PurchaseScene(rootStage, farmScene) {
			@Override
			public void onCloseAnimation() {
				super.onCloseAnimation();
				ShortRubyDialog.this.closeScene();
				// Cleared only after this dialog's closeScene call has run, so that call still
				// sees the previous value.
				ShortRubyDialog.this.closeSe = null;
			}
		}.showScene(ShortRubyDialog.this);
	}


	@Override
	public void refreshButtonLabelColor() {
		// Example: opened with 5 rubies and a cost of 30, a balance of 40 means a gain of 35, so
		// the basic color shows; at init the gain is 0, so any positive cost shows the shortage
		// color.
		if ((rootStage.gameData.coreData.ruby - possessedRubyWhenOpened) >= cost) {
			shortButton.setLabelColor(ColorConstants.TEXT_BASIC);
		} else {
			shortButton.setLabelColor(ColorConstants.TEXT_SHORT);
		}
	}
}
