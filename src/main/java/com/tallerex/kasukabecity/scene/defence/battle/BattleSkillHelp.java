/*
 * Shows a small, non-interactive window that displays a skill's name and description in two
 * wrapping labels over a window image. The labels are created in init, so setDefaultText and
 * setSkillText work only after init has run. init fills the labels with localized placeholder
 * text, and setSkillText later replaces it with text in the session's language.
 */
package com.tallerex.kasukabecity.scene.defence.battle;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.constant.Lang;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.staticdata.DefenceSkill;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;

/**
 * スキル名と説明文を表示するウィンドウ
 */
public class BattleSkillHelp extends AbstractComponent {
	private final AssetManager assetManager;
	private final GameData gameData;
	private LabelObject titleLabel;
	private LabelObject noteLabel;

	public BattleSkillHelp(GameData gameData, AssetManager assetManager) {
		this.gameData = gameData;
		this.assetManager = assetManager;
		setTouchable(Touchable.disabled);
		setSize(360, 180);
		// Setting the origin at the bottom-right corner of the 360×180 box makes scaling or
		// rotating this window pivot on that corner.
		setOrigin(Align.bottomRight);
	}

	/**
	 * layout is called right after setText so each label's size matches its new text straight
	 * away.
	 */
	private void setText(String title, String note) {
		titleLabel.setText(title);
		noteLabel.setText(note);
		titleLabel.layout();
		noteLabel.layout();
	}

	@Override
	public void init() {
		TextureAtlas battleAtlas = assetManager.get("image/battle.txt");
		TextureAtlas.AtlasRegion window = battleAtlas.findRegion("raid_window_skill");
		AtlasImage atlasImage = new AtlasImage(window);
		atlasImage.setScale(0.85f);
		addActor(atlasImage);
		// The image is sized to the full 360×180 box and then scaled by 0.85, so it is drawn at
		// 306×153.
		atlasImage.setSize(getWidth(), getHeight());

		titleLabel = new LabelObject(LabelObject.FontType.BOLD, 13);
		titleLabel.setWrap(true);
		titleLabel.setWidth(190);
		addActor(titleLabel);
		// The title's left-middle point sits at (52, 105), and the note's top-left corner sits at
		// (52, 85), so the description begins just below the title.
		titleLabel.setPosition(52, 105, Align.left);

		noteLabel = new LabelObject(LabelObject.FontType.BOLD, 13);
		noteLabel.setWrap(true);
		noteLabel.setSize(190, 60);
		noteLabel.setAlignment(Align.topLeft);
		addActor(noteLabel);
		noteLabel.setPosition(52, 85, Align.left | Align.top);

		setDefaultText();
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	public void setDefaultText() {
		setText(LocalizeHolder.INSTANCE.getText("df_skill_name_initial", ""), LocalizeHolder.INSTANCE.getText("df_skill_description_initial", ""));
	}

	public void setSkillText(DefenceSkill skill) {
		// The language is read from the session on each call, so a later change of language
		// applies to the next skill shown.
		Lang lang = gameData.sessionData.lang;
		setText(skill.getName(lang), skill.getDescription(lang));
	}
}
