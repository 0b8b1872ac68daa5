/*
 * Shows a platform game-service button that switches between a logged-in label group and a
 * logged-out one. A repeating action polls PlatformServiceManager.isLogIn() every frame and flips
 * which group is visible. Clicking while logged in opens achievements. Clicking while logged out
 * shows the loading layer, waits 0.5 seconds and starts a login. The login listener hides the
 * loading layer again.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PlatformServiceManager;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

public class PlayGameServiceButton extends CommonButton {

	/**
	 * Each entry is disposed in dispose() after the superclass cleanup.
	 */
	Array<Disposable> autoDisposables = new Array<Disposable>(false, 8, Disposable.class);
	private final PlatformServiceManager platformServiceManager;
	private final Group notLoginGroup = new Group();
	private final Group loginGroup = new Group();
	/**
	 * This holds the last login state seen. It is set in the constructor and changed only by the
	 * polling action in init.
	 */
	private boolean login;
	private final PlatformServiceManager.LogInListener listener = new PlatformServiceManager.LogInListener() {

		@Override
		public void onLogInSucceeded() {
			// The callbacks may arrive off the game thread, so the stage and manager are only
			// touched inside a runGameThread runnable.
			rootStage.environment.runGameThread(new Runnable() {

				@Override
				public void run() {
					// On success, achieve() is called before the loading overlay is hidden.
					platformServiceManager.achieve();
					rootStage.loadingLayer.setVisible(false);
				}
			});
		}

		@Override
		public void onLogInFailed() {
			rootStage.environment.runGameThread(new Runnable() {

				@Override
				public void run() {
					rootStage.loadingLayer.setVisible(false);
				}
			});
		}
	};

	public PlayGameServiceButton(RootStage rootStage) {
		// The second argument is passed to CommonButton. Its meaning is not defined here.
		super(rootStage, 2);
		platformServiceManager = rootStage.environment.getPlatformServiceManager();
		login = platformServiceManager.isLogIn();
	}

	@Override
	public void init() {
		// super.init() must run first because it builds imageGroup, whose size the two label
		// groups copy.
		super.init();

		imageGroup.addActor(notLoginGroup);
		notLoginGroup.setSize(imageGroup.getWidth(), imageGroup.getHeight());
		PositionUtil.setCenter(notLoginGroup, 0, 0);
		// Only one group starts visible, chosen from the login state read in the constructor.
		notLoginGroup.setVisible(!login);
		initNotLoginGroup();

		imageGroup.addActor(loginGroup);
		loginGroup.setSize(imageGroup.getWidth(), imageGroup.getHeight());
		PositionUtil.setCenter(loginGroup, 0, 0);
		loginGroup.setVisible(login);
		initLoginGroup();

		TextureAtlas atlas = rootStage.assetManager.get("image/collection.txt", TextureAtlas.class);
		AtlasImage img = new AtlasImage(atlas.findRegion("social_play_game_service"));
		imageGroup.addActor(img);
		img.setScale(0.13f);
		PositionUtil.setAnchor(img, Align.left, 15, 0);
		// Keep the shown group in sync with the platform login state
		this.addAction(Actions.forever(Actions.run(new Runnable() {

			@Override
			public void run() {
				if (login != platformServiceManager.isLogIn()) {
					// Flipping instead of assigning is correct here because the branch runs only
					// when the two values differ.
					login = !login;
					loginGroup.setVisible(login);
					notLoginGroup.setVisible(!login);
				}
			}
		})));
	}

	private void initLoginGroup() {
		// Both groups share the "s_top_text8" headline. They differ only in the second line:
		// "s_top_text11" when logged in, "s_top_text9" when not.
		LabelObject label = new LabelObject(LabelObject.FontType.BOLD, 21);
		label.setAlignment(Align.center);
		loginGroup.addActor(label);
		label.setText(LocalizeHolder.INSTANCE.getText("s_top_text8", ""));
		PositionUtil.setCenter(label, 23 + 1, 27 - 15);

		LabelObject label2 = new LabelObject(LabelObject.FontType.DEFAULT, 21);
		label2.setAlignment(Align.center);
		loginGroup.addActor(label2);
		label2.setText(LocalizeHolder.INSTANCE.getText("s_top_text11", ""));
		label2.setScale(label2.getScaleX());
		PositionUtil.setCenter(label2, 23 + 1, 15 - 30);
	}

	private void initNotLoginGroup() {
		LabelObject label = new LabelObject(LabelObject.FontType.BOLD, 21);
		label.setAlignment(Align.center);
		notLoginGroup.addActor(label);
		label.setText(LocalizeHolder.INSTANCE.getText("s_top_text8", ""));
		PositionUtil.setCenter(label, 23 + 1, 27 - 15);

		LabelObject label2 = new LabelObject(LabelObject.FontType.DEFAULT, 21);
		label2.setAlignment(Align.center);
		notLoginGroup.addActor(label2);
		label2.setText(LocalizeHolder.INSTANCE.getText("s_top_text9", ""));
		label2.setScale(label2.getScaleX());
		PositionUtil.setCenter(label2, 23 + 1, 15 - 30);
	}

	@Override
	public void onClick() {
		Logger.debug("Google Play Game Service");
		// The choice uses the cached flag, which can lag the platform state by up to one frame.
		if (login) {
			platformServiceManager.showAchievement();
		} else {
			// The loading overlay is shown first, and logIn runs 0.5 seconds later as part of the
			// same action sequence.
			this.addAction(Actions.sequence(Actions.run(new Runnable() {

				@Override
				public void run() {
					rootStage.loadingLayer.showNoTips();
				}
			}), Actions.delay(0.5F), Actions.run(new Runnable() {

				@Override
				public void run() {
					platformServiceManager.logIn(listener);
				}
			})));
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		for (Disposable d : autoDisposables)
			d.dispose();
	}
}
