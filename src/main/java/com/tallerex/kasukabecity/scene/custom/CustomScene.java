/*
 * Builds the custom menu shown over the farm: a scaled background, a title, a help button, and a
 * horizontally scrolling row with one card per enabled FunctionComponentType. Clicking a card
 * plays a sound and shows that type's scene over this one. The farm XP display is hidden in init
 * and shown again in onCloseAnimation, and the MY_HOME atlas is loaded in the constructor and
 * unloaded in dispose. If the reform story tutorial is running, init starts its story and a
 * repeating check that presses the help button at progress 10. The help button's extra callback
 * then advances the story and points an arrow at the reform card at progress 20. Otherwise the
 * paint tutorial may start. While a story is active, closeScene does nothing and card clicks are
 * gated by story progress.
 */
package com.tallerex.kasukabecity.scene.custom;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CloseButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.LeftBottomAnimationChara;
import com.tallerex.kasukabecity.component.QuestionButton;
import com.tallerex.kasukabecity.component.RightBottomAnimationChara;
import com.tallerex.kasukabecity.component.ScrollPaneH;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.StoryId;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.logic.PaintManager;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.custom.paint.PaintScriptListener;
import com.tallerex.kasukabecity.scene.custom.reform.ReformManager;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.farm.farmlayer.StoryTalkLayer;
import com.tallerex.kasukabecity.scene.farm.tutorial.ReformScriptListener;

public class CustomScene extends SceneObject {

	private final FarmScene farmScene;
	private QuestionButton questionButton;
	private Array<FunctionComponent> functionComponents = new Array<FunctionComponent>();

	public CustomScene(RootStage rootStage, FarmScene farmScene) {
		super(rootStage, false);
		this.farmScene = farmScene;
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.MY_HOME);
	}

	@Override
	protected void init(Group contentLayer) {
		// In libGDX, AssetManager.finishLoading blocks until every queued asset is loaded, so the
		// atlas queued in the constructor is ready before any region is fetched.
		rootStage.assetManager.finishLoading();
		farmScene.mainStatus.showXp = false;
		// The size must be set before initBackground, because the background scaling reads
		// getWidth and getHeight.
		setSize(rootStage.getWidth(), rootStage.getHeight());
		TextureAtlas atlas = rootStage.assetManager.get("image/function.txt", TextureAtlas.class);

		{ // background
			initBackground();
		}
		{
			AtlasImage title = new AtlasImage(atlas.findRegion("function_text_noharake"));
			contentLayer.addActor(title);
			PositionUtil.setAnchor(title, Align.top, 0, -5);
		}
		{// question button
			refreshQuestionButton();
		}

		{ // function
			HorizontalGroup horizontalGroup = new HorizontalGroup();
			// The row is 95 units shorter than the stage, which leaves room for the top title and
			// the bottom label.
			horizontalGroup.setHeight(rootStage.getHeight() - 95);
			horizontalGroup.space(20);
			horizontalGroup.padLeft(30).padRight(30);

			for(final FunctionComponent.FunctionComponentType type : FunctionComponent.FunctionComponentType.values()){
				// Types reported as disabled get no card. For example, PAINT is left out when
				// PaintManager.canDecoPaint is false.
				if(!type.isEnabled(rootStage.gameData)){
					continue;
				}
				FunctionComponent component = new FunctionComponent(rootStage, type) {
					@Override
					void onClick() {
						// During a story, a REFORM click goes through only when the reform
						// progress is exactly 30. A PAINT click first hides the paint tutorial
						// arrow.
						if(CustomScene.this.rootStage.gameData.sessionData.storyActive){
							switch (type){
								case REFORM:
									if(30 != UserDataManager.getStoryProgress(CustomScene.this.rootStage.gameData, StoryId.REFORM)){
										return;
									}
									break;
								case PAINT:
									if(type != FunctionComponentType.PAINT){
										return;
									}
									setVisiblePaintArrow(false);
									break;
								default:
							}
						}
						CustomScene.this.rootStage.seManager.play("se/ok.mp3");
						// A new scene instance is created on every click and shown over this
						// scene.
						type.getTransitionScene(CustomScene.this.rootStage,farmScene,CustomScene.this).showScene(CustomScene.this);
					}
				};
				horizontalGroup.addActor(component);
				PositionUtil.setAnchor(component, Align.center, 0, 0);
				component.setTouchable(Touchable.enabled);
				// The cards are kept so that the tutorial code can find a card by its type and
				// attach an arrow to it.
				functionComponents.add(component);

			}

			// The group is given its preferred width so that the scroll pane knows the full
			// content width.
			horizontalGroup.setWidth(horizontalGroup.getPrefWidth());

			ScrollPaneH scrollPane = new ScrollPaneH(rootStage, horizontalGroup);
			// The pane is capped at the game width. A shorter row gives a pane only as wide as its
			// cards, and a longer row scrolls.
			scrollPane.setSize(Math.min(RootStage.GAME_WIDTH, horizontalGroup.getWidth()), horizontalGroup.getHeight());
			scrollPane.setScale(RootStage.WIDE_SCALE * scrollPane.getScaleX());
			this.contentLayer.addActor(scrollPane);
			PositionUtil.setAnchor(scrollPane, Align.center, 0, 0);

			// The arrows go on contentLayer, not inside the pane, so they stay fixed at the screen
			// edges while the row scrolls.
			AtlasImage[] images = scrollPane.getAtlasImageArrows();
			contentLayer.addActor(images[0]);
			contentLayer.addActor(images[1]);
			PositionUtil.setAnchor(images[0], Align.left, 5, 0);
			PositionUtil.setAnchor(images[1], Align.right, -5, 0);

		}

		// title
		{
			LabelObject title = new LabelObject(LabelObject.FontType.DEFAULT, 26, Color.WHITE, ColorConstants.TEXT_BASIC);
			title.setText(LocalizeHolder.INSTANCE.getText("reform_text01"));
			title.setAlignment(Align.center);
			contentLayer.addActor(title);
			PositionUtil.setAnchor(title, Align.bottom, 0, 35);
			// A label wider than 600 units is shrunk to fit. A preferred width of 750 at font
			// scale 1 becomes 600 × 1 / 750 = 0.8.
			if (600 < title.getPrefWidth()) {
				title.setFontScale(600 * title.getFontScaleX() / title.getPrefWidth());
			}
		}

		// close button
		{
			CloseButton closeButton = new CloseButton(rootStage) {
				@Override
				public void onClick() {
					CustomScene.this.closeScene();
				}
			};
			// The scale is applied in two steps, 3/4 of the button's own scale now and WIDE_SCALE
			// after anchoring.
			closeButton.setScale(3f / 4f * closeButton.getScaleX());
			contentLayer.addActor(closeButton);
			PositionUtil.setAnchor(closeButton, Align.topRight, -10, -10);
			closeButton.setScale(closeButton.getScaleX() * RootStage.WIDE_SCALE);
		}

		// The reform tutorial is checked first, so the paint tutorial can start only when the
		// reform tutorial is not running.
		if (ReformManager.isStartReformTutorial(rootStage.gameData)) {
			startReformTutorial();
		}else if (PaintManager.isStartTutorial(rootStage.gameData)) {
			startPaintTutorial();
		}
	}

	/**
	 * Any previous button is removed before a new one is built. During the reform tutorial the
	 * button gets callbacks that advance the story, and its clicks only take effect at reform
	 * progress 10.
	 */
	public void refreshQuestionButton(){
		if (questionButton != null) {
			questionButton.remove();
		}
		if (ReformManager.isStartReformTutorial(rootStage.gameData)) {
			questionButton = new QuestionButton(this, QuestionButton.PageType.CUSTOM, new Runnable() {
				@Override
				public void run() {
					// The tutorial state is checked again when the callback runs, because it may
					// have changed since the button was built.
					if (ReformManager.isStartReformTutorial(CustomScene.this.rootStage.gameData)) {
						farmScene.storyManager.nextAction();
					}
				}
			},finishWebview(), true) {
				@Override
				public void onClick() {
					if (ReformManager.isStartReformTutorial(rootStage.gameData)) {
						if (10 != UserDataManager.getStoryProgress(rootStage.gameData, StoryId.REFORM)) {
							return;
						}
					}
					// A real click removes the 0.5-second polling action, so that action cannot
					// press the button a second time.
					if(CustomScene.this.tutorialAction != null){
						CustomScene.this.contentLayer.removeAction(CustomScene.this.tutorialAction);
					}
					super.onClick();
				}
			};
		} else {
			questionButton = new QuestionButton(this, QuestionButton.PageType.CUSTOM);
		}
		contentLayer.addActor(questionButton);
		PositionUtil.setAnchor(questionButton, Align.top, 110, -15);
	}

	/**
	 * Returns null when the reform tutorial has not started. Otherwise the returned callback
	 * rechecks the state when it runs: at reform progress 20 it advances the story and places an
	 * arrow 50 units above the centre of each REFORM card.
	 */
	private Runnable finishWebview(){
		if (ReformManager.isStartReformTutorial(rootStage.gameData)){
			return new Runnable() {
				@Override
				public void run() {
					if (ReformManager.isStartReformTutorial(rootStage.gameData)) {
						//リサイクルチュートリアルが始まっていたら
						if (20 == UserDataManager.getStoryProgress(rootStage.gameData, StoryId.REFORM)) {
							farmScene.storyManager.nextAction();
							//矢印を出す
							for(FunctionComponent component : functionComponents){
								if(component.type == FunctionComponent.FunctionComponentType.REFORM){
									farmScene.storyManager.addArrow(component);
									PositionUtil.setAnchor(farmScene.storyManager.currentArrow, Align.center, 0, 50);
								}
							}
						}
					}
				}
			};
		}
		return null;
	}

	/**
	 * This is set only by startReformTutorial and stays null otherwise, which is why the question
	 * button checks it before removing it.
	 */
	private Action tutorialAction;
	private void startReformTutorial(){
		StoryTalkLayer storyTalkLayer = new StoryTalkLayer(rootStage, farmScene);
		rootStage.helpLayer.addActor(storyTalkLayer);
		farmScene.storyManager.start(storyTalkLayer, StoryId.REFORM, new ReformScriptListener(rootStage, farmScene));

		// Every 0.5 seconds, while the reform tutorial runs and progress is 10, this presses the
		// question button in code. It runs on contentLayer, so it lives only as long as that layer
		// keeps it.
		tutorialAction = Actions.forever(Actions.delay(0.5f, Actions.run(new Runnable() {
			@Override
			public void run() {
				if(ReformManager.isStartReformTutorial(rootStage.gameData)){
					if (10 == UserDataManager.getStoryProgress(rootStage.gameData, StoryId.REFORM)) {
						questionButton.onClick();
					}
				}
			}
		})));
		contentLayer.addAction(tutorialAction);

	}

	private void initBackground(){
		{// background
			TextureAtlas atlas = rootStage.assetManager.get("image/function.txt", TextureAtlas.class);
			AtlasImage backImage = new AtlasImage(atlas.findRegion("function_bg"));
			float backImageScale = 1f;
			// The background is scaled up, never down, by the larger of the two ratios needed to
			// cover the scene. A 1000×600 image in a 1136×640 scene gets max(1.136, 1.067) =
			// 1.136.
			if(backImage.getWidth() < getWidth()){
				backImageScale = getWidth() / backImage.getWidth();
			}
			if(backImage.getHeight() < getHeight()){
				float newBackImageScale = getHeight() / backImage.getHeight();
				if(backImageScale < newBackImageScale){
					backImageScale = newBackImageScale;
				}
			}
			backImage.setScale(backImageScale);
			contentLayer.addActor(backImage);
			PositionUtil.setAnchor(backImage, Align.center, 0, 0);
		}
		{// top / under
			TextureAtlas atlas = rootStage.assetManager.get("image/function.txt", TextureAtlas.class);
			AtlasImage topImage = new AtlasImage(atlas.findRegion("function_top"));
			// The top and bottom strips are stretched only horizontally to the scene width, and
			// keep their own height.
			topImage.setScaleX(getWidth() / topImage.getWidth());
			contentLayer.addActor(topImage);
			PositionUtil.setAnchor(topImage, Align.top, 0, 0);

			AtlasImage underImage = new AtlasImage(atlas.findRegion("function_under"));
			underImage.setScaleX(getWidth() / underImage.getWidth());
			contentLayer.addActor(underImage);
			PositionUtil.setAnchor(underImage, Align.bottom, 0, 0);
		}
		{//足下キャラクター
			LeftBottomAnimationChara	leftBottomAnimationChara = new LeftBottomAnimationChara(rootStage.assetManager) {
				@Override
				public void onTap() {
					CustomScene.this.rootStage.voiceManager.play("voice/shinchan_1019.mp3");
				}
			};
			// The origin is set before scaling, so the character shrinks toward its bottom-left
			// corner and stays pinned there.
			leftBottomAnimationChara.setOrigin(Align.bottomLeft);
			leftBottomAnimationChara.setScale(0.63f * leftBottomAnimationChara.getScaleX());
			contentLayer.addActor(leftBottomAnimationChara);
			PositionUtil.setAnchor(leftBottomAnimationChara, Align.bottomLeft, 0, 0);
		}
		{
			RightBottomAnimationChara	rightBottomAnimationChara = new RightBottomAnimationChara(rootStage.assetManager);
			rightBottomAnimationChara.setOrigin(Align.bottomRight);
			rightBottomAnimationChara.setScale(0.65f * rightBottomAnimationChara.getScaleX());
			contentLayer.addActor(rightBottomAnimationChara);
			PositionUtil.setAnchor(rightBottomAnimationChara, Align.bottomRight, 0, 0);
		}

	}

	@Override
	public void onCloseAnimation() {
		super.onCloseAnimation();
		// This restores the XP display that init hid.
		farmScene.mainStatus.showXp =  true;
	}

	@Override
	protected void dispose() {
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.MY_HOME);
	}

	@Override
	public void closeScene() {
		// While a story is active the scene cannot be closed, which keeps the user inside the
		// tutorial flow.
		if(rootStage.gameData.sessionData.storyActive){
			return;
		}
		super.closeScene();
	}

	private void startPaintTutorial(){
		StoryTalkLayer storyTalkLayer = new StoryTalkLayer(rootStage, farmScene);
		rootStage.helpLayer.addActor(storyTalkLayer);
		farmScene.storyManager.start(storyTalkLayer, StoryId.DECO_PAINT, new PaintScriptListener(rootStage, farmScene,this));
	}

	//ペイントの矢印を表示/非表示にする
	public void setVisiblePaintArrow(boolean enabled){
		// With false, only the story manager's removeArrow is called. With true, an arrow is
		// placed 50 units above the centre of each PAINT card.
		if(!enabled){
			farmScene.storyManager.removeArrow();
			return;
		}
		for(FunctionComponent component : functionComponents){
			if(component.type == FunctionComponent.FunctionComponentType.PAINT){
				farmScene.storyManager.addArrow(component);
				PositionUtil.setAnchor(farmScene.storyManager.currentArrow, Align.center, 0, 50);
			}
		}

	}
}
