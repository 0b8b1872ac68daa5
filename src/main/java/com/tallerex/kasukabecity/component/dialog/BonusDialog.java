/*
 * A reward dialog built on CommonWindow. After the base window is set up, init adds a title and
 * then either a count message for several rows or the first row's icon and count. It then adds a
 * decide button whose tap queues an InfoScene, shows farmScene and closes this dialog plus up to
 * two enclosing SceneObjects without animation. The post flag only hides that button; it is still
 * built. models must hold at least one row, since the single case reads models.get(0).
 */
package com.tallerex.kasukabecity.component.dialog;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.CommonSmallButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.LabelObject.FontType;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.info.InfoScene;

/**
 * ボーナス報酬ダイアログ
 */
public class BonusDialog extends CommonWindow {

    /**
     * Set only by the single-reward layout; title, label and countLabel are the labels the dialog
     * fills.
     */
    protected Actor iconImage;
    protected LabelObject title;
    protected LabelObject label;
    protected LabelObject countLabel;

    private final Array<BonusItemRow> models;
    private final FarmScene farmScene;
    /**
     * Applied to the decide button's visibility at the end of init.
     */
    private boolean post;

    public BonusDialog(RootStage rootStage, Array<BonusItemRow> models, FarmScene farmScene) {
        this(rootStage, models, farmScene, true);
    }

    public BonusDialog(RootStage rootStage, Array<BonusItemRow> models, FarmScene farmScene, boolean post) {
        super(rootStage, true);
        this.models = models;
        this.farmScene = farmScene;
        // falseの場合はボタンを表示しない(デフォルトはtrue)
        this.post = post;
    }

    @Override
    protected void init(Group parent) {
        super.init(parent);

        title = new LabelObject(FontType.DEFAULT, 34);
        title.setAlignment(Align.center);
        parent.addActor(title);
        PositionUtil.setCenter(title, 0, 100);
        String text = LocalizeHolder.INSTANCE.getText("co_text4");
        title.setText(text);

        // One row shows its icon and count; two or more show only the row count through co_text8.
        if (models.size > 1) {
            // 複数の場合
            LabelObject info = getMultiBonusText();
            parent.addActor(info);
            PositionUtil.setCenter(info, 0, 0);
        } else {
            Group group = getSingleBonusGroup();
            parent.addActor(group);
            PositionUtil.setCenter(group, 0, -15);
        }

        CommonSmallButton decideButton = new CommonSmallButton(rootStage) {
            @Override
            public void onClick() {
                new InfoScene(rootStage, farmScene).showQueue();
                farmScene.setVisible(true);

                // The chain is resolved from the display tree before anything closes: callerScene
                // is the nearest SceneObject above this dialog, and parentScene is the nearest one
                // above callerScene.
                final SceneObject bonusScene = BonusDialog.this;
                final SceneObject callerScene = getParentScene(bonusScene);
                final SceneObject parentScene = getParentScene(callerScene);

                // アニメーションなしで呼び出し元のシーンごと閉じる
                bonusScene.useAnimation = false;
                bonusScene.closeScene();
                if (callerScene != null) {
                    callerScene.useAnimation = false;
                    callerScene.closeScene();
                }
                if (parentScene != null) {
                    parentScene.useAnimation = false;
                    parentScene.closeScene();
                }

            }
        };
        parent.addActor(decideButton);
        PositionUtil.setCenter(decideButton, 0, -120);
        LabelObject buttonLabel = new LabelObject(FontType.DEFAULT, 18);
        buttonLabel.setAlignment(Align.center);

        // co_text6 is given an empty string as its argument.
        buttonLabel.setText(LocalizeHolder.INSTANCE.getText("co_text6", ""));

        decideButton.imageGroup.addActor(buttonLabel);
        PositionUtil.setCenter(buttonLabel, 0, 0);
        decideButton.setScale(0.65f);
        decideButton.setVisible(this.post);
    }

    /** 親をたどって最初に見つかったSceneObjectを返す */
    private SceneObject getParentScene(SceneObject scene) {
        if (scene == null) {
            return null;
        }
        Group parent = scene.getParent();
        while( !(parent instanceof SceneObject) ) {
            if (parent == null) {
                return null;
            }
            parent = parent.getParent();
        }
        return (SceneObject) parent;
    }

    /**
     * アイコンと数字を表示するActor
     *
     * @return
     */
    private Group getSingleBonusGroup() {
        Group result = new Group();
        result.setSize(150, 100);
        float iconWidth = 90;
        float titleHeight = 100;
        iconImage = models.get(0).getIconImage(rootStage);
        // scaleの計算
        float scaleX = iconWidth / iconImage.getWidth();
        float scaleY = titleHeight / iconImage.getHeight();
        float scale = Math.min(scaleX, scaleY);
        iconImage.setScale(scale);
        result.addActor(iconImage);
        PositionUtil.setCenter(iconImage, 0, 30);
        countLabel = new LabelObject(FontType.BOLD, 30);
        countLabel.setAlignment(Align.center);
        countLabel.setText(Integer.toString(models.get(0).getRewardCount()));
        result.addActor(countLabel);
        PositionUtil.setCenter(countLabel, 0, -40);
        return result;
    }

    private LabelObject getMultiBonusText() {
        LabelObject text = new LabelObject(FontType.DEFAULT, 34);
        text.setAlignment(Align.center);
        text.setText(LocalizeHolder.INSTANCE.getText("co_text8", models.size));
        return text;
    }

    // アイコン表示領域のサイズ
    private static final float ICON_WIDTH = 90;
    private static final float ITEM_HEIGHT = 100;
    private static final float ITEM_WIDTH = 150;
}
