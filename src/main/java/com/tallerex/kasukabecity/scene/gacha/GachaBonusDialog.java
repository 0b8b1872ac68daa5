/*
 * A message dialog whose content shows the bonus coupon as an icon with its value beneath. Closing
 * it also sends the user's save data.
 */
package com.tallerex.kasukabecity.scene.gacha;

import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.api.mailbox.model.Coupon;
import com.tallerex.kasukabecity.component.GeneralIcon;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.dialog.CommonMessageDialog;
import com.tallerex.kasukabecity.constant.TicketMedalType;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

public class GachaBonusDialog extends CommonMessageDialog {
	private final Coupon bonusCoupon;

	public GachaBonusDialog(RootStage rootStage, Coupon bonusCoupon) {
		// The message is empty because showContent draws the icon and value itself and ignores the
		// text.
		super(rootStage, LocalizeHolder.INSTANCE.getText("roulette_text37"), "", true);
		this.bonusCoupon = bonusCoupon;
	}
	
	@Override
	protected void showTitle(String message) {
		super.showTitle(message);
		PositionUtil.setAnchor(title, Align.top, 0f, -70f);
	}

	@Override
	protected void showContent(String message) {
		GeneralIcon.IconType iconType = null;
		float iconScale = 1f;
		// A presentType of 23 shows the gacha medal icon at 1.5x; any other type passes a null
		// icon type at scale 1.
		if (bonusCoupon.presentType == 23) {
			iconType = TicketMedalType.GACHA_MEDAL.iconType;
			iconScale = 1.5f;
		}

		GeneralIcon icon = new GeneralIcon(rootStage, iconType, 0, iconScale, false);
		window.addActor(icon);
		PositionUtil.setAnchor(icon, Align.center, 0, 0);

		LabelObject label = new LabelObject(LabelObject.FontType.BOLD, 30);
		// A value of 5 is shown as "5", anchored 80 units below the centre.
		label.setText(String.valueOf(bonusCoupon.value));
		label.setAlignment(Align.center);
		window.addActor(label);
		PositionUtil.setAnchor(label, Align.center, 0f, -80f);
	}

	@Override
	public void closeScene() {
		super.closeScene();
		// ユーザーデータのセーブ
		rootStage.saveDataManager.sendSaveData(rootStage);
	}
}
