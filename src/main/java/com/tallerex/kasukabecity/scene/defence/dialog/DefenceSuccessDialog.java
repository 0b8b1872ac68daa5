/*
 * Shows the defence-success popup on the farm scene and runs the raid tutorial step around it. The
 * constructor queues the success atlas, clears the finished battle from session data and removes
 * any tutorial arrow. init waits for loading, then lays out a halo, a frame-animated decoration,
 * the illustration, the quest line, the fixed rewards and the damage-based rewards read from the
 * result logic. In the tutorial the close button starts hidden; at story progress 90 a timed
 * sequence advances the story and shows the button again with an arrow on it, and a click at
 * progress 95 advances the story once more. Closing starts the logic's effect and a restart check,
 * and dispose unloads the atlas queued in the constructor.
 */
package com.tallerex.kasukabecity.scene.defence.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.AtlasImageAnimationComponent;
import com.tallerex.kasukabecity.component.GeneralIcon;
import com.tallerex.kasukabecity.component.GeneralIcon.IconType;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.LabelObject.FontType;
import com.tallerex.kasukabecity.component.dialog.RubyBgWindow;
import com.tallerex.kasukabecity.component.effect.HaloEffectObject;
import com.tallerex.kasukabecity.constant.StoryId;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.Boss;
import com.tallerex.kasukabecity.entity.staticdata.BossHolder;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.defence.DefenceManager;
import com.tallerex.kasukabecity.scene.defence.DefenceResultLogic;
import com.tallerex.kasukabecity.scene.defence.component.DamageAwardObject;
import com.tallerex.kasukabecity.scene.farm.FarmScene;

public class DefenceSuccessDialog extends RubyBgWindow {
	private final DefenceResultLogic logic;
	private final FarmScene farmScene;
	/**
	 * Base scale of the illustration, which onShowAnimationComplete pulses around. For example, it
	 * dips to 1.0625 × 0.9 = 0.95625, rises to 1.0625 × 1.03 ≈ 1.0944, then returns to 1.0625.
	 */
	private final float animeImageScale = 1.0625f;
	private AtlasImage animeImage;

	public DefenceSuccessDialog(RootStage rootStage, FarmScene farmScene, DefenceResultLogic logic) {
		super(rootStage);
		this.farmScene = farmScene;
		this.logic = logic;

		// The atlas is queued here and released in dispose, so the two calls must stay paired.
		// init calls finishLoading before it reads any atlas.
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.DEFENCE_SCCESS_POP);

		// At raid story progress 90 the arrow from the previous tutorial step is removed. init
		// later attaches a new one to the close button.
		if (DefenceManager.isDefenceTutorial(rootStage.gameData)) {
			if (UserDataManager.getStoryProgress(rootStage.gameData, StoryId.RAID) == 90) {
				farmScene.storyManager.removeArrow();
			}
		}

		//侵略のチェック
		if (DefenceManager.isDefenceType(logic.param)) {
			// The battle is cleared at construction, so session data no longer holds it even
			// before init runs.
			rootStage.gameData.sessionData.battle = null;
		} else if (DefenceManager.isDefenceType(logic.param)) {
			rootStage.gameData.sessionData.eventBattle = null;
		}
	}

	@Override
	protected void init(Group windowRoot) {
		super.init(windowRoot);

		// Blocks until every queued asset, including the atlas from the constructor, is loaded,
		// because AssetManager.get throws for an asset that has not finished loading.
		rootStage.assetManager.finishLoading();
		TextureAtlas partsTextureAtlas = rootStage.assetManager.get("image/raid/raid.txt", TextureAtlas.class);
		TextureAtlas messageTextureAtlas = rootStage.assetManager.get(TextureAtlasConstants.RAID32, TextureAtlas.class);
		Boss boss = BossHolder.INSTANCE.findById(logic.param.id);

		//エフェクト背景--------------------------------------
		HaloEffectObject effectObject = new HaloEffectObject(rootStage);
		effectObject.setScale(1.4f);
		// addActorBefore draws the halo behind the window rather than on top of it.
		windowRoot.addActorBefore(window, effectObject);
		PositionUtil.setAnchor(effectObject, Align.center, 0, 0);
		//ポップ飾り-------------------------------------------
		float[] durations = {0.15f};
		Array<AtlasRegion> regions = new Array<AtlasRegion>();
		regions.add(partsTextureAtlas.findRegion("raid_popparts_succsess", 1));
		regions.add(partsTextureAtlas.findRegion("raid_popparts_succsess", 2));
		regions.add(partsTextureAtlas.findRegion("raid_popparts_succsess", 3));
		AtlasImageAnimationComponent animationComponent = new AtlasImageAnimationComponent(regions, durations);
		// The component is sized to frame 1 and then scaled to span the whole window. For example,
		// a 400×300 frame on an 800×600 window gets a scale of 2 on both axes.
		animationComponent.setSize(partsTextureAtlas.findRegion("raid_popparts_succsess", 1).getRegionWidth(), partsTextureAtlas.findRegion("raid_popparts_succsess", 1).getRegionHeight());
		animationComponent.setScale(window.getWidth() / animationComponent.getWidth(), window.getHeight() / animationComponent.getHeight());
		window.addActor(animationComponent);
		PositionUtil.setAnchor(animationComponent, Align.center, 0, 0);

		//小金兄 --------------------------------------------
		animeImage = new AtlasImage(messageTextureAtlas.findRegion("raid_illust_success"));
		animeImage.setScale(animeImageScale);
		window.addActor(animeImage);
		// Places the illustration 195 to the left of the window centre. Its scale here is the
		// value the show animation settles back to.
		PositionUtil.setAnchor(animeImage, Align.center, -195, 0);

		//文字部分 --------------------------------------------
		AtlasImage successImage = new AtlasImage(partsTextureAtlas.findRegion("raid_word_success"));
		successImage.setScale(0.9f);
		window.addActor(successImage);
		PositionUtil.setAnchor(successImage, Align.center, 0, 220);

		//今回のクエストの結果　文言----------------------------------
		Group prefWidthGroup = new Group();
		window.addActor(prefWidthGroup);
		PositionUtil.setAnchor(prefWidthGroup, Align.center, -50 + 0, 135);

		LabelObject questLabel = new LabelObject(FontType.BOLD, 18);
		prefWidthGroup.addActor(questLabel);
		PositionUtil.setAnchor(questLabel, Align.center, 0, 0);
		questLabel.setText(LocalizeHolder.INSTANCE.getText("df_text41"));

		LabelObject levelLabel = new LabelObject(FontType.BOLD, 18);
		prefWidthGroup.addActor(levelLabel);
		PositionUtil.setAnchor(levelLabel, Align.center, 130, 0);
		levelLabel.setText(LocalizeHolder.INSTANCE.getText("bs_status1") + logic.param.lv);

		LabelObject bossNameLabel = new LabelObject(FontType.BOLD, 18);
		prefWidthGroup.addActor(bossNameLabel);
		// The name starts after the level label's measured width plus a 5 px gap. This works
		// because the level text is set just above, before the width is measured.
		PositionUtil.setAnchor(bossNameLabel, Align.center, 130 + levelLabel.getPrefWidth() + 5, 0);
		bossNameLabel.setText(boss.name_ja);
		// Shrinks names wider than 170 so they fit. A pref width of 340 at font scale 1 becomes
		// scale 1 × 170 / 340 = 0.5.
		if (170 < bossNameLabel.getPrefWidth()) {
			bossNameLabel.setFontScale(bossNameLabel.getFontScaleX() * 170 / bossNameLabel.getPrefWidth());
		}

		//報酬----------------------------------------------
		Group rewardGroup = new Group();
		window.addActor(rewardGroup);
		PositionUtil.setAnchor(rewardGroup, Align.center, 40, 35);

		AtlasImage awardLongImage = new AtlasImage(partsTextureAtlas.findRegion("raid_award_long"));
		awardLongImage.setScale(0.8f);
		rewardGroup.addActor(awardLongImage);
		PositionUtil.setAnchor(awardLongImage, Align.center, 60, 40);

		Group prefWidthGroup2 = new Group();
		// The fixed 155×30 size is the width the caption below must fit into.
		prefWidthGroup2.setSize(155, 30);
		rewardGroup.addActor(prefWidthGroup2);
		PositionUtil.setAnchor(prefWidthGroup2, Align.center, 85, 40);
		LabelObject targetItem = new LabelObject(FontType.DEFAULT, 18, Color.WHITE);
		prefWidthGroup2.addActor(targetItem);
		PositionUtil.setAnchor(targetItem, Align.center, -5, 0);
		targetItem.setText(LocalizeHolder.INSTANCE.getText("df_text23"));
		targetItem.setAlignment(Align.center);

		// Uses the same fit rule as the boss name. A caption measuring 310 gets adjust = 155 / 310
		// = 0.5, multiplied into its current font scale.
		if (prefWidthGroup2.getWidth() < targetItem.getPrefWidth()) {
			float adjust = prefWidthGroup2.getWidth() / targetItem.getPrefWidth();
			targetItem.setFontScale(targetItem.getFontScaleX() * adjust);
		}

		GeneralIcon exp_icon = new GeneralIcon(rootStage, IconType.XP, 0, 0.5f, false);
		rewardGroup.addActor(exp_icon);
		PositionUtil.setAnchor(exp_icon, Align.center, 0, 0);
		LabelObject exp_text = new LabelObject(FontType.BOLD, 20);
		rewardGroup.addActor(exp_text);
		PositionUtil.setAnchor(exp_text, Align.center, 20, 0);
		exp_text.setText(String.valueOf(logic.param.rewardItem.rewardXp));
		exp_text.setAlignment(Align.left);

		GeneralIcon coinIcon = new GeneralIcon(rootStage, IconType.SHELL, 0, 0.5f, false);
		rewardGroup.addActor(coinIcon);
		PositionUtil.setAnchor(coinIcon, Align.center, 110, 0);
		LabelObject coinText = new LabelObject(FontType.BOLD, 20);
		rewardGroup.addActor(coinText);
		PositionUtil.setAnchor(coinText, Align.center, 130, 0);
		coinText.setText(String.valueOf(logic.param.rewardItem.rewardCoin));
		coinText.setAlignment(Align.left);

		// The item row, one line below the XP and shells, appears only when the result logic
		// reports an item. Its count comes from the boss's static drop number, not from the reward
		// item.
		if (logic.getRewardItem) {
			GeneralIcon itemIcon = new GeneralIcon(rootStage, IconType.ITEM, logic.param.rewardItem.rewardItemId, 0.5f, false);
			rewardGroup.addActor(itemIcon);
			PositionUtil.setAnchor(itemIcon, Align.center, 0, -35);

			LabelObject itemCount = new LabelObject(FontType.BOLD, 20);
			rewardGroup.addActor(itemCount);
			PositionUtil.setAnchor(itemCount, Align.center, 25, -35);
			itemCount.setText(String.valueOf(boss.drop_reward_num));
			itemCount.setAlignment(Align.left);
		}
		//ダメージ報酬----------------------------------------------
		//1.ダメージ　2.コイン 3.経験値 をつめる
		int bossId = 0;
		if (logic.isDefence) {
			bossId = logic.battle.bossId;
		} else {
			bossId = logic.eventBattle.bossId;
		}
		int bossLv = 0;
		if (logic.isDefence) {
			bossLv = logic.battle.bossLv;
		} else {
			bossLv = logic.eventBattle.bossLv;
		}
		int shell = DefenceManager.getDamageRewardCoin(logic.param, bossId, bossLv, logic.damage);
		int xp = DefenceManager.getDamageRewardXp(logic.param, bossId, bossLv, logic.damage);

		DamageAwardObject damageAwardObject = new DamageAwardObject(rootStage, logic.damage, shell, xp);
		window.addActor(damageAwardObject);
		PositionUtil.setAnchor(damageAwardObject, Align.center, 40, -90);

		// At tutorial progress 90, the story advances 2 s after init. One second later the close
		// button is shown with an arrow attached.
		if (DefenceManager.isDefenceTutorial(rootStage.gameData)) {
			if (UserDataManager.getStoryProgress(rootStage.gameData, StoryId.RAID) == 90) {
				addAction(Actions.sequence(Actions.delay(2), Actions.run(new Runnable() {
					@Override
					public void run() {
						farmScene.storyManager.nextAction();
					}
				}), Actions.delay(1), Actions.run(new Runnable() {
					@Override
					public void run() {
						showCloseButton();
						Group arrowPivot = closeButton;
						Group arrowPartner = new Group();
						// The arrow holder matches the button's size and ignores touches, so it
						// does not take the button's clicks. Rotating it 180 flips the arrow it
						// carries.
						arrowPartner.setTouchable(Touchable.disabled);
						arrowPartner.setSize(arrowPivot.getWidth(), arrowPivot.getHeight());
						arrowPivot.addActor(arrowPartner);
						PositionUtil.setCenter(arrowPartner, 0, 0);
						arrowPartner.setRotation(180);
						farmScene.storyManager.addArrow(arrowPartner);
						farmScene.storyManager.currentArrow.setPosition(65, 140, Align.bottom);
					}
				})));
			}
		}

		// The close button starts hidden in every tutorial run. At progress 90 the timed sequence
		// above shows it again.
		if (DefenceManager.isDefenceTutorial(rootStage.gameData)) {
			hideCloseButton();
		}
	}

	@Override
	public void clickCloseButton() {
		super.clickCloseButton();
		if (DefenceManager.isDefenceTutorial(rootStage.gameData)) {
			// At progress 95, closing the dialog removes the arrow and moves the story on.
			if (95 == UserDataManager.getStoryProgress(rootStage.gameData, StoryId.RAID)) {
				farmScene.storyManager.removeArrow();
				farmScene.storyManager.nextAction();
			}
		}
	}

	@Override
	public void onShowAnimationComplete() {
		super.onShowAnimationComplete();
		// Squashes to 90% in 0.1 s, overshoots to 103% in 0.3 s and settles back in 0.15 s, 0.55 s
		// in all.
		animeImage.addAction(Actions.sequence(Actions.scaleTo(animeImageScale * 0.9f, animeImageScale * 0.9f, 0.1f),
			Actions.scaleTo(animeImageScale * 1.03f, animeImageScale * 1.03f, 0.3f),
			Actions.scaleTo(animeImageScale, animeImageScale, 0.15f)
		));
		rootStage.voiceManager.play("voice/shinchan_1089.mp3");
	}

	@Override
	public void onCloseAnimation() {
		logic.startEffect();
		DefenceManager.restartCheck(rootStage.gameData);
	}

	@Override
	protected void onBack() {
		// The back key is ignored while a story sequence is active, so the tutorial cannot be left
		// this way.
		if (farmScene.storyManager.isActive()) return;

		super.onBack();
	}

	@Override
	protected void dispose() {
		super.dispose();
		// Releases the atlas queued in the constructor.
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.DEFENCE_SCCESS_POP);
	}

	@Override
	public void closeScene() {
		super.closeScene();
	}
}
