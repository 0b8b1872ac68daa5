/*
 * Shows a confirmation dialog that finishes one paint frame's running work at once in exchange for
 * rubies. The constructor passes a title and a shop-name message to the parent dialog, then
 * derives the ruby cost from the paint's required seconds. showContent adds a ruby icon with that
 * cost under the message. On OK it closes, checks the work is still running and the balance is
 * enough, then completes the work, deducts the rubies and redraws the calling frame object.
 */
package com.tallerex.kasukabecity.scene.custom.paint;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.GeneralIcon;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.dialog.MessageDialog;
import com.tallerex.kasukabecity.component.dialog.ShortRubyDialog;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.Lang;
import com.tallerex.kasukabecity.entity.PaintData;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.entity.staticdata.Paint;
import com.tallerex.kasukabecity.entity.staticdata.PaintFrame;
import com.tallerex.kasukabecity.entity.staticdata.PaintHolder;
import com.tallerex.kasukabecity.entity.staticdata.Shop;
import com.tallerex.kasukabecity.entity.staticdata.ShopHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.PaintManager;
import com.tallerex.kasukabecity.scene.farm.FarmScene;

public class ImmediateCompleteDialog extends MessageDialog {

    private final PaintFrameObject selectObject;
    private final PaintFrame paintFrame;
    private final int cost;

    public ImmediateCompleteDialog(RootStage rootStage, PaintFrameObject selectObject, PaintFrame paintFrame) {
        // getTitle and getContent are static because they run inside super(...), before any field
        // of this dialog is set.
        super(rootStage, getTitle(), getContent(rootStage, paintFrame));
        this.selectObject = selectObject;
        this.paintFrame = paintFrame;
        PaintData.PaintFrameData paintFrameData = PaintManager.findPaintFrameDataById(rootStage.gameData, paintFrame.id);
        Paint paint = PaintHolder.INSTANCE.findById(paintFrameData.paint_id);
        // The cost is fixed when the dialog opens; onOk charges this stored value even if time has
        // passed since.
        cost = PaintManager.calcImmediateCost(paint.required_sec);
    }

    @Override
    protected void init(Group group) {
        super.init(group);
    }

    @Override
    protected void showContent(String content) {
        super.showContent(content);
        Group costGroup = new Group();
        window.addActor(costGroup);
        PositionUtil.setCenter(costGroup, 0, 0);
        GeneralIcon icon = new GeneralIcon(rootStage, GeneralIcon.IconType.RUBY, 0, 0.45f, false);
        costGroup.addActor(icon);
        PositionUtil.setAnchor(icon, Align.center, -40, 0);
        LabelObject label = new LabelObject(LabelObject.FontType.DEFAULT, 24, ColorConstants.TEXT_BASIC);
        label.setText(Integer.toString(cost));
        costGroup.addActor(label);

        costGroup.setScale(1.5f);
        PositionUtil.setCenter(label, -10, 0);
    }


    @Override
    public void onOk() {
        // Cleared before closeScene so the dialog closes with useAnimation off.
        useAnimation = false;
        closeScene();
        long currentTime = System.currentTimeMillis();
        // The work may have ended while the dialog was open; then nothing is completed or charged.
        if (currentTime >= PaintManager.findPaintFrameDataById(rootStage.gameData, paintFrame.id).end_time) {
            return;
        }
        int rubyMine = rootStage.gameData.coreData.ruby;
        // For example, cost 30 and a balance of 12 open the shortage dialog with 18.
        if (rubyMine < cost) {
            showShortDialog(cost - rubyMine);
            return;
        }
        PaintManager.immediateComplete(rootStage.gameData, paintFrame.id, currentTime);

        // A negative amount makes addRuby subtract the cost.
        selectObject.parentScene.getFarmScene().mainStatus.addRuby(-cost);
        // Redraws the frame straight away instead of waiting for its next periodic refresh.
        selectObject.refresh();
    }

    static String getTitle() {
        return "";
    }

    static String getContent(RootStage rootStage, PaintFrame paintFrame) {

        Lang lang = rootStage.gameData.sessionData.lang;
        PaintData.PaintFrameData paintFrameData = PaintManager.findPaintFrameDataById(rootStage.gameData, paintFrame.id);
        int paint_id = paintFrameData.paint_id;
        Paint paint = PaintHolder.INSTANCE.findById(paint_id);
        Shop shop = ShopHolder.INSTANCE.findById(paint.shop_id);
        return LocalizeHolder.INSTANCE.getText("function_text18", shop.getName(lang));
    }

    private void showShortDialog(int shortage) {
        FarmScene parentScene = selectObject.parentScene.getFarmScene();
        new ShortRubyDialog(rootStage, parentScene, shortage).showScene(selectObject.parentScene);
    }
}
