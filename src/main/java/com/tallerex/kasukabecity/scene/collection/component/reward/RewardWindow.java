/*
 * Lays out the reward popup: a background panel, a title bar with the star counter, the scaled
 * reward list and a close button. The constructor builds the RewardComponent from the scene's
 * models and loads the background region. init arranges everything relative to the background,
 * which is scaled to 0.94. RewardScene reaches the list through getComponent for scrolling and
 * star effects.
 */
package com.tallerex.kasukabecity.scene.collection.component.reward;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CloseButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.collection.layout.CollectionTab.Type;

public class RewardWindow extends AbstractComponent {
	private final Array<Disposable> disposables = new Array<>();
	private final RootStage rootStage;
	private final RewardScene scene;
	private final Type type;
	private final RewardComponent component;
	private final AtlasImage bgImage;

	/**
	 * The scene must already have its models built, since they are passed to the component here.
	 */
	public RewardWindow(RootStage rootStage, Type type, RewardScene scene) {
		this.rootStage = rootStage;
		this.scene = scene;
		this.type = type;
		this.component = new RewardComponent(rootStage, scene.models);
		TextureAtlas bgImageAtlas = rootStage.assetManager.get("image/common_pop.txt", TextureAtlas.class);
		AtlasRegion bgImageRegion = bgImageAtlas.findRegion("common_pop");
		this.bgImage = new AtlasImage(bgImageRegion) {
			public void draw(Batch batch, float parentAlpha) {
				super.draw(batch, parentAlpha);
			}
		};
		this.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
	}

	public void init() {
		Group bgLayer = new Group();
		bgImage.setScale(bgImage.getScaleX() * 0.94F);
		bgLayer.setSize(bgImage.getWidth() * bgImage.getScaleX(), bgImage.getHeight() * bgImage.getScaleY());
		bgLayer.addActor(bgImage);
		PositionUtil.setCenter(bgImage, 0.0F, 0.0F);
		Group titleLayer = new Group();
		AtlasRegion titleImg = type.getTitleImage(rootStage);
		Image titleAtlasImage = new Image(titleImg);
		titleAtlasImage.setSize(titleImg.packedWidth, titleImg.packedHeight);
		titleAtlasImage.setScale(0.6F);
		// The layer is sized to the title image at 0.6 scale, then widened below to fit the
		// counter text.
		titleLayer.setSize(titleImg.packedWidth * 0.6F, titleImg.packedHeight * 0.6F);
		titleLayer.addActor(titleAtlasImage);
		PositionUtil.setAnchor(titleAtlasImage, Align.left, 0.0F, 0.0F);
		titleAtlasImage.setOrigin(Align.left);
		int nowStar = type.getStarDisplayCount(rootStage.gameData);
		String text = String.format("%d/%d", Integer.valueOf(nowStar), Integer.valueOf(type.getMaxStar(scene.model)));
		// Starts from the last shown count; RewardScene's animation then counts it up star by
		// star.
		String displayText = this.type == Type.LIMITED_DECO ? String.format("%d", Integer.valueOf(nowStar)) : text;
		LabelObject starNumberText = scene.starNumberText;
		starNumberText.setText(displayText);
		starNumberText.pack();
		float textWidth = starNumberText.getWidth();
		// Adds the measured text width plus 20 units of padding, so the left-anchored title and
		// the right-anchored counter do not overlap.
		titleLayer.setSize(titleLayer.getWidth() + textWidth + 20.0F, titleLayer.getHeight());
		titleLayer.addActor(starNumberText);
		PositionUtil.setAnchor(starNumberText, Align.right, 0.0F, 0.0F);
		bgLayer.addActor(titleLayer);
		PositionUtil.setAnchor(titleLayer, Align.top, 0.0F, -25.0F);
		bgLayer.addActor(component);
		// Scales the list to 70% of the panel height. With a 600-high panel and a 1000-high list,
		// the scale is 0.6 * 0.7 = 0.42.
		float scaleY = bgLayer.getHeight() / component.getHeight();
		component.setScale(scaleY * 0.7F);
		PositionUtil.setCenter(component, 0.0F, -25.0F);
		this.closeButton(bgLayer);
		this.addActor(bgLayer);
		PositionUtil.setCenter(bgLayer, 0.0F, -10.0F);
	}

	/**
	 * Adds a close button at three quarters of its scale in the panel's top-right corner; a click
	 * closes the owning RewardScene.
	 */
	private void closeButton(Group bgLayer) {
		CloseButton closeButton = new CloseButton(rootStage) {
			public void onClick() {
				scene.closeScene();
			}
		};
		closeButton.setScale(closeButton.getScaleX() * 3.0F / 4.0F);
		bgLayer.addActor(closeButton);
		PositionUtil.setAnchor(closeButton, Align.topRight, 0.0F, 0.0F);
	}

	public RewardComponent getComponent() {
		return this.component;
	}

	/**
	 * Also disposes the reward component, which is created here and owned by this window.
	 */
	public void dispose() {
		for(Disposable disposable : disposables) {
			disposable.dispose();
		}

		this.component.dispose();
	}
}
