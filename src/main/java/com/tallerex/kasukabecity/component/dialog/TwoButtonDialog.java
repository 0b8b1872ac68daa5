/*
 * Shows a message with OK and No buttons side by side at the bottom of the window and no close
 * button. The back key is ignored, leaving the two buttons as the visible way out; each closes by
 * default, and subclasses override ok and no for their own actions and the text getters to relabel
 * the buttons.
 */
package com.tallerex.kasukabecity.component.dialog;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.CommonSmallButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

abstract public class TwoButtonDialog extends CommonMessageDialog {

	public TwoButtonDialog(RootStage rootStage, String title, String content) {
		super(rootStage, title, content);
	}

	@Override
	protected void onBack() {
		// バックボタンでは閉じない
	}

	@Override
	protected void init(Group parent) {
		super.init(parent);
		// Buttons go into window, which the parent's init has just built.
		deplayOkButton(window);
		deplayNoButton(window);
		// Hides the inherited close button so it does not compete with the two choices.
		hideCloseButton();
	}

	/** okButton */
	private void deplayOkButton(Group parent) {
		CommonSmallButton okButton = new CommonSmallButton(rootStage) {
			@Override
			public void onClick() {
				Logger.debug("click ReviewDialog ok button");
				TwoButtonDialog.this.ok();
			}
		};
		okButton.setScale(0.8f);
		parent.addActor(okButton);
		// OK sits 100 units left of bottom center and No 100 units right, both 50 above the bottom
		// edge.
		PositionUtil.setAnchor(okButton, Align.bottom, -100, 50);

		LabelObject label = new LabelObject(LabelObject.FontType.DEFAULT, 20);
		label.setAlignment(Align.center);
		// getOkButtonText returns a localization key, not display text, and it is resolved here.
		label.setText(LocalizeHolder.INSTANCE.getText(getOkButtonText()));
		okButton.imageGroup.addActor(label);
		PositionUtil.setCenter(label, 0, 0);
	}

	/** cancelButton */
	private void deplayNoButton(Group parent) {
		CommonSmallButton button = new CommonSmallButton(rootStage) {
			@Override
			public void onClick() {
				TwoButtonDialog.this.no();
			}
		};
		button.setScale(0.8f);
		parent.addActor(button);
		PositionUtil.setAnchor(button, Align.bottom, 100, 50);

		LabelObject label = new LabelObject(LabelObject.FontType.DEFAULT, 20);
		label.setAlignment(Align.center);
		label.setText(LocalizeHolder.INSTANCE.getText(getNoButtonText()));
		button.imageGroup.addActor(label);
		PositionUtil.setCenter(label, 0, 0);
	}

	/** okButtonを実行し、closeSceneする */
	protected void ok() {
		closeScene();
	}

	/** noButtonを実行し、closeSceneする */
	protected void no() {
		closeScene();
	}

	/** OKボタンのテキスト(localeId)取得 */
	protected String getOkButtonText() {
		// Overrides must return a localization key such as this one, since the result is passed to
		// LocalizeHolder.
		return "button_yes";
	}

	/** Noボタンのテキスト(localeId)取得 */
	protected String getNoButtonText() {
		return "button_no";
	}
}
