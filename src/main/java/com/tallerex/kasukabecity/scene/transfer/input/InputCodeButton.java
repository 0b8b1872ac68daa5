/*
 * Displays a code value inside a 200×64 component: a button image from the social atlas, scaled up
 * by 1.2, with a centred label on top. The label exists only after init has run, so updateText
 * must not be called before init. Each updateText call replaces the whole text, and init starts
 * the label empty.
 */
package com.tallerex.kasukabecity.scene.transfer.input;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AbstractButton;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.LabelObject.FontType;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

public class InputCodeButton extends AbstractComponent {

	private final RootStage rootStage;
	private AbstractButton btn;
	private LabelObject code;
	private TextureAtlas socialAtlas;

	public InputCodeButton(RootStage rootStage) {
		this.rootStage = rootStage;
	}

	@Override
	public void init() {
		socialAtlas = rootStage.assetManager.get("image/social.txt", TextureAtlas.class);

		setSize(200f, 64f);

		btn = new AbstractButton(rootStage, socialAtlas.findRegion("social_search_window", -1)) {
			@Override
			public void onClick() {
				Logger.debug("click inputCode");
			}
		};
		btn.setScale(btn.getScaleX() * 1.2f);
		addActor(btn);
		PositionUtil.setCenter(btn, 0, 0);

		// The label sits inside the scaled button image, so its size is divided by that scale to
		// keep about 20 units on screen. For example, if the button's own scale was 1.0, it
		// becomes 1.2, giving 20 / 1.2 = 16.67, which the cast truncates to 16.
		float fontScale = 20f / btn.getScaleX();
		code = new LabelObject(FontType.DEFAULT, (int) fontScale);
		code.setAlignment(Align.center);
		btn.imageGroup.addActor(code);
		PositionUtil.setAnchor(code, Align.center, 0, 0);

		updateText("");
	}

	@Override
	public void dispose() {
	}

	public void updateText(String text) {
		code.setText(text);
	}

}
