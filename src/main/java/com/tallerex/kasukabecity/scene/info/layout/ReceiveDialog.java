/*
 * Base layout for reward-receipt windows. init adds a title and a receive button to the window,
 * then calls setUp so subclasses can add their content. The button's click is routed to the
 * subclass's tapped method.
 */
package com.tallerex.kasukabecity.scene.info.layout;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.LabelObject.FontType;
import com.tallerex.kasukabecity.component.dialog.CommonWindow;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.info.InfoScene;

public abstract class ReceiveDialog extends CommonWindow {

	private static final float ROW_HEIGHT = 128;

	private final InfoScene infoScene;
	public LabelObject titleText;

	public ReceiveDialog(RootStage rootStage, InfoScene infoScene) {
		super(rootStage, true);
		this.infoScene = infoScene;
	}

	@Override
	protected void init(Group rootGroup) {
		super.init(rootGroup);

		hideCloseButton();

		// タイトルテキスト
		String titleMessage = LocalizeHolder.INSTANCE.getText("in_reward");
		titleText = new LabelObject(FontType.DEFAULT, 32);
		titleText.setAlignment(Align.center);
		titleText.setText(titleMessage);
		window.addActor(titleText);
		PositionUtil.setAnchor(titleText, Align.top, 0, -60);

		// 受け取るボタン
		SingleReceiveButton receiveBtn = new SingleReceiveButton(rootStage, infoScene, null, null) {
			@Override
			public void onClick() {
				ReceiveDialog.this.tapped();
			}
		};
		receiveBtn.setScale(1.2f);
		window.addActor(receiveBtn);
		PositionUtil.setAnchor(receiveBtn, Align.bottom, 0, 30);

		// Called last, after titleText and the button exist, so subclass setUp and init overrides
		// can rely on them.
		setUp(window);
	}

	/**
	 * Back input is ignored by this override, and the close button is hidden in init.
	 */
	@Override
	protected void onBack() {
	}

	/**
	 * Shared 128-unit size for the reward area, used by subclasses to size the group and scale the
	 * reward image.
	 */
	protected static float rowHeight() {
		return ROW_HEIGHT;
	}

	protected abstract void setUp(Group rootGroup);

	/**
	 * 受け取るボタンタップ時
	 */
	protected abstract void tapped();
}
