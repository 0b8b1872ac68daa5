/*
 * Full-screen loading overlay with a dimmed or scrolling-shop background, a bobbing mascot with a
 * caption image, and a random tip for the player's level. act polls the AssetManager every frame
 * even while the layer is hidden, and runs the callback registered through assetLoading once all
 * assets are loaded. Showing records a start time. hideWaitTime keeps the layer up for at least
 * WAIT_MILLIS from then, runs onFinish, hides the layer, then runs afterHide. init must run before
 * setVisible or any show method, because those touch bg, toText and tipsComp, which init creates.
 */
package com.tallerex.kasukabecity.component;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.Tips;
import com.tallerex.kasukabecity.entity.staticdata.TipsHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

public class LoadingLayer extends AbstractComponent {

	private static final float SCALE = 0.66f;

	/**
	 * Minimum time in milliseconds that the layer stays visible before hideWaitTime hides it.
	 */
	private static final int WAIT_MILLIS = 1000;

	private final Array<Disposable> disposables = new Array<Disposable>();

	private TextureAtlas lodingAtlas;

	private TextureAtlas lodingAtlas32;

	private Group tipsComp;
	private AtlasImage charaAnime;

	private LabelObject labelTipsContent;
	private LabelObject labelTipsTitle;
	private SpriteRegionObject progressBar;

	/**
	 * One-shot callback for asset loading completion; act clears it before running it.
	 */
	private Runnable onFinishLading;
	private AtlasImage toText;

	private Group bg;

	private final RootStage rootStage;

	private float stateTime;

	private long displayStartMillis = 0;

	/**
	 * Kept so that clearWaitAction can cancel the most recently scheduled delayed hide.
	 */
	private Action waitAction;

	public LoadingLayer(RootStage rootStage) {
		this.rootStage = rootStage;
		this.stateTime = 0f;
		lodingAtlas = rootStage.assetManager.get(TextureAtlasConstants.LOADING, TextureAtlas.class);
		lodingAtlas32 = rootStage.assetManager.get(TextureAtlasConstants.LOADING32, TextureAtlas.class);
	}

	@Override
	public void init() {
		setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);

		// bg has to exist before makeLoadingComponent, because that calls setNetworkWaitingText,
		// which fills bg.
		bg = new Group();
		bg.setSize(getWidth(), getHeight());
		addActor(bg);

		Group loading = makeLoadingComponent();
		addActor(loading);
		PositionUtil.setCenter(loading, 0, -20);

		addActor(tipsComp = makeTipsComponent());
		// Tips stay hidden until setVisible(true) enables them and picks a tip.
		tipsComp.setVisible(false);
		PositionUtil.setAnchor(tipsComp, Align.center, 0, -185 * RootStage.WIDE_SCALE);
	}

	private void updateTipsTitle(String tipsTitle) {
		labelTipsTitle.setText(tipsTitle);
	}

	private void updateTipsContent(String tipsText) {
		labelTipsContent.setText(tipsText);
	}

	/**
	 * ロード時のコンポーネントを作成
	 */
	private Group makeLoadingComponent() {
		Group loadingComp = new Group();
		loadingComp.setScale(RootStage.WIDE_SCALE);
		loadingComp.setSize(250, 140);

		setNetworkWaitingText();
		loadingComp.addActor(toText);
		PositionUtil.setAnchor(toText, Align.center, 0, -10);

		charaAnime = new AtlasImage(lodingAtlas32.findRegion("loading_icon-1-1"));
		charaAnime.setScale(SCALE / TextureAtlasConstants.LOADING32_SCALE);
		loadingComp.addActor(charaAnime);
		PositionUtil.setAnchor(charaAnime, Align.center, 0, 160);
		final TextureAtlas.AtlasRegion closeRegion = lodingAtlas32.findRegion("loading_icon-1-2");
		final TextureAtlas.AtlasRegion openRegion = lodingAtlas32.findRegion("loading_icon-1-1");

		// One loop lasts 3.0 seconds: two bob cycles of 0.6 + 0.8 seconds each, then the closed
		// frame for 0.2 seconds before the open frame returns.
		charaAnime.addAction(Actions.forever(Actions.sequence(Actions.moveBy(0, -12, 0.6f, Interpolation.pow2),
				Actions.moveBy(0, 12, 0.8f, Interpolation.pow3), Actions.moveBy(0, -12, 0.6f, Interpolation.pow2),
				Actions.moveBy(0, 12, 0.8f, Interpolation.pow3), Actions.run(new Runnable() {

					@Override
					public void run() {
						charaAnime.updateAtlasRegion(closeRegion);
					}
				}), Actions.delay(0.2f), Actions.run(new Runnable() {

					@Override
					public void run() {
						charaAnime.updateAtlasRegion(openRegion);
					}
				}))));

		return loadingComp;
	}

	private void setGameWaittingText() {
		bg.clearChildren();
		TextureAtlas.AtlasRegion shopBack = lodingAtlas.findRegion("back");
		Group group = new Group();
		group.setSize(bg.getWidth(), bg.getHeight());
		final Array<AtlasImage> images = new Array<AtlasImage>();

		// Two rows of eight tiles, each scaled to two thirds of the game height. Tiles overlap by
		// 1 unit horizontally and 5 vertically so that no seams show.
		for (int j = 0; j < 2; j++) {
			for (int i = 0; i < 8; i++) {
				AtlasImage shop = new AtlasImage(shopBack);
				shop.setScale(RootStage.GAME_HEIGHT / 3 * 2 / shop.getHeight());
				group.addActor(shop);
				PositionUtil.setAnchor(shop, Align.topLeft, (i * (shop.getWidth() * shop.getScaleX() - 1)), -j
						* (shop.getHeight() * shop.getScaleY() - 5));
				images.add(shop);
			}
		}

		bg.addActor(group);
		group.addAction(Actions.forever(Actions.run(new Runnable() {

			@Override
			public void run() {
				// Each act call moves every tile 5 units left, so the speed follows the frame
				// rate. A tile that passes -300 jumps right by one row width, which is eight tiles
				// of scaled width minus 1, so each row loops forever.
				for (AtlasImage img : images) {
					float nextX = img.getX() - 5f;
					if (nextX < -300f) {
						nextX += ((img.getWidth() * img.getScaleX()) - 1f) * images.size / 2f;
					}
					img.setX(nextX);
				}
			}
		})));
		toText.updateAtlasRegion(lodingAtlas.findRegion("loading_font_yomikomi"));
		toText.setScale(0.75f / TextureAtlasConstants.LOADING_SCALE);
	}

	/**
	 * 通信中テキストを出すためだけのコンポーネントを作成
	 */
	private void setNetworkWaitingText() {

		// Clearing bg also drops the scrolling shop group together with its forever action.
		bg.clearChildren();

		// Black at an alpha of 208/255 dims the screen behind the text.
		FillRectObject blackFill = new FillRectObject(0, 0, 0, 208 / 255f);
		blackFill.setSize(getWidth(), getHeight());
		bg.addActor(blackFill);
		PositionUtil.setCenter(blackFill, 0, 0);

		TextureAtlas.AtlasRegion netWaitText = lodingAtlas.findRegion("loading_font_tsushin");
		// One toText image is created once and reused by both modes, which only swap its region
		// and scale.
		if (toText == null) {
			toText = new AtlasImage(netWaitText);
		}
		toText.updateAtlasRegion(netWaitText);
		toText.setScale(0.75f / TextureAtlasConstants.LOADING_SCALE);
	}

	/**
	 * ロード時の豆知識のコンポーネントを作成
	 */
	private Group makeTipsComponent() {
		Group tipsComp = new Group();

		tipsComp.setScale(RootStage.WIDE_SCALE);

		TextureAtlas.AtlasRegion window = lodingAtlas.findRegion("loading_window");
		tipsComp.setSize(window.getRegionWidth() * 0.65f, 180);

		AtlasImage windowImage = new AtlasImage(window);
		windowImage.setScale(0.65f / TextureAtlasConstants.LOADING_SCALE);
		tipsComp.addActor(windowImage);
		PositionUtil.setAnchor(windowImage, Align.top, 0, 0);

		labelTipsTitle = new LabelObject(LabelObject.FontType.DEFAULT, 25);
		labelTipsTitle.setAlignment(Align.top);
		labelTipsTitle.setColor(ColorConstants.TEXT_SHORT);
		labelTipsTitle.setWrap(false);
		labelTipsTitle.setWidth(700);
		tipsComp.addActor(labelTipsTitle);
		PositionUtil.setAnchor(labelTipsTitle, Align.top, 0, -25);

		labelTipsContent = new LabelObject(LabelObject.FontType.DEFAULT, 23);
		labelTipsContent.setAlignment(Align.center);
		labelTipsContent.setColor(ColorConstants.TEXT_BASIC);
		labelTipsContent.setWrap(true);
		labelTipsContent.setWidth(700);
		tipsComp.addActor(labelTipsContent);
		PositionUtil.setCenter(labelTipsContent, 0, -20);

		return tipsComp;
	}

	/**
	 * ゲーム起動時のwaitmodeのロード画面を表示
	 */
	public void showGameStartMode() {
		// The shop background is set before showing, so the first visible frame already has it.
		setGameWaittingText();
		showAndInitWaitMode();
	}

	public void showAndInitWaitMode() {
		displayStartMillis = System.currentTimeMillis();

		setVisible(true);
	}

	public void showNoTips() {
		tipsComp.setVisible(false);
		// This calls super.setVisible directly to skip the override, so tips stay hidden and no
		// new tip is picked.
		super.setVisible(true);
	}

	public void hideWaitTime(final Runnable onFinish, final Runnable afterHide) {
		// If the layer is already hidden, onFinish runs at once, and afterHide is not called.
		if (!isVisible()) {
			if (onFinish != null) {
				onFinish.run();
			}
			return;
		}
		// Example: if the layer was shown at 10000 ms and this runs at 10300 ms, wait is 700 ms
		// and the delay is 0.7 seconds. If the layer was shown 1500 ms earlier, the negative
		// result is clamped to 0.
		long wait = displayStartMillis + WAIT_MILLIS - System.currentTimeMillis();
		wait = Math.max(0, wait);

		// Each call replaces waitAction, so only the latest pending hide can be cancelled by
		// clearWaitAction.
		addAction(waitAction = Actions.sequence(Actions.delay(wait / 1000f), Actions.run(new Runnable() {

			@Override
			public void run() {
				if (onFinish != null) {
					onFinish.run();
				}
			}
		}), Actions.run(new Runnable() {

			@Override
			public void run() {
				setVisible(false);
				if (afterHide != null) {
					afterHide.run();
				}
			}
		})));
	}

	public void hideWaitTime(final Runnable onFinish) {
		hideWaitTime(onFinish, null);
	}

	public void clearWaitAction() {
		if (waitAction == null) {
			return;
		}
		removeAction(waitAction);
	}

	@Override
	public void act(float deltaTime) {
		// Asset loading is polled before the visibility check so that it advances while the layer
		// is hidden. The callback is cleared before it runs, so it fires once, and it may register
		// a new callback.
		if (rootStage.assetManager.update()) {
			// すべてのアセットのロードが完了
			if (onFinishLading != null) {
				Runnable onFinish = onFinishLading;
				onFinishLading = null;
				onFinish.run();
			}
		}

		if (!isVisible())
			return;

		stateTime += deltaTime;
		if (Float.MAX_VALUE <= stateTime)
			stateTime = 0;

		super.act(deltaTime);
	}

	public void setProgress(int progress) {
		// アセットのロード進行度
		if (progressBar != null)
			progressBar.setTextureRegionSize(progress / 100.f, 1.f);
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			// Each time the layer is shown, it enables the tips box and picks a fresh random tip.
			tipsComp.setVisible(true);
			updateTips();
		} else {
			// 再通信時のテキストをセットしておく
			setNetworkWaitingText();
		}
		super.setVisible(visible);
	}

	private void updateTips() {
		// The tip is chosen from those unlocked at the player's current level and shown in the
		// session language.
		Tips tips = TipsHolder.INSTANCE.getUnlockedTips(rootStage.gameData.coreData.lv).random();
		updateTipsTitle(tips.getTitle(rootStage.gameData.sessionData.lang));
		updateTipsContent(tips.getText(rootStage.gameData.sessionData.lang));
	}

	@Override
	public void dispose() {
		for (Disposable disposable : disposables) {
			disposable.dispose();
		}
	}

	public void assetLoading(Runnable onFinishLading) {
		this.onFinishLading = onFinishLading;
	}
}
