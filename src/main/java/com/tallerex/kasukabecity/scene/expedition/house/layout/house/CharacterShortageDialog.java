/*
 * Character-shortage message dialog that passes its title, detail text and mini flag unchanged to
 * CommonMessageDialog; its init override only calls the parent's init, so it behaves like the base
 * class.
 */
package com.tallerex.kasukabecity.scene.expedition.house.layout.house;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.tallerex.kasukabecity.component.dialog.CommonMessageDialog;
import com.tallerex.kasukabecity.framework.RootStage;

/**
 * キャラクター不足ダイアログ
 */
public class CharacterShortageDialog extends CommonMessageDialog {


    public CharacterShortageDialog(RootStage rootStage, String title, String detailLeft, boolean isMini){
        super(rootStage, title, detailLeft, isMini);
    }

    @Override
    protected void init(Group navigationGroup) {
        super.init(navigationGroup);

    }
}
