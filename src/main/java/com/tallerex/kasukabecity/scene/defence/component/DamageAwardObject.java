/*
 * Builds a fixed panel for one damage reward entry. It holds a board with a localised title, an XP
 * icon with the exp amount, a shell icon with the shell amount, and a localised rank line built
 * from award_id. Every child is placed once in the constructor through PositionUtil anchors, and
 * nothing is updated afterwards.
 */
package com.tallerex.kasukabecity.scene.defence.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.GeneralIcon;
import com.tallerex.kasukabecity.component.GeneralIcon.IconType;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.LabelObject.FontType;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

/**
 * ダメージ報酬カゴオブジェクト
 */
public class DamageAwardObject extends Group {

	public DamageAwardObject(RootStage rootStage, int award_id, int shell, int exp) {
		// The raid atlas must already be loaded, because AssetManager.get throws for an asset that
		// is not loaded.
		TextureAtlas atlas = rootStage.assetManager.get("image/raid/raid.txt", TextureAtlas.class);

		// 看板
		AtlasImage awardBoard = new AtlasImage(atlas.findRegion("raid_award_long"));
		awardBoard.setScale(0.8f);
		addActor(awardBoard);
		PositionUtil.setAnchor(awardBoard, Align.center, 60, 40);

		Group nameGroup = new Group();
		nameGroup.setSize(155, 30);
		addActor(nameGroup);
		PositionUtil.setAnchor(nameGroup, Align.center, 85, 40);
		LabelObject labelName = new LabelObject(FontType.DEFAULT, 18, Color.WHITE);
		nameGroup.addActor(labelName);
		PositionUtil.setAnchor(labelName, Align.center, -5, 0);
		labelName.setText(LocalizeHolder.INSTANCE.getText("df_text24"));
		labelName.setAlignment(Align.center);

		// If the title is wider than the 155-unit name box, the font scale is multiplied by the
		// ratio between them. For example, a preferred width of 310 gives 155/310 = 0.5, which
		// halves the font scale. Narrower titles keep their size.
		if (nameGroup.getWidth() < labelName.getPrefWidth()) {
			float scale = nameGroup.getWidth() / labelName.getPrefWidth();
			labelName.setFontScale(labelName.getFontScaleX() * scale);
		}

		// 経験値アイコン
		GeneralIcon shellIcon = new GeneralIcon(rootStage, IconType.XP, 0, 0.5f, false);
		addActor(shellIcon);
		PositionUtil.setAnchor(shellIcon, Align.center, 0, 0);

		LabelObject labelShell = new LabelObject(FontType.BOLD, 20);
		addActor(labelShell);
		PositionUtil.setAnchor(labelShell, Align.center, 20, 0);
		labelShell.setText(String.valueOf(exp));
		labelShell.setAlignment(Align.left);

		// つづさ
		GeneralIcon chipIcon = new GeneralIcon(rootStage, IconType.SHELL, 0, 0.5f, false);
		addActor(chipIcon);
		PositionUtil.setAnchor(chipIcon, Align.center, 110, 0);

		LabelObject labelShellCount = new LabelObject(FontType.BOLD, 20);
		addActor(labelShellCount);
		PositionUtil.setAnchor(labelShellCount, Align.center, 130, 0);
		labelShellCount.setText(String.valueOf(shell));
		labelShellCount.setAlignment(Align.left);

		// 何位
		LabelObject label = new LabelObject(FontType.BOLD, 18);
		addActor(label);
		PositionUtil.setAnchor(label, Align.center, 60, -30);
		// award_id is turned into a string and inserted into the localised df_text42 line.
		label.setText(LocalizeHolder.INSTANCE.getText("df_text42", String.valueOf(award_id)));
		label.setAlignment(Align.center);
	}
}
