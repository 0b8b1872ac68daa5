/*
 * A common button labeled with the localized "w_receive" text whose click runs the handler passed
 * to the constructor.
 */
package com.tallerex.kasukabecity.scene.levelup.layout;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.tallerex.kasukabecity.component.CommonButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

public class ReceiveButton extends CommonButton {
	private final Runnable handler;
	private final Array<Disposable> autoDisposables = new Array<>();

	public ReceiveButton(RootStage rootStage, Runnable handler) {
		super(rootStage);
		this.handler = handler;
	}

	@Override
	public void init() {
		super.init();
		// The image and its shadow get the same stretch (1.125 horizontally, 1.3 vertically) so
		// they stay aligned.
		image.setScale(1.125f, 1.3f);
		shadow.setScale(1.125f, 1.3f);
		
		LabelObject label = new LabelObject(LabelObject.FontType.BOLD, 50);
		label.setText(LocalizeHolder.INSTANCE.getText("w_receive"));
		label.setAlignment(Align.center);
		// The label ignores touches so taps on the text still reach the button underneath.
		label.setTouchable(Touchable.disabled);
		imageGroup.addActor(label);
		PositionUtil.setCenter(label, 0, 0);
	}
	
	@Override
	public void onClick() {
		handler.run();
	}

	@Override
	public void dispose() {
		for (Disposable disposable : autoDisposables) {
			disposable.dispose();
		}
	}
}
