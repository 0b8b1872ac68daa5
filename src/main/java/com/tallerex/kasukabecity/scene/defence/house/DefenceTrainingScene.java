/*
 * Builds the defence-house training screen: a paged grid of the player's defence characters on the
 * right, a detail panel for the selected one on the left, and dialogs that raise a character's
 * level or level cap by spending items. init picks the first id from
 * DefenceHouseManager.getDefenceChara, builds the grid with characters(), then refresh() draws the
 * panel. The selection lives in selectChara, which every inner dialog reads while it builds.
 * Level-up runs LevelUpConfirmDialog, then a PowerUpConfirmDialog or ItemShortageDialog, then
 * DefenceHouseManager.levelUp and LevelUpDialog. Limit-up runs the same way through
 * LimitUpConfirmDialog, limitUp and LimitUpDialog. Both result dialogs call refresh() in their
 * close animation, so the tiles and panel show the new values.
 */
package com.tallerex.kasukabecity.scene.defence.house;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.ChoosingMark;
import com.tallerex.kasukabecity.component.CloseButton;
import com.tallerex.kasukabecity.component.CommonSmallButton;
import com.tallerex.kasukabecity.component.GeneralIcon;
import com.tallerex.kasukabecity.component.GeneralIcon.IconType;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.LabelObject.BorderType;
import com.tallerex.kasukabecity.component.LabelObject.FontType;
import com.tallerex.kasukabecity.component.dialog.CommonCollectionWindow;
import com.tallerex.kasukabecity.component.dialog.CommonMessageDialog;
import com.tallerex.kasukabecity.component.dialog.RubyBgWindow;
import com.tallerex.kasukabecity.component.effect.KiraKiraEffectObject;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.Boss;
import com.tallerex.kasukabecity.entity.staticdata.BossHolder;
import com.tallerex.kasukabecity.entity.staticdata.DefenceCharacter;
import com.tallerex.kasukabecity.entity.staticdata.DefenceCharacterHolder;
import com.tallerex.kasukabecity.entity.staticdata.DefenceLv;
import com.tallerex.kasukabecity.entity.staticdata.DefenceLvHolder;
import com.tallerex.kasukabecity.entity.staticdata.DefenceSkill;
import com.tallerex.kasukabecity.entity.staticdata.DefenceSkillHolder;
import com.tallerex.kasukabecity.entity.staticdata.ItemHolder;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.logic.WarehouseManager;
import com.tallerex.kasukabecity.scene.collection.layout.PagingScrollPaneH;
import com.tallerex.kasukabecity.scene.defence.DefenceManager;

public class DefenceTrainingScene extends SceneObject {

	/**
	 * The character shown in the detail panel and marked in the grid. The tiles compare their id
	 * against it, and the inner dialogs read it while they build, so it must be set before any of
	 * them are created.
	 */
	private DefenceCharacter selectChara;
	/**
	 * Detail panel container. setSelectChara clears it and fills it again on every selection, so
	 * nothing added here outlives a reselection or refresh.
	 */
	private Group charaInfo = new Group();
	/**
	 * One tile per id from getDefenceChara, in that order. characters() fills it and refresh()
	 * walks it to update the selection marks and level labels.
	 */
	Array<CharaObject> charaItems = new Array<CharaObject>();
	/**
	 * Holds the paging scroll pane and its arrows. characters() clears it and builds it again.
	 */
	Group rightGroup = new Group();
	/**
	 * Colour for the "after" values (next level, next AP/KP, new cap) in the dialogs.
	 */
	private final Color LVUP_COLOR = new Color(0f, 192f / 255f, 1f, 1f);
	/**
	 * The atlases come from rootStage.assetManager when the scene is constructed. AssetManager.get
	 * does not load anything, so these atlases must already be loaded before the scene is created.
	 */
	private final TextureAtlas defenceAtlas = rootStage.assetManager.get("image/defence.txt");
	private final TextureAtlas raidCharaAtlas = rootStage.assetManager.get(TextureAtlasConstants.RAID_CHARA);
	private final TextureAtlas commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON);
	private final TextureAtlas collectionAtlas = rootStage.assetManager.get("image/collection.txt", TextureAtlas.class);
	private final TextureAtlas expeditionAtlas = rootStage.assetManager.get("image/expedition.txt", TextureAtlas.class);

	/**
	 * The constructor turns off useAnimation after the superclass constructor runs.
	 */
	public DefenceTrainingScene(RootStage rootStage) {
		super(rootStage, false);
		this.useAnimation = false;
	}

	@Override
	protected void init(Group group) {
		// The background is registered in autoDisposables, the same list the sparkle effects in
		// the result dialogs are added to.
		DefenceHouseBg bg = new DefenceHouseBg(rootStage);
		group.addActor(bg);
		PositionUtil.setCenter(bg, 0, 0);
		autoDisposables.add(bg);

		AtlasImage title = new AtlasImage(defenceAtlas.findRegion("defense_font_training"));
		group.addActor(title);
		PositionUtil.setAnchor(title, Align.top, 0, -5);

		// Starts with the first id of the defence character list. The list must hold at least one
		// id, because characters() also reads charaItems.get(0).
		selectChara = DefenceCharacterHolder.INSTANCE.findById(DefenceHouseManager.getDefenceChara(rootStage.gameData).get(0));

		/* キャラ */
		characters();

		// Must run after characters(): refresh walks charaItems and then builds the panel for
		// selectChara, which was set just above.
		refresh();

		CloseButton closeButton = new CloseButton(rootStage) {
			@Override
			public void onClick() {
				DefenceTrainingScene.this.closeScene();
			}
		};
		// Shrinks the close button to three quarters of its scale, then applies the wide-screen
		// factor. For example, a scale of 1 with WIDE_SCALE 1.2 gives 0.9.
		closeButton.setScale((closeButton.getScaleX() * 3) / 4 * RootStage.WIDE_SCALE);
		group.addActor(closeButton);
		PositionUtil.setAnchor(closeButton, Align.topRight, -10, -10);
	}

	@Override
	public void onShowAnimationComplete() {
		super.onShowAnimationComplete();
		// The greeting voice waits until the show animation has finished, not the moment the scene
		// opens.
		rootStage.voiceManager.play("voice/shinchan_1056.mp3");
	}

	/**
	 * Updates every tile, then rebuilds the panel for the current selection. It runs after each
	 * result dialog closes, so level labels and button states pick up the new saved data, and the
	 * select sound plays each time.
	 */
	private void refresh() {
		for (CharaObject chara : charaItems) {
			chara.refresh();
		}
		setSelectChara(selectChara.id);
	}

	/**
	 * Plays the select sound, looks up the character by id, updates every tile's mark, then tears
	 * down and rebuilds the whole detail panel. Every label and button in the panel reads the
	 * saved data at the moment of this call.
	 */
	private void setSelectChara(int charaId) {
		rootStage.seManager.play("se/select.mp3");

		this.selectChara = DefenceCharacterHolder.INSTANCE.findById(charaId);
		for (CharaObject chara : charaItems) {
			chara.refresh();
		}

		// charaInfo takes the size of the scaled base image, so its children's anchors line up
		// with the visible panel and not with the unscaled texture.
		charaInfo.setScale(RootStage.WIDE_SCALE);
		charaInfo.clear();
		AtlasImage infoBase = new AtlasImage(collectionAtlas.findRegion("collection_window_detail1"));
		infoBase.setScale(0.65f);
		charaInfo.setSize(infoBase.getWidth() * infoBase.getScaleX(), infoBase.getHeight() * infoBase.getScaleY());
		// Group.addActor detaches an actor from any earlier parent first, so adding charaInfo
		// again on each call does not duplicate it.
		contentLayer.addActor(charaInfo);
		// The offset is multiplied by WIDE_SCALE because it is measured in contentLayer space,
		// while charaInfo's children use its own unscaled space.
		PositionUtil.setAnchor(charaInfo, Align.center, -260 * RootStage.WIDE_SCALE, -10 * RootStage.WIDE_SCALE);
		charaInfo.addActor(infoBase);
		PositionUtil.setCenter(infoBase, 0, 0);

		/* 名前 */
		float nameWidth = 240;
		// Shrinks the name one point at a time until it fits 240 px. A new label is built for each
		// size, and the loop checks its preferred width again. For example, a name 300 px wide at
		// 26 pt drops to 25, then 24, and so on, until it is no wider than 240.
		int fontSize = 26;
		LabelObject charaObject = new LabelObject(FontType.BOLD, fontSize);
		charaObject.setText(selectChara.name_ja);
		while (nameWidth < charaObject.getPrefWidth()) {
			fontSize--;
			charaObject = new LabelObject(FontType.BOLD, fontSize);
			charaObject.setText(selectChara.name_ja);
		}
		charaObject.setAlignment(Align.center);
		charaInfo.addActor(charaObject);
		PositionUtil.setAnchor(charaObject, Align.top, 0, -50);

		/* キャライラスト */
		Group charaMaskActor = getCharaImage(selectChara.id);
		charaInfo.addActor(charaMaskActor);
		PositionUtil.setAnchor(charaMaskActor, Align.bottom, -110, 140);
		// The illustration starts at 6 / REMOTE_SCALE times its scale, then is capped at 180 px
		// high and 155 px wide. For example, a 400 px tall image at scale 0.6 would be 240 px
		// tall, so the scale becomes min(0.6, 180/400) = 0.45. The width check then uses that
		// reduced scale.
		charaMaskActor.setScale(charaMaskActor.getScaleX() * 6 / TextureAtlasConstants.REMOTE_SCALE);
		if (180 < (charaMaskActor.getHeight() * charaMaskActor.getScaleX()))
			charaMaskActor.setScale(Math.min(charaMaskActor.getScaleX(), 180 / charaMaskActor.getHeight()));
		if (155 < (charaMaskActor.getWidth() * charaMaskActor.getScaleX()))
			charaMaskActor.setScale(Math.min(charaMaskActor.getScaleX(), 155 / charaMaskActor.getWidth()));

		/* ステータス */
		LabelObject levelText = new LabelObject(FontType.BOLD, 16, ColorConstants.TEXT_BASIC, Color.WHITE, BorderType.LIGHT);
		charaInfo.addActor(levelText);
		PositionUtil.setAnchor(levelText, Align.left, 45, -60);
		// The level line uses getLvAndExLvText, the same text the tiles show under their
		// "bs_status1" prefix.
		levelText.setText(LocalizeHolder.INSTANCE.getText("ch_status1") + DefenceHouseManager.getLvAndExLvText(rootStage.gameData, selectChara.id));
		// One star per point of rarity, placed 25 px apart from x = 45.
		for (int i = 0, length = selectChara.rarity; i < length; i++) {
			AtlasRegion star = commonAtlas.findRegion("common_rarestar");
			AtlasImage starImage = new AtlasImage(star);
			starImage.setScale(0.9f);
			charaInfo.addActor(starImage);
			PositionUtil.setAnchor(starImage, Align.left, 45 + i * 25, -85);
		}

		LabelObject apText = new LabelObject(FontType.BOLD, 16);
		// charaId equals selectChara.id here, because selectChara was just looked up from it.
		apText.setText(LocalizeHolder.INSTANCE.getText("ch_status2") + LocalizeHolder.INSTANCE.getText("w_colon") + DefenceHouseManager.getApAndExApText(rootStage.gameData, charaId));
		charaInfo.addActor(apText);
		PositionUtil.setAnchor(apText, Align.center, -30, 120);

		LabelObject kpText = new LabelObject(FontType.BOLD, 16);
		kpText.setText(LocalizeHolder.INSTANCE.getText("ch_status4") + LocalizeHolder.INSTANCE.getText("w_colon") + DefenceHouseManager.getKpAndExKpText(rootStage.gameData, charaId));
		charaInfo.addActor(kpText);
		PositionUtil.setAnchor(kpText, Align.center, -30, 100);

		LabelObject typeTitle = new LabelObject(FontType.BOLD, 14);
		typeTitle.setText(LocalizeHolder.INSTANCE.getText("ch_status7") + LocalizeHolder.INSTANCE.getText("w_colon"));
		charaInfo.addActor(typeTitle);
		PositionUtil.setAnchor(typeTitle, Align.center, -30, 80);

		LabelObject typeText = new LabelObject(FontType.BOLD, 14, DefenceManager.getBossTypeColor(selectChara.chara_type));
		typeText.setText(DefenceManager.getBossTypeName(selectChara.chara_type));
		charaInfo.addActor(typeText);
		// The type line is built from separate labels so the type name can take its own colour.
		// Each label's x offset adds the preferred widths of the labels before it.
		PositionUtil.setAnchor(typeText, Align.center, -30 + typeTitle.getPrefWidth(), 80);

		LabelObject typeTitle2 = new LabelObject(FontType.BOLD, 14);
		typeTitle2.setText(LocalizeHolder.INSTANCE.getText("ch_status9", ""));
		charaInfo.addActor(typeTitle2);
		PositionUtil.setAnchor(typeTitle2, Align.center, -30 + typeTitle.getPrefWidth() + typeText.getPrefWidth(), 80);

		LabelObject superBossTitle = new LabelObject(FontType.BOLD, 14);
		superBossTitle.setText(LocalizeHolder.INSTANCE.getText("ch_status8") + LocalizeHolder.INSTANCE.getText("w_colon"));
		charaInfo.addActor(superBossTitle);
		PositionUtil.setAnchor(superBossTitle, Align.left, 177, 60);

		LabelObject superBossText = new LabelObject(FontType.BOLD, 14);
		Boss boss = BossHolder.INSTANCE.findById(selectChara.super_boss_id);
		superBossText.setWidth(160);
		superBossText.setWrap(true);
		superBossText.setAlignment(Align.left | Align.top);
		// Shows the "ch_status11" text when the super boss id finds no Boss or super_ap_rate is
		// zero or less. Otherwise "ch_status10" is filled with the boss name and the rate, wrapped
		// at 160 px.
		superBossText.setText(boss == null || selectChara.super_ap_rate <= 0 ? LocalizeHolder.INSTANCE.getText("ch_status11") : LocalizeHolder.INSTANCE.getText("ch_status10",
				boss.name_ja, selectChara.super_ap_rate));
		charaInfo.addActor(superBossText);
		PositionUtil.setAnchor(superBossText, Align.left, 177 + superBossTitle.getPrefWidth(), 70);

		/* スキル */
		Group skillGroup = new Group();
		AtlasImage skillSheet = new AtlasImage(commonAtlas.findRegion("common_sheet", 1));
		skillSheet.setScale(0.67f);
		skillGroup.setSize(skillSheet.getWidth() * skillSheet.getScaleX(), skillSheet.getHeight() * skillSheet.getScaleY());
		charaInfo.addActor(skillGroup);
		PositionUtil.setAnchor(skillGroup, Align.center, 75, -45);

		skillGroup.addActor(skillSheet);
		PositionUtil.setAnchor(skillSheet, Align.center, 0, 0);
		// skill is dereferenced with no null check, so every character's equip_skill must resolve
		// in DefenceSkillHolder.
		DefenceSkill skill = DefenceSkillHolder.INSTANCE.findById(selectChara.equip_skill);
		String text = LocalizeHolder.INSTANCE.getText("ch_status6");
		text += LocalizeHolder.INSTANCE.getText("w_colon");
		text += skill.name_ja;
		LabelObject titleText = new LabelObject(FontType.BOLD, 16, Color.WHITE);
		titleText.setText(text);
		titleText.setAlignment(Align.center);
		// Sizing the title to its preferred width first makes getWidth() in the shrink formula
		// below return that width.
		titleText.setSize(titleText.getPrefWidth(), titleText.getPrefHeight());
		// If the skill title is wider than the sheet less 10 px, its font scale is cut in
		// proportion. skillGroup's scale is never changed from the Group default of 1, so the
		// factor is titleWide / width. For example, a 300 px sheet gives titleWide 290, and a 348
		// px title is scaled by 290/348, about 0.83.
		float titleWide = skillGroup.getWidth() - 10;
		if (titleWide < titleText.getPrefWidth()) {
			float skillscale = titleWide * skillGroup.getScaleX() / titleText.getWidth();
			titleText.setFontScale(titleText.getFontScaleX() * skillscale);
		}
		skillGroup.addActor(titleText);
		PositionUtil.setAnchor(titleText, Align.top, 0, 0);

		LabelObject skillText = new LabelObject(FontType.BOLD, 14);
		skillText.setText(skill.description_ja);
		skillText.setSize(skillGroup.getWidth() - 10, skillGroup.getHeight() - 25);
		skillText.setWrap(true);
		skillGroup.addActor(skillText);

		PositionUtil.setAnchor(skillText, Align.top, 0, -25);

		// Computed once per panel build and captured by the button. It stays correct because
		// refresh() rebuilds the panel after each level-up or limit-up dialog closes.
		final boolean limit = DefenceHouseManager.isLimitLv(rootStage.gameData, selectChara.id);

		CommonSmallButton lvupButton = new CommonSmallButton(rootStage) {
			@Override
			public void onClick() {
				// At the level cap the button only shows a message; the dark overlay set below
				// makes it look disabled.
				if (limit) {
					String dialogTitle = LocalizeHolder.INSTANCE.getText("house_text61");
					String dialogText = LocalizeHolder.INSTANCE.getText("house_text62");
					new CommonMessageDialog(rootStage, dialogTitle, dialogText, true).showScene(DefenceTrainingScene.this);
				} else {
					new LevelUpConfirmDialog(rootStage).showScene(DefenceTrainingScene.this);
				}
			}
		};
		lvupButton.setScale(0.8f);
		charaInfo.addActor(lvupButton);
		PositionUtil.setAnchor(lvupButton, Align.bottom, -65, 25);

		LabelObject lvup = new LabelObject(FontType.BOLD, 18);
		lvup.setAlignment(Align.center);
		lvup.setText(LocalizeHolder.INSTANCE.getText("house_text18"));
		lvupButton.imageGroup.addActor(lvup);
		PositionUtil.setAnchor(lvup, Align.center, 0, 0);

		// A black overlay at 60% opacity laid over the button's image marks it unavailable. It is
		// visible exactly when limit is true.
		AtlasImage gray = new AtlasImage(commonAtlas.findRegion("common_button_halfsquare1"));
		gray.setColor(0, 0, 0, 0.6f);
		lvupButton.imageGroup.addActor(gray);
		PositionUtil.setAnchor(gray, Align.center, 0, 0);
		gray.setVisible(limit);

		// limit2 repeats the limit check for the cap button, and max says whether the cap itself
		// can rise no further.
		final boolean limit2 = DefenceHouseManager.isLimitLv(rootStage.gameData, selectChara.id);
		final boolean max = DefenceHouseManager.isMaxLimitLv(rootStage.gameData, selectChara.id);

		CommonSmallButton limitButton = new CommonSmallButton(rootStage) {
			@Override
			public void onClick() {
				// The cap can only be raised once the character has reached its current cap.
				// Before that a message is shown; at the top cap another message is shown. Only
				// the remaining case opens LimitUpConfirmDialog, so the two buttons are never both
				// active.
				if (!limit2) {
					String dialogText = LocalizeHolder.INSTANCE.getText("house_text74");
					new CommonMessageDialog(rootStage, "", dialogText, true).showScene(DefenceTrainingScene.this);
				} else {
					if (max) {
						String dialogTitle = LocalizeHolder.INSTANCE.getText("house_text63");
						String dialogText = LocalizeHolder.INSTANCE.getText("house_text64");
						new CommonMessageDialog(rootStage, dialogTitle, dialogText, true).showScene(DefenceTrainingScene.this);
					} else {
						new LimitUpConfirmDialog(rootStage, 100302).showScene(DefenceTrainingScene.this);
					}
				}
			}
		};
		limitButton.setScale(0.8f);
		charaInfo.addActor(limitButton);
		PositionUtil.setAnchor(limitButton, Align.bottom, 65, 25);

		LabelObject limitup = new LabelObject(FontType.BOLD, 18);
		limitup.setAlignment(Align.center);
		limitup.setText(LocalizeHolder.INSTANCE.getText("house_text22"));
		limitButton.imageGroup.addActor(limitup);
		PositionUtil.setAnchor(limitup, Align.center, 0, 0);

		gray = new AtlasImage(commonAtlas.findRegion("common_button_halfsquare1"));
		gray.setColor(0, 0, 0, 0.6f);
		limitButton.imageGroup.addActor(gray);
		PositionUtil.setAnchor(gray, Align.center, 0, 0);
		// The overlay is shown when limit-up is unavailable, meaning the cap has not been reached
		// or is already at its maximum.
		gray.setVisible(!limit2 || max);
	}

	/**
	 * Prefers the "d-<id>_large" region and falls back to "d-<id>". The fallback's result is
	 * dereferenced for its packed size, so at least one of the two regions must exist in the raid
	 * character atlas.
	 */
	private Group getCharaImage(int charaId) {
		String charaKey = String.format("d-%d_large", charaId);
		AtlasRegion charaRegion = raidCharaAtlas.findRegion(charaKey);
		if (charaRegion == null) {
			charaKey = String.format("d-%d", charaId);
			charaRegion = raidCharaAtlas.findRegion(charaKey);
		}

		Actor charaImage = new Image(charaRegion);
		charaImage.setTouchable(Touchable.disabled);

		Group imageGroup = new Group();
		// Sizing the wrapper to the region's packed size gives callers a stable box to anchor and
		// scale. The image sits at its bottom-left corner.
		imageGroup.setSize(charaRegion.packedWidth * 1, charaRegion.packedHeight * 1);
		imageGroup.addActor(charaImage);
		PositionUtil.setAnchor(charaImage, Align.bottomLeft, 0, 0);

		return imageGroup;
	}

	/**
	 * Creates one tile per defence character and lays them out 4 across and 3 down per page, with
	 * pages side by side in a HorizontalGroup. A PagingScrollPaneH shows one page at a time.
	 * Clearing rightGroup and charaItems first means a second call builds the layout afresh
	 * instead of adding to it.
	 */
	private void characters() {
		rightGroup.setScale(RootStage.WIDE_SCALE);
		rightGroup.clear();
		charaItems.clear();

		contentLayer.addActor(rightGroup);

		for (int charaId : DefenceHouseManager.getDefenceChara(rootStage.gameData)) {
			CharaObject chara = new CharaObject(charaId);
			charaItems.add(chara);
		}

		int pageIndex = 0;
		int pageSize = 0;
		float x = 0;
		float y = 0;

		HorizontalGroup contentGroup = new HorizontalGroup();
		Group page = null;
		for (CharaObject character : charaItems) {
			// The row break is checked before the page break. At index 12 the row break lowers y,
			// then the new page resets x and y to 0. For example, with 14 characters, tiles 0 to
			// 11 fill page one in rows at y = 0, -130 and -260, and tiles 12 and 13 start page two
			// at x = 0 and 120.
			if (pageIndex != 0 && pageIndex % 4 == 0) {
				y -= character.getHeight();
				x = 0;
			}
			if (pageIndex % 12 == 0) {
				pageSize++;
				page = new Group();
				// Each page is sized to a full 4 × 3 grid, even when it is partly filled.
				page.setSize(character.getWidth() * 4, character.getHeight() * 3);
				contentGroup.addActor(page);
				y = 0;
				x = 0;
			}

			page.addActor(character);
			PositionUtil.setAnchor(character, Align.topLeft, x, y);
			x += character.getWidth();

			pageIndex++;
		}

		// The content height is three tile heights, for example 3 × 130 = 390. Reading
		// charaItems.get(0) requires at least one character.
		contentGroup.setSize(contentGroup.getPrefWidth(), charaItems.get(0).getHeight() * 3);
		contentGroup.space(30);

		PagingScrollPaneH paneH = new PagingScrollPaneH(rootStage, contentGroup, pageSize);
		// The viewport is one page wide (4 × 120 = 480 with the default tile size), so each scroll
		// step shows one page.
		paneH.setSize(charaItems.get(0).getWidth() * 4, contentGroup.getHeight());

		rightGroup.addActor(paneH);
		rightGroup.setSize(paneH.getWidth(), paneH.getHeight());
		PositionUtil.setAnchor(rightGroup, Align.center, 220 * RootStage.WIDE_SCALE, -10 * RootStage.WIDE_SCALE);

		// The paging arrows are taken out of the pane and added to rightGroup only when there are
		// more than 12 tiles, that is, more than one page. They then sit just outside the pane's
		// left and right edges, offset by 20 px.
		AtlasImage[] atlasImageArrows = paneH.getAtlasImageArrows();
		if (atlasImageArrows != null) {
			atlasImageArrows[0].remove();
			atlasImageArrows[1].remove();
		}

		if (charaItems.size > 12) {
			rightGroup.addActor(atlasImageArrows[0]);
			rightGroup.addActor(atlasImageArrows[1]);
		}
		atlasImageArrows[0].setScale(0.7f);
		atlasImageArrows[1].setScale(0.7f);
		PositionUtil.setAnchor(atlasImageArrows[0], Align.left, -20, 0);
		PositionUtil.setCenter(paneH, 0, 0);
		PositionUtil.setAnchor(atlasImageArrows[1], Align.right, 20, 0);

	}

	/**
	 * Nothing is released here directly; the background and the sparkle effects are registered in
	 * autoDisposables instead.
	 */
	@Override
	protected void dispose() {
	}

	/**
	 * A 120 × 130 grid tile showing the character's illustration, a selection mark with a flower
	 * on each side, the level label and rarity stars. Clicking it selects the character.
	 */
	private class CharaObject extends AbstractComponent {
		/**
		 * frame is assigned as a side effect of this class's getCharaImage, which init calls
		 * before it uses frame.
		 */
		private ChoosingMark frame;
		private AtlasImage frameStar1;
		private AtlasImage frameStar2;
		private LabelObject lvLabel;
		private int id;

		public CharaObject(int id) {
			this.id = id;
			setSize(120, 130);
		}

		/**
		 * The illustration starts at 4.105263 / REMOTE_SCALE and is then capped to fit the tile
		 * less 10 px each way: 120 px high and 110 px wide with the default size. Both checks
		 * compare against the starting scale, and the Math.min calls ensure a second cap can only
		 * shrink it further. The final scale is passed to the selection mark with setParentScale.
		 */
		@Override
		public void init() {
			DefenceCharacter chara = DefenceCharacterHolder.INSTANCE.findById(id);

			float size = getHeight() - 10;
			float scale = 4.105263f / TextureAtlasConstants.REMOTE_SCALE;

			// This call resolves to CharaObject's own getCharaImage, which always uses the plain
			// "d-<id>" region and also creates frame. It must run before frame.setParentScale
			// below.
			Group charaImage = getCharaImage(id);
			charaImage.setScale(scale);

			float width = getWidth() - 10;
			if (size < charaImage.getHeight() * scale)
				charaImage.setScale(Math.min(charaImage.getScaleX(), size / charaImage.getHeight()));
			if (width < charaImage.getWidth() * scale)
				charaImage.setScale(Math.min(charaImage.getScaleX(), width / charaImage.getWidth()));
			scale = charaImage.getScaleX();
			charaImage.setScale(scale);
			frame.setParentScale(scale);

			addActor(charaImage);
			PositionUtil.setAnchor(charaImage, Align.bottom, 0, 5);

			// The flowers sit 30 px below the top of the scaled illustration, but never higher
			// than 80 px. addActorBefore puts them behind the image. The flipped one is anchored
			// to the right edge and the other to the left.
			float height = charaImage.getHeight() * charaImage.getScaleX() - 30;
			if (80 < height)
				height = 80;

			frameStar1 = new AtlasImage(commonAtlas.findRegion("LvUP_illust_flower1"));
			frameStar1.setScale(0.3f);
			frameStar1.setFlip(true);
			addActorBefore(charaImage, frameStar1);
			PositionUtil.setAnchor(frameStar1, Align.bottomRight, 0, height);
			frameStar1.setVisible(false);

			frameStar2 = new AtlasImage(commonAtlas.findRegion("LvUP_illust_flower1"));
			frameStar2.setScale(0.3f);
			addActorBefore(charaImage, frameStar2);
			PositionUtil.setAnchor(frameStar2, Align.bottomLeft, 0, height);
			frameStar2.setVisible(false);

			lvLabel = new LabelObject(FontType.BOLD, 16, ColorConstants.TEXT_BASIC, Color.WHITE, BorderType.LIGHT);
			lvLabel.setText(LocalizeHolder.INSTANCE.getText("bs_status1") + DefenceHouseManager.getLvAndExLvText(rootStage.gameData, chara.id));
			lvLabel.setColor(Color.WHITE);
			addActor(lvLabel);
			PositionUtil.setAnchor(lvLabel, Align.bottomLeft, 18, 30);

			for (int i = 0, length = chara.rarity; i < length; i++) {
				AtlasRegion star = commonAtlas.findRegion("common_rarestar");
				AtlasImage starImage = new AtlasImage(star);
				starImage.setScale(0.65f);
				addActor(starImage);
				PositionUtil.setAnchor(starImage, Align.bottomLeft, 14 + i * 18, 0);
			}

			addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// Only the first pointer selects; clicks from other touch pointers are
					// ignored.
					if (event.getPointer() > 0) {
						return;
					}

					setSelectChara(id);
				}
			});
		}

		/**
		 * The selection mark is built from the plain "d-<id>" region and its offsetY, the same
		 * region the tile draws, so the mark matches the image.
		 */
		private ChoosingMark createSelectBase(AtlasImage baseimg, int charaId) {
			String charaKey = String.format("d-%d", charaId);
			AtlasRegion charaRegion = raidCharaAtlas.findRegion(charaKey);
			return new ChoosingMark(rootStage, charaRegion.offsetY, baseimg, charaRegion);
		}

		/**
		 * Shadows the outer getCharaImage inside this class. It never tries the "_large" region,
		 * and it stores the new ChoosingMark in frame. The image is anchored at -offsetY + 5,
		 * which cancels the region's trimmed bottom offset. changePosition then tells the mark
		 * where the image ended up.
		 */
		private Group getCharaImage(int charaId) {
			String charaKey = String.format("d-%d", charaId);
			AtlasRegion charaRegion = raidCharaAtlas.findRegion(charaKey);
			AtlasImage charaImage = new AtlasImage(charaRegion);
			charaImage.setTouchable(Touchable.disabled);
			charaImage.setOrigin(Align.center);

			Group imageGroup = new Group();
			imageGroup.setSize(charaRegion.packedWidth * 1, charaRegion.packedHeight * 1);

			this.frame = createSelectBase(charaImage, charaId);
			imageGroup.addActor(frame);
			imageGroup.addActor(charaImage);
			PositionUtil.setAnchor(charaImage, Align.bottom, 0, -charaRegion.offsetY + 5);
			PositionUtil.setAnchor(frame, Align.bottom, 0, 0);

			// 移動補正
			frame.changePosition(charaImage.getX(), charaImage.getY());
			return imageGroup;
		}

		/**
		 * Shows the mark and both flowers only on the selected tile, and rebuilds the level text
		 * from saved data so the tile shows the result of a level-up.
		 */
		private void refresh() {
			frame.setVisible(id == selectChara.id);
			frameStar1.setVisible(id == selectChara.id);
			frameStar2.setVisible(id == selectChara.id);
			lvLabel.setText(LocalizeHolder.INSTANCE.getText("bs_status1") + DefenceHouseManager.getLvAndExLvText(rootStage.gameData, id));
		}
	}

	/**
	 * Confirmation window showing the current and next level, AP and KP, plus up to three
	 * item-cost buttons for the next level. refresh() clears and fills the value groups in place,
	 * so the window can stay open and update after each level-up.
	 */
	private class LevelUpConfirmDialog extends CommonCollectionWindow {

		public LevelUpConfirmDialog(RootStage rootStage) {
			super(rootStage);
		}

		@Override
		protected void init(Group group) {
			super.init(group);

			LabelObject labelObject = new LabelObject(FontType.BOLD, 32);
			labelObject.setAlignment(Align.center);
			labelObject.setText(LocalizeHolder.INSTANCE.getText("gr_text2"));
			window.addActor(labelObject);
			PositionUtil.setAnchor(labelObject, Align.top, 0, -90);

			// This uses the scene's getCharaImage, so the "_large" region is preferred here,
			// capped at 180 px high and 200 px wide.
			Group charaImage = getCharaImage(selectChara.id);
			window.addActor(charaImage);
			PositionUtil.setAnchor(charaImage, Align.bottom, -140, 150);

			charaImage.setScale(charaImage.getScaleX() * 6 / TextureAtlasConstants.REMOTE_SCALE);
			if (180 < (charaImage.getHeight() * charaImage.getScaleX()))
				charaImage.setScale(Math.min(charaImage.getScaleX(), 180 / charaImage.getHeight()));
			if (200 < (charaImage.getWidth() * charaImage.getScaleX()))
				charaImage.setScale(Math.min(charaImage.getScaleX(), 200 / charaImage.getWidth()));

			AtlasImage status = new AtlasImage(defenceAtlas.findRegion("defense_sheet"));
			status.setScale(0.95f);
			window.addActor(status);
			PositionUtil.setCenter(status, 130, -10);

			// 薄背景
			AtlasRegion bg = commonAtlas.findRegion("LvUP_window_base", -1);
			AtlasImage bgWindow = new AtlasImage(bg);
			bgWindow.setScale(0.60714287f);
			window.addActor(bgWindow);
			PositionUtil.setAnchor(bgWindow, Align.bottom, 0, 35);

			refresh();
		}

		private void refresh() {
			// Everything below reads the saved level at call time, so calling refresh again after
			// levelUp moves every value one level on.
			int lv = DefenceHouseManager.getLv(rootStage.gameData, selectChara.id);

			// レベル
			lvGroup.clear();
			window.addActor(lvGroup);
			PositionUtil.setAnchor(lvGroup, Align.center, 30, 80);

			LabelObject lvLabel = new LabelObject(FontType.BOLD, 30);
			lvGroup.addActor(lvLabel);
			PositionUtil.setAnchor(lvLabel, Align.center, 0, 0);
			// The next-level value is a separate label in LVUP_COLOR, placed to the right of the
			// current-level label by its preferred width.
			lvLabel.setText(LocalizeHolder.INSTANCE.getText("ch_status1") + lv + LocalizeHolder.INSTANCE.getText("adventure_text4"));

			LabelObject nextLvLabel = new LabelObject(FontType.BOLD, 30, LVUP_COLOR);
			lvGroup.addActor(nextLvLabel);
			PositionUtil.setAnchor(nextLvLabel, Align.center, lvLabel.getPrefWidth(), 0);
			nextLvLabel.setText(String.valueOf(lv + 1));

			// AP
			apGroup.clear();
			window.addActor(apGroup);
			PositionUtil.setAnchor(apGroup, Align.center, 20, 10);

			LabelObject apLabel = new LabelObject(FontType.BOLD, 26);
			apGroup.addActor(apLabel);
			PositionUtil.setAnchor(apLabel, Align.center, 0, 0);
			apLabel.setText(LocalizeHolder.INSTANCE.getText("ch_status2") + LocalizeHolder.INSTANCE.getText("w_colon")
					+ DefenceHouseManager.getAp(rootStage.gameData, selectChara.id) + LocalizeHolder.INSTANCE.getText("adventure_text4"));

			LabelObject nextApLabel = new LabelObject(FontType.BOLD, 26, LVUP_COLOR);
			apGroup.addActor(nextApLabel);
			PositionUtil.setAnchor(nextApLabel, Align.center, apLabel.getPrefWidth(), 0);
			// The current AP comes from saved data. The next AP comes from the two-argument
			// overload given the id and lv + 1; the KP values below are built the same way.
			nextApLabel.setText(String.valueOf(DefenceHouseManager.getAp(selectChara.id, lv + 1)));

			// KP
			kpGroup.clear();
			window.addActor(kpGroup);
			PositionUtil.setAnchor(kpGroup, Align.center, 20, -25);

			LabelObject kpLabel = new LabelObject(FontType.BOLD, 26);
			kpGroup.addActor(kpLabel);
			PositionUtil.setAnchor(kpLabel, Align.center, 0, 0);
			kpLabel.setText(LocalizeHolder.INSTANCE.getText("ch_status4") + LocalizeHolder.INSTANCE.getText("w_colon")
					+ DefenceHouseManager.getKp(rootStage.gameData, selectChara.id) + LocalizeHolder.INSTANCE.getText("adventure_text4"));

			LabelObject nextKpLabel = new LabelObject(FontType.BOLD, 26, LVUP_COLOR);
			kpGroup.addActor(nextKpLabel);
			PositionUtil.setAnchor(nextKpLabel, Align.center, kpLabel.getPrefWidth(), 0);
			nextKpLabel.setText(String.valueOf(DefenceHouseManager.getKp(selectChara.id, lv + 1)));

			// アイテム
			DefenceLv defenceLv = DefenceLvHolder.INSTANCE.findByRarityAndDefenceLv(selectChara.rarity, DefenceHouseManager.getLv(rootStage.gameData, selectChara.id) + 1);

			// Each earlier button is removed before a replacement is made, so repeated refreshes
			// do not stack buttons. An item slot counts only if its id resolves in ItemHolder.
			int buttonNum = 0;
			if (reqButton1 != null)
				reqButton1.remove();
			if (ItemHolder.INSTANCE.findById(defenceLv.lvup_item_id1) != null) {
				reqButton1 = new RequestItemButton(rootStage, defenceLv.lvup_item_id1, defenceLv.lvup_item_cost1) {
					@Override
					public void onClick() {
						LevelUpConfirmDialog.this.clickButton(defenceLv.lvup_item_id1, defenceLv.lvup_item_cost1);
					}
				};
				reqButton1.setScale(0.8f);
				window.addActor(reqButton1);
				buttonNum++;
			}

			if (reqButton2 != null)
				reqButton2.remove();
			if (ItemHolder.INSTANCE.findById(defenceLv.lvup_item_id2) != null) {
				reqButton2 = new RequestItemButton(rootStage, defenceLv.lvup_item_id2, defenceLv.lvup_item_cost2) {
					@Override
					public void onClick() {
						LevelUpConfirmDialog.this.clickButton(defenceLv.lvup_item_id2, defenceLv.lvup_item_cost2);
					}
				};
				reqButton2.setScale(0.8f);
				window.addActor(reqButton2);
				buttonNum++;
			}

			if (reqButton3 != null)
				reqButton3.remove();
			if (ItemHolder.INSTANCE.findById(defenceLv.lvup_item_id3) != null) {
				reqButton3 = new RequestItemButton(rootStage, defenceLv.lvup_item_id3, defenceLv.lvup_item_cost3) {
					@Override
					public void onClick() {
						LevelUpConfirmDialog.this.clickButton(defenceLv.lvup_item_id3, defenceLv.lvup_item_cost3);
					}
				};
				reqButton3.setScale(0.8f);
				window.addActor(reqButton3);
				buttonNum++;
			}

			// One button is centred; two sit at -180 and +180; three sit at -180, 0 and +180 along
			// the bottom.
			if (1 == buttonNum) {
				PositionUtil.setAnchor(reqButton1, Align.bottom, 0, 55);
			} else if (2 == buttonNum) {
				PositionUtil.setAnchor(reqButton1, Align.bottom, -180, 55);
				PositionUtil.setAnchor(reqButton2, Align.bottom, 180, 55);
			} else if (3 == buttonNum) {
				PositionUtil.setAnchor(reqButton1, Align.bottom, -180, 55);
				PositionUtil.setAnchor(reqButton2, Align.bottom, 0, 55);
				PositionUtil.setAnchor(reqButton3, Align.bottom, 180, 55);
			}
		}

		/**
		 * These fields keep the current buttons and value groups between refresh calls, so the
		 * next refresh can remove or clear them.
		 */
		private RequestItemButton reqButton1;
		private RequestItemButton reqButton2;
		private RequestItemButton reqButton3;

		private Group lvGroup = new Group();
		private Group apGroup = new Group();
		private Group kpGroup = new Group();

		/**
		 * Compares the warehouse stock with the cost. If the stock is short, ItemShortageDialog
		 * gets the missing amount; for example, a cost of 5 with 2 in stock passes 3. Otherwise a
		 * PowerUpConfirmDialog spends the items on confirmation.
		 */
		private void clickButton(int itemId, int requestNum) {
			int savedNum = WarehouseManager.getWarehouse(rootStage.gameData, itemId);

			if (savedNum < requestNum) {
				/* アイテム不足 */
				String itemLvupShortageTitle = LocalizeHolder.INSTANCE.getText("house_text68");

				new ItemShortageDialog(rootStage, itemLvupShortageTitle, itemId, requestNum - savedNum).showScene(DefenceTrainingScene.this);

			} else {
				/* 強化確認 */
				String itemLvupTitle = LocalizeHolder.INSTANCE.getText("house_text65");

				new PowerUpConfirmDialog(rootStage, itemLvupTitle, itemId, requestNum) {
					@Override
					protected void clickButton() {
						// Order on confirmation: close the item dialog, apply levelUp, then close
						// this confirmation as well if the new level reached the cap, since
						// another level-up is then impossible. Last, show LevelUpDialog.
						closeScene();
						DefenceHouseManager.levelUp(rootStage.gameData, selectChara.id, itemId, requestNum);

						if (DefenceHouseManager.isLimitLv(rootStage.gameData, selectChara.id)) {
							LevelUpConfirmDialog.this.closeScene();
						}

						new LevelUpDialog(rootStage) {
							@Override
							public void closeScene() {
								// After the result dialog closes, this confirmation is rebuilt for
								// the next level only while the character is still below the cap.
								super.closeScene();
								if (!DefenceHouseManager.isLimitLv(rootStage.gameData, selectChara.id)) {
									LevelUpConfirmDialog.this.refresh();
								}
							}
						}.showScene(DefenceTrainingScene.this);
					}
				}.showScene(DefenceTrainingScene.this);
			}
		}
	}

	/**
	 * Item-cost button showing the item icon and "x<cost>". Subclasses supply onClick, which here
	 * always passes the item id and cost back to the owning dialog's clickButton.
	 */
	private abstract static class RequestItemButton extends CommonSmallButton {
		private int itemId;
		private int cost;

		public RequestItemButton(RootStage rootStage, int itemId, int cost) {
			super(rootStage);
			this.itemId = itemId;
			this.cost = cost;
		}

		@Override
		public void init() {
			super.init();

			GeneralIcon item = new GeneralIcon(rootStage, IconType.ITEM, itemId, 0.55f, false);
			imageGroup.addActor(item);
			PositionUtil.setCenter(item, -30, 3);

			// The cost turns TEXT_SHORT when the warehouse holds fewer than cost, and TEXT_BASIC
			// otherwise. The colour is fixed when the button is built.
			Color color = WarehouseManager.getWarehouse(rootStage.gameData, itemId) < cost ? ColorConstants.TEXT_SHORT : ColorConstants.TEXT_BASIC;

			LabelObject req = new LabelObject(FontType.BOLD, 28, color);
			req.setText("x" + cost);
			imageGroup.addActor(req);
			PositionUtil.setAnchor(req, Align.center, -5, 3);

			// Long counts are shrunk to 55 px. For example, a 66 px label has its font scale
			// multiplied by 55/66, about 0.83.
			if (55 < req.getPrefWidth()) {
				req.setFontScale(req.getFontScaleX() * 55 / req.getPrefWidth());
			}
		}
	}

	/**
	 * Result window shown after a level-up. It plays a sound when shown, a voice when the show
	 * animation completes, and calls the scene's refresh() in its close animation.
	 */
	private class LevelUpDialog extends RubyBgWindow {

		public LevelUpDialog(RootStage rootStage) {
			super(rootStage);
		}

		@Override
		public void showScene(Group parentGroup) {
			super.showScene(parentGroup);

			rootStage.seManager.play("se/levelup1.mp3");
		}

		@Override
		public void onShowAnimationComplete() {
			super.onShowAnimationComplete();
			rootStage.voiceManager.play("voice/shinchan_1129.mp3");
		}

		@Override
		protected void init(Group group) {
			super.init(group);

			AtlasImage title = new AtlasImage(expeditionAtlas.findRegion("expeditionhouse_popup_font_lvup"));
			title.setScale(0.65f);
			window.addActor(title);
			PositionUtil.setAnchor(title, Align.top, 0, 20);

			AtlasImage flower = new AtlasImage(commonAtlas.findRegion("LvUP_illust_flower1"));
			flower.setScale(0.75f);
			window.addActor(flower);
			PositionUtil.setAnchor(flower, Align.topLeft, -90, 40);
			flower.setOrigin(Align.bottomRight);
			// After a 0.5 s delay the flower pulses twice, shrinking by 0.15 over 0.2 s and
			// growing back each time.
			flower.addAction(Actions.sequence(Actions.delay(0.5f), Actions.scaleBy(-0.15f, -0.15f, 0.2f), Actions.scaleBy(0.15f, 0.15f, 0.2f),
					Actions.scaleBy(-0.15f, -0.15f, 0.2f), Actions.scaleBy(0.15f, 0.15f, 0.2f)));

			flower = new AtlasImage(commonAtlas.findRegion("LvUP_illust_flower1"));
			flower.setOrigin(Align.bottomRight);
			flower.setFlip(true);
			flower.setScale(0.75f);
			window.addActor(flower);
			PositionUtil.setAnchor(flower, Align.topRight, 90, 40);
			// The second setOrigin replaces the bottom-right origin set above, so this mirrored
			// flower pivots on its bottom-left corner, the mirror of the left flower's pivot.
			flower.setOrigin(Align.bottomLeft);
			flower.addAction(Actions.sequence(Actions.delay(0.5f), Actions.scaleBy(-0.15f, -0.15f, 0.2f), Actions.scaleBy(0.15f, 0.15f, 0.2f),
					Actions.scaleBy(-0.15f, -0.15f, 0.2f), Actions.scaleBy(0.15f, 0.15f, 0.2f)));

			Group lvGroup = new Group();
			// Read after levelUp has been applied, so lv is the new level and lv - 1 is the old
			// one. For example, a new level of 8 shows 7 in the first label and 8 in large
			// LVUP_COLOR text.
			int lv = DefenceHouseManager.getLv(rootStage.gameData, selectChara.id);
			float lvx = 0;
			LabelObject beforelvLabel = new LabelObject(FontType.BOLD, 30);
			lvGroup.addActor(beforelvLabel);
			PositionUtil.setAnchor(beforelvLabel, Align.left, 0, 0);
			beforelvLabel.setText(LocalizeHolder.INSTANCE.getText("house_text21") + (lv - 1) + LocalizeHolder.INSTANCE.getText("adventure_text4"));
			lvx += beforelvLabel.getPrefWidth();

			LabelObject newLvLabel = new LabelObject(FontType.BOLD, 40, LVUP_COLOR);
			lvGroup.addActor(newLvLabel);
			PositionUtil.setAnchor(newLvLabel, Align.left, lvx, 2);
			newLvLabel.setText(String.valueOf(lv));

			lvx += newLvLabel.getPrefWidth();

			LabelObject lvLabel = new LabelObject(FontType.BOLD, 30);
			lvGroup.addActor(lvLabel);
			PositionUtil.setAnchor(lvLabel, Align.left, lvx + 10, 0);
			lvLabel.setText(LocalizeHolder.INSTANCE.getText("house_text57"));

			// lvx adds the preferred widths of the first two labels, so the group's width covers
			// all three labels and the group can be centred under the title.
			lvGroup.setSize(lvx + lvLabel.getPrefWidth(), 20);
			window.addActor(lvGroup);
			PositionUtil.setAnchor(lvGroup, Align.top, 0, -100);

			Group charaImage = getCharaImage(selectChara.id);
			window.addActor(charaImage);
			PositionUtil.setAnchor(charaImage, Align.bottom, 0, 130);

			charaImage.setScale(charaImage.getScaleX() * 6 / TextureAtlasConstants.REMOTE_SCALE);
			if (200 < (charaImage.getHeight() * charaImage.getScaleX()))
				charaImage.setScale(Math.min(charaImage.getScaleX(), 200 / charaImage.getHeight()));
			if (200 < (charaImage.getWidth() * charaImage.getScaleX()))
				charaImage.setScale(Math.min(charaImage.getScaleX(), 200 / charaImage.getWidth()));

			// After 0.5 s a sparkle effect is placed behind the illustration and registered in
			// autoDisposables. After another 0.5 s the illustration hops up 10 px and back down,
			// 0.2 s each way.
			charaImage.addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {
				@Override
				public void run() {
					KiraKiraEffectObject kirakira = new KiraKiraEffectObject(rootStage);
					kirakira.setScale(0.5f);
					window.addActorBefore(charaImage, kirakira);
					autoDisposables.add(kirakira);

					PositionUtil.setCenter(kirakira, 0, 0);
				}
			}), Actions.delay(0.5f), Actions.moveBy(0, 10, 0.2f, Interpolation.pow2), Actions.moveBy(0, -10, 0.2f, Interpolation.pow2)));

			CommonSmallButton okButton = new CommonSmallButton(rootStage) {
				@Override
				public void onClick() {
					LevelUpDialog.this.closeScene();
				}
			};
			okButton.setScale(0.75f);
			window.addActor(okButton);
			PositionUtil.setAnchor(okButton, Align.bottom, 0, 50);

			LabelObject labelObject = new LabelObject(FontType.BOLD, 36);
			labelObject.setText(LocalizeHolder.INSTANCE.getText("button_ok"));
			labelObject.setAlignment(Align.center);
			okButton.imageGroup.addActor(labelObject);
			PositionUtil.setAnchor(labelObject, Align.center, 0, 0);

			// Hiding the close button leaves OK as the only way out, so onCloseAnimation's refresh
			// follows each level-up result.
			hideCloseButton();
		}

		@Override
		public void onCloseAnimation() {
			super.onCloseAnimation();
			// Brings the panel and the tiles up to date with the new level once this window
			// closes.
			DefenceTrainingScene.this.refresh();
		}
	}

	/**
	 * Confirmation window for raising the level cap, showing the current and next cap and up to
	 * three item-cost buttons. Unlike LevelUpConfirmDialog it builds once and never refreshes,
	 * because confirming closes it.
	 */
	private class LimitUpConfirmDialog extends CommonCollectionWindow {

		public LimitUpConfirmDialog(RootStage rootStage, int limitup_item_id) {
			super(rootStage);
		}

		@Override
		protected void init(Group group) {
			super.init(group);

			LabelObject labelObject = new LabelObject(FontType.BOLD, 30);
			labelObject.setAlignment(Align.center);
			labelObject.setText(LocalizeHolder.INSTANCE.getText("house_text23"));
			window.addActor(labelObject);
			PositionUtil.setAnchor(labelObject, Align.top, 0, -90);

			/* キャラ */
			Group charaImage = getCharaImage(selectChara.id);
			window.addActor(charaImage);
			PositionUtil.setAnchor(charaImage, Align.bottom, 0, 175);

			charaImage.setScale(charaImage.getScaleX() * 6 / TextureAtlasConstants.REMOTE_SCALE);
			if (180 < (charaImage.getHeight() * charaImage.getScaleX()))
				charaImage.setScale(Math.min(charaImage.getScaleX(), 180 / charaImage.getHeight()));
			if (200 < (charaImage.getWidth() * charaImage.getScaleX()))
				charaImage.setScale(Math.min(charaImage.getScaleX(), 200 / charaImage.getWidth()));

			/* LV */
			Group lvGroup = new Group();
			LabelObject beforelvLabel = new LabelObject(FontType.BOLD, 30);
			// The current cap comes from saved data, and the next cap from getNextLimitLv given
			// that current cap.
			beforelvLabel.setText(LocalizeHolder.INSTANCE.getText("house_text24", DefenceHouseManager.getLimitLv(rootStage.gameData, selectChara.id)));

			LabelObject newLvLabel = new LabelObject(FontType.BOLD, 30, LVUP_COLOR);
			newLvLabel.setText(String.valueOf(DefenceHouseManager.getNextLimitLv(selectChara.id, DefenceHouseManager.getLimitLv(rootStage.gameData, selectChara.id))));

			lvGroup.setSize(beforelvLabel.getPrefWidth() + newLvLabel.getPrefWidth(), beforelvLabel.getPrefHeight());
			window.addActor(lvGroup);
			PositionUtil.setAnchor(lvGroup, Align.bottom, 0, 140);
			lvGroup.addActor(beforelvLabel);
			PositionUtil.setAnchor(beforelvLabel, Align.left, 0, 0);
			lvGroup.addActor(newLvLabel);
			PositionUtil.setAnchor(newLvLabel, Align.left, beforelvLabel.getPrefWidth(), 0);

			/* 灰背景 */
			AtlasRegion bg = commonAtlas.findRegion("LvUP_window_base", -1);
			AtlasImage bgWindow = new AtlasImage(bg);
			bgWindow.setScale(0.60714287f);
			window.addActor(bgWindow);
			PositionUtil.setAnchor(bgWindow, Align.bottom, 0, 35);

			/* アイテム */
			DefenceLv defenceLv = DefenceLvHolder.INSTANCE.findByRarityAndDefenceLv(selectChara.rarity, DefenceHouseManager.getLv(rootStage.gameData, selectChara.id));

			int buttonNum = 0;
			RequestItemButton reqBtn1 = null;
			RequestItemButton reqBtn2 = null;
			RequestItemButton reqBtn3 = null;
			if (ItemHolder.INSTANCE.findById(defenceLv.maxup_item_id1) != null) {
				reqBtn1 = new RequestItemButton(rootStage, defenceLv.maxup_item_id1, defenceLv.maxup_item_cost1) {
					@Override
					public void onClick() {
						LimitUpConfirmDialog.this.clickButton(defenceLv.maxup_item_id1, defenceLv.maxup_item_cost1);
					}
				};
				reqBtn1.setScale(0.8f);
				window.addActor(reqBtn1);
				buttonNum++;
			}

			if (ItemHolder.INSTANCE.findById(defenceLv.maxup_item_id2) != null) {
				reqBtn2 = new RequestItemButton(rootStage, defenceLv.maxup_item_id2, defenceLv.maxup_item_cost2) {
					@Override
					public void onClick() {
						LimitUpConfirmDialog.this.clickButton(defenceLv.maxup_item_id2, defenceLv.maxup_item_cost2);
					}
				};
				reqBtn2.setScale(0.8f);
				window.addActor(reqBtn2);
				buttonNum++;
			}

			if (ItemHolder.INSTANCE.findById(defenceLv.maxup_item_id3) != null) {
				reqBtn3 = new RequestItemButton(rootStage, defenceLv.maxup_item_id3, defenceLv.maxup_item_cost3) {
					@Override
					public void onClick() {
						LimitUpConfirmDialog.this.clickButton(defenceLv.maxup_item_id3, defenceLv.maxup_item_cost3);
					}
				};
				reqBtn3.setScale(0.8f);
				window.addActor(reqBtn3);
				buttonNum++;
			}

			// Same layout as the level-up buttons: one centred, two at ±180, three at -180, 0 and
			// +180.
			if (1 == buttonNum) {
				PositionUtil.setAnchor(reqBtn1, Align.bottom, 0, 55);
			} else if (2 == buttonNum) {
				PositionUtil.setAnchor(reqBtn1, Align.bottom, -180, 55);
				PositionUtil.setAnchor(reqBtn2, Align.bottom, 180, 55);
			} else if (3 == buttonNum) {
				PositionUtil.setAnchor(reqBtn1, Align.bottom, -180, 55);
				PositionUtil.setAnchor(reqBtn2, Align.bottom, 0, 55);
				PositionUtil.setAnchor(reqBtn3, Align.bottom, 180, 55);
			}
		}

		/**
		 * Same shortage check as LevelUpConfirmDialog.clickButton, but with the limit-up texts. On
		 * confirmation both dialogs close, because the character is no longer at its cap.
		 */
		private void clickButton(int itemId, int requestNum) {
			int savedNum = WarehouseManager.getWarehouse(rootStage.gameData, itemId);

			if (savedNum < requestNum) {
				/* アイテム不足 */
				String itemLvupShortageTitle = LocalizeHolder.INSTANCE.getText("house_text72");

				new ItemShortageDialog(rootStage, itemLvupShortageTitle, itemId, requestNum - savedNum).showScene(DefenceTrainingScene.this);

			} else {
				/* 強化確認 */
				String itemLvupTitle = LocalizeHolder.INSTANCE.getText("house_text69");

				new PowerUpConfirmDialog(rootStage, itemLvupTitle, itemId, requestNum) {
					@Override
					protected void clickButton() {
						closeScene();
						LimitUpConfirmDialog.this.closeScene();

						// The old cap must be read before limitUp changes the saved data, so
						// LimitUpDialog can show the cap before and after.
						int beforelv = DefenceHouseManager.getLimitLv(rootStage.gameData, selectChara.id);

						DefenceHouseManager.limitUp(rootStage.gameData, selectChara.id, itemId, requestNum);
						new LimitUpDialog(rootStage, beforelv).showScene(DefenceTrainingScene.this);
					}
				}.showScene(DefenceTrainingScene.this);
			}
		}
	}

	/**
	 * Result window after a limit-up. It shows the old cap passed in and the new cap read from
	 * saved data, with the same sounds, flowers and sparkle as LevelUpDialog.
	 */
	private class LimitUpDialog extends RubyBgWindow {

		/**
		 * The cap before limitUp, taken from the caller because the saved data already holds the
		 * new cap when this window builds.
		 */
		private final int beforeLv;

		public LimitUpDialog(RootStage rootStage, int beforeLv) {
			super(rootStage);
			this.beforeLv = beforeLv;
		}

		@Override
		public void showScene(Group parentGroup) {
			super.showScene(parentGroup);

			rootStage.seManager.play("se/levelup2.mp3");
		}

		@Override
		public void onShowAnimationComplete() {
			super.onShowAnimationComplete();
			rootStage.voiceManager.play("voice/shinchan_1130.mp3");
		}

		@Override
		protected void init(Group group) {
			super.init(group);

			AtlasImage title = new AtlasImage(expeditionAtlas.findRegion("expeditionhouse_popup_font_maxlvup"));
			title.setScale(0.65f);
			window.addActor(title);
			PositionUtil.setAnchor(title, Align.top, 0, 20);

			AtlasImage flower = new AtlasImage(commonAtlas.findRegion("LvUP_illust_flower1"));
			flower.setScale(0.75f);
			window.addActor(flower);
			PositionUtil.setAnchor(flower, Align.topLeft, -90, 40);
			flower.setOrigin(Align.bottomRight);
			flower.addAction(Actions.sequence(Actions.delay(0.5f), Actions.scaleBy(-0.15f, -0.15f, 0.2f), Actions.scaleBy(0.15f, 0.15f, 0.2f),
					Actions.scaleBy(-0.15f, -0.15f, 0.2f), Actions.scaleBy(0.15f, 0.15f, 0.2f)));

			flower = new AtlasImage(commonAtlas.findRegion("LvUP_illust_flower1"));
			// Only one origin is set for this mirrored flower, bottom-left, matching the pivot
			// LevelUpDialog ends up with.
			flower.setFlip(true);
			flower.setScale(0.75f);
			window.addActor(flower);
			PositionUtil.setAnchor(flower, Align.topRight, 90, 40);
			flower.setOrigin(Align.bottomLeft);
			flower.addAction(Actions.sequence(Actions.delay(0.5f), Actions.scaleBy(-0.15f, -0.15f, 0.2f), Actions.scaleBy(0.15f, 0.15f, 0.2f),
					Actions.scaleBy(-0.15f, -0.15f, 0.2f), Actions.scaleBy(0.15f, 0.15f, 0.2f)));

			LabelObject lvupText = new LabelObject(FontType.BOLD, 28);
			lvupText.setAlignment(Align.center);
			window.addActor(lvupText);
			PositionUtil.setAnchor(lvupText, Align.top, 0, -100);
			lvupText.setText(LocalizeHolder.INSTANCE.getText("house_text25"));

			Group lvGroup = new Group();
			LabelObject beforelvLabel = new LabelObject(FontType.BOLD, 28);
			beforelvLabel.setText(LocalizeHolder.INSTANCE.getText("house_text24", beforeLv));

			LabelObject newLvLabel = new LabelObject(FontType.BOLD, 40, LVUP_COLOR);
			newLvLabel.setText(String.valueOf(DefenceHouseManager.getLimitLv(rootStage.gameData, selectChara.id)));

			// The group's width is the sum of both labels' preferred widths, so the old and new
			// cap can be centred together.
			lvGroup.setSize(beforelvLabel.getPrefWidth() + newLvLabel.getPrefWidth(), 10);
			window.addActor(lvGroup);
			PositionUtil.setAnchor(lvGroup, Align.top, 0, -140);
			lvGroup.addActor(beforelvLabel);
			PositionUtil.setAnchor(beforelvLabel, Align.left, 0, 0);
			lvGroup.addActor(newLvLabel);
			PositionUtil.setAnchor(newLvLabel, Align.left, beforelvLabel.getPrefWidth(), 2);

			Group charaImage = getCharaImage(selectChara.id);
			window.addActor(charaImage);
			PositionUtil.setAnchor(charaImage, Align.bottom, 0, 125);

			charaImage.setScale(charaImage.getScaleX() * 6 / TextureAtlasConstants.REMOTE_SCALE);
			// Capped at 170 px high here, lower than the 200 px in LevelUpDialog, because this
			// window also shows a text line above the cap values.
			if (170 < (charaImage.getHeight() * charaImage.getScaleX()))
				charaImage.setScale(Math.min(charaImage.getScaleX(), 170 / charaImage.getHeight()));
			if (200 < (charaImage.getWidth() * charaImage.getScaleX()))
				charaImage.setScale(Math.min(charaImage.getScaleX(), 200 / charaImage.getWidth()));

			charaImage.addAction(Actions.sequence(Actions.delay(0.5f), Actions.run(new Runnable() {
				@Override
				public void run() {
					KiraKiraEffectObject kirakira = new KiraKiraEffectObject(rootStage);
					kirakira.setScale(0.5f);
					window.addActorBefore(charaImage, kirakira);
					autoDisposables.add(kirakira);

					PositionUtil.setCenter(kirakira, 0, 0);
				}
			}), Actions.delay(0.5f), Actions.moveBy(0, 10, 0.2f, Interpolation.pow2), Actions.moveBy(0, -10, 0.2f, Interpolation.pow2)));

			CommonSmallButton okButton = new CommonSmallButton(rootStage) {
				@Override
				public void onClick() {
					LimitUpDialog.this.closeScene();
				}
			};
			okButton.setScale(0.75f);
			window.addActor(okButton);
			PositionUtil.setAnchor(okButton, Align.bottom, 0, 50);

			LabelObject labelObject = new LabelObject(FontType.BOLD, 36);
			labelObject.setText(LocalizeHolder.INSTANCE.getText("button_ok"));
			labelObject.setAlignment(Align.center);
			okButton.imageGroup.addActor(labelObject);
			PositionUtil.setAnchor(labelObject, Align.center, 0, 0);

			// Hiding the close button leaves OK as the only way to close, so the refresh in
			// onCloseAnimation always runs.
			hideCloseButton();
		}

		@Override
		public void onCloseAnimation() {
			super.onCloseAnimation();
			// Rebuilds the panel so the limit-up button's state and the level text reflect the
			// raised cap.
			DefenceTrainingScene.this.refresh();
		}
	}
}
