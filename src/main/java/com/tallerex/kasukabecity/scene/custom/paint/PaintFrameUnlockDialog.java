/*
 * Asks the player to confirm spending rubies to unlock one paint frame, showing a ruby icon and
 * the frame's unlock_cost beneath the localized message. When OK is pressed, the dialog closes
 * first and then compares the player's ruby total with the cost. If the player is short, a
 * ShortRubyDialog opens over the paint top scene with the missing amount. Otherwise PaintManager
 * records the unlock, the farm status deducts the cost, and the chosen frame object refreshes.
 */
package com.tallerex.kasukabecity.scene.custom.paint;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.GeneralIcon;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.dialog.MessageDialog;
import com.tallerex.kasukabecity.component.dialog.ShortRubyDialog;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.entity.staticdata.PaintFrame;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.PaintManager;
import com.tallerex.kasukabecity.scene.farm.FarmScene;

public class PaintFrameUnlockDialog extends MessageDialog {

    private final PaintFrameObject selectObject;
    private final PaintFrame paintFrame;

    public PaintFrameUnlockDialog(RootStage rootStage, PaintFrameObject selectObject, PaintFrame paintFrame) {
        // getTitle and getContent are static because they are evaluated inside the super call,
        // before selectObject and paintFrame are assigned.
        super(rootStage, getTitle(), getContent());
        this.selectObject = selectObject;
        this.paintFrame = paintFrame;
    }

    @Override
    protected void init(Group contentGroup) {
        super.init(contentGroup);
    }

    @Override
    protected void showContent(String content) {
        super.showContent(content);
        int cost = paintFrame.unlock_cost;
        Group group = new Group();
        window.addActor(group);
        PositionUtil.setCenter(group, 0, 0);

        GeneralIcon icon = new GeneralIcon(rootStage, GeneralIcon.IconType.RUBY, 0, 0.45f, false);
        group.addActor(icon);
        PositionUtil.setAnchor(icon, Align.center, -40, 0);

        LabelObject labelCost = new LabelObject(LabelObject.FontType.DEFAULT, 24, ColorConstants.TEXT_BASIC);
        labelCost.setText(Integer.toString(cost));
        group.addActor(labelCost);
        // Scaling the group by 1.5 enlarges the icon and the label together and keeps their
        // offsets relative to each other.
        group.setScale(1.5f);
        PositionUtil.setCenter(labelCost, -10, 0);

    }

    @Override
    public void onOk() {
        useAnimation = false;
        closeScene();
        // Only a strictly smaller total counts as short. With 30 rubies and a cost of 50, the
        // shortage dialog receives 20. With exactly 50 rubies, the unlock goes ahead and leaves 0.
        int ruby = rootStage.gameData.coreData.ruby;
        //ルビーが足りているか
        if (ruby < paintFrame.unlock_cost) {
            //ルビー不足ショートカットを表示
            showShortDialog(paintFrame.unlock_cost - ruby);
        } else {
            PaintManager.unlockFrame(rootStage.gameData, paintFrame.id);
            // The cost is passed negated to addRuby, so the deduction goes through the farm
            // scene's status object rather than writing coreData.ruby here.
            selectObject.parentScene.getFarmScene().mainStatus.addRuby(-paintFrame.unlock_cost);
            selectObject.refresh();
        }
    }

    static String getTitle() {
        return LocalizeHolder.INSTANCE.getText("paint_text4", "");
    }

    static String getContent() {
        return LocalizeHolder.INSTANCE.getText("paint_text3", "");
    }

    private void showShortDialog(int cost) {
        FarmScene farmScene = selectObject.parentScene.getFarmScene();
        new ShortRubyDialog(rootStage, farmScene, cost).showScene(selectObject.parentScene);
    }
}
