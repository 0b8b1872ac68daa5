/*
 * Lays out the daily explore cells as pages of up to fifteen placed side by side, and plays the
 * stamp sequence for one cell. The constructor splits the DailyExplore list into page groups 670
 * wide. It reads each cell's stamped explore id from the user's progress map and puts a
 * DailyExploreDetail at one of the fixed slots. stampAnimation finds the cell whose id matches the
 * listener's dailyExploreId, runs a timed overlay animation on a copy of the stamp, then presents
 * the reward and calls DailyExploreManager.checkCreate. getPage and getMaxPage only read
 * pageGroups, which the constructor fills once.
 */
package com.tallerex.kasukabecity.scene.mission.daily_explore;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.FillRectObject;
import com.tallerex.kasukabecity.component.dialog.BonusDialog;
import com.tallerex.kasukabecity.component.dialog.BonusItemRow;
import com.tallerex.kasukabecity.component.effect.KiraKiraEffectObject;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.DailyExplore;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.mission.AbstractMissionTabContent;
import com.tallerex.kasukabecity.scene.mission.MissionScene;

public class DailyExploreDetailList extends Group {

    /**
     * Cells per page; it matches the length of CELL_POS, which is indexed by a cell's position
     * within its page (0 to 14).
     */
    private static final int CELL_PAR_PAGE = 15;
    /**
     * Top-left offsets of the fifteen slots on one page: two rows of four starting at x 30, then a
     * third row of seven, each step 85 across and 80 down.
     */
    private final Vector2[] CELL_POS = {
            new Vector2(30, - 3),
            new Vector2(115, -3),
            new Vector2(200, -3),
            new Vector2(285, -3),
            new Vector2(30, -83),
            new Vector2(115, -83),
            new Vector2(200, -83),
            new Vector2(285, -83),
            new Vector2(30, -163),
            new Vector2(115, -163),
            new Vector2(200, -163),
            new Vector2(285, -163),
            new Vector2(370, -163),
            new Vector2(455, -163),
            new Vector2(540, -163)
    };
    /**
     * One Group per page, in page order; stampAnimation and getPage search their
     * DailyExploreDetail children.
     */
    private final Array<Group> pageGroups = new Array<Group>();
    private final RootStage rootStage;

    /**
     * The order of dailyExplores decides placement: the first fifteen go on page 1 in slot order,
     * the next fifteen on page 2, and so on.
     */
    DailyExploreDetailList(RootStage rootStage, Array<DailyExplore> dailyExplores){
        this.rootStage = rootStage;
        // Counts the indices that start a page, which is the size divided by fifteen rounded up;
        // for 31 entries i is 0, 15 and 30, giving 3 pages, and an empty list gives 0.
        int pageCount = 0;
        for(int i = 0; i < dailyExplores.size; i++){
            if(i % CELL_PAR_PAGE == 0){
                pageCount ++;
            }
        }
        // The width spans every page side by side, so 3 pages make the group 2010 wide; 245 is the
        // height of one page.
        setSize(pageCount * 670, 245);

        TextureAtlas textureAtlas = rootStage.assetManager.get(TextureAtlasConstants.MISSION, TextureAtlas.class);
        int i = 0;
        int pageIndex = 0;
        // The inner loop advances i by a whole page (fifteen, or whatever remains), so i is a
        // multiple of fifteen on each pass and the check below opens a new page each time until
        // the list runs out.
        while(i < dailyExplores.size){
            if(i % CELL_PAR_PAGE == 0){
                Group pageGroup = new Group();
                pageGroup.setSize(670, 245);
                addActor(pageGroup);
                // Page n sits at x = n * 670, so shifting this group by 670 moves it by one page.
                PositionUtil.setAnchor(pageGroup, Align.bottomLeft, pageIndex * 670, 0);
                pageGroups.add(pageGroup);
                // Backgrounds alternate by page: the first page uses suffix 1, the second 2, the
                // third 1 again.
                AtlasImage pageImage = new AtlasImage(textureAtlas.findRegion("stamp_calender" + ((pageGroups.size - 1) % 2 + 1)));
                pageImage.setScale(6.0f / TextureAtlasConstants.SCALE);
                pageGroup.addActor(pageImage);
                PositionUtil.setAnchor(pageImage, Align.center, 170, 40);
                // A full page takes fifteen cells and the last page takes the remainder, e.g. 31
                // entries leave 1 cell on page 3.
                int cellCount = dailyExplores.size - i < CELL_PAR_PAGE ? dailyExplores.size - i : CELL_PAR_PAGE;
                for(int j = 0; j < cellCount; j++) {
                    DailyExplore dailyExplore = dailyExplores.get(i);
                    // The progress map stores, per daily explore id, the explore id stamped on it;
                    // a cell with no entry is built with 0, as unstamped.
                    int exploreId = rootStage.gameData.userData.daily_explore.progress.containsKey(dailyExplore.id) ? rootStage.gameData.userData.daily_explore.progress.get(dailyExplore.id) : 0;
                    DailyExploreDetail dailyExploreDetail = new DailyExploreDetail(rootStage, dailyExplore, exploreId, j);
                    pageGroup.addActor(dailyExploreDetail);
                    // j is the slot within this page, so CELL_POS[j] stays within the fifteen
                    // slots while i keeps counting through the whole list.
                    PositionUtil.setAnchor(dailyExploreDetail, Align.topLeft, CELL_POS[j].x, CELL_POS[j].y);
                    i++;
                }
                pageIndex++;
            }
        }
    }

    /**
     * スタンプアニメーション制御
     */
    void stampAnimation(final MissionScene missionScene, final AbstractMissionTabContent.AnimationListener animationListener) {

        // Half-transparent black layer covering the screen behind the animated stamp; it starts
        // hidden, is shown after the first 0.5 s delay and is removed with the other temporary
        // actors at the end.
        final FillRectObject fillLayer = new FillRectObject(0, 0, 0, 0.5f);
        fillLayer.setSize(RootStage.GAME_WIDTH / RootStage.WIDE_SCALE, RootStage.GAME_HEIGHT / RootStage.WIDE_SCALE);
        missionScene.contentLayer.addActor(fillLayer);
        fillLayer.setVisible(false);
        PositionUtil.setCenter(fillLayer, 0.0f, 0.0f);

        // Holds the animated copy of the stamp above the dimmed layer; it is sized to the game
        // area and centred in contentLayer.
        final Group bonusItemLayer = new Group();
        bonusItemLayer.setVisible(false);
        bonusItemLayer.setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);
        missionScene.contentLayer.addActor(bonusItemLayer);
        PositionUtil.setCenter(bonusItemLayer, 0.0f, 0.0f);

        DailyExploreDetail targetDailyExploreDetail = null;
        int dailyExploreId = animationListener.dailyExploreId;
        // Looks across all pages for the cell of the stamped daily explore id; that cell keeps its
        // own stamp image, which is the one left on screen afterwards.
        for (Group pageGroup : pageGroups) {
            for(Actor actor : pageGroup.getChildren()) {
                if (actor instanceof DailyExploreDetail) {
                    DailyExploreDetail dailyExploreDetail = (DailyExploreDetail) actor;
                    if(dailyExploreId == dailyExploreDetail.dailyExplore.id) {
                        targetDailyExploreDetail = dailyExploreDetail;
                        break;
                    }
                }
            }
        }

        TextureAtlas textureAtlas = rootStage.assetManager.get(TextureAtlasConstants.MISSION, TextureAtlas.class);
        // The stamp artwork is chosen by the stamped explore id padded to two digits, so explore 7
        // uses stamp_stamp07.
        TextureAtlas.AtlasRegion region = textureAtlas.findRegion("stamp_stamp" + String.format("%02d", animationListener.exploreId));
        final AtlasImage stampImage = new AtlasImage(region);
        stampImage.setScale(6.6f / TextureAtlasConstants.SCALE);
        stampImage.setVisible(false);

        // A cell stamped for the first time has no stamp image yet, so one is made with the same
        // region and scale and centred on the cell, giving the overlay copy a spot to line up
        // with.
        if(targetDailyExploreDetail.stampImage == null){
            TextureAtlas.AtlasRegion atlasRegion = textureAtlas.findRegion("stamp_stamp" + String.format("%02d", animationListener.exploreId));
            targetDailyExploreDetail.stampImage = new AtlasImage(atlasRegion);
            targetDailyExploreDetail.stampImage.setScale(6.6f / TextureAtlasConstants.SCALE);
            targetDailyExploreDetail.addActor(targetDailyExploreDetail.stampImage);
            PositionUtil.setAnchor(targetDailyExploreDetail.stampImage,Align.center,0,0);
        }
        // The cell's own stamp stays hidden and its reward layer visible until the copy lands, so
        // the stamp appears to arrive from the overlay.
        targetDailyExploreDetail.stampImage.setVisible(false);
        targetDailyExploreDetail.rewardLayer.setVisible(true);

        final DailyExploreDetail baseStampDetail = targetDailyExploreDetail;

        final RootStage stage = rootStage;
        final KiraKiraEffectObject kira = new KiraKiraEffectObject(stage);
        kira.setScale(0.5f);

        // Timeline: at 0.5 s the overlay appears with the copy placed over the cell, at 1.0 s the
        // copy drops in with a sparkle and sound, at 2.5 s the overlay is removed and the cell's
        // stamp is shown, and then the reward is presented.
        addAction(Actions.sequence(
                Actions.delay(0.5f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        fillLayer.setVisible(true);
                        bonusItemLayer.setVisible(true);
                        bonusItemLayer.addActor(stampImage);

                        // スタンプ画像の位置設定
                        Vector2 position = new Vector2(0, 0);
                        // The copy and the cell stamp have different parents, so the cell stamp's
                        // local origin is converted to stage coordinates and then into
                        // bonusItemLayer's space.
                        baseStampDetail.stampImage.localToStageCoordinates(position);
                        bonusItemLayer.stageToLocalCoordinates(position);
                        stampImage.setPosition(position.x + 40, position.y + 42.5f, Align.center);
                    }
                }),
                Actions.delay(0.5f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The sparkle is added to the cell and centred on it, so it stays with the
                        // cell rather than with the overlay.
                        baseStampDetail.addActor(kira);
                        PositionUtil.setCenter(kira, 0.0f, 0.0f);
                        rootStage.seManager.play("se/success2.mp3");
                        // The copy starts at 10.2 over 6.6, about 1.55 times its final size, and
                        // bounces down to the cell's 6.6 scale over 0.5 s.
                        stampImage.setScale(10.2f / TextureAtlasConstants.SCALE);
                        stampImage.addAction(Actions.sequence(
                                Actions.show(),
                                Actions.scaleTo(6.6f / TextureAtlasConstants.SCALE, 6.6f / TextureAtlasConstants.SCALE, 0.5f, new Interpolation.BounceOut(3)),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The reward layer is hidden only after the bounce ends,
                                        // while the overlay still covers the cell.
                                        baseStampDetail.rewardLayer.setVisible(false);
                                    }
                                })
                        ));
                    }
                }),
                Actions.delay(1.5f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Runs 1.5 s after the drop starts, well after the 0.5 s bounce: the
                        // temporary actors are removed and the cell's own stamp takes the copy's
                        // place.
                        fillLayer.remove();
                        bonusItemLayer.remove();
                        stampImage.remove();
                        baseStampDetail.setVisible(true);
                        baseStampDetail.stampImage.setVisible(true);
                    }
                }),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Only reward cells present anything; DailyExploreManager.stamp is where
                        // these rewards are posted to the information list or added to user data.
                        if (DailyExploreManager.isRewardCell(baseStampDetail.dailyExplore)) {
                            if (DailyExploreManager.isPost(baseStampDetail.dailyExplore)) {
                                // The row reads every value from the stamped cell's data, and its
                                // title and note are empty strings.
                                BonusItemRow bonusItemRow = new BonusItemRow() {

                                    @Override
                                    public Actor getIconImage(RootStage rootStage) {
                                        return DailyExploreManager.rewardTypeToGeneralIcon(rootStage, baseStampDetail.dailyExplore.reward_type, baseStampDetail.dailyExplore.reward_id);
                                    }

                                    @Override
                                    public int getId() {
                                        return baseStampDetail.dailyExplore.reward_id;
                                    }

                                    @Override
                                    public int getInfoRewardType() {
                                        return baseStampDetail.dailyExplore.reward_type;
                                    }

                                    @Override
                                    public int getRewardCount() {
                                        return baseStampDetail.dailyExplore.reward_number;
                                    }

                                    @Override
                                    public String getBonusTitle() {
                                        return "";
                                    }

                                    @Override
                                    public String getBonusNote() {
                                        return "";
                                    }

                                };
                                BonusDialog dialog = new BonusDialog(rootStage, Array.with(bonusItemRow), missionScene.farmScene, animationListener.event) {
                                    @Override
                                    public void onShowAnimationComplete() {
                                        useAnimation = false;
                                    }
                                };
                                dialog.showScene(missionScene);
                            } else {
                                // Only types 2 and 3 reach this branch, since isPost is false for
                                // just those two; the gain effect starts at the centre of the game
                                // area.
                                int effectX = RootStage.GAME_WIDTH / 2;
                                int effectY = RootStage.GAME_HEIGHT / 2;
                                if (baseStampDetail.dailyExplore.reward_type == 3) {
                                    rootStage.effectLayer.showGetShell(missionScene.farmScene, baseStampDetail.dailyExplore.reward_number, effectX, effectY, 0);
                                } else if (baseStampDetail.dailyExplore.reward_type == 2) {
                                    rootStage.effectLayer.showGetXp(missionScene.farmScene, baseStampDetail.dailyExplore.reward_number, effectX, effectY, 0);
                                }

                            }
                        }

                        // Runs after the reward display; if this stamp finished the sheet,
                        // checkCreate starts the next group in user data.
                        DailyExploreManager.checkCreate(rootStage.gameData);
                    }
                })
        ));
    }

    /**
     * The page count is pageGroups.size, which is fixed after construction.
     */
    int getMaxPage(){
        return pageGroups.size;
    }

    /**
     * Returns a 1-based page: the counter goes up before a page is searched, so a match on the
     * first page gives 1.
     */
    int getPage(int exploreId){
        int page = 0;
        for(Group pageGroup: pageGroups){
            page++;
            for(Actor child: pageGroup.getChildren()){
                if(child instanceof DailyExploreDetail ){
                    DailyExploreDetail dailyExploreDetail = (DailyExploreDetail)child;
                    if(exploreId == dailyExploreDetail.dailyExplore.id){
                        return page;
                    }
                }
            }
        }

        // With no match, page ends equal to the page count, so the last page comes back, or 0 when
        // there are no pages.
        return getMaxPage() < page ? getMaxPage() : page;
    }
}
