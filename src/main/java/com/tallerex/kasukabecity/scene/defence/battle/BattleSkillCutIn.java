/*
 * Shows a skill cut-in over the battle scene: a dimming fill, a character portrait that pops out,
 * and a window with the skill's name and description. After these comes a sprite animation and
 * then, for most skill types, the skill's effect animation and sounds. While it is shown, the
 * battle logic is switched to SKILL_CUTIN, and the earlier state is kept in a field so that
 * onClose can put it back. Control moves through end callbacks: when the cut-in animation ends, a
 * 0.5 s wait follows, then the effect animation is shown and its sounds are played. When the
 * effect animation ends, it either fires the skill through the scene or closes the cut-in. Sound
 * effects are loaded in the constructor from a skill-id table, and playSkillSound plays them later
 * from a matching table.
 */
package com.tallerex.kasukabecity.scene.defence.battle;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.FillRectObject;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.SsImage;
import com.tallerex.kasukabecity.constant.Lang;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.DefenceCharacter;
import com.tallerex.kasukabecity.entity.staticdata.DefenceCharacterHolder;
import com.tallerex.kasukabecity.entity.staticdata.DefenceSkill;
import com.tallerex.kasukabecity.entity.staticdata.DefenceSkillHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.ssplayer.SsAnimation;
import com.fasterxml.jackson.databind.ObjectMapper;

public class BattleSkillCutIn extends Group {

	private final BattleScene battleScene;
	private Group charaGroup;
	private Group windowGroup;
	private SsImage cutinAnime;
	private SsImage skillAnime;
	/**
	 * Battle state captured just before the switch to SKILL_CUTIN. onClose restores it only if the
	 * state is still SKILL_CUTIN, so a state set by other code in the meantime is not overwritten.
	 */
	private BattleLogic.BattleState backup;
	/**
	 * Hidden at the end of the effect animation for skill types 4–10, just before the skill is
	 * fired, so the skill plays without the dim overlay.
	 */
	FillRectObject fill;

	public BattleSkillCutIn(final BattleScene battleScene, final BattleCharaObject battleCharaObject) {
		this.battleScene = battleScene;

		setSize(battleScene.getWidth(), battleScene.getHeight());
		addActor(fill = new FillRectObject(0, 0, 0, 0.6f));
		// Both sides use GAME_WIDTH / WIDE_SCALE, so the fill is a square whose side equals that
		// width, centred on the group.
		fill.setSize(RootStage.GAME_WIDTH / RootStage.WIDE_SCALE, RootStage.GAME_WIDTH / RootStage.WIDE_SCALE);
		fill.setOrigin(Align.center);
		PositionUtil.setCenter(fill, 0, 0);

		// The battle character's id selects its static data, and its equipped skill id selects the
		// DefenceSkill that drives every branch below. preLoad runs here so the sound files are
		// loaded before playSkillSound needs them after the cut-in.
		final DefenceCharacter character = DefenceCharacterHolder.INSTANCE.findById(battleCharaObject.defenseChara.id);
		final DefenceSkill skill = DefenceSkillHolder.INSTANCE.findById(character.equip_skill);
		preLoad(skill);
		final int skill_effect_asset = skill.skill_effect_asset;//デフォルトはそのまま

		ObjectMapper mapper = new ObjectMapper();
		try {
			// If building either animation throws, the rest of this block is skipped and the
			// constructor goes on to build the window and portrait.
			final SsAnimation cutIn = battleScene.createSsAnimation(mapper, "spritestudio/effect/skillcutin/", "cutin_skill_anime_1.json");
			cutinAnime = new SsImage(cutIn);
			addActor(cutinAnime);
			cutinAnime.setVisible(false);
			PositionUtil.setCenter(cutinAnime, 0, 0);
			// Played with loop count 1, and its end callback below drives the rest of the
			// sequence.
			cutinAnime.sprite.setLoop(1);

			///// //スキル発動
			final Runnable closeAction = new Runnable() {//カットインを閉じる
				@Override
				public void run() {
					addAction(Actions.sequence(Actions.run(new Runnable() {
						@Override
						public void run() {
							remove();
							onClose();
						}
					})));
				}
			};

			// For type 11, skillAnime stays null, so the cut-in end callback falls through to
			// closeAction instead of showing an effect.
			if (skill.skill_type != 11) {//タイプ11はエフェクトなし
				// The folder and the file are both built from skill_effect_asset. For example,
				// asset 3 gives folder "spritestudio/effect/skill/skill_3" and file
				// "skill_3.json".
				final SsAnimation anime = battleScene.createSsAnimation(mapper, "spritestudio/effect/skill/skill_" + skill_effect_asset, "skill_" + skill_effect_asset + ".json");
				skillAnime = new SsImage(anime);
				addActor(skillAnime);
				skillAnime.setVisible(false);
				int yOffset = skill.skill_type == 4 ? -20 : 0;//タイプ4だけ全体に若干ずらす
				// The id check comes after the type check, so it wins. The resulting centre y is
				// 30 + offset: 10 for type 4, -40 for id 75 and 30 for everything else.
				yOffset = skill.id == 75 ? -70 : yOffset;//ID75は個別に位置調整
				PositionUtil.setCenter(skillAnime, 0, 30 + yOffset);
				skillAnime.sprite.setLoop(1);
				skillAnime.sprite.setEndCallback(new Runnable() {
					@Override
					public void run() {
						switch (skill.skill_type) {
							case 4:
							case 5:
							case 6:
							case 7:
							case 8:
							case 9:
							case 10:
								//タイプ4〜10だけ終了時スキル発動
								fill.setVisible(false);
								// closeAction is handed to instantSkill rather than run here, so
								// the cut-in stays until the scene runs it.
								battleScene.instantSkill(skill, closeAction);
								break;
							default:
								// For all other types, no skill is fired here, and the cut-in
								// closes as soon as the effect finishes.
								closeAction.run();
								break;
						}
					}
				});
			}

			// Runs when the cut-in animation finishes. After a 0.5 s delay on this group, types
			// 4–10 also start the character's one-shot skill animation. Then the effect animation
			// is revealed together with its sound.
			cutinAnime.sprite.setEndCallback(new Runnable() {
				@Override
				public void run() {
					addAction(Actions.delay(0.5f, Actions.run(new Runnable() {
						@Override
						public void run() {
							switch (skill.skill_type) {
								case 4:
								case 5:
								case 6:
								case 7:
								case 8:
								case 9:
								case 10:
									//タイプ4〜10だけキャラのスキルアニメを再生
									battleCharaObject.setSkillAnimation(BattleCharaObject.SkillMode.ONECE);
									break;
								default:
									break;
							}
							// skillAnime is null for type 11, or when creating it threw above.
							if(skillAnime != null) {
								skillAnime.setVisible(true);
								playSkillSound(skill);
							}else{
								//アニメなし
								closeAction.run();
							}
						}
					})));
				}
			});
		} catch (Exception e) {
		}

		// Both atlases are taken from the shared AssetManager, so they must already be loaded when
		// the cut-in is built.
		final TextureAtlas cutinTextureAtlas = battleScene.rootStage.assetManager.get(TextureAtlasConstants.CUT_IN);
		TextureAtlas battleObjectTextureAtlas = battleScene.rootStage.assetManager.get("image/battle.txt");

		// This language picks the localized skill name and description shown in the window.
		Lang lang = ((BattleScene) battleScene).rootStage.gameData.sessionData.lang;

		//////// ウィンドウ
		windowGroup = new Group();
		addActor(windowGroup);
		// The window sits 160 to the left of centre, and the portrait group below sits 310 to the
		// right.
		PositionUtil.setCenter(windowGroup, -160, 0);

		TextureAtlas.AtlasRegion backRegion = battleObjectTextureAtlas.findRegion("cutin_base_skill");
		AtlasImage backImage = new AtlasImage(backRegion);
		backImage.setScale(0.9f);
		windowGroup.addActor(backImage);
		// The 0.7 scale is only the starting size. createWindowAction then animates the group to
		// 1.3, 0.9 and finally 1.
		windowGroup.setScale(0.7f);
		PositionUtil.setCenter(backImage, 0, 0);
		//// スキル名
		LabelObject skillNameLabel = new LabelObject(LabelObject.FontType.BOLD, 40);
		skillNameLabel.setText(skill.getName(lang));
		windowGroup.addActor(skillNameLabel);
		skillNameLabel.setAlignment(Align.center);
		PositionUtil.setCenter(skillNameLabel, 0, 100);
		//// 説明文
		LabelObject skillDescriptionLabel = new LabelObject(LabelObject.FontType.BOLD, 30);
		skillDescriptionLabel.setText(skill.getDescription(lang));
		windowGroup.addActor(skillDescriptionLabel);
		skillDescriptionLabel.setAlignment(Align.topLeft);
		PositionUtil.setCenter(skillDescriptionLabel, -240, 0);

		//////// キャラ
		charaGroup = new Group();
		addActor(charaGroup);
		PositionUtil.setCenter(charaGroup, 310, 0);
		charaGroup.setScale(0.7f);
		// The region name is "d_fireicon-" followed by the character id; for example, id 12 looks
		// up "d_fireicon-12". If the region is missing, no portrait is added, but the empty group
		// still runs its animation.
		TextureAtlas.AtlasRegion characterRegion = cutinTextureAtlas.findRegion("d_fireicon-" + character.id);
		if (characterRegion != null) {
			AtlasImage characterImage = new AtlasImage(characterRegion);
			// The scale is divided by REMOTE_SCALE, so the on-screen size depends on the scale the
			// atlas was built at.
			characterImage.setScale(5.3999996f / TextureAtlasConstants.REMOTE_SCALE);
			charaGroup.addActor(characterImage);
			PositionUtil.setCenter(characterImage, 0, 0);
		}

		///////// バトル進行停止
		addListener(new InputListener());
		// The current state must be read before the state is set to SKILL_CUTIN. Otherwise backup
		// would hold SKILL_CUTIN, and onClose would have nothing to restore.
		backup = battleScene.battleLogic.getBattleState();
		battleScene.battleLogic.setBattleState(BattleLogic.BattleState.SKILL_CUTIN);

		// The portrait bounce starts at once, the window bounce starts 0.06 s later, and the
		// cut-in animation becomes visible right after that. Showing cutinAnime is what lets it
		// play and eventually fire its end callback.
		addAction(Actions.sequence(Actions.addAction(createCharaAction(), charaGroup),// キャラ飛び出し
				Actions.delay(0.06f),//ほんの僅かに遅延
				Actions.addAction(createWindowAction(), windowGroup), //ウィンドウエフェクト
				Actions.addAction(Actions.show(), cutinAnime)));//カットイン
		// Played once, as the cut-in opens, and independent of which skill is used.
		battleScene.rootStage.seManager.play("se/skill.mp3");
	}

	//消去時は常に実行される
	public void onClose() {
		// onClose can be reached from more than one path. After the first call has restored
		// backup, a later call changes nothing unless backup itself was SKILL_CUTIN.
		if (battleScene.battleLogic.getBattleState() == BattleLogic.BattleState.SKILL_CUTIN) {
			battleScene.battleLogic.setBattleState(backup);
		}
	}

	/**
	 * Takes 0.1 s per step to scale 1.3 → 0.9 → 1, holds for 1.1 s, and then removes windowGroup
	 * from this cut-in. The steps after removeActor are part of the same sequence on windowGroup.
	 */
	private Action createWindowAction() {
		SequenceAction a = Actions.sequence();
		a.addAction(Actions.scaleTo(1.3f, 1.3f, 0.1f, Interpolation.fade));
		a.addAction(Actions.scaleTo(0.9f, 0.9f, 0.1f, Interpolation.fade));
		a.addAction(Actions.scaleTo(1, 1, 0.1f, Interpolation.fade));
		a.addAction(Actions.delay(1.1f));
		a.addAction(Actions.removeActor());
		a.addAction(Actions.delay(0.1f));
		a.addAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				remove();
				onClose();
			}
		}));
		return a;
	}

	/**
	 * From the 0.7 starting scale, the portrait grows to 1.35, drops to 1.0 and settles at 1.2,
	 * each step taking 0.1 s. It then holds for 1.1 s before charaGroup is removed.
	 */
	private Action createCharaAction() {
		SequenceAction a = Actions.sequence();
		a.addAction(Actions.scaleTo(1.35f, 1.35f, 0.1f, Interpolation.linear));
		a.addAction(Actions.scaleTo(1.0f, 1.0f, 0.1f, Interpolation.linear));
		a.addAction(Actions.scaleTo(1.2f, 1.2f, 0.1f, Interpolation.fade));
		a.addAction(Actions.delay(1.1f));
		a.addAction(Actions.removeActor());
		return a;
	}

	/**
	 * Loads one or two sound files per skill id, using the same groupings that playSkillSound
	 * plays from. An id not listed here loads nothing.
	 */
	private void preLoad(DefenceSkill skill) {
		switch (skill.id) {
			case 17:
			case 23:
			case 24:
			case 67:
			case 69:
			case 78:
			case 86:
			case 98:
			case 101:
				battleScene.battleSoundManager.loadSe("se/skill/skill_se_1010.mp3");
				break;
			case 16:
			case 49:
			case 63:
			case 74:
			case 93:
			case 112:
				battleScene.battleSoundManager.loadSe("se/skill/skill_se_1030.mp3");
				break;
			case 5:
			case 21:
			case 25:
			case 36:
			case 64:
			case 88:
			case 91:
				battleScene.battleSoundManager.loadSe("se/skill/skill_se_1040.mp3");
				break;
			case 13:
			case 19:
			case 20:
			case 44:
			case 45:
			case 47:
			case 56:
			case 62:
			case 66:
			case 72:
			case 76:
			case 77:
			case 83:
			case 99:
			case 103:
			case 106:
			case 107:
			case 110:
			case 111:
				battleScene.battleSoundManager.loadSe("se/skill/skill_se_1050.mp3");
				battleScene.battleSoundManager.loadSe("se/skill/skill_se_1051.mp3");
				break;
			case 1:
			case 15:
			case 18:
			case 32:
			case 42:
			case 58:
			case 60:
			case 65:
			case 73:
			case 79:
			case 85:
			case 87:
			case 92:
			case 96:
			case 102:
			case 109:
				battleScene.battleSoundManager.loadSe("se/skill/skill_se_1020.mp3");
				break;
			case 2:
			case 10:
			case 29:
			case 41:
			case 48:
			case 57:
			case 59:
			case 68:
			case 70:
			case 71:
			case 80:
			case 82:
			case 84:
			case 89:
			case 90:
			case 104:
			case 108:
				battleScene.battleSoundManager.loadSe("se/skill/skill_se_1100.mp3");
				break;
			case 34:
			case 35:
			case 81:
			case 94:
			case 95:
			case 97:
			case 100:
			case 105:
				battleScene.battleSoundManager.loadSe("se/skill/skill_se_1090.mp3");
				break;
			case 6:
			case 61:
				battleScene.battleSoundManager.loadSe("se/skill/skill_se_2030.mp3");
				break;
			case 7:
				battleScene.battleSoundManager.loadSe("se/skill/skill_se_2040.mp3");
				break;
			case 8:
				battleScene.battleSoundManager.loadSe("se/skill/skill_se_2050.mp3");
				break;
			case 9:
				battleScene.battleSoundManager.loadSe("se/skill/skill_se_2060.mp3");
				break;
			case 11:
				battleScene.battleSoundManager.loadSe("se/skill/skill_se_2070.mp3");
				break;
			case 12:
				battleScene.battleSoundManager.loadSe("se/skill/skill_se_2080.mp3");
				battleScene.battleSoundManager.loadSe("se/skill/skill_se_2081.mp3");
				break;
			case 50:
				battleScene.battleSoundManager.loadSe("se/skill/skill_se_2080.mp3");
				battleScene.battleSoundManager.loadSe("se/skill/skill_se_2200.mp3");
				break;
			case 14:
				battleScene.battleSoundManager.loadSe("se/skill/skill_se_2090.mp3");
				break;
			case 22:
				battleScene.battleSoundManager.loadSe("se/skill/skill_se_2100.mp3");
				break;
			case 26:
				battleScene.battleSoundManager.loadSe("se/skill/skill_se_2110.mp3");
				break;
			case 27:
				battleScene.battleSoundManager.loadSe("se/skill/skill_se_2120.mp3");
				battleScene.battleSoundManager.loadSe("se/skill/skill_se_2121.mp3");
				break;
			case 28:
				battleScene.battleSoundManager.loadSe("se/skill/skill_se_2130.mp3");
				break;
			case 31:
				battleScene.battleSoundManager.loadSe("se/skill/skill_se_2140.mp3");
				battleScene.battleSoundManager.loadSe("se/skill/skill_se_2141.mp3");
				break;
			case 3:
			case 30:
			case 40:
				battleScene.battleSoundManager.loadSe("se/skill/skill_se_2010.mp3");
				battleScene.battleSoundManager.loadSe("se/skill/skill_se_2011.mp3");
				break;
			case 33:
				battleScene.battleSoundManager.loadSe("se/skill/skill_se_2150.mp3");
				battleScene.battleSoundManager.loadSe("se/skill/skill_se_2121.mp3");
				break;
			case 75:
				battleScene.battleSoundManager.loadSe("se/skill/skill_se_2220.mp3");
				break;
			case 4:
				battleScene.battleSoundManager.loadSe("se/skill/skill_se_2020.mp3");
				break;
			case 37:
				battleScene.battleSoundManager.loadSe("se/skill/skill_se_2160.mp3");
				break;
			case 38:
				battleScene.battleSoundManager.loadSe("se/skill/skill_se_2170.mp3");
				break;
			case 39:
				battleScene.battleSoundManager.loadSe("se/skill/skill_se_2180.mp3");
				battleScene.battleSoundManager.loadSe("se/skill/skill_se_2181.mp3");
				break;
			case 46:
				battleScene.battleSoundManager.loadSe("se/skill/skill_se_2210.mp3");
				break;
			case 43:
				battleScene.battleSoundManager.loadSe("se/skill/skill_se_2190.mp3");
				break;
		}
	}

	/**
	 * For most ids, the first sound plays immediately through playSeImpl, and an optional second
	 * sound plays after the given delay. Id 26 instead schedules five plays of one sound. Any id
	 * not listed plays nothing, even though the effect animation is still shown.
	 */
	private void playSkillSound(DefenceSkill skill) {
		switch (skill.id) {
			case 17:
			case 23:
			case 24:
			case 67:
			case 69:
			case 78:
			case 86:
			case 98:
			case 101:
				playSeImpl("se/skill/skill_se_1010.mp3", null, 0);
				break;
			case 16:
			case 49:
			case 63:
			case 74:
			case 93:
			case 112:
				playSeImpl("se/skill/skill_se_1030.mp3", null, 0);
				break;
			case 5:
			case 21:
			case 25:
			case 36:
			case 64:
			case 88:
			case 91:
				playSeImpl("se/skill/skill_se_1040.mp3", null, 0);
				break;
			case 13:
			case 19:
			case 20:
			case 44:
			case 45:
			case 47:
			case 56:
			case 62:
			case 66:
			case 72:
			case 76:
			case 77:
			case 83:
			case 99:
			case 103:
			case 106:
			case 107:
			case 110:
			case 111:
				playSeImpl("se/skill/skill_se_1050.mp3", "se/skill/skill_se_1051.mp3", 0.8f);
				break;
			case 1:
			case 15:
			case 18:
			case 32:
			case 42:
			case 58:
			case 60:
			case 65:
			case 73:
			case 79:
			case 85:
			case 87:
			case 92:
			case 96:
			case 102:
			case 109:
				playSeImpl("se/skill/skill_se_1020.mp3", null, 0);
				break;
			case 10:
			case 41:
			case 48:
			case 57:
			case 59:
			case 70:
			case 71:
			case 80:
			case 82:
			case 84:
			case 89:
			case 90:
			case 104:
			case 108:
				playSeImpl("se/skill/skill_se_1100.mp3", null, 0);
				break;
			case 34:
			case 35:
			case 81:
			case 94:
			case 95:
			case 97:
			case 100:
			case 105:
				playSeImpl("se/skill/skill_se_1090.mp3", null, 0);
				break;
			case 6:
			case 61:
				playSeImpl("se/skill/skill_se_2030.mp3", null, 0);
				break;
			case 7:
				playSeImpl("se/skill/skill_se_2040.mp3", null, 0);
				break;
			case 8:
				playSeImpl("se/skill/skill_se_2050.mp3", null, 0);
				break;
			case 9:
				playSeImpl("se/skill/skill_se_2060.mp3", null, 1);
				break;
			case 11:
				playSeImpl("se/skill/skill_se_2070.mp3", "se/skill/skill_se_2070.mp3", 0.5f);
				break;
			case 12:
				playSeImpl("se/skill/skill_se_2080.mp3", "se/skill/skill_se_2081.mp3", 0.7f);
				break;
			case 50:
				playSeImpl("se/skill/skill_se_2080.mp3", "se/skill/skill_se_2200.mp3", 0.85f);
				break;
			case 14:
				playSeImpl("se/skill/skill_se_2090.mp3", null, 0);
				break;
			case 22:
				playSeImpl("se/skill/skill_se_2100.mp3", null, 0);
				break;
			case 26:
				// With i running from 0 to 4, the delays are 0.2, 0.4, 0.6, 0.8 and 1.0 s, all
				// counted from this call.
				for (int i = 0; i < 5; i++) {
					addAction(Actions.delay(0.2f + i * 0.2f, Actions.run(new Runnable() {
						@Override
						public void run() {
							((BattleScene) battleScene).rootStage.seManager.play("se/skill/skill_se_2110.mp3");
						}
					})));
				}
				break;
			case 27:
				// Even a zero delay goes through this group's action queue, so the second sound
				// starts on the group's next update rather than in this call.
				playSeImpl("se/skill/skill_se_2120.mp3", "se/skill/skill_se_2121.mp3", 0);
				break;
			case 28:
				playSeImpl("se/skill/skill_se_2130.mp3", null, 0);
				break;
			case 31:
				playSeImpl("se/skill/skill_se_2140.mp3", "se/skill/skill_se_2141.mp3", 1);
				break;
			case 3:
			case 30:
			case 40:
				playSeImpl("se/skill/skill_se_2010.mp3", "se/skill/skill_se_2011.mp3", 1);
				break;
			case 33:
				playSeImpl("se/skill/skill_se_2150.mp3", "se/skill/skill_se_2121.mp3", 1);
				break;
			case 75:
				playSeImpl("se/skill/skill_se_2220.mp3", null, 0);
				break;
			case 4:
				playSeImpl("se/skill/skill_se_2020.mp3", null, 0);
				break;
			case 37:
				playSeImpl("se/skill/skill_se_2160.mp3", null, 0);
				break;
			case 38:
				playSeImpl("se/skill/skill_se_2170.mp3", null, 0);
				break;
			case 39:
				playSeImpl("se/skill/skill_se_2180.mp3", "se/skill/skill_se_2181.mp3", 0.2f);
				break;
			case 46:
				playSeImpl("se/skill/skill_se_2210.mp3", null, 0);
				break;
			case 43:
				playSeImpl("se/skill/skill_se_2190.mp3", null, 0);
				break;
		}
	}

	private void playSeImpl(final String seName, final String seNameB, float delay) {
		((BattleScene) battleScene).rootStage.seManager.play(seName);
		// The second sound is scheduled only if its name is non-null and non-empty. Its delay is
		// counted from the moment the first sound starts.
		if (seNameB != null && !seNameB.isEmpty()) {
			addAction(Actions.delay(delay, Actions.run(new Runnable() {
				@Override
				public void run() {
					((BattleScene) battleScene).rootStage.seManager.play(seNameB);
				}
			})));

		}
	}
}
