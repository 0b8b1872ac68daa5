/*
 * Shows a dialog asking the player to leave a store review, with an accept button and a decline
 * button side by side and no close button. Accepting goes through ReviewManager.review to set and
 * save the reviewed flag, then opens the store page for the session language. Declining only
 * closes the dialog. The decline label changes when ReviewLogic.isMaxLevel reports the player is
 * at the highest review-request level.
 */
package com.tallerex.kasukabecity.scene.review;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.CommonSmallButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.dialog.CommonMessageDialog;
import com.tallerex.kasukabecity.constant.Url;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.review.logic.ReviewLogic;

/**
 * レビュー誘導ダイアログ
 */
public class ReviewDialog extends CommonMessageDialog {

    /**
     * Title and body come from the localize holder through static helpers, because the super call
     * must come first and cannot use instance methods.
     */
    public ReviewDialog(RootStage rootStage) {
        super(rootStage, title(), content(), true);
    }

    private static String title() {
        return LocalizeHolder.INSTANCE.getText("re_text1");
    }

    private static String content() {
        return LocalizeHolder.INSTANCE.getText("re_text2");
    }

    @Override
    protected void init(Group layer) {
        super.init(layer);

        // Both buttons are added to the inherited window group rather than the layer passed in, so
        // they sit inside the dialog frame.
        deplayOkButton(window);
        deplayNoButton(window);
        // The built-in close button is hidden, and onBack below is empty, so the two buttons here
        // are the only way to dismiss the dialog.
        hideCloseButton();
    }

    /**
     * Builds the accept button at 0.8 scale, anchored to the bottom of the group with a horizontal
     * offset of -100; the decline button mirrors it at +100.
     */
    private void deplayOkButton(Group layer) {
        final CommonSmallButton okButton = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                Logger.debug("click ReviewDialog ok button");
                ok();
            }
        };
        okButton.setScale(0.8f);
        layer.addActor(okButton);
        PositionUtil.setAnchor(okButton, Align.bottom, -100, 50);

        LabelObject okLabel = new LabelObject(LabelObject.FontType.DEFAULT, 35);
        okLabel.setAlignment(Align.center);
        okLabel.setText(LocalizeHolder.INSTANCE.getText("re_text3"));
        // The label goes into the button's imageGroup so that it is centred on, and moves and
        // scales with, the button image.
        okButton.imageGroup.addActor(okLabel);
        PositionUtil.setCenter(okLabel, 0, 0);
    }

    private void deplayNoButton(Group layer) {
        final CommonSmallButton noButton = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                Logger.debug("click ReviewDialog no button");
                no();
            }
        };
        noButton.setScale(0.8f);
        layer.addActor(noButton);
        PositionUtil.setAnchor(noButton, Align.bottom, 100, 50);

        LabelObject noLabel = new LabelObject(LabelObject.FontType.DEFAULT, 35);
        noLabel.setAlignment(Align.center);
        // At the highest listed review level no higher level remains to show this dialog again, so
        // "re_text5" replaces "re_text4".
        String text = LocalizeHolder.INSTANCE
                .getText("re_text4");
        // maxLvの場合は別の文言を表示する
        noLabel.setText(ReviewLogic.isMaxLevel(rootStage.gameData) ?
                LocalizeHolder.INSTANCE.getText("re_text5") : text);
        noButton.imageGroup.addActor(noLabel);
        PositionUtil.setCenter(noLabel, 0, 0);
    }

    /**
     * The flag is set and a save is requested before the store URI is opened. This keeps the
     * player from being prompted again even if they never return from the store.
     */
    private void ok() {
        ReviewManager.review(rootStage.gameData);
        Gdx.net.openURI(Url.getStoreUrl(rootStage.gameData.sessionData.lang));
        closeScene();
    }

    private void no() {
        closeScene();
    }

    @Override
    protected void onBack() {
    }

}
