/*
 * Shows a friend's function deco in a state chosen by comparing the friend's level for that
 * function with the tile's func2Index. The constructor applies the state once through refresh.
 */
package com.tallerex.kasukabecity.scene.social.view;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.tallerex.kasukabecity.component.DecoImage;
import com.tallerex.kasukabecity.component.deco.Func2DecoImage;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.TileData;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.farm.farmlayer.deco.DecoObject;

public class ViewFunc2Object extends DecoObject {

	private final GameData gameData;

	public ViewFunc2Object(RootStage rootStage, ViewFarmLayer layer, TileData tileData, GameData gameData, DecoImage decoImage) {
		super(rootStage, null, tileData, decoImage);
		this.gameData = gameData;
		refresh();
	}

	@Override
	public void refresh() {
		if (td == null) {
			return;
		}
		TextureAtlas textureAtlas = rootStage.assetManager.get(TextureAtlasConstants.DECO);

		int func2_lv = UserDataManager.getFunctionLevel(gameData, func.id);
		// A level at or below the tile's index gives state 0, and a level above it gives state 2.
		// For example, level 3 with func2Index 3 gives state 0, and with func2Index 2 gives state
		// 2.
		if (func2_lv <= td.func2Index) {
			((Func2DecoImage) decoImage).setState(gameData, -1, 0);
		} else {
			((Func2DecoImage) decoImage).setState(gameData, -1, 2);
		}
	}
}
