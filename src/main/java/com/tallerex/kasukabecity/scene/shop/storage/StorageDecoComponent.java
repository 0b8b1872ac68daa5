/*
 * Represents one storage deco cell in the shop grid, showing the deco image, the stored count at
 * bottom right and, for new models, a new icon. It routes primary-pointer clicks to onClicked,
 * which does nothing here and is overridden by the storage tab. Children are built lazily in init,
 * and a flag makes repeated calls add nothing.
 */
package com.tallerex.kasukabecity.scene.shop.storage;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.DecoImage;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.shop.ShopCallback;
import com.tallerex.kasukabecity.scene.shop.ShopItem;
import com.tallerex.kasukabecity.scene.shop.model.ShopItemModel;

public class StorageDecoComponent extends ShopItem {
	/**
	 * The storage tab also uses WIDTH and HEIGHT for blank filler cells and to compute its grid
	 * scale.
	 */
	public static final float HEIGHT = 180+35;
	public static final float WIDTH = 182;
	private final Array<Disposable> disposables = new Array<>();
	private boolean isAlreadyInited;

	public StorageDecoComponent(RootStage rootStage, ShopItemModel model, ShopCallback shopCallBack) {
		super(rootStage, model, shopCallBack);
		setSize(WIDTH, HEIGHT);
	}

	@Override
	public void init() {
		// Makes init idempotent, so a second call does not add duplicate children or a second
		// click listener.
		if (this.isAlreadyInited) {
			return;
		}
		Actor decoImage = DecoImage.create(rootStage.assetManager, model.shop.id);
		// Fits the image within a 210-high, WIDTH-wide box by the smaller ratio; images that
		// already fit keep their scale.
		if (210 < decoImage.getHeight() || WIDTH < decoImage.getWidth()) {
			float ratio1 = 210 / decoImage.getHeight();
			float ratio2 = (WIDTH) / decoImage.getWidth();
			if (ratio1 < ratio2) {
				decoImage.setScale(ratio1 * 6f / TextureAtlasConstants.REMOTE_SCALE);
			} else {
				decoImage.setScale(ratio2 * 6f / TextureAtlasConstants.REMOTE_SCALE);
			}
		}
		this.addActor(decoImage);
		PositionUtil.setAnchor(decoImage, Align.bottom, 0, 20);
		// With the image not touchable, hits on it fall through to this component and its click
		// listener.
		decoImage.setTouchable(Touchable.disabled);

		LabelObject count = new LabelObject(LabelObject.FontType.BOLD, 28, Color.WHITE, ColorConstants.TEXT_BASIC);
		// storageCount is shown as plain text, and pack() sizes the label before it is anchored
		// bottom-right.
		count.setText(String.valueOf(model.storageCount));
		count.pack();
		this.addActor(count);
		PositionUtil.setAnchor(count, Align.bottomRight, -10, 10);
		// 新着アイコン
		if (model.isNew()) {
			newIcon = createNewIcon();
			this.addActor(newIcon);
			PositionUtil.setAnchor(newIcon, Align.topLeft, 0, -15);
		}
		addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				// Ignores clicks from any pointer other than the first touch.
				if(event.getPointer()>0) return;
				onClicked();
			}
		});
		this.isAlreadyInited = true;
	}

	/**
	 * Empty hook that the storage tab overrides to refresh its detail panel.
	 */
	public void onClicked() {

	}

	@Override
	public void disabledTouchArea() {
		// Disabling touch on the group also stops clicks on its children.
		this.setTouchable(Touchable.disabled);
	}

	@Override
	protected Actor createNewIcon() {
		// 新着アイコン
		TextureAtlas atlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);
		AtlasImage newIcon = new AtlasImage(atlas.findRegion("common_icon_new"));
		newIcon.setScale(0.75f);
		return newIcon;
	}

	@Override
	public void dispose() {
		for (Disposable disposable : this.disposables) {
			disposable.dispose();
		}
	}

}
