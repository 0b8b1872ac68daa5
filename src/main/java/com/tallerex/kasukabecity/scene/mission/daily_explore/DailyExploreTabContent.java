/*
 * Builds the daily-explore mission tab from the user's current explore group and that group's
 * quests. The constructor resolves both from the group id in user data and wraps the quests in a
 * DailyExploreDetailList. init() then lays out the title, a page counter, a horizontally paged
 * scroll over that list, optional arrows, a notice and a details button that opens the group's web
 * page. After a short delay, a queued action asks DailyExploreManager for a quest id, either by
 * stamping or by advancing depending on the inherited animation flag, and jumps the scroll to that
 * quest's page. Showing the tab with animation set plays the list's stamp animation.
 */
package com.tallerex.kasukabecity.scene.mission.daily_explore;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CommonSmallButton;
import com.tallerex.kasukabecity.component.FramedWebViewScene;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.DailyExplore;
import com.tallerex.kasukabecity.entity.staticdata.DailyExploreGroup;
import com.tallerex.kasukabecity.entity.staticdata.DailyExploreGroupHolder;
import com.tallerex.kasukabecity.entity.staticdata.DailyExploreHolder;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.entity.staticdata.SettingHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.collection.layout.PagingScrollPaneH;
import com.tallerex.kasukabecity.scene.mission.AbstractMissionTabContent;
import com.tallerex.kasukabecity.scene.mission.MissionScene;
import com.tallerex.kasukabecity.scene.mission.MissionTab;

public class DailyExploreTabContent extends AbstractMissionTabContent {
    public static final int SCROLL_WIDTH = 670;
    public static final int SCROLL_HEIGHT = 245;
    public CommonSmallButton detailButton;

    /**
     * Resolved once in the constructor; init() reads the title and detail URL from it, and so does
     * showWebViewFrameScene.
     */
    private final DailyExploreGroup dailyExploreGroup;
    private PagingScrollPaneH scroll;
    private LabelObject pageLabel;
    /**
     * Built in the constructor rather than in init() so that init() can already ask it for page
     * counts and page lookups.
     */
    private final DailyExploreDetailList list;

    public DailyExploreTabContent(RootStage rootStage, MissionScene parentScene, MissionTab.MissionTabType type) {
        super(rootStage, parentScene, type);
        // The same user-data group_id is read again in findQuests, so the group and its quest list
        // always come from one id.
        this.dailyExploreGroup = DailyExploreGroupHolder.INSTANCE.findById(rootStage.gameData.userData.daily_explore.group_id);
        final Array<DailyExplore> searchedOverlayData = this.findQuests();
        this.list = new DailyExploreDetailList(rootStage, searchedOverlayData);
    }

    @Override
    public void init() {
        super.init();
        DailyExploreManager.displayed(this.rootStage.gameData);
        TextureAtlas atlas = this.rootStage.assetManager.get(TextureAtlasConstants.MISSION, TextureAtlas.class);

        AtlasImage stampTitle = new AtlasImage(atlas.findRegion("stamp_title"));
        stampTitle.setScale(6.18f / TextureAtlasConstants.SCALE);
        this.addActor(stampTitle);
        PositionUtil.setAnchor(stampTitle, Align.top, 0, 20);

        LabelObject missionTitle = new LabelObject(LabelObject.FontType.BOLD, 32, ColorConstants.TEXT_BASIC, Color.WHITE);
        this.addActor(missionTitle);
        missionTitle.setAlignment(Align.center);
        PositionUtil.setAnchor(missionTitle, Align.center, 0, 120);
        missionTitle.setText(dailyExploreGroup.getTitle(this.rootStage.gameData.sessionData.lang));

        pageLabel = new LabelObject(LabelObject.FontType.BOLD, 30, ColorConstants.TEXT_BASIC);
        pageLabel.setAlignment(Align.bottomRight);
        this.addActor(pageLabel);
        PositionUtil.setAnchor(pageLabel, Align.bottomRight, -10, 18);

        // Reads scroll and list when it runs and turns the scroll's 0-based page into a 1-based
        // counter, e.g. index 0 of 3 pages shows "1/3".
        Runnable pageChangeListener = new Runnable() {
            @Override
            public void run() {
                pageLabel.setText((scroll.getCurrentPage() + 1) + "/" + list.getMaxPage());
            }
        };
        // The list's page count sets both the scroll's page total and whether arrows are shown.
        final int pageSize = this.list.getMaxPage();
        this.addActor(this.scroll = new PagingScrollPaneH(this.rootStage, this.list, pageSize, pageChangeListener));
        this.scroll.setSize(SCROLL_WIDTH, SCROLL_HEIGHT);
        PositionUtil.setCenter(this.scroll, 0, -25);

        // Arrows are only added when there is more than one page; a single page shows none.
        if (1 < pageSize) {
            // The two arrows come from the scroll and are re-parented here, with index 0 anchored
            // left and index 1 anchored right, both at half scale.
            AtlasImage[] ai = this.scroll.getAtlasImageArrows();
            ai[0].setScale(0.5f);
            this.addActor(ai[0]);
            PositionUtil.setAnchor(ai[0], Align.left, 0, -25);

            ai[1].setScale(0.5f);
            this.addActor(ai[1]);
            PositionUtil.setAnchor(ai[1], Align.right, -5, -25);
        }

        // Runs once, 0.1 seconds after init() queues it, rather than inside init() itself.
        this.addAction(Actions.delay(0.1f, Actions.run(new Runnable() {
            @Override
            public void run() {
                int stampId;
                // With animation set the id comes from stampDailyExplore, otherwise from
                // nextDailyExplore; either way it is used only to find the page to show.
                if(animation){
                    stampId = DailyExploreManager.stampDailyExplore(rootStage.gameData);
                }else{
                    stampId = DailyExploreManager.nextDailyExplore(rootStage.gameData);
                }
                // getPage returns a 1-based page, so it is shifted to the scroll's 0-based index,
                // e.g. an id on page 2 gives setPage(1).
                scroll.setPage(list.getPage(stampId) - 1);
                // layout() runs before updateVisualScroll() so the displayed position follows the
                // new page at once.
                scroll.layout();
                scroll.updateVisualScroll();
                // The counter is set directly with the same 1-based page, e.g. "2/3".
                pageLabel.setText(list.getPage(stampId) + "/" + list.getMaxPage());
            }
        })));

        LabelObject warinig = new LabelObject(LabelObject.FontType.DEFAULT, 20, ColorConstants.TEXT_BASIC);
        this.addActor(warinig);
        warinig.setAlignment(Align.bottomLeft);
        PositionUtil.setAnchor(warinig, Align.bottomLeft, 35, 10);
        // The setting value daily_explore_change is passed as the argument of the localized text.
        warinig.setText(LocalizeHolder.INSTANCE.getText("daily_explore_text1", SettingHolder.INSTANCE.getSetting().daily_explore_change));

        // 説明を見るボタン
        final String detailUrl = dailyExploreGroup.getDetailUrl(this.rootStage.gameData.sessionData.lang);
        this.addActor(this.detailButton = new CommonSmallButton(this.rootStage) {
            @Override
            public void onClick() {
                // Passes null, so nothing extra runs when the page is closed.
                showWebViewFrameScene(null);
            }
        });

        PositionUtil.setAnchor(this.detailButton, Align.bottom, 190, 10);
        this.detailButton.setScale(0.65f);
        // url無しの場合はボタンを出さない
        this.detailButton.setVisible(!(detailUrl == null || detailUrl.isEmpty() || detailUrl.length() == 0 || "".equals(detailUrl)));

        LabelObject detailLabel = new LabelObject(LabelObject.FontType.BOLD, 28, ColorConstants.TEXT_BASIC);
        detailLabel.setText(LocalizeHolder.INSTANCE.getText("daily_explore_text2"));
        detailLabel.setAlignment(Align.center);
        // The label goes into the button's imageGroup so it is drawn as part of the button.
        this.detailButton.imageGroup.addActor(detailLabel);
        PositionUtil.setAnchor(detailLabel, Align.center, 0, 0);

    }

    /**
     * Opens the group's detail page for the session language in a framed web view on the parent;
     * onClose may be null, otherwise it runs after the close animation finishes.
     */
    public void showWebViewFrameScene(final Runnable onClose) {
        FramedWebViewScene scene = new FramedWebViewScene(this.rootStage, dailyExploreGroup.getDetailUrl(this.rootStage.gameData.sessionData.lang)) {
            @Override
            public void onCloseAnimation() {
                super.onCloseAnimation();
                if (onClose != null) onClose.run();
            }
        };
        scene.showScene(this.parent);
    }

    @Override
    public void setVisible(boolean value) {
        super.setVisible(value);

        if (value && animation) {
            this.list.stampAnimation(this.parent, this.animationListener);
        }
    }

    private Array<DailyExplore> findQuests() {
        return DailyExploreHolder.INSTANCE.findByGroupId(this.rootStage.gameData.userData.daily_explore.group_id);
    }

}
