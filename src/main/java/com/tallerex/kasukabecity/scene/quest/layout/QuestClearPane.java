/*
 * Lays out the quest-clear popup and runs its whole life as one timed action sequence. init places
 * a shadowed background, a title image, the quest title, and the XP and shell rewards read from
 * the QuestDetailModel. Long text is fitted by shrinking its font scale. The sequence slides the
 * pane down, plays a sound and calls onShow, then waits, slides back up, detaches the pane and
 * calls onHide. Subclasses supply the two callbacks, and QuestClearScene uses them to grant the
 * reward and to close.
 */
package com.tallerex.kasukabecity.scene.quest.layout;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.ShadowUtils;
import com.tallerex.kasukabecity.scene.mission.quest.QuestDetailModel;

public abstract class QuestClearPane extends AbstractComponent {
    private final RootStage rootStage;
    private final QuestDetailModel model;
    private final com.badlogic.gdx.utils.Array<Disposable> autoDisposables = new com.badlogic.gdx.utils.Array<>(false, 16);

    public static final float PANE_WIDTH = 380;
    public static final float PANE_HEIGHT = 300;
    private static final float BACK_WIDTH = 360;
    private static final float BACK_HEIGHT = 280;

    public QuestClearPane(RootStage rootStage, QuestDetailModel model) {
        this.rootStage = rootStage;
        this.model = model;
    }

    @Override
    public void init() {
        setSize(PANE_WIDTH, PANE_HEIGHT);
        // The common atlas must already be loaded in the asset manager, because get throws when an
        // asset is not loaded.
        final TextureAtlas common_atlas = rootStage.assetManager.get("image/common/common.txt", TextureAtlas.class);

        com.tallerex.kasukabecity.component.AtlasImage back = new com.tallerex.kasukabecity.component.AtlasImage(common_atlas.findRegion("common_minipop")) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The shadow is drawn first so that the image is painted over it.
                ShadowUtils.drawShadow(this, sprite, batch, parentAlpha, 0.625f, 7, -7);
                super.draw(batch, parentAlpha);
            }
        };
        addActor(back);
        PositionUtil.setAnchor(back, Align.center, 0, 0);

        com.tallerex.kasukabecity.component.AtlasImage title_image = new com.tallerex.kasukabecity.component.AtlasImage(common_atlas.findRegion("top_quest_clear"));

        addActor(title_image);
        title_image.setScale(1f);
        PositionUtil.setAnchor( title_image, Align.center | Align.top, 0, -20);

        LabelObject title_label = new LabelObject(com.tallerex.kasukabecity.component.LabelObject.FontType.BOLD, 30);
        title_label.setAlignment(Align.center);
        final int TITLE_LABEL_WIDTH = 288;
        title_label.setWidth(TITLE_LABEL_WIDTH);
        // Wrapping at 288 lets a long title grow in height instead of width, and the check below
        // then caps that height.
        title_label.setWrap(true);
        addActor(title_label);
        title_label.setText(model.getTitle());
        PositionUtil.setAnchor(title_label, Align.center, 0, 18.666666f);
        // The font scale shrinks by 100 / prefHeight, so a title that wraps to 150 units is scaled
        // by about 0.67 to bring it back to roughly 100.
        if (100f < title_label.getPrefHeight()) {
            title_label.setFontScale(title_label.getFontScaleX() * (100f / title_label.getPrefHeight()));
        }

        com.tallerex.kasukabecity.component.AtlasImage xp_image = new com.tallerex.kasukabecity.component.AtlasImage(common_atlas.findRegion("common_icon_XP"));
        addActor(xp_image);
        xp_image.setScale(xp_image.getScaleX() * 0.8f);
        PositionUtil.setAnchor(xp_image, Align.center, -105, -20 - 25);

        com.tallerex.kasukabecity.component.AtlasImage shell_image = new com.tallerex.kasukabecity.component.AtlasImage(common_atlas.findRegion("common_icon_money1"));
        addActor(shell_image);
        shell_image.setScale(shell_image.getScaleX() * 0.7f);
        PositionUtil.setAnchor(shell_image, Align.center, 35, -20 - 25);

        LabelObject xp_label = new LabelObject(com.tallerex.kasukabecity.component.LabelObject.FontType.BOLD, 40, ColorConstants.TEXT_BASIC, ColorConstants.TEXT_BASIC, LabelObject.BorderType.THIN);
        LabelObject shell_label = new LabelObject(com.tallerex.kasukabecity.component.LabelObject.FontType.BOLD, 40, ColorConstants.TEXT_BASIC, ColorConstants.TEXT_BASIC, LabelObject.BorderType.THIN);
        // Both labels get their text before they are measured, because getPrefWidth depends on the
        // text.
        final String xpString = Integer.toString(model.getXp());
        final String shellString = Integer.toString(model.getShell());
        xp_label.setText(xpString);
        int xp_width = (int) xp_label.getPrefWidth();
        shell_label.setText(shellString);
        int shell_width = (int) shell_label.getPrefWidth();
        final int LABEL_MAX_WIDTH = 75;
        // Both labels share the smaller factor so the two numbers stay the same size. Widths of
        // 100 and 60 give min(0.75, 1.25) = 0.75 for both, while widths of 75 or less leave the
        // scale unchanged.
        if (LABEL_MAX_WIDTH < xp_width || LABEL_MAX_WIDTH < shell_width) {
            final float scale = Math.min((float)LABEL_MAX_WIDTH / xp_width, (float)LABEL_MAX_WIDTH / shell_width);
            xp_label.setFontScale(xp_label.getFontScaleX() * scale);
            shell_label.setFontScale(shell_label.getFontScaleX() * scale);
        }
        addActor(xp_label);
        addActor(shell_label);
        PositionUtil.setAnchor(xp_label, Align.center, -75, -20f - 25);
        PositionUtil.setAnchor(shell_label, Align.center, 60, -20f - 25);

        // The sound plays when the slide-in ends, before onShow.
        final Runnable onEndMove = new Runnable() {
            @Override
            public void run() {
                rootStage.seManager.play("se/success1.mp3");
            }
        };

        // The timeline is a 0.25 s slide down of 360, the sound, a 0.3 s pause, onShow, a 2.7 s
        // pause, a 0.25 s slide back up of 360, then removal and onHide, about 3.5 s in all. Each
        // callback runs once per init.
        addAction(Actions.sequence(
                Actions.moveBy(0, -360, 0.25f),
                Actions.run(onEndMove),
                Actions.delay(0.3f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        onShow(model);
                    }
                }),
                Actions.delay(0.3f + 2.4f),
                Actions.moveBy(0, 360, 0.25f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The pane leaves its parent before onHide runs, so whatever onHide does,
                        // such as QuestClearScene closing its scene, happens with the popup
                        // already gone.
                        getParent().removeActor(QuestClearPane.this);
                        onHide(model);
                    }
                })
        ));
    }

    @Override
    public void dispose() {
        super.dispose();
        for (Disposable disposable : autoDisposables) {
            disposable.dispose();
        }
    }

    /**
     * This is called once, partway through the sequence, after the slide-in and the sound.
     */
    public abstract void onShow(QuestDetailModel model);
    /**
     * This is called once at the end, after the pane has been removed from its parent.
     */
    public abstract void onHide(QuestDetailModel model);
}
