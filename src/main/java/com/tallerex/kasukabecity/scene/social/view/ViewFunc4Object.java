/*
 * Shows a friend's function deco in one of two states: 0 when the friend's level for that function
 * is zero, and 1 otherwise. The constructor applies the state once through refresh.
 */
package com.tallerex.kasukabecity.scene.social.view;

import com.tallerex.kasukabecity.component.DecoImage;
import com.tallerex.kasukabecity.component.deco.Func4DecoImage;
import com.tallerex.kasukabecity.entity.GameData;
import com.tallerex.kasukabecity.entity.TileData;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.farm.farmlayer.deco.DecoObject;

public class ViewFunc4Object extends DecoObject {


	private final GameData gameData;
	public ViewFunc4Object(RootStage rootStage, ViewFarmLayer layer, TileData tileData, GameData gameData, DecoImage decoImage) {
		super(rootStage, null, tileData, decoImage);
		this.gameData=gameData;
		refresh();
	}

	@Override
	public void refresh() {
		if (td == null) {
			return;
		}
		// Any nonzero level, even 1, selects state 1.
		int func2_lv = UserDataManager.getFunctionLevel(gameData, func.id);
		if (func2_lv == 0) {
			((Func4DecoImage) decoImage).setState(gameData, -1, 0);
		} else {
			((Func4DecoImage) decoImage).setState(gameData, -1, 1);
		}
	}
}
