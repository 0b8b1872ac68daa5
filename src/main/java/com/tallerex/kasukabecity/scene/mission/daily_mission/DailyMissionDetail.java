/*
 * Draws one 640x115 daily-mission row from a static DailyMission and the user's progress for it.
 * The constructor only stores its inputs, and init() builds everything: frame, icon, a formatted
 * title, a wrapped hint, a progress bar with a counter label, and the reward icon and amount. The
 * title and hint shrink their font when they exceed a fixed width or height. Progress comes from
 * the user's daily_mission_data map keyed by mission id.
 */
package com.tallerex.kasukabecity.scene.mission.daily_mission;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.tallerex.kasukabecity.component.AbstractComponent;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.GeneralIcon;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.ProgressBar;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.DailyMission;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;

import java.text.MessageFormat;

public class DailyMissionDetail extends AbstractComponent {
    public static final int WIDTH = 640;
    public static final int HEIGHT = 115;
    private static final int FONT_SIZE_MEDIUM = 22;
    private final Array<Disposable> autoDisposables = new Array<Disposable>(false, 16);
    private final RootStage rootStage;
    private final DailyMission dailyMission;

    /**
     * Package-private, so rows are created from within this package; nothing is laid out until
     * init() runs.
     */
    DailyMissionDetail(RootStage rootStage, DailyMission dailyMission) {
        this.rootStage = rootStage;
        this.dailyMission = dailyMission;
    }

    @Override
    public void init() {
        this.setSize(WIDTH, HEIGHT);

        TextureAtlas atlas = this.rootStage.assetManager.get(TextureAtlasConstants.MISSION, TextureAtlas.class);

        AtlasImage frameImage = new AtlasImage(atlas.findRegion("daily_mission_frame"));
        // Scales the frame so its width matches WIDTH, e.g. a 320 px region gets scale 2.
        frameImage.setScale(WIDTH / frameImage.getWidth());
        this.addActor(frameImage);
        PositionUtil.setAnchor(frameImage, Align.center, 0, 0);

        AtlasImage titleBar = new AtlasImage(atlas.findRegion("daily_mission_icon"));
        this.addActor(titleBar);
        titleBar.setScale(6.6000004f / TextureAtlasConstants.SCALE);
        PositionUtil.setAnchor(titleBar, Align.left, 10, 10);

        LabelObject title = new LabelObject(LabelObject.FontType.BOLD, 20, Color.WHITE, new Color(0xf421afff));
        this.addActor(title);
        // The mission name is a MessageFormat pattern with required_number as its argument, e.g.
        // "Get {0}" with 5 gives "●Get 5"; MessageFormat applies locale digit grouping to large
        // numbers.
        title.setText("●" + MessageFormat.format(this.dailyMission.getName(this.rootStage.gameData.sessionData.lang), dailyMission.required_number));
        title.setAlignment(Align.left);
        // Sizes the label to its scaled preferred size so anchoring uses the real text extent.
        title.setSize(title.getPrefWidth() * title.getScaleX(), title.getPrefHeight() * title.getScaleY());
        PositionUtil.setAnchor(title, Align.topLeft, 130, -12);
        final float maxTitleWidth = 360.0f;
        // Shrinks the font proportionally past 360 px, e.g. a preferred width of 480 multiplies
        // the font scale by 0.75.
        if(maxTitleWidth < title.getPrefWidth()) {
            title.setFontScale(title.getFontScaleX() * maxTitleWidth / title.getPrefWidth());
        }

        final LabelObject hint = new LabelObject(LabelObject.FontType.BOLD, 16, ColorConstants.TEXT_BASIC, Color.WHITE);
        hint.setText(this.dailyMission.getHint(this.rootStage.gameData.sessionData.lang));
        hint.setWidth(380);
        hint.setWrap(true);
        this.addActor(hint);
        PositionUtil.setAnchor(hint, Align.topLeft, 135, -55);
        final float maxHintHeight = 35.0f;
        // The hint wraps at 380 px and then shrinks to fit 35 px in height, e.g. a preferred
        // height of 70 halves the font scale.
        if(maxHintHeight < hint.getPrefHeight()) {
            hint.setFontScale(hint.getFontScaleX() * maxHintHeight / hint.getPrefHeight());
        }

        int cur = this.rootStage.gameData.userData.daily_mission_data.mission.get(this.dailyMission.id);
        // Float division gives the bar fill, e.g. 3 of 5 gives 0.6; progress beyond the
        // requirement gives a value above 1.
        float value =  cur / (float)this.dailyMission.required_number;// ミッションの進行度を取得
        TextureAtlas.AtlasRegion progress_base = atlas.findRegion("daily_mission_bar_base");
        ProgressBar progressBar = new ProgressBar(this.rootStage, progress_base,
                atlas.findRegion("daily_mission_bar", 0),
                atlas.findRegion("daily_mission_bar", 1),
                atlas.findRegion("daily_mission_bar", 2),
                value, false);
        this.addActor(progressBar);
        // Both operands are int, so the scale is the whole-number quotient, e.g. a 180 px base
        // region gives 2.
        progressBar.setScale(375 / progress_base.getRegionWidth());
        PositionUtil.setAnchor(progressBar, Align.center, -5, -30);

        //バー上の文字
        final LabelObject progressLabel = new LabelObject(LabelObject.FontType.BOLD, 16, ColorConstants.TEXT_BASIC, Color.WHITE, LabelObject.BorderType.LIGHT);
        progressLabel.setText(cur + "/" + dailyMission.required_number);

        // Once progress reaches required_number, the "cur/required" text is replaced by the
        // localized quest_reward_text4 string.
        if(dailyMission.required_number <= cur) {
            progressLabel.setText(LocalizeHolder.INSTANCE.getText("quest_reward_text4"));
        }

        progressLabel.setAlignment(Align.center);
        // Added to the progress bar rather than the row so it is centered on the bar and follows
        // its position and scale.
        progressBar.addActor(progressLabel);
        PositionUtil.setAnchor(progressLabel, Align.center, 0, 0);

        LabelObject rewardTitle = new LabelObject(LabelObject.FontType.BOLD, 15, new Color(0x0077c2ff), Color.WHITE);
        this.addActor(rewardTitle);
        rewardTitle.setText(LocalizeHolder.INSTANCE.getText("w_reward"));
        rewardTitle.setSize(rewardTitle.getPrefWidth() * rewardTitle.getScaleX(), rewardTitle.getPrefHeight() * rewardTitle.getScaleY());
        PositionUtil.setAnchor(rewardTitle, Align.top, 210, -17);

        // DailyMissionManager picks the icon from the reward type and id.
        GeneralIcon rewardImageGroup = DailyMissionManager.rewardTypeToGeneralIcon(this.rootStage, this.dailyMission.reward_type, this.dailyMission.reward_id);
        this.addActor(rewardImageGroup);
        PositionUtil.setAnchor(rewardImageGroup, Align.center, 220, -10);

        LabelObject reward = new LabelObject(LabelObject.FontType.BOLD, FONT_SIZE_MEDIUM, ColorConstants.TEXT_BASIC);
        this.addActor(reward);
        reward.setText(String.valueOf(this.dailyMission.reward_number));
        reward.setSize(reward.getPrefWidth() * reward.getScaleX(), reward.getPrefHeight() * reward.getScaleY());
        PositionUtil.setAnchor(reward, Align.center, 280, -10);
        reward.setAlignment(Align.center);

    }

    @Override
    public void dispose() {
        super.dispose();

        for (Disposable obj : this.autoDisposables) {
            obj.dispose();
        }
    }
}
