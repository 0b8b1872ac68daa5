/*
 * Builds the result dialog shown after winning an event boss defence. It shows a halo, an animated
 * frame, an illustration and a success word, then the boss level and name. Below these come the XP
 * and shell rewards, plus event points when a ranking event is running, and a damage reward block.
 * The constructor queues the atlas set and clears the session's eventBattle, while init later
 * reads the battle from logic.eventBattle. Once the show animation ends the illustration bounces.
 * Closing the dialog hands over to logic.startEffect and DefenceManager.restartCheck, and dispose
 * unloads the atlas set loaded in the constructor.
 */
package com.tallerex.kasukabecity.scene.defence.dialog;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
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
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.BossHolder;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.defence.DefenceManager;
import com.tallerex.kasukabecity.scene.defence.DefenceResultLogic;
import com.tallerex.kasukabecity.scene.defence.component.DamageAwardObject;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.ranking.model.RankingEventStatus;

/**
 * Result dialog for a won event defence: like DefenceSuccessDialog, with the ranking event points
 * in place of the rare item.
 */
public class EventDefenceSuccessDialog extends RubyBgWindow {
	private final DefenceResultLogic logic;
	private final FarmScene farmScene;
	/**
	 * Resting scale of the illustration. The bounce in onShowAnimationComplete scales relative to
	 * it and ends back on it.
	 */
	private final float animeImageScale = 1.0625f;
	private AtlasImage animeImage;

	public EventDefenceSuccessDialog(RootStage rootStage, FarmScene farmScene, DefenceResultLogic logic) {
		super(rootStage);
		this.farmScene = farmScene;
		this.logic = logic;
		// This load is paired with the unload in dispose; change both together.
		ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.DEFENCE_SCCESS_POP);
		rootStage.gameData.sessionData.eventBattle = null;
	}

	@Override
	protected void init(Group windowRoot) {
		super.init(windowRoot);
		// finishLoading blocks until every queued asset is loaded, so the atlas lookups below find
		// their atlases.
		rootStage.assetManager.finishLoading();
		TextureAtlas partsAtlas = rootStage.assetManager.get("image/raid/raid.txt", TextureAtlas.class);
		TextureAtlas messageAtlas = rootStage.assetManager.get(TextureAtlasConstants.RAID32, TextureAtlas.class);

		HaloEffectObject effectObject = new HaloEffectObject(rootStage);
		effectObject.setScale(1.4f);
		// The halo is inserted before the window, so it draws behind the dialog.
		windowRoot.addActorBefore(window, effectObject);
		PositionUtil.setAnchor(effectObject, Align.center, 0, 0);

		//ポップ飾り-------------------------------------------
		Array<AtlasRegion> regions = new Array<AtlasRegion>();
		// Frames are looked up by index, 1 to 3.
		for (int i = 1; i <= 3; i++) {
			regions.add(partsAtlas.findRegion("raid_popparts_succsess", i));
		}
		AtlasImageAnimationComponent animationComponent = new AtlasImageAnimationComponent(regions, new float[]{0.15f});
		animationComponent.setSize(regions.first().getRegionWidth(), regions.first().getRegionHeight());
		// The frame animation is scaled separately on each axis to fill the window; a 300-wide
		// region in a 600-wide window gets an x scale of 2.
		animationComponent.setScale(window.getWidth() / animationComponent.getWidth(), window.getHeight() / animationComponent.getHeight());
		window.addActor(animationComponent);
		PositionUtil.setAnchor(animationComponent, Align.center, 0, 0);

		animeImage = new AtlasImage(messageAtlas.findRegion("raid_illust_success"));
		animeImage.setScale(animeImageScale);
		window.addActor(animeImage);
		PositionUtil.setAnchor(animeImage, Align.center, -195, 0);

		AtlasImage successImage = new AtlasImage(partsAtlas.findRegion("raid_word_success"));
		successImage.setScale(0.9f);
		window.addActor(successImage);
		PositionUtil.setAnchor(successImage, Align.center, 0, 220);

		//今回のクエストの結果　文言----------------------------------
		Group titleGroup = new Group();
		window.addActor(titleGroup);
		PositionUtil.setAnchor(titleGroup, Align.center, -50, 135);
		LabelObject questLabel = new LabelObject(FontType.BOLD, 18);
		titleGroup.addActor(questLabel);
		PositionUtil.setAnchor(questLabel, Align.center, 0, 0);
		questLabel.setText(LocalizeHolder.INSTANCE.getText("df_text41"));
		LabelObject levelLabel = new LabelObject(FontType.BOLD, 18);
		titleGroup.addActor(levelLabel);
		PositionUtil.setAnchor(levelLabel, Align.center, 130, 0);
		levelLabel.setText(LocalizeHolder.INSTANCE.getText("bs_status1") + logic.param.lv);
		LabelObject bossNameLabel = new LabelObject(FontType.BOLD, 18);
		titleGroup.addActor(bossNameLabel);
		// The level text is already set, so its preferred width is known here. The name starts 5
		// units after the level label, which itself starts at x 130.
		PositionUtil.setAnchor(bossNameLabel, Align.center, 130 + levelLabel.getPrefWidth() + 5, 0);
		bossNameLabel.setText(BossHolder.INSTANCE.findById(logic.param.id).name_ja);
		// Long names are shrunk to fit 170 units: a name 340 wide gets half its current font
		// scale.
		if (170 < bossNameLabel.getPrefWidth()) {
			bossNameLabel.setFontScale(bossNameLabel.getFontScaleX() * 170 / bossNameLabel.getPrefWidth());
		}

		//報酬----------------------------------------------
		Group rewardGroup = new Group();
		window.addActor(rewardGroup);
		PositionUtil.setAnchor(rewardGroup, Align.center, 40, 35);
		addReward(rewardGroup, new GeneralIcon(rootStage, IconType.XP, 0, 0.5f, false), logic.param.rewardItem.rewardXp, 0, 0);
		addReward(rewardGroup, new GeneralIcon(rootStage, IconType.SHELL, 0, 0.5f, false), logic.param.rewardItem.rewardCoin, 110, 0);
		// The point icon needs the running event's data.
		int eventPoint = logic.param.rewardItem.rewardEventPoint;
		// No point row appears when the reward is zero or the ranking event is not in its EVENT
		// status.
		if (0 < eventPoint && DefenceManager.isRankingEventStatus(rootStage.gameData, RankingEventStatus.EVENT)) {
			Group pointIcon = DefenceManager.getEventPointIcon(rootStage);
			pointIcon.setScale(0.5f);
			// The point row sits under the XP icon, 35 units lower.
			addReward(rewardGroup, pointIcon, eventPoint, 0, -35);
		}

		//ダメージ報酬----------------------------------------------
		int bossId = logic.eventBattle.bossId;
		int bossLv = logic.eventBattle.bossLv;
		// Shell and XP for damage dealt are computed from the boss id, level and logic.damage.
		int shell = DefenceManager.getDamageRewardCoin(logic.param, bossId, bossLv, logic.damage);
		int xp = DefenceManager.getDamageRewardXp(logic.param, bossId, bossLv, logic.damage);
		DamageAwardObject damageAwardObject = new DamageAwardObject(rootStage, logic.damage, shell, xp);
		window.addActor(damageAwardObject);
		PositionUtil.setAnchor(damageAwardObject, Align.center, 40, -90);
	}

	/**
	 * Centres the icon at (x, y) and puts the count label 20 units to its right, left-aligned.
	 */
	private void addReward(Group rewardGroup, Group icon, int value, float x, float y) {
		rewardGroup.addActor(icon);
		PositionUtil.setAnchor(icon, Align.center, x, y);
		LabelObject label = new LabelObject(FontType.BOLD, 20);
		rewardGroup.addActor(label);
		PositionUtil.setAnchor(label, Align.center, x + 20, y);
		label.setText(String.valueOf(value));
		label.setAlignment(Align.left);
	}

	@Override
	public void onShowAnimationComplete() {
		super.onShowAnimationComplete();
		// The illustration shrinks to 90% in 0.1s, overshoots to 103% in 0.3s, then settles back
		// in 0.15s, all relative to animeImageScale.
		animeImage.addAction(Actions.sequence(Actions.scaleTo(animeImageScale * 0.9f, animeImageScale * 0.9f, 0.1f),
			Actions.scaleTo(animeImageScale * 1.03f, animeImageScale * 1.03f, 0.3f),
			Actions.scaleTo(animeImageScale, animeImageScale, 0.15f)));
		rootStage.voiceManager.play("voice/shinchan_1089.mp3");
	}

	@Override
	public void onCloseAnimation() {
		logic.startEffect();
		DefenceManager.restartCheck(rootStage.gameData);
	}

	@Override
	protected void onBack() {
		// The back key does nothing while a story sequence is active on the farm scene.
		if (farmScene.storyManager.isActive()) return;
		super.onBack();
	}

	@Override
	protected void dispose() {
		super.dispose();
		ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.DEFENCE_SCCESS_POP);
	}
}
