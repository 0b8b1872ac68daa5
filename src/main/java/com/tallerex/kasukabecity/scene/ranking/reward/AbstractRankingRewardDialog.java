/*
 * Builds a celebratory reward dialog. The constructor loads the RANKING_EVENT_REWARD atlas set and
 * blocks until loading finishes, and dispose unloads that set again. init lays out a background,
 * confetti, two flowers, a title, two texts, a row of reward tiles and a receive button.
 * Subclasses supply the title region, the texts, the receive action and extra setup through
 * abstract hooks, and customInit runs after every shared actor exists. Rewards are mapped from
 * presentType to RankingEventRewardModel entries and drawn as RankingEventRewardObject tiles, and
 * both flowers pulse once the show animation ends.
 */
package com.tallerex.kasukabecity.scene.ranking.reward;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingReward;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CommonButton;
import com.tallerex.kasukabecity.component.GeneralIcon.IconType;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.scene.farm.FarmScene;

public abstract class AbstractRankingRewardDialog extends SceneObject {

	protected final FarmScene farmScene;

	protected final RankingReward[] currentRewards;

	LabelObject YellowLabel;
	RankingEventRewardModel[] items;
	/**
	 * Flower images kept as fields so onShowAnimationComplete can animate them; they stay null
	 * until init runs.
	 */
	AtlasImage left, right;

	public AbstractRankingRewardDialog(RootStage rootStage, FarmScene farmScene, RankingReward[] currentRewards) {
		super(rootStage);
		this.farmScene = farmScene;
		this.currentRewards = currentRewards;

		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.RANKING_EVENT_REWARD);
		// finishLoading blocks until every queued asset is loaded, so the assetManager.get calls
		// in init find the atlases.
		rootStage.assetManager.finishLoading();
	}

	@Override
	protected void init(Group container) {
		// Converted first because createItemList below reads the items field.
		items = getRewardItem(currentRewards);
		TextureAtlas atlas = rootStage.assetManager.get("image/limiteve_incentive_base.txt");
		TextureAtlas eventAtlas = rootStage.assetManager.get("image/event.txt");
		TextureAtlas commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON);

		// Actors are added back to front, so this base image lies beneath everything added after
		// it.
		AtlasRegion base = atlas.findRegion("limiteve_incentive_base");
		AtlasImage baseImage = new AtlasImage(base);
		baseImage.setScale(1.125F);
		container.addActor(baseImage);
		PositionUtil.setCenter(baseImage, 0, 0);

		AtlasRegion confetti = eventAtlas.findRegion("limiteve_incentive_confetti");
		AtlasImage confettiImage = new AtlasImage(confetti);
		confettiImage.setScale(0.9F);
		container.addActor(confettiImage);
		PositionUtil.setCenter(confettiImage, 0, -30);

		AtlasRegion flower = commonAtlas.findRegion("LvUP_illust_flower1");
		left = new AtlasImage(flower);
		left.setScale(0.6F);
		container.addActor(left);
		PositionUtil.setCenter(left, -340, 190);

		right = new AtlasImage(flower);
		right.setScale(0.6F);
		// The right flower reuses the same region, mirrored with setFlip and placed symmetrically
		// at x = 340.
		right.setFlip(true);
		container.addActor(right);
		PositionUtil.setCenter(right, 340, 190);

		AtlasRegion title = eventAtlas.findRegion(getTitleRegionName());
		AtlasImage titleImage = new AtlasImage(title);
		titleImage.setScale(0.92F);
		container.addActor(titleImage);
		PositionUtil.setCenter(titleImage, 0, 230);

		YellowLabel = new LabelObject(LabelObject.FontType.BOLD, 32, Color.YELLOW, ColorConstants.TEXT_BASIC, LabelObject.BorderType.DEFAULT);
		YellowLabel.setAlignment(Align.center);
		YellowLabel.setText(getMainText());
		// pack sizes the label to its text so that the centring below uses the real width.
		YellowLabel.pack();
		container.addActor(YellowLabel);
		PositionUtil.setCenter(YellowLabel, 0, 150);

		LabelObject text = new LabelObject(LabelObject.FontType.BOLD, 24);
		text.setAlignment(Align.center);
		text.setText(getText());
		container.addActor(text);
		PositionUtil.setCenter(text, 0, 100);

		AtlasRegion rewardWindow = commonAtlas.findRegion("LvUP_window_base");
		AtlasImage rewardWindowImage = new AtlasImage(rewardWindow);
		rewardWindowImage.setScale(0.62F);
		container.addActor(rewardWindowImage);
		PositionUtil.setCenter(rewardWindowImage, 0, -150);

		String add = LocalizeHolder.INSTANCE.getText("ranking_event16");
		LabelObject addText = new LabelObject(LabelObject.FontType.BOLD, 24);
		addText.setAlignment(Align.center);
		addText.setText(add);
		container.addActor(addText);
		PositionUtil.setCenter(addText, 0, -130);

		Actor item = createItemList();
		container.addActor(item);
		PositionUtil.setCenter(item, 0, -70);

		CommonButton button = new CommonButton(rootStage) {

			@Override
			public void onClick() {
				receive();
			}
		};
		// Multiplies the button's existing scale instead of replacing it, keeping whatever base
		// scale CommonButton applies.
		button.setScale(button.getScaleX() * 1.1F);
		container.addActor(button);
		PositionUtil.setCenter(button, 0, -175);

		LabelObject label = new LabelObject(LabelObject.FontType.BOLD, 40);
		label.setText(LocalizeHolder.INSTANCE.getText("w_receive"));
		label.setAlignment(Align.center);
		// With touch disabled on the label, taps reach the button beneath it, so onClick still
		// fires.
		label.setTouchable(Touchable.disabled);
		button.imageGroup.addActor(label);
		PositionUtil.setCenter(label, 0, 0);

		// Called last so subclasses can reference or adjust any actor created above.
		customInit();
	}

	@Override
	public void onShowAnimationComplete() {
		super.onShowAnimationComplete();
		float scale;
		RepeatAction action1;
		// Each flower repeats three times: shrink to 90% in 0.02 s, hold 0.25 s, restore, hold
		// 0.25 s, for about 1.62 s in total. With the 0.6 scale set in init, the flower pulses
		// between 0.54 and 0.6.
		scale = left.getScaleX();
		action1 = Actions.repeat(3, Actions.sequence(Actions.scaleTo(scale * 0.9F, scale * 0.9F, 0.02F), Actions.delay(0.25F),
				Actions.scaleTo(scale, scale, 0.02F), Actions.delay(0.25F)));
		left.addAction(action1);
		scale = right.getScaleX();
		RepeatAction action2;
		action2 = Actions.repeat(3, Actions.sequence(Actions.scaleTo(scale * 0.9f, scale * 0.9f, 0.02f), Actions.delay(0.25f),
				Actions.scaleTo(scale, scale, 0.02f), Actions.delay(0.25f)));
		right.addAction(action2);
	}

	@Override
	protected void dispose() {
		// Balances the atlas load made in the constructor.
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.RANKING_EVENT_REWARD);
	}

	protected abstract void receive();

	protected abstract String getTitleRegionName();

	protected abstract String getMainText();

	protected abstract String getText();

	protected abstract void customInit();

	/**
	 * Maps each reward by presentType to an icon type. Types 2, 3 and 4 use id 0 with the amount;
	 * every other handled type parses presentCode as the id. An unlisted presentType leaves its
	 * slot null while i still advances, so the output length always equals the input length.
	 */
	protected RankingEventRewardModel[] getRewardItem(RankingReward[] currentRewards2) {
		RankingEventRewardModel[] items = new RankingEventRewardModel[currentRewards2.length];
		int i = 0;
		for (RankingReward data : currentRewards2) {
			switch (data.presentType) {
			case 2:// EXP
				items[i] = new RankingEventRewardModel(IconType.XP, 0, data.value, true, true);
				break;
			case 3:// 貝
				items[i] = new RankingEventRewardModel(IconType.SHELL, 0, data.value, true, true);
				break;
			case 4:// ダイヤ
				items[i] = new RankingEventRewardModel(IconType.RUBY, 0, data.value, true, true);
				break;
			case 6:// カスタマイズアイテム
				// Integer.parseInt throws NumberFormatException when presentCode is not a decimal
				// integer, which aborts the whole conversion.
				int ids = Integer.parseInt(data.presentCode);
				items[i] = new RankingEventRewardModel(IconType.DECO, ids, data.value, true, true);
				break;
			case 19:// アイコン
				int aid = Integer.parseInt(data.presentCode);
				items[i] = new RankingEventRewardModel(IconType.ICON, aid, data.value, true, true);
				break;
			case 17:// タワーアイテム
				int itemId = Integer.parseInt(data.presentCode);
				items[i] = new RankingEventRewardModel(IconType.DEFENCE, itemId, data.value, true, true);
				break;
			case 16:// 遠征アイテム
				int expeditionId = Integer.parseInt(data.presentCode);
				items[i] = new RankingEventRewardModel(IconType.EXPEDITION, expeditionId, data.value, true, true);
				break;
			case 20:// ニックネーム
				int nicId = Integer.parseInt(data.presentCode);
				items[i] = new RankingEventRewardModel(IconType.NICKNAME, nicId, data.value, true, true);
				break;
			case 12:
			case 24:
			case 22:
			case 18:
			case 5:
			case 7:
			case 8:
				// Several presentTypes share the generic ITEM icon and differ only by the parsed
				// code.
				int code = Integer.parseInt(data.presentCode);
				items[i] = new RankingEventRewardModel(IconType.ITEM, code, data.value, true, true);
				break;
			default:
				break;
			}
			i++;
		}
		return items;
	}

	/**
	 * Places one 145-wide slot per item side by side, with each tile bottom-centred in its slot,
	 * and gives the group zero height so centring depends only on the row width. Example: 3 items
	 * make the row 435 wide, and since width / 2 is integer division giving 72, the tile centres
	 * fall at 72, 217 and 362.
	 */
	private Actor createItemList() {
		Group item = new Group();
		int width = 145;
		item.setSize(items.length * width, 0F);

		int i = 0;
		for (RankingEventRewardModel model : items) {
			RankingEventRewardObject obj = new RankingEventRewardObject(rootStage, model);
			item.addActor(obj);
			obj.setPosition(i * width + width / 2, 0f, Align.bottom);
			i++;
		}
		return item;
	}

	/**
	 * Overridden with an empty body, so the back action does nothing while this dialog is shown.
	 */
	@Override
	protected void onBack() {
	}

}
