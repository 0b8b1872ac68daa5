/*
 * Reward popup shown when a travel finishes: the constructor builds a TravelResultModel from the
 * game data, city index, reward and farm scene, and init lays out a row of reward icons and a
 * receive button. Receiving happens through the button, or through back outside the tutorial. It
 * hands the reward to the model and plays a pickup effect on the farm scene for each positive
 * amount. When the model reports its goal achieved, an EventScene is created and the model's
 * receive waits until that event's callback finishes. Tutorial steps 35 and 37 are advanced from
 * the button.
 */
package com.tallerex.kasukabecity.scene.travel;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.touchable;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CommonSmallButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.LabelObject.FontType;
import com.tallerex.kasukabecity.component.dialog.CommonWindow;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.logic.EventManager;
import com.tallerex.kasukabecity.logic.ShadowUtils;
import com.tallerex.kasukabecity.scene.event.EventScene;
import com.tallerex.kasukabecity.scene.farm.EffectLayer;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.travel.logic.TravelLogic;
import com.tallerex.kasukabecity.scene.travel.logic.TravelReward;
import com.tallerex.kasukabecity.scene.travel.model.TravelResultModel;

class TravelResultScene extends CommonWindow {

	public final TravelResultModel resultModel;
	private final FarmScene farmScene;

	/**
	 * Set only by receive when the goal is achieved, holding the EventScene whose finish callback
	 * completes the reward.
	 */
	protected SceneObject eventScene = null;

	public TravelResultScene(RootStage rootStage, FarmScene farmScene, int cityIndex, TravelReward reward) {
		super(rootStage, true);
		resultModel = new TravelResultModel(rootStage.gameData, cityIndex, reward, farmScene);
		this.farmScene = farmScene;
	}

	/**
	 * Empty override, so the base class's dispose never runs for this window.
	 */
	@Override
	public void dispose() {
	}

	@Override
	protected void init(Group group) {
		super.init(group);

		openSe = "se/success1.mp3";
		// Blocks until queued assets are loaded, so the atlas lookups below do not fail on assets
		// that are still loading.
		rootStage.assetManager.finishLoading();

		LabelObject title = new LabelObject(FontType.DEFAULT, 29);
		title.setAlignment(Align.center);
		title.setText(LocalizeHolder.INSTANCE.getText("ep_text12", ""));
		window.addActor(title);
		PositionUtil.setAnchor(title, Align.top, 0, -50);

		LabelObject description = new LabelObject(FontType.DEFAULT, 24);
		description.setAlignment(Align.center);
		description.setText(LocalizeHolder.INSTANCE.getText("ep_text7", ""));
		window.addActor(description);
		PositionUtil.setAnchor(description, Align.top, 0, -100);

		// Starts at 1 because the shell icon is always shown, even at zero; each other reward adds
		// one only when positive (paint also needs the level unlock), and these checks must match
		// the blocks below or the row goes off centre.
		int childCount = 1;
		if (resultModel.reward.xp > 0) {
			childCount++;
		}
		if (resultModel.reward.ruby > 0) {
			childCount++;
		}
		if (resultModel.reward.rewardItemCount > 0) {
			childCount++;
		}
		if (shouldShowPaintItem()) {
			childCount++;
		}
		if (resultModel.reward.eventPoint > 0) {
			childCount++;
		}

		int index = 0;

		TextureAtlas commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
		TextureAtlas itemAtlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);

		{
			Icon icon = new Icon(commonAtlas.findRegion("common_icon_money1"), resultModel.reward.shell);
			window.addActor(icon);
			// Centres the row on the window: with 3 icons of width 90, childCount/2 is 1 and the
			// last term is 0, giving x = -100, 0, 100; with 2 icons the last term adds 45, giving
			// -55 and 45.
			float x = (index - childCount / 2) * (icon.getWidth() + 10) - icon.getWidth() * (childCount % 2 - 1) / 2;
			PositionUtil.setAnchor(icon, Align.center, x, 0);
			index++;
		}
		if (resultModel.reward.xp > 0) {
			Icon icon = new Icon(commonAtlas.findRegion("common_icon_XP"), resultModel.reward.xp);
			window.addActor(icon);
			float x = (index - childCount / 2) * (icon.getWidth() + 10) - icon.getWidth() * (childCount % 2 - 1) / 2;
			PositionUtil.setAnchor(icon, Align.center, x, 0);
			index++;
		}
		if (resultModel.reward.ruby > 0) {
			Icon icon = new Icon(commonAtlas.findRegion("common_icon_money2"), resultModel.reward.ruby);
			window.addActor(icon);
			float x = (index - childCount / 2) * (icon.getWidth() + 10) - icon.getWidth() * (childCount % 2 - 1) / 2;
			PositionUtil.setAnchor(icon, Align.center, x, 0);
			index++;
		}
		if (resultModel.reward.rewardItemCount > 0) {
			// Item icons are looked up in the item atlas under "item" plus the numeric id, so id
			// 12 uses region "item12".
			String itemKey = String.format("item%d", resultModel.reward.rewardItemId); 
			Icon icon = new Icon(itemAtlas.findRegion(itemKey), resultModel.reward.rewardItemCount);
			window.addActor(icon);
			float x = (index - childCount / 2) * (icon.getWidth() + 10) - icon.getWidth() * (childCount % 2 - 1) / 2;
			PositionUtil.setAnchor(icon, Align.center, x, 0);
			index++;
		}
		if (shouldShowPaintItem()) {
			String itemKey = String.format("item%d", resultModel.reward.paintItemId); 
			Icon icon = new Icon(itemAtlas.findRegion(itemKey), resultModel.reward.paintItemCount);
			window.addActor(icon);
			float x = (index - childCount / 2) * (icon.getWidth() + 10) - icon.getWidth() * (childCount % 2 - 1) / 2;
			PositionUtil.setAnchor(icon, Align.center, x, 0);
			index++;
		}
		if (resultModel.reward.eventPoint > 0) {
			// The event point icon comes from its own atlas, fetched only when there are event
			// points to show.
			TextureAtlas eventAtlas = rootStage.assetManager.get("image/explore_event.txt", TextureAtlas.class);
			Icon icon = new Icon(eventAtlas.findRegion("explore_event_icon_himawari"), resultModel.reward.eventPoint);
			window.addActor(icon);
			float x = (index - childCount / 2) * (icon.getWidth() + 10) - icon.getWidth() * (childCount % 2 - 1) / 2;
			PositionUtil.setAnchor(icon, Align.center, x, 0);
			index++;
		}

		CommonSmallButton button = new CommonSmallButton(rootStage) {
			@Override
			public void init() {
				super.init();

				image.setScaleX(image.getScaleX() * 1.2f);
				shadow.setScaleX(shadow.getScaleX() * 1.2f);
				PositionUtil.setCenter(image, 0, 0);
				PositionUtil.setCenter(shadow, 7, -7);


				// At tutorial step 35 the button is untouchable at first; the sequence waits 1
				// second, advances the story, then makes the button touchable again.
				if (farmScene.isTutorial() && rootStage.gameData.coreData.tutorial_progress == 35) {
					setTouchable(Touchable.disabled);
					addAction(sequence(delay(1, run(new Runnable() {

						@Override
						public void run() {
							farmScene.storyManager.nextAction();
						}
					})), touchable(Touchable.enabled)));
				}
			}

			public void onClick() {
				Logger.debug("Receive");
				onReceive();

				// At step 37 the story is advanced only after onReceive, so the reward is handled
				// before the next tutorial step.
				if (farmScene.isTutorial() && rootStage.gameData.coreData.tutorial_progress == 37) {
					farmScene.storyManager.nextAction();
				}

				closeScene();
			}
		};
		window.addActor(button);
		button.setDefaultScale(0.9f);
		{
			LabelObject label = new LabelObject(FontType.DEFAULT, 28);
			label.setAlignment(Align.center);
			label.setText(LocalizeHolder.INSTANCE.getText("w_receive", ""));
			button.imageGroup.addActor(label);
			PositionUtil.setCenter(label, 0, 0);
		}
		PositionUtil.setCenter(button, 0, -120);

		// Moves the whole window up 40 after its children are placed, so all their offsets shift
		// together.
		window.moveBy(0, 40);

		// With the close button hidden, receive or back are the only ways out, and both call
		// onReceive.
		hideCloseButton();

		rootStage.seManager.play("se/success1.mp3");
	}
	
	/**
	 * Paint items count only when positive and the player's level unlocks paint; init and
	 * onReceive both use this so icons and effects agree.
	 */
	private boolean shouldShowPaintItem() {
		return resultModel.reward.paintItemCount > 0 &&
				TravelLogic.isPaintUnlocked(rootStage.gameData.coreData.lv);
	}

	@Override
	protected void onBack() {
		// Back does nothing during the tutorial, leaving the receive button as the only way to
		// continue.
		if (farmScene.isTutorial()) {
			return;
		}
		onReceive();
		super.onBack();
	}

	private void onReceive() {
		receive();

		EffectLayer e = rootStage.effectLayer;
		int x = RootStage.GAME_WIDTH / 2;
		int y = RootStage.GAME_HEIGHT / 2;
		// Starts at 0 and goes up by one after each effect shown, so with xp and shell both
		// positive the two effects get 0 and 1. The effect order here (xp, shell, items, paint,
		// ruby, event) differs from the icon order.
		int dt = 0;
		if (resultModel.reward.xp > 0) {
			e.showGetXp(farmScene, resultModel.reward.xp, x, y, dt++);
		}
		if (resultModel.reward.shell > 0) {
			e.showGetShell(farmScene, resultModel.reward.shell, x, y, dt++);
		}
		if (resultModel.reward.rewardItemCount > 0) {
			int id = resultModel.reward.rewardItemId;
			int quantity = resultModel.reward.rewardItemCount;
			e.showGetItem(farmScene, id, quantity, x, y, dt++);
		}
		if (shouldShowPaintItem()) {
			int id = resultModel.reward.paintItemId;
			int quantity = resultModel.reward.paintItemCount;
			e.showGetItem(farmScene, id, quantity, x, y, dt++);
		}
		if (resultModel.reward.ruby > 0) {
			e.showGetRuby(farmScene, resultModel.reward.ruby, x, y, dt++);
		}
		if (resultModel.reward.eventPoint > 0) {
			e.showGetEventPoint(farmScene, resultModel.reward.eventPoint, x, y, dt++);
		}
	}
	
	private void receive() {
		// When the goal is achieved the reward is not received here; TravelEventCallback.onFinish
		// does it later, so receive and enableCheck run in exactly one of the two branches.
		if (resultModel.isAchieveGoal()) {
			eventScene = new EventScene(rootStage, farmScene, new TravelEventCallback(), resultModel.reward.eventPoint);
			((EventScene) eventScene).useAnimation = false;
		} else {
			resultModel.receive(farmScene.isTutorial());
			rootStage.getEnvironment().getPlatformServiceManager().enableCheck();
		}
	}
	
	/**
	 * Runs the deferred half of receive: the model's receive and the platform check, once the
	 * event scene finishes.
	 */
	private class TravelEventCallback implements EventManager.EventCallback {
		@Override
		public void onFinish() {
			resultModel.receive(farmScene.isTutorial());
			rootStage.getEnvironment().getPlatformServiceManager().enableCheck();
		}
	}

	/**
	 * One reward cell of 90x100: a shadowed image in the upper part and the amount as bold text at
	 * the bottom.
	 */
	private class Icon extends Group {
		private final AtlasImage image;

		public Icon(AtlasRegion atlasRegion, int value) {
			setSize(90, 100);
			image = new AtlasImage(atlasRegion) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					// The shadow is drawn first, at alpha 0.55 and offset (3, -3), so the image is
					// painted over it.
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.55f, 3, -3);
					super.draw(batch, parentAlpha);
				}
			};
			// Scales the image to 70% of the cell width: 63 / image width, so a 126-wide region is
			// drawn at 0.5.
			image.setScale(getWidth() * 0.7f / image.getWidth());
			addActor(image);
			PositionUtil.setAnchor(image, Align.center, 0, 20);

			LabelObject label = new LabelObject(FontType.BOLD, 30);
			label.setAlignment(Align.center);
			label.setText(Integer.toString(value));
			addActor(label);
			PositionUtil.setAnchor(label, Align.bottom, 0, 0);
		}
	}
}
