/*
 * Draws one 130-square reward tile: a half-transparent shadow offset by 3 units under a square
 * base, a GeneralIcon for the model's type and id, and an "x" count label when the count is at
 * least 2. isRedStar chooses the pink base and moves the count below the tile. A disabled model
 * greys both the base and the icon.
 */
package com.tallerex.kasukabecity.scene.ranking.reward;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasSprite;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.DecoImage;
import com.tallerex.kasukabecity.component.GeneralIcon;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.framework.RootStage;

public class RankingEventRewardObject extends Group {
	private final RankingEventRewardModel model;

	public RankingEventRewardObject(RootStage rootStage, RankingEventRewardModel model) {
		this.model = model;
		setSize(130F, 130F);

		TextureAtlas commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON);

		AtlasImage shadowBase = new AtlasImage(commonAtlas.findRegion(model.isRedStar ? "common_button_square_pink" : "common_button_square"));
		AtlasImage base = new AtlasImage(commonAtlas.findRegion(model.isRedStar ? "common_button_square_pink" : "common_button_square"));
		shadowBase.setColor(0, 0, 0, 0.5F);
		addActor(shadowBase);
		addActor(base);
		shadowBase.setOrigin(Align.bottom);
		base.setOrigin(Align.bottom);
		shadowBase.setScale(0.8F);
		base.setScale(0.8F);
		shadowBase.setPosition(getWidth() / 2 + 3, -3, Align.bottom);
		base.setPosition(getWidth() / 2, 0, Align.bottom);
		if (!model.enabled) {
			base.setColor(0.5F, 0.5F, 0.5F, 1F);
		}

		// The default of 1.5 covers remaining types such as DECO and ITEM; XP, RUBY and SHELL are
		// drawn smallest.
		float scale = 1.5F;
		switch (model.type) {
		case XP:
		case RUBY:
		case SHELL:
			scale = 0.9F;
			break;
		case ICON:
		case NICKNAME:
			scale = 1F;
			break;
		case EXPEDITION:
		case DEFENCE:
			scale = 1.25F;
			break;
		default:
			break;
		}
		// アイテム画像の設定
		GeneralIcon icon = new GeneralIcon(rootStage, model.type, model.id, scale, true);
		// Deco images are fitted to the tile instead: the widest and tallest layer regions set the
		// bound, so the image fits within 66% of the tile. Example: a 200×100 layer gives 85.8 /
		// 200 = 0.429 and 85.8 / 100 = 0.858, so the smaller value, 0.429, is used.
		if (icon.getImage() instanceof DecoImage) {
			DecoImage image = (DecoImage) icon.getImage();

			AtlasSprite[] layers = image.layers;
			// Starting at 1 keeps the divisions below from dividing by zero when there are no
			// non-null layers.
			float maxW = 1F;
			float maxH = 1F;
			for (AtlasSprite str : layers) {
				if (str != null) {
					maxW = Math.max(maxW, str.getRegionWidth());
					maxH = Math.max(maxH, str.getRegionHeight());
				}
			}
			float scaleWidth = ((getWidth() * 0.66F) / maxW);
			float scaleHeight = ((getHeight() * 0.66F) / maxH);
			scale = (scaleWidth > scaleHeight) ? scaleHeight : scaleWidth;
			image.setScale(scale);
			image.setPosition(icon.getWidth() / 2F, -10F, Align.bottom);
			image.setOrigin(Align.bottom);
		}
		icon.setPosition(getWidth() / 2, 30F, Align.bottom);
		if (!model.enabled) {
			icon.getImage().setColor(0.5F, 0.5F, 0.5F, 1F);
		}
		addActor(icon);

		// A single item, or a count of zero or less, shows no count label.
		if (model.count >= 2) {
			LabelObject numberLabel = new LabelObject(LabelObject.FontType.BOLD, 19, ColorConstants.TEXT_BASIC, Color.WHITE, LabelObject.BorderType.DEFAULT);
			numberLabel.setText("x" + model.count);
			numberLabel.setAlignment(Align.center);
			addActor(numberLabel);
			numberLabel.pack();
			// Pink tiles hang the label below the tile with its top at y 2; other tiles place it
			// bottom-right, 20 units right of centre.
			if (model.isRedStar) {
				numberLabel.setPosition(getWidth() / 2, 2, Align.top);
			} else {
				numberLabel.setPosition(getWidth() / 2 + 20, 0, Align.bottom);
			}
		}
	}
}
