/*
 * Builds a dialog frame on a scaled background image from its own texture atlas, with a close
 * button on a separate layer above it. The constructor requests the atlas, init waits for loading
 * to finish and lays out the window and button, and dispose releases the atlas. Showing and
 * closing each play a sound effect, and the close button goes through clickCloseButton so
 * subclasses can change what closing does.
 */
package com.tallerex.kasukabecity.component.dialog;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CloseButton;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;

public class RubyBgWindow extends SceneObject {
	/**
	 * Holds the background image and is the container subclasses add their content to; it is sized
	 * to the scaled background in init.
	 */
	public final Group window = new Group();
	protected CloseButton closeButton;

	public static final float SCALE_WINDOW_NOMAL = 0.9f;
	public static final float SCALE_WINDOW_MINI = 0.75f;
	public final boolean isMiniWindow;

	public RubyBgWindow(RootStage rootStage) {
		this(rootStage, false);
	}

	public RubyBgWindow(RootStage rootStage, boolean isMiniWindow) {
		super(rootStage);
		this.isMiniWindow = isMiniWindow;
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.RUBY_BG_WINDOW);
	}

	@Override
	protected void init(Group parent) {

		// Blocks until the atlas requested in the constructor is loaded, because AssetManager.get
		// fails for an asset that has not finished loading.
		rootStage.assetManager.finishLoading();
		TextureAtlas textureAtlas = rootStage.assetManager.get("image/sale_banner_ruby_bg.txt",
				TextureAtlas.class);

		// window bg
		TextureAtlas.AtlasRegion ar = textureAtlas
				.findRegion("sale_banner_ruby_bg");
		AtlasImage dialogWindowBg = new AtlasImage(ar);
		float windowScale = isMiniWindow ? SCALE_WINDOW_MINI : SCALE_WINDOW_NOMAL;
		// setScale(float) sets both axes, so the image is scaled uniformly by its X scale times
		// the factor; a 600x400 region at the normal factor becomes 540x360 on screen.
		dialogWindowBg.setScale(dialogWindowBg.getScaleX() * windowScale);
		window.setSize(dialogWindowBg.getWidth() * dialogWindowBg.getScaleX(),
				dialogWindowBg.getHeight() * dialogWindowBg.getScaleY());
		parent.addActor(window);
		PositionUtil.setCenter(window, 0f, -35f);

		// add CloseButton
		closeButtonLayer.setSize(dialogWindowBg.getWidth() * dialogWindowBg.getScaleX(),
				dialogWindowBg.getHeight() * dialogWindowBg.getScaleY());
		// The close layer matches the window's size and is added to the parent after the window,
		// so it is drawn above it.
		parent.addActor(closeButtonLayer);
		PositionUtil.setCenter(closeButtonLayer, 10, 10);
		// childrenOnly lets touches pass through the empty parts of the layer while the close
		// button itself still receives them.
		closeButtonLayer.setTouchable(Touchable.childrenOnly);

		window.addActor(dialogWindowBg);
		PositionUtil.setCenter(dialogWindowBg, 0, 0);

		closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				RubyBgWindow.this.clickCloseButton();
			}
		};
		closeButton.setScale(closeButton.getScaleX() * 0.7f);
		closeButtonLayer.addActor(closeButton);
		// Anchored to the layer's top-right corner, so it follows the layer's size and offset
		// rather than the window's.
		PositionUtil.setAnchor(closeButton, Align.topRight, -20f, -50f);
	}

	/**
	 * Created with the object, before init runs, so hideCloseButton and showCloseButton act on an
	 * existing layer.
	 */
	private final Group closeButtonLayer = new Group();

	protected void hideCloseButton() {
		closeButtonLayer.setVisible(false);
	}

	protected void showCloseButton() {
		closeButtonLayer.setVisible(true);
	}

	@Override
	protected void dispose() {
		// Pairs with the load request in the constructor.
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.RUBY_BG_WINDOW);
	}

	/**
	 * Public and mutable so callers can swap either sound; each plays after the scene's own show
	 * or close logic.
	 */
	public String openSe = "se/ok_mes.mp3";
	public String closeSe = "se/dialog2.mp3";
	@Override
	public void showScene(Group parent) {
		super.showScene(parent);
		rootStage.seManager.play(openSe);
	}

	@Override
	public void closeScene() {
		super.closeScene();
		rootStage.seManager.play(closeSe);
	}

	/**
	 * Default close action; subclasses override it to run their own handling before or instead of
	 * closing.
	 */
	public void clickCloseButton() {
		closeScene();
	}
}
