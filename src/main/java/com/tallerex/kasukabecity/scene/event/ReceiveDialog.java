/*
 * Shows one achieved reward at a time: a title naming the event and the goal, the reward icon
 * fitted into a frame, a count when there is more than one, and a receive button. The constructor
 * splits the goals into the one shown now and the rest. Closing the dialog opens a new dialog for
 * the rest, and after the last one it closes the event scene. Tapping receive queues the info
 * scene and closes this dialog and the event scene without chaining further dialogs.
 */
package com.tallerex.kasukabecity.scene.event;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.api.event.model.Goal;
import com.tallerex.kasukabecity.component.CommonSmallButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.dialog.CommonWindow;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.info.InfoScene;

class ReceiveDialog extends CommonWindow {
    private final EventScene scene;
    private final Goal goal;
    private final Array<Goal> rest;

    public ReceiveDialog(RootStage rootStage, EventScene scene, Array<Goal> goals) {
        super(rootStage, true);
        this.openSe = "se/success1.mp3";
        this.scene = scene;
        // goals must hold at least one entry, because first throws on an empty array. With three
        // goals, this dialog shows the first one and rest holds the other two for the next
        // dialogs.
        Goal goal = goals.first();
        this.goal = goal;
        rest = new Array<Goal>(true, goals.size - 1, Goal.class);
        for(int i = 1; i < goals.size; i++) {
            rest.add(goals.get(i));
        }
    }

    @Override
    protected void init(Group stage) {
        super.init(stage);
        fill.setVisible(false);

        int fontSize = 28;
        LabelObject title = new LabelObject(LabelObject.FontType.DEFAULT, fontSize);
        title.setAlignment(Align.center);
        window.addActor(title);
        String text = LocalizeHolder.INSTANCE.getText("limited_event06", scene.model.getEventName(), goal.goal);
        title.setText(text);
        float width = title.getPrefWidth();
        // Steps the font size down while the measured width exceeds the window width. Font size is
        // never allowed to go below 1.
        while (width > window.getWidth() && --fontSize > 0) {
            title.setFontSize(fontSize);
            title.setText(text);
            width = title.getPrefWidth();
        }
        title.setScale(0.9f);
        PositionUtil.setAnchor(title, Align.top, 0, -60);

        Group frame = new Group();
        frame.setSize(280, 128);
        window.addActor(frame);
        // A reward value of 1 or less shows the icon alone, without a number.
        boolean hasCount = goal.rewardValue >= 2;
        PositionUtil.setCenter(frame, 0, 20);

        Actor icon = scene.getRewardIcon(goal);
        frame.addActor(icon);
        if (hasCount) {
            // leave room below the icon for the count label
            float scale = fitScale(icon.getWidth(), icon.getHeight(), frame.getWidth(), frame.getHeight() - 25);
            if (goal.rewardType == 2) {
                scale = Math.min(scale, 1.0f);
                icon.setScale(scale);
            } else {
                icon.setScale(scale);
            }
            PositionUtil.setAnchor(icon, Align.top, 0, 0);
            LabelObject count = new LabelObject(LabelObject.FontType.BOLD, 26);
            count.setAlignment(Align.center);
            count.setText(String.valueOf(goal.rewardValue));
            frame.addActor(count);
            PositionUtil.setAnchor(count, Align.bottom, 0, 0);
        } else {
            float scale = fitScale(icon.getWidth(), icon.getHeight(), frame.getWidth(), frame.getHeight());
            if (goal.rewardType == 2) {
                scale = Math.min(scale, 1.0f);
                icon.setScale(scale);
            } else {
                icon.setScale(scale);
            }
            PositionUtil.setAnchor(icon, Align.bottom, 0, 0);
        }

        LabelObject subTItle = new LabelObject(LabelObject.FontType.BOLD, 20);
        subTItle.setText(LocalizeHolder.INSTANCE.getText("explore_campaign_dialog_comment"));
        subTItle.pack();
        window.addActor(subTItle);
        PositionUtil.setAnchor(subTItle, Align.bottom, 0, 20);

        CommonSmallButton receive = new CommonSmallButton(rootStage) {
            @Override
            public void init() {
                super.init();
                LabelObject label = new LabelObject(LabelObject.FontType.DEFAULT, 28);
                label.setAlignment(Align.center);
                label.setText(LocalizeHolder.INSTANCE.getText("w_receive", ""));
                imageGroup.addActor(label);
                PositionUtil.setCenter(label, 0 ,0);
            }

            @Override
            public void onClick() {
                ReceiveDialog.this.tapped();
            }
        };
        receive.setScale(0.8f);
        window.addActor(receive);
        PositionUtil.setAnchor(receive, Align.bottom, 0, 60);
    }

    /**
     * Calls super.closeScene rather than the override, so no dialog opens for the remaining goals
     * once receive is tapped. The event scene is then closed without animation.
     */
    private void tapped() {
        new InfoScene(rootStage, scene.farmScene).showQueue();
        useAnimation = false;
        super.closeScene();
        scene.useAnimation = false;
        scene.closeScene();
    }

    /**
     * Returns the largest uniform scale that keeps a width by height box inside the frame.
     */
    private static float fitScale(float width, float height, float frameWidth, float frameHeight) {
        return Math.min(frameWidth / width, frameHeight / height);
    }

    @Override
    public void closeScene() {
        useAnimation = false;
        super.closeScene();
        scene.useAnimation = false;

        // show the remaining rewards one dialog at a time
        if (rest.size > 0) {
            new ReceiveDialog(rootStage, scene, rest).showScene(scene);
        } else {
            scene.closeScene();
        }
    }

    @Override
    public void onBack() {
        // back key is ignored while this dialog is open
    }
}
