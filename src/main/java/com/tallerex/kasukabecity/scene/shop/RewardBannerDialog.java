/*
 * Shows a reward banner dialog. It loads the banner atlas synchronously before the base window is
 * built. After a 0.1 second delay it adds a title, platform-specific banner images and a bottom
 * message to the window. On iOS one shadowed banner is drawn; on any other platform one banner per
 * model key is laid out in a row. The model marks the banner as shown as soon as init runs, and
 * dispose unloads the atlas that init loaded.
 */
package com.tallerex.kasukabecity.scene.shop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.LabelObject.BorderType;
import com.tallerex.kasukabecity.component.LabelObject.FontType;
import com.tallerex.kasukabecity.component.dialog.CommonCollectionWindow;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.ResourceManager.TextureAtlasSet;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.ShadowUtils;
import com.tallerex.kasukabecity.scene.shop.model.RewardBannerDialogModel;

public class RewardBannerDialog extends CommonCollectionWindow {
	private final RewardBannerDialogModel model;

	public RewardBannerDialog(RootStage rootStage) {
		super(rootStage);
		this.model = new RewardBannerDialogModel(rootStage.gameData);
	}

	@Override
	protected void init(Group group) {
		ResourceManager.INSTANCE.loadTextureAtlas(TextureAtlasSet.REWARD_BANNER);
		// finishLoading blocks until every queued asset is loaded, so the atlas lookups in the
		// delayed runnable find the reward atlases ready.
		rootStage.assetManager.finishLoading();

		super.init(group);

		// The content is built only after the delay, so for the first 0.1 seconds the window is
		// shown without title, banners or message.
		addAction(Actions.delay(0.1f, Actions.run(new Runnable() {

			@Override
			public void run() {
				// タイトル
				LabelObject title = new LabelObject(FontType.BOLD, 30, ColorConstants.TEXT_BASIC, Color.WHITE, BorderType.DEFAULT);
				title.setAlignment(Align.center);
				title.setText(LocalizeHolder.INSTANCE.getText("rw_text17"));
				window.addActor(title);
				PositionUtil.setAnchor(title, Align.top, 0, -100);

				// バナー
				final String keySuffix = model.getKeySuffix();
				switch (Gdx.app.getType()) {
				case iOS:
					TextureAtlas atlas = rootStage.assetManager.get("image/reward_ios.txt", TextureAtlas.class);
					// The region name joins a fixed prefix with the model's suffix;
					// atlas.findRegion returns null for a name the atlas lacks.
					String key = "reward_banner" + keySuffix;
					AtlasImage banner = new AtlasImage(atlas.findRegion(key)) {
						@Override
						public void draw(Batch batch, float parentAlpha) {
							ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.66f, 2, -2);
							super.draw(batch, parentAlpha);
						}
					};
					window.addActor(banner);
					banner.setScale(0.9f);
					PositionUtil.setCenter(banner, 0, 25);
					break;
				default:
					atlas = rootStage.assetManager.get("image/reward_android.txt", TextureAtlas.class);
					// One banner is drawn per key, each using the same suffix as the iOS key.
					String[] keys = model.getKeys();
					for (int i = 0; i < keys.length; i++) {
						String k = keys[i];
						AtlasImage b = new AtlasImage(atlas.findRegion(k + keySuffix));
						window.addActor(b);
						b.setScale(0.9f);
						// w is the on-screen width after the 0.9 scale, so the spacing below works
						// on scaled sizes.
						float w = b.getWidth() * 0.9f;
						// Places a row of n banners of width w with an 8 px gap, shifted 3 px
						// left. For n = 3 the second term is zero and the offsets are -w-11, -3
						// and w+5. For n = 2 it adds w/2, giving -w/2-11 and w/2-3.
						PositionUtil.setCenter(b, (i - keys.length / 2) * (w + 8) - (w * ((keys.length % 2) - 1)) / 2 - 3, 25);
					}
					break;
				}

				// 下部のメッセージ
				LabelObject label = new LabelObject(FontType.DEFAULT, 24, ColorConstants.TEXT_BASIC, Color.WHITE, BorderType.LIGHT);
				window.addActor(label);
				label.setAlignment(Align.center);
				label.setText(LocalizeHolder.INSTANCE.getText("rw_text16"));
				PositionUtil.setCenter(label, 0, -105);

			}
		})));
		// Runs straight away, not when the delayed content appears, so the shown flag is set even
		// if the window never reaches the delay.
		model.setRewardBannerShown();
	}

	@Override
	public void dispose() {
		super.dispose();
		// Unloads after the base dispose, matching the load done at the start of init.
		ResourceManager.INSTANCE.unloadTextureAtlas(TextureAtlasSet.REWARD_BANNER);
	}
}
