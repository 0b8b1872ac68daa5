/*
 * Dialog that shows one received reward: an image scaled into a square reward group, with a count
 * label when the count exceeds one. On tap it closes, plays the effect for the reward type, and
 * closes the info scene once that scene's list is empty. A Transform decides the image source.
 * With the sentinel id, the info's own item comes from InfoModelAdapter; otherwise an image is
 * built from the ITEM atlas. The constructors differ only in the Transform they pass on.
 */
package com.tallerex.kasukabecity.scene.info.layout;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.LabelObject.FontType;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.constant.TicketMedalType;
import com.tallerex.kasukabecity.entity.InfoData;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.ShadowUtils;
import com.tallerex.kasukabecity.scene.info.InfoScene;
import com.tallerex.kasukabecity.scene.info.model.InfoModel;

public class SingleReceiveDialog extends ReceiveDialog {

	/**
	 * Integer.MIN_VALUE, the Transform id meaning no replacement item. createItemImage tests the
	 * id before any other field.
	 */
	private static final int NOT_TRANSFORMED_ID = -2147483648;

	private final InfoData infoData;
	private final InfoScene infoScene;
	private final InfoModel infoModel;

	private final Transform transform;

	public SingleReceiveDialog(RootStage rootStage, InfoData infoData, InfoScene infoScene) {
		this(rootStage, infoData, infoScene, new Transform(NOT_TRANSFORMED_ID, false));
	}

	public SingleReceiveDialog(RootStage rootStage, InfoData infoData, InfoScene infoScene, Transform transform) {
		super(rootStage, infoScene);
		this.infoData = infoData;
		this.infoScene = infoScene;
		this.infoModel = new InfoModel(infoData, rootStage);
		// Takes the animation setting from the info scene.
		this.useAnimation = infoScene.useAnimation;
		this.transform = transform;
	}

	public SingleReceiveDialog(RootStage rootStage, InfoData infoData, InfoScene infoScene, int id) {
		this(rootStage, infoData, infoScene, new Transform(id, false));

	}

	/**
	 * 報酬種別をreward_typeからcoinに変更して表示する
	 */
	public SingleReceiveDialog(RootStage rootStage, InfoData infoData, InfoScene infoScene, boolean isTransformCoin) {
		this(rootStage, infoData, infoScene, new Transform(NOT_TRANSFORMED_ID, isTransformCoin));
	}

	@Override
	protected void setUp(Group rootGroup) {
		final Group rewardGroup = new Group();
		rewardGroup.setSize(rowHeight(), rowHeight());
		rootGroup.addActor(rewardGroup);
		PositionUtil.setCenter(rewardGroup, 0, 20);

		final Actor rewardImg = createItemImage();
		rewardGroup.addActor(rewardImg);
		// Scales the image so its longer side equals rowHeight() - 40, which is 88 units; see
		// fitScale.
		rewardImg.setScale(fitScale(rewardImg.getWidth(), rewardImg.getHeight(), rowHeight() - 40));
		PositionUtil.setAnchor(rewardImg, Align.top, 0, 0);

		// A count of 1 shows no number; 2 or more shows the count below the image.
		if (infoData.rewardCount >= 2) {
			LabelObject amountText = new LabelObject(FontType.DEFAULT, 26);
			amountText.setAlignment(Align.center);
			amountText.setText(String.valueOf(infoData.rewardCount));
			rewardGroup.addActor(amountText);
			PositionUtil.setAnchor(amountText, Align.bottom, 0, -20);
		}
	}

	/**
	 * アイテム名にあった画像を生成する
	 */
	private Actor createItemImage() {
		if (transform.id == NOT_TRANSFORMED_ID) {
			return new InfoModelAdapter(rootStage, infoScene, infoData).item();
		} else {
			if (transform.isTransformCoin) {
				TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
				Image coin = new Image(atlas.findRegion("common_icon_money1")) {
					@Override
					public void draw(Batch batch, float parentAlpha) {
						ShadowUtils.drawShadow(this, batch, parentAlpha, 0.5f, 4, -4);
						super.draw(batch, parentAlpha);
					}
				};
				float maxWidth = 60;
				float scaleX = coin.getScaleX();
				if (maxWidth < coin.getWidth()) {
					scaleX = maxWidth / coin.getWidth();
				}
				float scaleY = coin.getScaleY();
				if (maxWidth < coin.getHeight()) {
					scaleY = maxWidth / coin.getHeight();
				}
				coin.setScale(scaleX < scaleY ? scaleX : scaleY);
				return coin;
			} else {
				TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.ITEM, TextureAtlas.class);
				// Looks up the region by id, e.g. id 12 looks up the region named item12.
				String atlasKey = String.format("item%d", transform.id);
				return new AtlasImage(atlas.findRegion(atlasKey));
			}
		}

	}

	@Override
	protected void tapped() {
		Logger.debug("受け取るボタン tapped [id = '" + infoData.id + "', name = '" + infoModel.getName() + "', amount = "
				+ infoData.rewardCount + "]");
		// Closes before playing the effect; closeScene may also close the info scene.
		closeScene();

		// エフェクト出現
		switch (infoData.rewardType) {
		case 2:
			rootStage.effectLayer.showGetXp(infoScene.farmScene, infoData.rewardCount, RootStage.GAME_WIDTH / 2,
					RootStage.GAME_HEIGHT / 2, 0f);
			break;
		case 4:
			rootStage.effectLayer.showGetRuby(infoScene.farmScene, infoData.rewardCount, RootStage.GAME_WIDTH / 2,
					RootStage.GAME_HEIGHT / 2, 0f);
			break;
		case 3:
			rootStage.effectLayer.showGetShell(infoScene.farmScene, infoData.rewardCount, RootStage.GAME_WIDTH / 2,
					RootStage.GAME_HEIGHT / 2, 0f);
			break;
		case 23:
			rootStage.effectLayer.showGetTicketMedal(infoScene.farmScene, infoData.rewardCount,
					TicketMedalType.GACHA_MEDAL, RootStage.GAME_WIDTH / 2, RootStage.GAME_HEIGHT / 2, 0f, true);
			break;
		default:
			break;

		}
	}

	@Override
	public void closeScene() {
		super.closeScene();
		// インフォが残っていない場合はインフォ画面を閉じる
		if (shouldCloseInfoScene()) {
			infoScene.closeScene();
		}
	}

	private boolean shouldCloseInfoScene() {
		// True only when the info scene's array is empty at the moment this dialog closes.
		return infoScene.getArray().size == 0;

	}

	/**
	 * Returns the scale that makes the longer side equal fitHeight. Example: width 200, height 100
	 * and fitHeight 88 give 88/200 = 0.44; a square image takes the width branch.
	 */
	private static float fitScale(float width, float height, float fitHeight) {
		if (width < height) {
			return fitHeight / height;
		} else {
			return fitHeight / width;
		}
	}

}
