/*
 * One cell of the reward grid. The constructor builds the two backgrounds from the owning
 * RewardComponent's regions and, for reward cells, takes the icon from the model. init then stacks
 * the backgrounds, icon, amount label, position number and a flower mark. Cells without a reward
 * show only the gray background and a large centered position number, while reward cells show a
 * small corner number. The flower starts visible only for complete cells that are not new stars,
 * and getFlowerIcon hands it out so a caller can show it later.
 */
package com.tallerex.kasukabecity.scene.collection.component.reward;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.ShadowUtils;

public class RewardItem extends AbstractComponent {

	private final RootStage rootStage;
	private final RewardItemModel model;
	private final RewardComponent compo;
	private Actor iconImage;
	private final Array<Disposable> disposeItems = new Array<Disposable>();

	private final AtlasImage grayBackground;
	private final AtlasImage pinkBackground;

	private AtlasImage flowerIcon;

	static final float WIDTH = 181;
	static final float HEIGHT = 180;

	public RewardItem(RootStage rootStage, RewardItemModel model, RewardComponent compo) {
		this.rootStage = rootStage;
		this.model = model;
		this.compo = compo;
		// Only reward models carry a rewardType, so the icon is fetched only for them; the icon
		// and nickname types still yield null here.
		if (model.isReward()) {
			iconImage = model.getIconImage(rootStage);
		}
		grayBackground = new AtlasImage(compo.baseRegion);
		pinkBackground = new AtlasImage(compo.edgeRegion);
		setSize(WIDTH, HEIGHT);
	}

	@Override
	public void init() {
		addActor(grayBackground);
		PositionUtil.setCenter(grayBackground, 0, 0);

		addActor(pinkBackground);
		PositionUtil.setCenter(pinkBackground, 0, 0);
		pinkBackground.setVisible(model.isReward());

		if (model.isReward()) {
			// The null check covers the icon and nickname types, which build no actor and match no
			// case in the switch below.
			if (iconImage != null) {
				addActor(iconImage);
			}
			switch (model.getRewardType()) {
				case ruby:
					PositionUtil.setCenter(iconImage, 0, 0);
					break;
				case shell:
					PositionUtil.setCenter(iconImage, 0, 0);
					break;
				case item:
					// Scales to half the cell height while keeping any scale the icon already has:
					// a 60 px tall icon at scale 1 gets 180 × 0.5 / 60 = 1.5.
					float scale = getHeight() * 0.5f / iconImage.getHeight() * iconImage.getScaleY();
					iconImage.setScale(scale);
					PositionUtil.setCenter(iconImage, 0, 0);
					break;
				case deco:
					// Fills 66% of the cell height: a 100 px tall icon gets 180 × 0.66 / 100 =
					// 1.188.
					iconImage.setScale(getHeight() * 0.66f / iconImage.getHeight());
					PositionUtil.setCenter(iconImage, 0, 0);
					break;
				case defence:
					// Caps the scale at 0.675, or lower when the icon would exceed the cell height
					// minus 40: a 280 px tall icon gets 140 / 280 = 0.5.
					iconImage.setScale(Math.min(0.675f, (getHeight() - 40) / iconImage.getHeight()));
					PositionUtil.setCenter(iconImage, 0, 0);
					break;
				case expedition:
					iconImage.setScale(Math.min(0.675f, (getHeight() - 40) / iconImage.getHeight()));
					PositionUtil.setCenter(iconImage, 0, 0);
					break;
			}

			RewardItemModel.RewardType type = model.getRewardType();
			// Deco and both character types show no amount; every other reward type gets an "x"
			// label.
			if (type != RewardItemModel.RewardType.deco
					&& type != RewardItemModel.RewardType.defence
					&& type != RewardItemModel.RewardType.expedition) {
				LabelObject rewardAmountText = new LabelObject(LabelObject.FontType.BOLD, 33);
				int fontSize = 33;
				rewardAmountText.setAlignment(Align.bottomRight);
				rewardAmountText.setColor(Color.GRAY);
				String text = "x" + model.collection.reward_number;
				// Shrinks from size 33 one step at a time until the text is narrower than 60% of
				// the cell, 108.6 px; if no size fits, the loop ends with size 1 as the last one
				// applied.
				for (; fontSize > 0; fontSize--) {
					rewardAmountText.setFontSize(fontSize);
					rewardAmountText.setText(text);
					if (rewardAmountText.getWidth() < getWidth() * 0.6f) {
						break;
					}
				}
				rewardAmountText.pack();
				addActor(rewardAmountText);
				PositionUtil.setAnchor(rewardAmountText, Align.bottomRight, -20, 10);
			}
		}

		if (model.isReward()) {
			LabelObject positionLabel = new LabelObject(LabelObject.FontType.BOLD, 40);
			positionLabel.setAlignment(Align.topLeft);
			positionLabel.setColor(Color.GRAY);
			positionLabel.setText(Integer.toString(model.position));
			positionLabel.pack();
			addActor(positionLabel);
			PositionUtil.setAnchor(positionLabel, Align.topLeft, 15, -10);
		} else {
			LabelObject positionLabel = new LabelObject(LabelObject.FontType.BOLD, 60);
			positionLabel.setAlignment(Align.center);
			positionLabel.setColor(Color.GRAY);
			positionLabel.setText(Integer.toString(model.position));
			positionLabel.pack();
			addActor(positionLabel);
			PositionUtil.setAnchor(positionLabel, Align.center, 0, 0);
		}

		// 100%のエフェクトを追加

		boolean isFillFlower = model.isComplete() && !model.isNewStar();
		TextureAtlas atlas = rootStage.assetManager.get("image/collection.txt", TextureAtlas.class);
		flowerIcon = new AtlasImage(atlas.findRegion("collection_icon_flower")) {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				int offsetX = 2;
				int offsetY = -2;
				float shadowAlpha = 0.5f;
				ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, shadowAlpha, offsetX, offsetY);
				super.draw(batch, parentAlpha);
			}
		};
		flowerIcon.setVisible(isFillFlower);
		addActor(flowerIcon);
		PositionUtil.setCenter(flowerIcon, 0, 0);
	}

	@Override
	public void dispose() {
		for (Disposable item : disposeItems) {
			item.dispose();
		}
	}

	public RewardItemModel getModel() {
		return model;
	}

	public int getPosition() {
		return model.position;
	}

	public AtlasImage getFlowerIcon() {
		return flowerIcon;
	}

	/**
	 * Returns a fresh cell for the same model and component; init must run on it before it shows
	 * anything.
	 */
	public RewardItem copy() {
		return new RewardItem(rootStage, model, compo);
	}
}
