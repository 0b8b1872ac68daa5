/*
 * Shows the award-clear popup over the farm scene. It builds the award model from the given id,
 * hides the farm icon-layer buttons while open and shows them again on dispose. When the popup
 * reports it is shown, the award's clear status is upgraded in game data and the menu badge is
 * turned on; when it hides, the scene closes.
 */
package com.tallerex.kasukabecity.scene.collection.component.award;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.entity.staticdata.AwardHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.logic.CollectionManager;
import com.tallerex.kasukabecity.scene.farm.FarmScene;

public class AwardClearScene extends SceneObject {

    private AwardClearPane pane;

    private final AwardItemModel model;


    private final FarmScene farmScene;

    public AwardClearScene(RootStage rootStage, FarmScene farmScene, int awardId) {
        super(rootStage);
        model = new AwardItemModel(AwardHolder.INSTANCE.findById(awardId), rootStage.gameData, true);
        this.farmScene = farmScene;
    }

    @Override
    protected void init(Group group) {
        group.addActor(pane = new AwardClearPane(rootStage, model) {
            @Override
            public void onShow(AwardItemModel model) {
                apply(model);
            }

            @Override
            public void onHide(AwardItemModel model) {
                closeScene();
            }
        });
        // The 300 offset equals PANE_HEIGHT, which the pane's entrance moveBy of -300 cancels.
        PositionUtil.setAnchor(pane, Align.top, 0, 300);
        farmScene.iconLayer.showButtons(false);
    }

    @Override
    protected void onBack() {
        super.onBack();
    }

    @Override
    protected void dispose() {
        farmScene.iconLayer.showButtons(true);
        pane.dispose();
    }

    private void apply(AwardItemModel model) {
        // Runs at onShow time, once the entrance slide ends, rather than when the scene opens.
        CollectionManager.upgradeAwardClearStatus(rootStage.gameData, model.award.id);
        farmScene.iconLayer.showMenuBadge(true);
    }
}
