/*
 * Draws one 280×320 clickable card for a FunctionComponentType. The type supplies the title image,
 * whether a card is made at all, and which scene opens on click. init adds the title image with a
 * drop shadow, scaled to the card width, then a hidden completion badge near the top-right corner.
 * Last comes a see-through cover group that catches clicks and passes first-pointer clicks to the
 * abstract onClick. For PAINT cards, the badge visibility follows PaintManager.isComplete, which
 * is rechecked every 0.5 seconds with the current time.
 */
package com.tallerex.kasukabecity.scene.custom;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.logic.PaintManager;
import com.tallerex.kasukabecity.logic.ShadowUtils;
import com.tallerex.kasukabecity.scene.custom.paint.PaintTopScene;
import com.tallerex.kasukabecity.scene.custom.reform.ReformScene;
import com.tallerex.kasukabecity.scene.farm.FarmScene;

public abstract class FunctionComponent extends AbstractComponent {
	private static final Vector2 SIZE = new Vector2(280, 320);

	private RootStage rootStage;
	private AtlasImage infoImage;
	/**
	 * The type is package-private so that CustomScene can find cards by type for tutorial arrows.
	 */
	FunctionComponentType type;

	FunctionComponent(RootStage rootStage, FunctionComponentType type) {
		this.rootStage = rootStage;
		this.type = type;
	}

	@Override
	public void init() {
		setSize(SIZE.x, SIZE.y);

		AtlasImage image = new AtlasImage(type.getTitleImage(rootStage)) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				// The shadow is drawn first so that the image is painted over it.
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 5f, -5f);
				super.draw(batch, parentAlpha);
			}
		};
		// The image is scaled uniformly so that its width matches the card's 280-unit width.
		image.setScale(getWidth() / image.getWidth());
		addActor(image);
		PositionUtil.setAnchor(image, Align.center, 0, 0);

		//completed image
		TextureAtlas.AtlasRegion completeImage = ((TextureAtlas) rootStage.assetManager.get("image/function.txt")).findRegion("function_icon_finish");
		addActor(infoImage = new AtlasImage(completeImage));
		// The badge is centred 15 units in from the right edge and 5 units down from the top of
		// the card.
		infoImage.setPosition(getWidth() - 15, getHeight() - 5, Align.center);
		infoImage.setVisible(false);

		// The cover is added last, so it sits above the image and the badge and receives the
		// touches.
		Group cover = new Group();
		addActor(cover);
		cover.setSize(getWidth(), getHeight());
		PositionUtil.setAnchor(cover, Align.center, 0, 0);
		cover.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Clicks from any pointer other than the first touch are ignored, so a second
				// finger in multi-touch cannot trigger the card.
				if(event.getPointer() > 0){
					return;
				}
				onClick();
			}
		});

		if(type == FunctionComponentType.PAINT){
			refreshInfo();
			// The poll runs as an action on the badge, so it stops if the badge leaves the stage.
			infoImage.addAction(Actions.forever(Actions.delay(0.5f, Actions.run(new Runnable() {
				@Override
				public void run() {
					refreshInfo();
				}
			}))));
		}
	}

	private void refreshInfo(){
		long now = System.currentTimeMillis();
		setVisibleInfo(PaintManager.isComplete(rootStage.gameData, now));
	}

	public void setVisibleInfo(boolean visible){
		infoImage.setVisible(visible);
	}

	abstract void onClick();

	/**
	 * The declaration order sets the card order, because CustomScene walks values(). REFORM is
	 * always enabled, while PAINT depends on PaintManager.canDecoPaint.
	 */
	enum FunctionComponentType{
		REFORM{
			@Override
			public TextureAtlas.AtlasRegion getTitleImage(RootStage rootStage) {
				return rootStage.assetManager.get("image/function.txt", TextureAtlas.class).findRegion("function_list_recycle");
			}

			@Override
			public SceneObject getTransitionScene(RootStage rootStage, FarmScene farmScene, CustomScene customScene) {
				return new ReformScene(rootStage, farmScene,  customScene);
			}

			@Override
			public boolean isEnabled(GameData gameData) {
				return true;
			}
		},
		PAINT{
			@Override
			public TextureAtlas.AtlasRegion getTitleImage(RootStage rootStage) {
				return rootStage.assetManager.get("image/function.txt", TextureAtlas.class).findRegion("function_list_paint");
			}

			@Override
			public SceneObject getTransitionScene(RootStage rootStage, FarmScene farmScene, CustomScene customScene) {
				return new PaintTopScene(rootStage, farmScene);
			}

			@Override
			public boolean isEnabled(GameData gameData) {
				return PaintManager.canDecoPaint(gameData);
			}
		},
		;

		abstract TextureAtlas.AtlasRegion getTitleImage(RootStage rootStage);
		abstract SceneObject getTransitionScene(RootStage rootStage, FarmScene farmScene, CustomScene customScene);
		abstract boolean isEnabled(GameData gameData);
	}
}
