/*
 * Builds the shrunken top-right close button that returns expedition house screens to the farm.
 */
package com.tallerex.kasukabecity.scene.expedition.house.view;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.CloseButton;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.scene.farm.FarmScene;

public class ExpeditionHouseLayoutDrawer {

    /**
     * Adds the button to contentLayer and returns it so the caller can keep a reference and later
     * lock it.
     */
    static CloseButton drawCloseButton(final SceneObject sceneObject,
                                       final RootStage rootStage,
                                       final FarmScene farmScene,
                                       Group contentLayer) {
        final CloseButton closeButton = new CloseButton(rootStage) {
            @Override
            public void onClick() {
                // The farm is made visible before the scene closes.
                farmScene.setVisible(true);
                sceneObject.closeScene();
            }
        };
        // Shrinks to three quarters of the current scale, e.g. 1.0 becomes 0.75.
        closeButton.setScale(closeButton.getScaleX() * 3.0f / 4.0f);
        contentLayer.addActor(closeButton);
        PositionUtil.setAnchor(closeButton, Align.topRight, -10,  -10);
        return closeButton;
    }
}
