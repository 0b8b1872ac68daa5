/*
 * A message dialog on CommonWindow that fades in a title and a content line. The constructor
 * builds one parallel action that shows the title after 0.4s and the content after 0.41s; init
 * attaches it to the dialog and dispose removes it. Each label starts at alpha 0, is shrunk if it
 * is wider than its limit, and fades in over 0.3s.
 */
package com.tallerex.kasukabecity.component.dialog;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.LabelObject.FontType;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

public class CommonMessageDialog extends CommonWindow {
    /** 表示するメッセージタイトル */
    protected LabelObject title;

    protected LabelObject content;

    protected static final int WIDTH = 600;
    protected static final int WIDTH_MINI = 580;
    protected static final float OFFSETY_MINI = -10.0f;
    /**
     * Built once in the constructor but only started in init, so the delays count from init, not
     * from construction.
     */
    private final Action showTextAction;

    public CommonMessageDialog(RootStage rootStage, final String titleText, final String contentText) {
        this(rootStage,titleText,contentText,false);
    }

    /**
     * @param titleText タイトル
     * @param contentText 内容
     * @param isMiniWindow ミニウィンドウかどうか
     */
    public CommonMessageDialog(RootStage rootStage, final String titleText, final String contentText,boolean isMiniWindow) {
        super(rootStage,isMiniWindow);
        showTextAction = Actions.parallel(Actions.delay(0.4f, Actions.run(new Runnable() {
            @Override
            public void run() {
                showTitle(titleText);
            }
        })), Actions.delay(0.41f, Actions.run(new Runnable() {
            @Override
            public void run() {
                showContent(contentText);
            }
        })));

    }

    @Override
    protected void init(Group parent) {
        super.init(parent);
        addAction(showTextAction);
    }

    @Override
    public void dispose() {
        // Removing the action stops any reveal that has not run yet from adding labels after
        // dispose.
        removeAction(showTextAction);
        super.dispose();
    }

    /** メッセージ表示１アニメーション */
    protected void showTitle(final String titleText) {
        title = new LabelObject(FontType.DEFAULT, 32);
        // The title limit, 500 or 520, is narrower than the content limits WIDTH and WIDTH_MINI.
        int labelWidth = isMiniWindow ? 500 : 520;
        title.setText(titleText);
        title.setAlignment(Align.center);
        title.getColor().a = 0;
        window.addActor(title);
        PositionUtil.setAnchor(title, Align.top, 0, -60);
        // 幅に収まるよう縮小
        if (labelWidth < title.getPrefWidth()) {
            title.setFontScale(title.getFontScaleX() * ((float) labelWidth / title.getPrefWidth()));
        }
        title.addAction(Actions.fadeIn(0.3f,Interpolation.fade));//一瞬で表示しない
    }
    
    /** メッセージ表示２アニメーション */
    protected void showContent(final String contentText) {
        content = new LabelObject(FontType.DEFAULT, 27);
        int labelWidth = isMiniWindow ? WIDTH_MINI : WIDTH;
        content.setText(contentText);
        content.setAlignment(Align.center);
        content.getColor().a = 0;
        // 幅に収まるよう縮小
        if (labelWidth < content.getPrefWidth()) {
            content.setFontScale(content.getFontScaleX() * ((float) labelWidth / content.getPrefWidth()));
        }
        window.addActor(content);
        PositionUtil.setAnchor(content, Align.top, 0, -150);
        content.addAction(Actions.fadeIn(0.3f,Interpolation.fade));       
    }

}
