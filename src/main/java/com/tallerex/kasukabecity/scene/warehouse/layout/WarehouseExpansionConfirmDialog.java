/*
 * Asks the player to confirm a warehouse expansion for one WarehouseType, with a title and message
 * built from the type's name. Pressing the button queues a new WarehouseScene for the same farm
 * scene and type. It then walks up the actor tree from the button, closing each SceneObject it
 * passes until it reaches the FarmScene or the top.
 */
package com.tallerex.kasukabecity.scene.warehouse.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.CommonButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.dialog.CommonWindow;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.logic.WarehouseManager;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.warehouse.WarehouseScene;

public class WarehouseExpansionConfirmDialog extends CommonWindow {
    private final RootStage rootStage;
    private final FarmScene farmScene;
    private final WarehouseManager.WarehouseType type;

    public WarehouseExpansionConfirmDialog(RootStage rootStage, FarmScene farmScene, WarehouseManager.WarehouseType type) {
        super(rootStage, true);
        this.rootStage = rootStage;
        this.farmScene = farmScene;
        this.type = type;
    }

    protected void init(Group group) {
        super.init(group);

        showTitle();

        LabelObject text = new LabelObject(LabelObject.FontType.DEFAULT, 24);
        text.setAlignment(Align.center);
        text.setText(LocalizeHolder.INSTANCE.getText("si_text7", type.getName()));
        window.addActor(text);
        PositionUtil.setCenter(text, 0, 0);

        // Inside this anonymous class, this refers to the button, so the closing walk starts at
        // the button and goes up through its parents.
        CommonButton button = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                new WarehouseScene(rootStage, WarehouseExpansionConfirmDialog.this.farmScene,
                        WarehouseExpansionConfirmDialog.this.type).showQueue();
                closeUntilFarmScene(this);
            }
        };
        button.setScale(0.65f);
        window.addActor(button);
        PositionUtil.setAnchor(button, Align.bottom, 0, 75);

        LabelObject buttonText = new LabelObject(LabelObject.FontType.DEFAULT, 30);
        buttonText.setAlignment(Align.center);
        buttonText.setText(LocalizeHolder.INSTANCE.getText("si_text8", type.getName()));
        button.imageGroup.addActor(buttonText);
        PositionUtil.setCenter(buttonText, 0, 0);
    }

    /**
     * Walks up the parent chain recursively and stops at a FarmScene or a null parent. Each
     * SceneObject on the way gets useAnimation set to false, so it closes at once without
     * animation. Other actors are only passed through, so only the SceneObjects between the button
     * and the FarmScene get closed.
     */
    private static void closeUntilFarmScene(Actor actor) {
        if (actor instanceof FarmScene || actor == null) {
            return;
        }

        if (actor instanceof SceneObject) {
            // SceneObject は親も必要なので、先に退避しておく
            Group parent = actor.getParent();

            SceneObject sceneObject = ((SceneObject) actor);
            sceneObject.useAnimation = false;
            sceneObject.closeScene();

            closeUntilFarmScene(parent);
        } else {
            closeUntilFarmScene(actor.getParent());
        }
    }

    /**
     * Protected so a subclass can replace the title; it is placed 100 units above the window's
     * center, above the message.
     */
    protected void showTitle() {
        LabelObject selectText = new LabelObject(LabelObject.FontType.DEFAULT, 30, Color.WHITE, ColorConstants.TEXT_BASIC);
        selectText.setAlignment(Align.center);
        selectText.setText(LocalizeHolder.INSTANCE.getText("si_text6", type.getName()));
        window.addActor(selectText);
        PositionUtil.setCenter(selectText, 0, 100);
    }
}
