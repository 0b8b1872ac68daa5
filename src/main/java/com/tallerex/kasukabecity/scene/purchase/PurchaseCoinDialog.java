/*
 * Extends the icon-and-amount purchase dialog with a buy button for a coin item. The button shows
 * a money icon, the price text and a caption, and a tap on it goes to the subclass's onClick.
 */
package com.tallerex.kasukabecity.scene.purchase;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CommonButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.purchase.layout.PurchaseItem;

abstract class PurchaseCoinDialog extends PurchaseIconNumDialog {
	private final PurchaseItem item;

	public PurchaseCoinDialog(RootStage rootStage, PurchaseItem item) {
		// The title comes from localization and the subtitle is empty; the item's image and amount
		// are passed to the base dialog.
		super(rootStage, getTitle(), "", item.imageRegion, item.model.entity.getAmount());
		this.item = item;
	}

	private static String getTitle() {
		return LocalizeHolder.INSTANCE.getText("sh_text6", "");
	}

	private static ObjectMap<TextureAtlas.AtlasRegion, Integer> getIconMap(PurchaseItem item) {
		ObjectMap<TextureAtlas.AtlasRegion, Integer> iconMap = new ObjectMap<TextureAtlas.AtlasRegion, Integer>(1);
		iconMap.put(item.imageRegion, item.model.entity.getAmount());
		return iconMap;
	}

	@Override
	protected void init(Group group) {
		super.init(group);

		CommonButton button = new CommonButton(rootStage) {
			@Override
			public void onClick() {
				PurchaseCoinDialog.this.onClick();
			}
		};
		group.addActor(button);
		PositionUtil.setCenter(button, 0, -130);
		// The whole button is enlarged by 1.35. The image and shadow are stretched 1.2 times
		// vertically, and the touch area is stretched 1.2 times in width and 1.6 times in height,
		// so the tap target is larger than the drawn button.
		button.setScale(button.getScaleX() * 1.35f);
		button.image.setScaleY(button.image.getScaleY() * 1.2f);
		button.shadow.setScaleY(button.shadow.getScaleY() * 1.2f);
		button.touchArea.setScaleY(button.touchArea.getScaleY() * 1.6f);
		button.touchArea.setScaleX(button.touchArea.getScaleX() * 1.2f);
		PositionUtil.setCenter(button.image, 0, -30);
		PositionUtil.setCenter(button.shadow, 7, -37);
		TextureAtlas commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);

		// money image
		AtlasImage money_icon = new AtlasImage(commonAtlas.findRegion("common_icon_money2"));
		button.imageGroup.addActor(money_icon);
		money_icon.setScale(money_icon.getScaleX() * 0.55f);

		// 数字
		LabelObject btnLb = new LabelObject(LabelObject.FontType.BOLD, 22);
		btnLb.setScale(1.5f);
		button.imageGroup.addActor(btnLb);
		btnLb.setAlignment(Align.center);
		btnLb.setText(item.model.entity.getPriceText());
		// This estimates the label width: the raw width is cast to int before scaling, and 15 is
		// added for each price character.
		float txt = (int) btnLb.getWidth() * btnLb.getScaleX() + item.model.entity.getPriceText().length() * 15;

		// 配置
		float w_co = money_icon.getWidth() * money_icon.getScaleX();
		// The icon and label are centred together. With a 40 wide icon and 100 wide text, trans_p
		// is -70, the icon centre is at -50 and the label centre is at 20, so the pair spans -70
		// to 70.
		float trans_p = -((w_co + txt) / 2);
		PositionUtil.setAnchor(money_icon, Align.center, trans_p + w_co / 2, -10);
		PositionUtil.setAnchor(btnLb, Align.center, trans_p + w_co + txt / 2, -13);

		LabelObject btnLb2 = new LabelObject(LabelObject.FontType.DEFAULT, 25);
		btnLb2.setAlignment(Align.center);
		btnLb2.setText(LocalizeHolder.INSTANCE.getText("sh_text7", ""));
		button.imageGroup.addActor(btnLb2);
		btnLb2.setScale(btnLb2.getScaleX() * 1.3f);
		PositionUtil.setCenter(btnLb2, 0, -40);
	}
	
	/**
	 * Called on each tap of the buy button; the subclass decides what the purchase does.
	 */
	abstract void onClick();
}
