/*
 * Confirmation dialog for recycling the decorations selected in a RecycleTabModel. The title and
 * an optional total-result message go to the CommonMessageDialog constructor. init then adds three
 * things: a non-touchable grid of the selected decos, scaled against the size a full five-by-two
 * grid would have; a red note; and an OK button. Pressing OK calls the subclass's onOk, clears
 * closeSe and closes the scene. showTitle places the title lower when there is no content message.
 */
package com.tallerex.kasukabecity.scene.shop.freemarket.recycle.component;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.CommonSmallButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.dialog.CommonMessageDialog;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.shop.freemarket.recycle.model.RecyclableDecoModel;
import com.tallerex.kasukabecity.scene.shop.freemarket.recycle.model.RecycleTabModel;

public abstract class RecycleConfirmationDialog extends CommonMessageDialog {

    /**
     * These limits are only used to estimate a full-size grid in calcDecoMatrixScale. The row
     * count of the built grid is not capped by MAX_DECO_MATRIX_ROW.
     */
    private static final int MAX_DECO_MATRIX_COLUMN = 5;
    private static final int MAX_DECO_MATRIX_ROW = 2;
    private RecycleTabModel recycleTabModel;
    private CommonSmallButton okButton;
    private LabelObject okLabel;
    private Actor decoMatrix;
    private LabelObject noteLabel;

    public RecycleConfirmationDialog(RootStage rootStage, RecycleTabModel recycleTabModel) {
        super(rootStage, createTitleText(), createContentText(recycleTabModel), false);

        this.recycleTabModel = recycleTabModel;
    }

    private static String createTitleText(){
        return LocalizeHolder.INSTANCE.getText("recycle_text3");
    }

    /**
     * Returns an empty string when the current recycle result is below 1, for example 0. showTitle
     * repeats this test to choose the title position.
     */
    private static String createContentText(RecycleTabModel recycleTabModel){
        String contentText = "";

        int totalRecycleResult = recycleTabModel.getCurrentRecycleResult();
        if (totalRecycleResult >= 1){
            contentText = LocalizeHolder.INSTANCE.getText("recycle_text4", totalRecycleResult);
        }

        return contentText;
    }

    @Override
    public void init(Group layer) {
        super.init(layer);

        Array<RecyclableDecoComponent> actors = new Array<>();
        // Each selected deco becomes a display-only component with touch disabled, registered in
        // autoDisposables.
        for (RecyclableDecoModel recyclableDecoModel : recycleTabModel.getSelectingDecos()){
            RecyclableDecoComponent recyclableDecoComponent = new RecyclableDecoComponent(rootStage, recyclableDecoModel);
            recyclableDecoComponent.setTouchable(Touchable.disabled);
            actors.add(recyclableDecoComponent);
            autoDisposables.add(recyclableDecoComponent);
        }

        // Rows round up over five columns and columns cap at five. For example, 7 decos give 6/5+1
        // = 2 rows and 5 columns, and 3 decos give 1 row and 3 columns.
        int currentRow = (actors.size - 1) / MAX_DECO_MATRIX_COLUMN + 1;
        int currentColumn = Math.min(actors.size, MAX_DECO_MATRIX_COLUMN);
        decoMatrix = RecyclableDecoList.createDecoMatrix(actors, 0, currentRow, currentColumn);
        window.addActor(decoMatrix);

        float decoMatrixScale = calcDecoMatrixScale(currentRow, currentColumn);
        decoMatrix.setScale(decoMatrixScale);
        PositionUtil.setCenter(decoMatrix, 0, 15);

        noteLabel = new LabelObject(LabelObject.FontType.BOLD, 20);
        noteLabel.setColor(Color.RED);
        noteLabel.setText(LocalizeHolder.INSTANCE.getText("recycle_text8"));
        noteLabel.pack();
        window.addActor(noteLabel);
        PositionUtil.setAnchor(noteLabel, Align.bottom, 0, 105);

        okButton = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                RecycleConfirmationDialog.this.onOk();
                // onOk runs first. closeSe is then set to null before closeScene, so this path
                // closes without a closeSe.
                RecycleConfirmationDialog.this.closeSe = null;
                RecycleConfirmationDialog.this.closeScene();
            }
        };
        autoDisposables.add(okButton);
        window.addActor(okButton);
        okButton.setScale(0.66f);
        PositionUtil.setAnchor(okButton, Align.bottom, 0, 40);

        okLabel = new LabelObject(LabelObject.FontType.BOLD, 36);
        okLabel.setText(LocalizeHolder.INSTANCE.getText("recycle_text2"));
        okLabel.pack();
        okButton.imageGroup.addActor(okLabel);
        PositionUtil.setCenter(okLabel, 0, 0);
    }

    /**
     * Divides the matrix size by its actual columns and rows to get one cell, multiplies that out
     * to a 5 by 2 grid, and fits the result into 70% of the window width and 50% of its height,
     * never enlarging. Example: a 300-wide, 3-column, 120-high single row gives 500 by 240. In a
     * 600 by 400 window the targets are 420 and 200, so the scales are 0.84 and 0.833, and 0.833
     * is returned.
     */
    private float calcDecoMatrixScale(int currentRow, int currentColumn){
        float scaleX = 1;
        float scaleY = 1;

        float decoMatrixEstimatedWidth = (decoMatrix.getWidth() / currentColumn) * MAX_DECO_MATRIX_COLUMN;
        float decoMatrixEstimatedHeight = (decoMatrix.getHeight() / currentRow) * MAX_DECO_MATRIX_ROW;

        float targetWidth = window.getWidth() * 0.7f;
        float targetHeight = window.getHeight() * 0.5f;

        if (decoMatrixEstimatedWidth > targetWidth) {
            scaleX = targetWidth / decoMatrixEstimatedWidth;
        }
        if (decoMatrixEstimatedHeight > targetHeight) {
            scaleY = targetHeight / decoMatrixEstimatedHeight;
        }

        return Math.min(scaleX, scaleY);
    }

    protected abstract void onOk();

    @Override
    protected void showTitle(String titleText) {
        title = new LabelObject(LabelObject.FontType.BOLD, 27);
        title.setText(titleText);
        title.pack();
        title.getColor().a=0f;
        window.addActor(title);
        float miniY = 0;
        if (isMiniWindow) {
            miniY = -10;
        }

        // With no content message the title sits at -60 instead of -37.5, moving down into the
        // space the content label would use.
        if ("".equals(createContentText(recycleTabModel))){
            PositionUtil.setAnchor(title, Align.top, 0, miniY + -60);
        }else{
            PositionUtil.setAnchor(title, Align.top, 0, miniY + -37.5f);
        }

        title.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
    }

    @Override
    protected void showContent(String contentString) {
        content = new LabelObject(LabelObject.FontType.BOLD, 27);
        content.setText(contentString);
        content.pack();
        content.getColor().a=0f;
        window.addActor(content);
        float miniY = 0;
        if (isMiniWindow) {
            miniY = -10;
        }
        // The content label sits below the title. Both labels shift down 10 in a mini window.
        PositionUtil.setAnchor(content, Align.top, 0, miniY + -72.5f);

        content.addAction(Actions.fadeIn(0.3f, Interpolation.fade));
    }

}
