/*
 * Base dialog for paying to cover a shortage: it shows the needed icons with counts and a cost
 * button whose label takes the shortage color when the player lacks enough shells or rubies. Once
 * shown it makes the farm's main status display visible, and on close it restores the visibility
 * recorded at construction. Subclasses decide what a click does; the default only closes.
 */
package com.tallerex.kasukabecity.component.dialog;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.tallerex.kasukabecity.component.CoinCardTextButton;
import com.tallerex.kasukabecity.component.GeneralIcon;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.farm.FarmScene;

abstract public class ShortDialog extends IconNumDialog {
	protected final FarmScene farmScene;
	protected final int cost;
	protected CoinCardTextButton shortButton;
	private GeneralIcon.IconType iconType;
	/**
	 * Main status visibility captured at construction and restored in onCloseAnimation.
	 */
	private final boolean statusVisiblity;

	/**
	 * iconMapには必要なアイテムアイコンがの個数分用意しておく
	 */
	public ShortDialog(RootStage rootStage, FarmScene farmScene, String itemName, String content,
			ObjectMap<TextureAtlas.AtlasRegion, Integer> iconMap, GeneralIcon.IconType iconType, int cost) {
		super(rootStage, getTitle(itemName), content, iconMap);
		this.farmScene = farmScene;
		this.statusVisiblity = farmScene.mainStatus.isVisible();
		this.iconType = iconType;
		this.cost = cost;
	}

	private static String getTitle(String itemName) {
		return LocalizeHolder.INSTANCE.getText("rb_text7", itemName);
	}

	protected String getButtonText() {
		return LocalizeHolder.INSTANCE.getText("rb_text12");
	}


	@Override
	protected void init(Group parent) {
		super.init(parent);

		// The button forwards to the dialog's onClick, so subclasses override that one method
		// instead of the button.
		shortButton = new CoinCardTextButton(rootStage, iconType, cost, getButtonText()) {
			@Override
			public void onClick() {
				ShortDialog.this.onClick();
			}
		};
		window.addActor(shortButton);
		PositionUtil.setCenter(shortButton, 0f, -120f);
		// buttonの色
		refreshButtonLabelColor();
	}

	@Override
	protected void showContent(String text) {
		super.showContent(text);
		// Mini windows place the content 10 units lower, giving an offset of -125 instead of -115
		// from the window top.
		float shift = isMiniWindow ? -10f : 0f;
		PositionUtil.setAnchor(content, Align.top, 0, shift - 115f);
		content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	public void onShowAnimationComplete() {
		farmScene.mainStatus.setVisible(true);
	}

	@Override
	public void onCloseAnimation() {
		// 元々設定をリセット
		farmScene.mainStatus.setVisible(statusVisiblity);
	}

	protected void onClick() {
		closeScene();
	}

	public void refreshButtonLabelColor() {
		// Only SHELL and RUBY costs are checked; any other icon type gets the basic color.
		// Example: a RUBY cost of 50 with 30 rubies held gives TEXT_SHORT, while 50 held gives
		// TEXT_BASIC because the comparison is strictly greater.
		if ((iconType == GeneralIcon.IconType.SHELL && cost > rootStage.gameData.coreData.shell)
				|| (iconType == GeneralIcon.IconType.RUBY && cost > rootStage.gameData.coreData.ruby)) {
			shortButton.setLabelColor(ColorConstants.TEXT_SHORT);
		} else {
			shortButton.setLabelColor(ColorConstants.TEXT_BASIC);
		}
	}
}
