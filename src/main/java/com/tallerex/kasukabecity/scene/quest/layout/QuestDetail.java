/*
 * Draws one row of the quest list from a QuestDetailModel: a background, a colored title, the
 * quest description, and the XP and shell rewards with shadowed icons. A NEW marker is added to
 * the left of the row when QuestManager reports the quest as new. QuestList builds these rows and
 * stacks them 79 units apart.
 */
package com.tallerex.kasukabecity.scene.quest.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.NewIcon;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.QuestManager;
import com.tallerex.kasukabecity.logic.ShadowUtils;
import com.tallerex.kasukabecity.scene.mission.quest.QuestDetailModel;

public class QuestDetail extends AbstractComponent {
	private final RootStage rootStage;
	private final QuestDetailModel model;
	private final com.badlogic.gdx.utils.Array<Disposable> autoDisposables = new com.badlogic.gdx.utils.Array<>(false, 16);
	/**
	 * This is the row size, and QuestList uses HEIGHT plus its margin as the distance between
	 * rows.
	 */
	public static final int WIDTH = 640;
	public static final int HEIGHT = 78;
	private static final int FONT_SIZE_SMALL = 17;
	private static final int FONT_SIZE_MEDIUM = 22;
	private static final int FONT_SIZE_LARGE = 27;

	/**
	 * The constructor is package-private, so rows are created from within this layout package, as
	 * QuestList does.
	 */
	QuestDetail(RootStage rootStage, QuestDetailModel model) {
		this.rootStage = rootStage;
		this.model = model;
	}

	@Override
	public void init() {
		setSize(WIDTH, HEIGHT);
		final TextureAtlas atlas0 = rootStage.assetManager.get("image/common/common.txt", TextureAtlas.class);

		com.tallerex.kasukabecity.component.AtlasImage bg = new com.tallerex.kasukabecity.component.AtlasImage(atlas0.findRegion("LvUP_window_base", -1));
		addActor(bg);
		bg.setScale(90 / 140f);
		PositionUtil.setAnchor(bg, Align.center | Align.bottom, 0, -105);

		com.tallerex.kasukabecity.component.AtlasImage xpIcon;
		com.tallerex.kasukabecity.component.AtlasImage shellIcon;
		{
			xpIcon = new com.tallerex.kasukabecity.component.AtlasImage(atlas0.findRegion("common_icon_XP")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.375f, 2, -2);
					super.draw(batch, parentAlpha);
				}
			};
			addActor(xpIcon);
			// Both reward icons are drawn at half their scale, each with the same small shadow.
			xpIcon.setScale(xpIcon.getScaleX() * 0.5f);
			PositionUtil.setAnchor(xpIcon, Align.center, 125, 0);

            shellIcon = new com.tallerex.kasukabecity.component.AtlasImage(atlas0.findRegion("common_icon_money1")) {
				@Override
				public void draw(Batch batch, float parentAlpha) {
					ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.375f, 2, -2);
					super.draw(batch, parentAlpha);
				}
			};
			addActor(shellIcon);
			shellIcon.setScale(shellIcon.getScaleX() * 0.5f);
			PositionUtil.setAnchor(shellIcon, Align.center, 230, 0);
		}

		LabelObject titleLabel,xpLabel,shellLabel,descriptionLabel;
		{
			titleLabel = new LabelObject(com.tallerex.kasukabecity.component.LabelObject.FontType.BOLD, FONT_SIZE_MEDIUM, new Color(0xf421afff));
			addActor(titleLabel);
			String str = "\u25CF";
			// A marker character is put in front of the title text.
			titleLabel.setText(str + model.getTitle());
			// Each label is sized to its preferred size times its scale, so the anchor call that
			// follows works on the text's real extent rather than a default-sized box.
			titleLabel.setSize(titleLabel.getPrefWidth() * titleLabel.getScaleX(), titleLabel.getPrefHeight() * titleLabel.getScaleY());
			PositionUtil.setAnchor(titleLabel, Align.topLeft, -22, 2);

			xpLabel = new LabelObject(com.tallerex.kasukabecity.component.LabelObject.FontType.DEFAULT, FONT_SIZE_LARGE);
			addActor(xpLabel);
			xpLabel.setText(Integer.toString(model.getXp()));
			xpLabel.setSize(xpLabel.getPrefWidth() * xpLabel.getScaleX(), xpLabel.getPrefHeight() * xpLabel.getScaleY());
			// Icons are anchored from the row's center but labels from its left edge. In the
			// 640-wide row the XP icon sits at 320 + 125 = 445 with its label from 465, and the
			// shell icon sits at 550 with its label from 570.
			PositionUtil.setAnchor(xpLabel, Align.left, 465, -3);

			shellLabel = new LabelObject(com.tallerex.kasukabecity.component.LabelObject.FontType.DEFAULT, FONT_SIZE_LARGE);
			addActor(shellLabel);
			shellLabel.setText(Integer.toString(model.getShell()));
			shellLabel.setSize(shellLabel.getPrefWidth() * shellLabel.getScaleX(), shellLabel.getPrefHeight() * shellLabel.getScaleY());
			PositionUtil.setAnchor(shellLabel, Align.left, 570, -3);

			descriptionLabel = new LabelObject(com.tallerex.kasukabecity.component.LabelObject.FontType.DEFAULT, FONT_SIZE_SMALL);
			// The description wraps at 440 units and, unlike the other labels, is not sized to its
			// preferred height.
			descriptionLabel.setWidth(440);
			descriptionLabel.setWrap(true);
			addActor(descriptionLabel);
			str = "\uFF0D";
			descriptionLabel.setText(str + model.getDescription());
			PositionUtil.setAnchor(descriptionLabel, Align.topLeft, -20, -45);
		}

		// The new flag is read only once, when the row is built.
		if(QuestManager.isNewQuest(rootStage.gameData, model.getId())){
			NewIcon newIcon= new NewIcon(rootStage);
			addActor(newIcon);
			newIcon.setScale(0.5f);
			// The icon is shifted left by its own scaled width so that it sits outside the row's
			// left edge.
			PositionUtil.setAnchor(newIcon, Align.left, -newIcon.getWidth() * newIcon.getScaleX(), 0);
		}

	}

	@Override
	public void dispose() {
		super.dispose();
		for (Disposable disposable : autoDisposables) {
			disposable.dispose();
		}
	}
}
