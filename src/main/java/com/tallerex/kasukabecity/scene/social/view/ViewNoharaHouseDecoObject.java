/*
 * Wraps the NoharaHouse decoration on a viewed farm. It keeps the custom id it was given and
 * passes both that id and disposal on to its decoImage, which must be a NoharaHouseDecoImage for
 * the casts to hold.
 */
package com.tallerex.kasukabecity.scene.social.view;

import com.badlogic.gdx.utils.Disposable;
import com.tallerex.kasukabecity.component.DecoImage;
import com.tallerex.kasukabecity.component.deco.NoharaHouseDecoImage;
import com.tallerex.kasukabecity.entity.TileData;
import com.tallerex.kasukabecity.framework.RootStage;

public class ViewNoharaHouseDecoObject extends ViewDecoObject implements Disposable{

	public ViewNoharaHouseDecoObject(RootStage rootStage, ViewFarmLayer layer, TileData tileData, DecoImage decoImage) {
		super(rootStage, layer, tileData, decoImage);
	}
	@Override
	public void dispose() {
		((NoharaHouseDecoImage)decoImage).dispose();		
	}


	private int customId;

	public void setCustomId(int id) {
		this.customId = id;
		((NoharaHouseDecoImage)decoImage).setCustomId(id);
	}
	
	/**
	 * Returns the last id passed to setCustomId, or 0 before any call.
	 */
	public int getCustomId() {
		return customId;
	}
}
