package com.tallerex.kasukabecity.scene.farm.farmlayer.deco;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.tallerex.kasukabecity.component.DecoImage;
import com.tallerex.kasukabecity.component.deco.DecoState;
import com.tallerex.kasukabecity.component.deco.Func2DecoImage;
import com.tallerex.kasukabecity.component.deco.SaitamaCameraDecoImage;
import com.tallerex.kasukabecity.entity.TileData;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.TileUtil;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.farm.farmlayer.FarmLayer;

/**
 * Function deco of type 2 to 4 on the own farm, shown like its visited-farm counterparts
 * (ViewFunc2..4Object): type 2 is enabled (state 2) only while the function level is above the
 * tile's func2Index, types 3 and 4 are enabled (state 1) from level 1; destroyed shows state 6.
 */
public class FuncDecoObject extends DecoObject {

    public FuncDecoObject(RootStage rootStage, FarmLayer farmLayer, TileData td, DecoImage decoImage) {
        super(rootStage, farmLayer, td, decoImage);
    }

    @Override
    public void refresh() {
        if (td == null) {
            return;
        }
        int level = UserDataManager.getFunctionLevel(rootStage.gameData, func.id);
        int state;
        if (TileUtil.isDestroyed(td)) {
            state = 6;
        } else if (decoImage instanceof Func2DecoImage) {
            state = level <= td.func2Index ? 0 : 2;
        } else {
            state = level == 0 ? 0 : 1;
        }
        ((DecoState) decoImage).setState(rootStage.gameData, -1, state);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (decoImage instanceof SaitamaCameraDecoImage) {
            ((SaitamaCameraDecoImage) decoImage).setTileData(td);
        }
        super.draw(batch, parentAlpha);
    }
}
