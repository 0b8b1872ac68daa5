/*
 * Builds a screen-sized overlay for the battle scene that ignores touch and shows four things: the
 * remaining battle time, the fever countdown, the fever rate with an optional skill bonus, and a
 * fever bonus counter. The constructor lays out every widget once and draws both time displays
 * from zeroed arrays. After that, act polls BattleLogic every frame. It switches which groups are
 * visible based on the battle state, and it redraws a time display only when that display's minute
 * or second differs from what was last drawn. refreshBonus takes a new bonus value from its caller
 * and plays a sparkle and pulse only when the value has grown.
 */
package com.tallerex.kasukabecity.scene.defence.battle;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.defence.battle.BattleNumber.NumberType;

/**
 * バトル画面上部に表示される時間表示です.
 */
public class BattleTime extends Group {
	// 残りタイム
	private final int[] currentTime = new int[2];
	/**
	 * Holds the fever minute and second last drawn, laid out like the remaining-time array above
	 * it: index 0 feeds the minute number and index 1 the second number. Both arrays start at
	 * zero, so the displays show 0:00 until act sees a different value from BattleLogic.
	 */
	private final int[] currentFeverTime = new int[2];
	// ロジック参照
	private final BattleLogic battleLogic;

	// 残りタイム
	HorizontalGroup timeGroup;
	BattleNumber timeM;
	/**
	 * The constructor assigns this field first to the remaining-time colon and then to the
	 * fever-time colon, so after construction it refers to the fever one.
	 */
	AtlasImage colon;
	BattleNumber timeS;
	// フィーバータイム
	HorizontalGroup feverTimeGroup;
	BattleNumber feverM;
	BattleNumber feverS;
	// フィーバーレート
	HorizontalGroup feverRateGroup;
	BattleNumber feverRateP;
	HorizontalGroup feverRateSkillGroup;
	BattleNumber feverRateSkillP;
	// フィーバーボーナス
	Group feverBonusGroup;
	BattleNumber feverBonusNumber;


	/**
	 * All four texture atlases must already be loaded in the AssetManager, because
	 * AssetManager.get throws for assets that are not loaded.
	 */
	public BattleTime(BattleScene battleScene, AssetManager assetManager, final BattleLogic battle) {
		TextureAtlas battleAtlas = assetManager.get("image/battle.txt");
		TextureAtlas numberAtlas = assetManager.get("image/number.txt");
		TextureAtlas produtAtlas = assetManager.get("image/product.txt");
		TextureAtlas commonAtlas = assetManager.get(TextureAtlasConstants.COMMON);
		this.battleLogic = battle;

		// With touch disabled, this full-screen overlay and its children do not take touches meant
		// for the actors beneath it.
		setTouchable(Touchable.disabled);
		setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);

		// タイムアイコン + 残り時間
		HorizontalGroup timeBg = new HorizontalGroup();
		timeBg.align(Align.left);
		timeBg.setScale(0.75f);
		addActor(timeBg);
		timeBg.setSize(250, 50);
		// Places the group's top-left corner 10 units below the top edge of the screen-sized
		// overlay.
		timeBg.setPosition(0, getHeight() - 10, Align.topLeft);
		{
			// タイムアイコン
			Group iconGroup = new Group();
			timeBg.addActor(iconGroup);
			iconGroup.setSize(50, 50);
			AtlasRegion buttleShapeRegion = commonAtlas.findRegion("common_button_plus");
			AtlasImage buttleShapeImage = new AtlasImage(buttleShapeRegion);
			iconGroup.addActor(buttleShapeImage);
			PositionUtil.setCenter(buttleShapeImage, 0, 0);
			buttleShapeImage.setScale(0.30f);
			AtlasRegion atlasRegion = produtAtlas.findRegion("product_icon_accelerate");
			AtlasImage icon = new AtlasImage(atlasRegion);
			iconGroup.addActor(icon);
			PositionUtil.setCenter(icon, 0, 0);
			icon.setScale(0.75f);

			// 残り時間
			timeBg.addActor(timeGroup = new HorizontalGroup());
			timeGroup.rowAlign(Align.left);
			timeGroup.setSize(200, 50);
			timeGroup.addActor(timeM = new BattleNumber(battleScene, assetManager, NumberType.WHITE, 1));
			AtlasRegion whiteColonRegion = numberAtlas.findRegion("raid_number3_colon");
			timeGroup.addActor(colon = new AtlasImage(whiteColonRegion));
			timeGroup.addActor(timeS = new BattleNumber(battleScene, assetManager, NumberType.WHITE, 2));
		}

		// フィーバータイム
		addActor(feverTimeGroup = new HorizontalGroup());
		feverTimeGroup.setSize(200, 50);
		feverTimeGroup.setScale(0.5f);
		// With the origin on the left, the 0.5 scale shrinks the group toward its left edge. The
		// group is then centred 30 units right of the middle of the screen and 150 units below it.
		feverTimeGroup.setOrigin(Align.left);
		feverTimeGroup.left();
		feverTimeGroup.setPosition(getWidth() / 2 + 30, getHeight() / 2 - 150, Align.center);
		feverTimeGroup.addActor(feverM = new BattleNumber(battleScene, assetManager, NumberType.RED, 1));
		feverM.setOrigin(Align.center);
		feverTimeGroup.addActor(colon = new AtlasImage(numberAtlas.findRegion("raid_number2_colon")));
		colon.setOrigin(Align.center);
		feverTimeGroup.addActor(feverS = new BattleNumber(battleScene, assetManager, NumberType.RED, 2));
		feverS.setOrigin(Align.center);

		// フィーバーレート
		addActor(feverRateGroup = new HorizontalGroup());
		feverRateGroup.setSize(200, 50);
		feverRateGroup.setScale(0.5f);
		feverRateGroup.setOrigin(Align.left);
		feverRateGroup.left();
		feverRateGroup.setPosition(0, getHeight() - 70, Align.topLeft);
		{
			Group ferverRateGroup = new Group();
			feverRateGroup.addActor(ferverRateGroup);
			ferverRateGroup.setSize(70, 70);
			{
				AtlasRegion atlasRegion = battleAtlas.findRegion("raid_icon_fever");
				AtlasImage icon = new AtlasImage(atlasRegion);
				ferverRateGroup.addActor(icon);
				PositionUtil.setCenter(icon, 0, 0);
				icon.setScale(1.1f);
			}

			// Integer division by 10 sets the shown value. For example, a base rate of 150
			// displays 15 and a base rate of 9 displays 0.
			feverRateP = new BattleNumber(battleScene, assetManager, NumberType.RED, -1);
			feverRateP.setNumber(battle.getFerverBaseRate() / 10);
			feverRateGroup.addActor(feverRateP);

			AtlasRegion whitePercentRegion = numberAtlas.findRegion("raid_number2_percent");
			AtlasImage percent = new AtlasImage(whitePercentRegion);
			feverRateGroup.addActor(percent);
		}

		{
			Group skillParam = new Group();
			skillParam.setSize(50, 50);
			feverRateGroup.addActor(skillParam);
			{
				skillParam.addActor(feverRateSkillGroup = new HorizontalGroup());
				// Lifting the skill row 30 units inside its 50-by-50 holder places the plus value
				// above the line of the base rate.
				feverRateSkillGroup.setPosition(0, 30);
				feverRateSkillGroup.setSize(50, 50);
				feverRateSkillGroup.setScale(0.65f);
				feverRateSkillGroup.setOrigin(Align.left);
				feverRateSkillGroup.left();
				{
					AtlasRegion greenPlusRegion = numberAtlas.findRegion("raid_number2_plus");
					AtlasImage plus = new AtlasImage(greenPlusRegion);
					feverRateSkillGroup.addActor(plus);
					feverRateSkillP = new BattleNumber(battleScene, assetManager, NumberType.RED, -1);
					feverRateSkillGroup.addActor(feverRateSkillP);
					AtlasRegion greenPercentRegion = numberAtlas.findRegion("raid_number2_percent");
					AtlasImage percent = new AtlasImage(greenPercentRegion);
					feverRateSkillGroup.addActor(percent);
				}
			}
		}

		// フィーバーボーナス
		feverBonusGroup = new Group();
		feverBonusGroup.setScale(0.75f);
		feverBonusGroup.setSize(150, 100);
		addActor(feverBonusGroup);
		PositionUtil.setAnchor(feverBonusGroup, Align.topLeft, 20.0f, -70.0f);
		{
			AtlasRegion feverRegion = battleAtlas.findRegion("raid_word_bonus");
			AtlasImage bonusText = new AtlasImage(feverRegion);
			feverBonusGroup.addActor(bonusText);
			PositionUtil.setCenter(bonusText, 0, -25);

			feverBonusGroup.addActor(feverBonusNumber = new BattleNumber(battleScene, assetManager, NumberType.RED, -1));
			PositionUtil.setCenter(feverBonusNumber, 0, 25);
		}

		// Draws both time displays once from the zeroed arrays, so their digit widths are laid out
		// before the first act.
		refreshTime();
		refreshFeverTime();
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// The skill rate is fetched again every frame and divided by 10, like the base rate. Each
		// number's width is then reset to its current image width before layout, so the horizontal
		// groups pack digits of the current length.
		feverRateSkillP.setNumber(battleLogic.getFerverSkillRate() / 10);
		feverRateP.setWidth(feverRateP.getImageWidth());
		feverRateSkillP.setWidth(feverRateSkillP.getImageWidth());
		feverRateGroup.layout();
		feverRateSkillGroup.layout();
		// During FEVER_START and FEVER, the fever countdown and bonus are shown and the rate row
		// is hidden; every other state shows the opposite.
		switch (battleLogic.getBattleState()) {
		case FEVER_START:
		case FEVER:
			feverTimeGroup.setVisible(true);
			feverRateGroup.setVisible(false);
			feverBonusGroup.setVisible(true);
			break;
		default:
			feverTimeGroup.setVisible(false);
			feverRateGroup.setVisible(true);
			// The skill bonus row appears only while the displayed skill rate is positive. For
			// example, a skill rate of 5 becomes 0 after division, so the row stays hidden.
			feverRateSkillGroup.setVisible(feverRateSkillP.getNumber() > 0);
			feverBonusGroup.setVisible(false);
			break;
		}

		// 残り時間更新(分or秒に変化があった場合のみ)
		int[] nexttime = battleLogic.getTime();
		// Comparing against the last drawn values means refreshTime, which lays the group out
		// again, runs only when the minute or second changes instead of every frame.
		if ((currentTime[0] != nexttime[0]) || (currentTime[1] != nexttime[1])) {
			currentTime[0] = nexttime[0];
			currentTime[1] = nexttime[1];
			refreshTime();
		}
		// フィーバー残り時間更新(分or秒に変化があった場合のみ)
		int[] nextfevertime = battleLogic.getFeverTime();
		if ((currentFeverTime[0] != nextfevertime[0]) || (currentFeverTime[1] != nextfevertime[1])) {
			currentFeverTime[0] = nextfevertime[0];
			currentFeverTime[1] = nextfevertime[1];
			refreshFeverTime();
		}
	}

	/**
	 * 残り時間の再描画を行う
	 */
	public void refreshTime() {
		timeM.setNumber(currentTime[0]);
		timeS.setNumber(currentTime[1]);
		timeM.setWidth(timeM.getImageWidth());
		timeS.setWidth(timeS.getImageWidth());
		timeGroup.layout();
	}

	/**
	 * フィーバータイムの再描画を行う
	 */
	public void refreshFeverTime() {
		feverM.setNumber(currentFeverTime[0]);
		feverS.setNumber(currentFeverTime[1]);
		// Unlike refreshTime, these widths are multiplied by each number's own scale, so the
		// layout spacing follows any scale applied to the fever digits.
		feverM.setWidth(feverM.getImageWidth() * feverM.getScaleX());
		feverS.setWidth(feverS.getImageWidth() * feverS.getScaleX());
		feverTimeGroup.layout();
	}

	/**
	 * フィーバーボーナス数値の更新を行う.
	 * @param bonus 新しいボーナス値
	 */
	public void refreshBonus(int bonus) {
		// The new value is always written. The effect below runs only on an increase, so an equal
		// or smaller bonus changes only the digits.
		int prevNum = feverBonusNumber.getNumber();
		feverBonusNumber.setNumber(bonus);
		if (prevNum >= bonus) {
			// 増加していない場合は何も更新しない
			return;
		}
		// A bonus of 10 or more passes 2 to startKirakira and a smaller one passes 1. For example,
		// a bonus of 9 gives 1 and a bonus of 12 gives 2.
		int effectNum = bonus >= 10 ? 2 : 1;
		feverBonusNumber.startKirakira(effectNum);
		// The number snaps to scale 0.7, pops to 1.6, drops back to 0.7 and settles at 1.0, with
		// each of the last three steps being a 0.1-second fade. The final step returns the number
		// to normal scale.
		feverBonusNumber.addAction(
				Actions.sequence(
						Actions.scaleTo(0.7f, 0.7f),
						Actions.scaleTo(1.6f, 1.6f, 0.1f, Interpolation.fade),
						Actions.scaleTo(0.7f, 0.7f, 0.1f, Interpolation.fade),
						Actions.scaleTo(1.0f, 1.0f, 0.1f, Interpolation.fade)
						));
	}
}
