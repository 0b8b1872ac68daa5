/*
 * Builds the daily mission tab of the mission scene. It has a banner with the reset hour and icons
 * for the day's complete rewards, plus a scrolling list of the current missions with unfinished
 * ones first. Mission data comes from daily_mission_data through DailyMissionManager. The list
 * content runs 0.25 s after init, and showing the tab marks the missions as displayed.
 */
package com.tallerex.kasukabecity.scene.mission.daily_mission;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.GeneralIcon;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.ScrollPaneV;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.DailyMission;
import com.tallerex.kasukabecity.entity.staticdata.DailyMissionHolder;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.entity.staticdata.SettingHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.mission.AbstractMissionTabContent;
import com.tallerex.kasukabecity.scene.mission.MissionScene;
import com.tallerex.kasukabecity.scene.mission.MissionTab;

import java.util.Comparator;

public class DailyMissionTabContent extends AbstractMissionTabContent {
    /**
     * Unscaled pane size; init scales the pane to 0.93, so on screen it is about 651 by 335.
     */
    public static final int SCROLL_WIDTH = 700;
    public static final int SCROLL_HEIGHT = 360;

    public DailyMissionTabContent(RootStage rootStage, MissionScene parent, MissionTab.MissionTabType missionTabType) {
        super(rootStage, parent, missionTabType);
    }

    @Override
    public void init() {
        super.init();

        TextureAtlas missionAsset = rootStage.assetManager.get(TextureAtlasConstants.MISSION, TextureAtlas.class);

        //デイリーミッションタイトル
        Group titleGroup = new Group();
        final AtlasImage titleImg = new AtlasImage(missionAsset.findRegion("daily_mission_banner1"));
        titleImg.setScale(6.18f / TextureAtlasConstants.SCALE);
        // Both dimensions use the X scale because the image is scaled uniformly, so the group
        // matches the image's drawn size.
        titleGroup.setSize(titleImg.getWidth()*titleImg.getScaleX(), titleImg.getHeight()*titleImg.getScaleX());
        addActor(titleGroup);
        PositionUtil.setAnchor(titleGroup, Align.top, -15, 0);
        titleGroup.addActor(titleImg);
        PositionUtil.setAnchor(titleImg, Align.center, 0, 0);

        //デイリーミッションのタイトル説明
        final LabelObject titleLabelObj = new LabelObject(LabelObject.FontType.DEFAULT, 15, Color.WHITE, ColorConstants.TEXT_BASIC);
        titleGroup.addActor(titleLabelObj);
        PositionUtil.setAnchor(titleLabelObj, Align.center, -160, -7);
        // The reset hour from settings is filled into the localized title text.
        String titleTxt = LocalizeHolder.INSTANCE.getText("quest_daily_mission_tittle1", SettingHolder.INSTANCE.getSetting().daily_mission_change);
        titleLabelObj.setText(titleTxt);
        titleLabelObj.setAlignment(Align.left);

        //バナーに表示するもの
        GeneralIcon generalIcon = new GeneralIcon(rootStage, GeneralIcon.IconType.ITEM, DailyMissionManager.completeReward2ItemId(rootStage.gameData.userData.daily_mission_data.complete_reward.get(0)), 0.8f, true);
        titleGroup.addActor(generalIcon);
        PositionUtil.setCenter(generalIcon, 10, -5);
        if (2 == rootStage.gameData.userData.daily_mission_data.complete_reward.size()) {
            GeneralIcon generalIcon2 = new GeneralIcon(rootStage, GeneralIcon.IconType.ITEM, DailyMissionManager.completeReward2ItemId(rootStage.gameData.userData.daily_mission_data.complete_reward.get(1)), 0.8f, true);
            titleGroup.addActor(generalIcon2);
            PositionUtil.setCenter(generalIcon2, 70, -5);
        }else{
            PositionUtil.setCenter(generalIcon, 40, -5);
        }

        final LabelObject headerlabelObj = new LabelObject(LabelObject.FontType.DEFAULT, 15, Color.WHITE, ColorConstants.TEXT_BASIC);
        titleGroup.addActor(headerlabelObj);
        PositionUtil.setAnchor(headerlabelObj, Align.center, 250-60, -17);
        headerlabelObj.setText(LocalizeHolder.INSTANCE.getText("quest_daily_mission_tittle2"));
        headerlabelObj.setAlignment(Align.right);

        Array<DailyMission> findQuestMissionList = findQuests();
        DailyMissionDetailList detailList = new DailyMissionDetailList(rootStage, findQuestMissionList);
        // detailList is run as a Runnable through a delayed action, so its work happens 0.25 s
        // after the tab is built, not during init.
        addAction(Actions.delay(0.25f, Actions.run(detailList)));
        ScrollPaneV scrollPane = new ScrollPaneV(rootStage, detailList);
        addActor(scrollPane);
        scrollPane.setSize(SCROLL_WIDTH, SCROLL_HEIGHT);
        PositionUtil.setCenter(scrollPane, -10, -35);
        scrollPane.setScale(0.93f);

        // Arrows appear only when the list is taller than the pane; this compares the unscaled
        // pane height. Each arrow sits at an edge of the scaled pane: with height 360, offsets of
        // -35 plus or minus 167.4 give y 132.4 and -202.4.
        if (scrollPane.getHeight() < detailList.getHeight()) {
            AtlasImage[] atlasImages = scrollPane.getAtlasImageArrows();
            atlasImages[0].setScale(0.5f);
            addActor(atlasImages[0]);
            PositionUtil.setCenter(atlasImages[0], 0, -35 + (scrollPane.getHeight() / 2 * 0.93f));
            atlasImages[1].setScale(0.5f);
            addActor(atlasImages[1]);
            PositionUtil.setCenter(atlasImages[1], 0, -35 - (scrollPane.getHeight() / 2 * 0.93f));
        }
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // The flag is set and saved each time the tab is shown, not when it is built.
        if (visible) {
            DailyMissionManager.displayed(rootStage.gameData);
        }
    }

    /**
     * Looks up each current mission and sorts incomplete missions before completed ones, then by
     * ascending group_id within each part. Example: incomplete groups 3 and 1 plus a completed
     * group 2 are ordered 1, 3, 2.
     */
    private Array<DailyMission> findQuests() {
        Array<DailyMission> findQuestMissionList = new Array<DailyMission>(rootStage.gameData.userData.daily_mission_data.mission.size());
        for (Integer mission_id : rootStage.gameData.userData.daily_mission_data.mission.keySet()) {
            findQuestMissionList.add(DailyMissionHolder.INSTANCE.findById(mission_id));
        }
        findQuestMissionList.sort(new Comparator<DailyMission>() {
            @Override
            public int compare(DailyMission o1, DailyMission o2) {
                if (!DailyMissionManager.isComplete(rootStage.gameData, o1) && DailyMissionManager.isComplete(rootStage.gameData, o2)) {
                    return -1;
                } else if (DailyMissionManager.isComplete(rootStage.gameData, o1) && !DailyMissionManager.isComplete(rootStage.gameData, o2)) {
                    return 1;
                } else {
                    return o1.group_id - o2.group_id;
                }
            }
        });
        return findQuestMissionList;
    }
}
