/*
 * Shows a tile's planted item as a growth-stage crop image, with a sparkle once the item is ready.
 * A repeating action calls refresh every half second. refresh compares the time since planting
 * with the item's required time and picks one of three stages.
 */
package com.tallerex.kasukabecity.scene.social.view;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.DecoImage;
import com.tallerex.kasukabecity.component.effect.KiraEffectObject;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.TileData;
import com.tallerex.kasukabecity.entity.staticdata.Item;
import com.tallerex.kasukabecity.entity.staticdata.ItemHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.farm.farmlayer.deco.DecoObject;

public class ViewFunc1Object extends DecoObject {
	KiraEffectObject kira;

	public ViewFunc1Object(RootStage rootStage, ViewFarmLayer layer, TileData tileData, DecoImage decoimage) {
		super(rootStage, null, tileData, decoimage);
		// The base deco image is hidden. Only the crop image in decoFront and the sparkle are
		// drawn.
		decoimage.setVisible(false);
		addActor(kira = new KiraEffectObject(rootStage.assetManager));
		PositionUtil.setAnchor(kira, Align.bottom, 0, 0);
		kira.setScale(0.66f);
		kira.setVisible(false);
		// Polling every 0.5 s moves the stage forward as real time passes, with no outside
		// trigger.
		addAction(Actions.forever(Actions.delay(0.5f, Actions.run(new Runnable() {
			@Override
			public void run() {
				refresh();
			}
		}))));
	}

	/**
	 * Optional actor in another layer that is moved to this object's position whenever its tile
	 * position changes.
	 */
	public Actor hatakeLayerObject = null;

	@Override
	public void refresh() {
		// Cleared on each call so only the current stage image remains.
		decoFront.clearChildren();

		if (td.item_id > 0) {
			// Both times are in milliseconds. With required_sec 60, an elapsed time up to 30000
			// gives stage 1, up to 59999 gives stage 2, and 60000 or more gives stage 3.
			long time = System.currentTimeMillis() - td.set_time;
			int time1 = ((Item) ItemHolder.INSTANCE.findById(td.item_id)).required_sec * 1000;
			int index = 3;
			if (time >= time1) {
			} else if (time <= time1 / 2) {
				index = 1;
			} else {
				index = 2;
			}
			TextureAtlas.AtlasRegion region = ((TextureAtlas) rootStage.assetManager.get(TextureAtlasConstants.DECO)).findRegion("item" + td.item_id + "-crop" + index);
			// If the atlas has no region for that stage, the tile is left empty without failing.
			if (region != null) {
				AtlasImage image = new AtlasImage(region);
				image.setScale(DecoImage.BASE_SCALE);
				decoFront.addActor(image);
				PositionUtil.setAnchor(image, Align.bottom, 0, 0);
			}

			// The sparkle shows only at stage 3, and it is hidden when no item is set.
			this.kira.setVisible(index == 3);
		} else {
			if (this.kira != null) {
				this.kira.setVisible(false);
			}
		}
	}

	@Override
	public void setTilePosition(int x, int y) {
		super.setTilePosition(x, y);
		if (hatakeLayerObject != null) {
			hatakeLayerObject.setPosition(getX(), getY());
		}
	}
}
