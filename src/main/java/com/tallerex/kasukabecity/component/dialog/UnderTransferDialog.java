/*
 * Message dialog about a transfer in progress, with a localized title and text. Back and the close
 * button both call onOk, and the content is a centered label that shrinks to fit the window width
 * and fades in.
 */
package com.tallerex.kasukabecity.component.dialog;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

abstract public class UnderTransferDialog extends MessageDialog {

	public UnderTransferDialog(RootStage rootStage) {
		super(rootStage, LocalizeHolder.INSTANCE.getText("model_change_18"),
				LocalizeHolder.INSTANCE.getText("model_change_19"), true);
	}

	@Override
	protected void onBack() {
		onOk();
	}

	@Override
	public void clickCloseButton() {
		// Does not call the parent close, so onOk alone decides whether the dialog closes.
		onOk();
	}

	@Override
	protected void showContent(String text) {
		content = new LabelObject(LabelObject.FontType.DEFAULT, 24);
		int contentWidth = isMiniWindow ? WIDTH_MINI : WIDTH;
		content.setText(text);
		content.setAlignment(Align.center);
		// Starts fully transparent so the fadeIn below animates from invisible.
		content.getColor().a = 0;

		// Only shrinks, never enlarges: a width of 500 with a preferred width of 625 scales the
		// font by 0.8.
		if (contentWidth < content.getPrefWidth()) {
			content.setFontScale(content.getFontScaleX() * (contentWidth / content.getPrefWidth()));
		}
		window.addActor(content);
		PositionUtil.setAnchor(content, Align.top, 0, -160f);
		content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
	}
}
