/*
 * A window that offers two ways to pay: spending a fixed ruby amount or watching a reward video.
 * init lays out two columns 115 units either side of center: the ruby icon, amount and button on
 * the left, and the video icon, remaining-plays label and button on the right. Each button closes
 * the dialog and then calls an abstract hook, so subclasses decide what each choice does. The
 * remaining video count is read from the manager once, when init runs, and is not refreshed while
 * the dialog is open.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.dialog.CommonWindow;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.CountLimitedRewardVideoManager;
import com.tallerex.kasukabecity.logic.ShadowUtils;

public abstract class SelectRubyOrVideoDialog extends CommonWindow {

	protected LabelObject label;
	protected CommonButton useRubyButton;
	protected CommonButton watchVideoButton;
	private final CountLimitedRewardVideoManager countLimitedVideoManager;
	private final int rubyAmount;
	private final String titleText;

	/**
	 * rubyAmount is only shown as text, and titleText is shown at the top. Both are stored for
	 * init, which builds the contents.
	 */
	public SelectRubyOrVideoDialog(RootStage rootStage, CountLimitedRewardVideoManager countLimitedVideoManager, int rubyAmount,
	                               String titleText) {
		super(rootStage, true);
		this.countLimitedVideoManager = countLimitedVideoManager;
		this.rubyAmount = rubyAmount;
		this.titleText = titleText;
	}

	@Override
	protected void init(Group decoGroup) {
		super.init(decoGroup);
		// The common atlas supplies both icons.
		TextureAtlas commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON);

		// The title label sits 60 units below the window's top edge and fades in over 0.3 seconds.
		LabelObject label = new LabelObject(LabelObject.FontType.BOLD, 27);
		label.setText(titleText);
		label.pack();
		window.addActor(label);
		PositionUtil.setAnchor(label, Align.top, 0, -60);
		label.addAction(Actions.fadeIn(0.3f, Interpolation.fade));

		AtlasImage rubyIcon = new AtlasImage(commonAtlas.findRegion("common_icon_money2")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				// The shadow is drawn before the icon so it appears underneath it.
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2, -1);
				super.draw(batch, parentAlpha);
			}
		};
		rubyIcon.setScale(0.9f);
		window.addActor(rubyIcon);
		PositionUtil.setCenter(rubyIcon, -115, 2);

		LabelObject borderLabel = new LabelObject(LabelObject.FontType.BOLD, 23);
		// The amount is printed as a plain integer, so 30 becomes "30".
		borderLabel.setText(String.valueOf(rubyAmount));
		borderLabel.pack();
		window.addActor(borderLabel);
		PositionUtil.setCenter(borderLabel, -115, -43);

		useRubyButton = new CommonButton(rootStage) {
			@Override
			public void onClick() {
				// The dialog closes before the hook runs, and the pressed button is passed on to
				// the hook.
				SelectRubyOrVideoDialog.this.closeScene();
				onClickUseRubyButton(this);
			}
		};
		// Registered for disposal together with the window's other resources.
		autoDisposables.add(useRubyButton);
		window.addActor(useRubyButton);
		useRubyButton.setScale(0.7f);
		PositionUtil.setAnchor(useRubyButton, Align.bottom, -115, 60);

		LabelObject buttonLabel = new LabelObject(LabelObject.FontType.BOLD, 21);
		String textureKey = "ep_text20";
		buttonLabel.setText(LocalizeHolder.INSTANCE.getText(textureKey));
		buttonLabel.pack();
		useRubyButton.imageGroup.addActor(buttonLabel);
		PositionUtil.setCenter(buttonLabel, 0, 0);

		AtlasImage movieIcon = new AtlasImage(commonAtlas.findRegion("top_icon_movie")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.5f, 2, -1);
				super.draw(batch, parentAlpha);
			}
		};
		window.addActor(movieIcon);
		PositionUtil.setCenter(movieIcon, 115, 0);

		LabelObject multiPlayLabel = new LabelObject(LabelObject.FontType.BOLD, 17);
		// Queried with the root stage. The number is formatted into the localized text, so the
		// label shows the count as it was when the dialog opened.
		int remainVideoPlayCount = countLimitedVideoManager.getRemainingTodaysPlayableCounts(rootStage);
		multiPlayLabel.setText(LocalizeHolder.INSTANCE.getText("rw_text3", remainVideoPlayCount));
		multiPlayLabel.pack();
		multiPlayLabel.setColor(ColorConstants.SHOP_TITLE_EDGE);
		window.addActor(multiPlayLabel);
		PositionUtil.setCenter(multiPlayLabel, 125, -45);

		watchVideoButton = new CommonButton(rootStage) {
			@Override
			public void onClick() {
				// Same order as the ruby button: close first, then call the subclass hook, which
				// receives no button argument.
				SelectRubyOrVideoDialog.this.closeScene();
				onClickWatchVideoButton();
			}
		};
		autoDisposables.add(watchVideoButton);
		window.addActor(watchVideoButton);
		watchVideoButton.setScale(0.7f);
		PositionUtil.setAnchor(watchVideoButton, Align.bottom, 115, 60);

		LabelObject watchMovieLabel = new LabelObject(LabelObject.FontType.BOLD, 22);
		String movieTextKey = "rw_text4";
		watchMovieLabel.setText(LocalizeHolder.INSTANCE.getText(movieTextKey));
		watchMovieLabel.pack();
		watchVideoButton.imageGroup.addActor(watchMovieLabel);
		PositionUtil.setCenter(watchMovieLabel, 0, 0);
	}

	/**
	 * Called after closeScene, with the ruby button that was pressed.
	 */
	protected abstract void onClickUseRubyButton(AbstractButton button);
	/**
	 * Called after closeScene, when the video button is pressed.
	 */
	protected abstract void onClickWatchVideoButton();

}
