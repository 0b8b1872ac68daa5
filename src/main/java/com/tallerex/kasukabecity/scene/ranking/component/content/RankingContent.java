/*
 * Builds the ranking tab: a banner and period line chosen by event status, and a header naming the
 * current ranking view with arrows to step to the previous or next one. Below them come a
 * scrolling list of player rows for that view and the player's own summary at the bottom. Each
 * view's list is built on first display and cached in rankings, so switching views only toggles
 * visibility. Its data fetch refreshes three ranking sets from the server in order, except in
 * RESULT, where it reports success at once.
 */
package com.tallerex.kasukabecity.scene.ranking.component.content;

import static com.tallerex.kasukabecity.scene.ranking.model.RankingEventStatus.EVENT;
import static com.tallerex.kasukabecity.scene.ranking.model.RankingEventStatus.RESULT;
import static com.tallerex.kasukabecity.scene.ranking.model.presentation.RankingPresentationAspect.TOP300;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.tallerex.kasukabecity.component.AbstractButton;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CommonButton;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.ScrollPaneV;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.ranking.RankingEventScene;
import com.tallerex.kasukabecity.scene.ranking.component.MyRankingInfoComponent;
import com.tallerex.kasukabecity.scene.ranking.component.PlayerRankingInfoComponent;
import com.tallerex.kasukabecity.scene.ranking.model.PlayerRankingInfo;
import com.tallerex.kasukabecity.scene.ranking.model.RankingEventModel;
import com.tallerex.kasukabecity.scene.ranking.model.RankingEventModel.UpdateRankingDataCallback;
import com.tallerex.kasukabecity.scene.ranking.model.RankingEventStatus;
import com.tallerex.kasukabecity.scene.ranking.model.presentation.RankingPresentationAspect;

public class RankingContent extends AbstractTabContent {
    /**
     * The view on show; it starts at TOP300 and is changed only through showRankingOf.
     */
    private RankingPresentationAspect aspect = TOP300;
    private LabelObject aspectLabel;
    /**
     * Cache of one scroll pane per view, filled lazily by getRankingVerticalGroupInCurrentAspect.
     */
    private final ObjectMap<RankingPresentationAspect, ScrollPaneV> rankings = new ObjectMap<RankingPresentationAspect, ScrollPaneV>();

    public RankingContent(RootStage rootStage, RankingEventScene parentScene) {
        super(rootStage, parentScene);
    }

    @Override
    public void init() {
        super.init();
        AtlasImage topImage = createTopImage();
        // In statuses other than EVENT and RESULT no banner exists and nothing is added.
        if (topImage != null) {
            addActor(topImage);
            topImage.setScale(getWidth() / topImage.getWidth());
            PositionUtil.setAnchor(topImage, Align.top, 0, 10f);
        }

        LabelObject periodLabel = createPeriodLabel();
        addActor(periodLabel);
        PositionUtil.setAnchor(periodLabel, Align.top, 0, -47.5f);

        TextureAtlas commonAtlas = rootStage.assetManager.get(TextureAtlasConstants.COMMON, TextureAtlas.class);

        CommonButton rankingVectorButton = new CommonButton(rootStage) {

            @Override
            public void onClick() {
            }
        };
        addActor(rankingVectorButton);

        // The label must exist before showRankingOf runs below, since that method sets its text.
        aspectLabel = new LabelObject(LabelObject.FontType.BOLD, 28);
        rankingVectorButton.imageGroup.addActor(aspectLabel);
		rankingVectorButton.setScale(rankingVectorButton.getScaleX());
        PositionUtil.setAnchor(rankingVectorButton, Align.top, 240f, -10f);
        // Touch is disabled, so the button serves only as a frame for the view name while the
        // arrows do the switching.
        rankingVectorButton.setTouchable(Touchable.disabled);

        TextureAtlas.AtlasRegion pageIcon = commonAtlas.findRegion("common_icon_scroll");
        AbstractButton leftArrow = new AbstractButton(rootStage, pageIcon) {

            @Override
            public void onClick() {
                RankingPresentationAspect nextAspect = getRankingPresentationAspect();
                // Steps back one view from the current one; previous and next come from
                // RankingPresentationAspect.
                showRankingOf(nextAspect.previous());
            }
        };
        leftArrow.shadow.setVisible(false);
        leftArrow.setScale(leftArrow.getScaleX() *  0.9f);
        addActor(leftArrow);
        // The arrows sit at 192 and 288.5, about 48 units either side of the header at 240.
        PositionUtil.setAnchor(leftArrow, Align.top, 192f, -25f);
        AbstractButton rightArrow = new AbstractButton(rootStage, pageIcon) {

            @Override
            public void onClick() {
                RankingPresentationAspect nextAspect = getRankingPresentationAspect();
                showRankingOf(nextAspect.next());
            }
        };
        rightArrow.shadow.setVisible(false);
        rightArrow.setScale(rightArrow.getScaleX() *  0.9f);
        // The same scroll icon serves both arrows; the right one is flipped to point the other
        // way.
        rightArrow.image.setFlip(true);
        addActor(rightArrow);
        PositionUtil.setAnchor(rightArrow, Align.top, 288.5f, -25f);
        // First display: aspect is already TOP300, so the call builds and caches the TOP300 pane,
        // hides it, sets the header text, then shows the same pane again.
        showRankingOf(aspect);

        Image lvupWindowBase = new Image(commonAtlas.findRegion("LvUP_window_base"));
        addActor(lvupWindowBase);
        // Scaled to 90% of the tab width; with the 680 width, a 306-wide base gets a scale of 2.
        lvupWindowBase.setScale(getWidth() * 0.90f / lvupWindowBase.getWidth());
        PositionUtil.setAnchor(lvupWindowBase, Align.top, 0f, -375.5f);

        MyRankingInfoComponent myRankingInfoComponent = new MyRankingInfoComponent(rootStage, getRankingEventModel());
        addActor(myRankingInfoComponent);
        PositionUtil.setAnchor(myRankingInfoComponent, Align.bottom, 0f, 0f);
    }

    private AtlasImage createTopImage() {
        TextureAtlas textureAtlas = rootStage.assetManager.get("image/event32.txt", TextureAtlas.class);
        // EVENT and RESULT each have their own banner; other statuses are logged and give null,
        // which init skips.
        if (getRankingEventModel().eventStatus == EVENT) {
            return new AtlasImage(textureAtlas.findRegion("limiteve_banner1"));
        } else if (getRankingEventModel().eventStatus == RESULT) {
            return new AtlasImage(textureAtlas.findRegion("limiteve_banner4"));
        } else {
            Logger.debug("ランキングタブが予期せぬタイミングで開かれました");
        }
        return null;
    }

    private LabelObject createPeriodLabel() {
        LabelObject periodLabel = new LabelObject(LabelObject.FontType.BOLD, 15);
        if (getRankingEventModel().eventStatus == EVENT) {
            periodLabel.setText(LocalizeHolder.INSTANCE.getText("ranking_event01", getRankingEventModel().endDate));
        } else if (getRankingEventModel().eventStatus == RESULT) {
            // RESULT shows the end of the result period from resultEndDate instead of the event's
            // end date.
            periodLabel.setText(LocalizeHolder.INSTANCE.getText("ranking_event27", getRankingEventModel().resultEndDate));
        } else {
            Logger.debug("ランキングタブが予期せぬタイミングで開かれました");
            periodLabel.setText("");
        }
        periodLabel.pack();
        return periodLabel;
    }

    RankingPresentationAspect getRankingPresentationAspect() {
        return aspect;
    }

    void showRankingOf(RankingPresentationAspect rankingPresentationAspect) {
        // The old view's pane is hidden before aspect changes, because both lookups read aspect;
        // reversing the order would hide the new pane instead.
        getRankingVerticalGroupInCurrentAspect().setVisible(false);

        aspect = rankingPresentationAspect;
        aspectLabel.setText(rankingPresentationAspect.aspectName);
        aspectLabel.pack();
        // Re-packed and re-centred in the header because the name's width changes with each view.
        PositionUtil.setCenter(aspectLabel, 0, 0);

        getRankingVerticalGroupInCurrentAspect().setVisible(true);
    }

    private ScrollPaneV getRankingVerticalGroupInCurrentAspect() {
        // Returns the cached pane for the current view, or builds one, sizes it to the tab width
        // and 297.5 high, anchors it 75 below the top and caches it.
        ScrollPaneV verticalGroup = rankings.get(aspect);
        if (verticalGroup != null) {
            return verticalGroup;
        }

        final ScrollPaneV created = createRankingScrollPaneV(getRankingEventModel(), aspect);
        created.setSize(getWidth(), 595f / 2);
        addActor(created);
        PositionUtil.setAnchor(created, Align.top, 0, -75f);
        rankings.put(aspect, created);
        return created;
    }

    private ScrollPaneV createRankingScrollPaneV(RankingEventModel eventModel, RankingPresentationAspect aspect) {
        VerticalGroup verticalGroup = new VerticalGroup();
        // One row per player that the view extracts from the model; the group is packed afterwards
        // so the scroll pane gets its full content height.
        for (final PlayerRankingInfo rankingInfo : aspect.extractRankings(rootStage, eventModel)) {
            PlayerRankingInfoComponent rankingInfoComponent = new PlayerRankingInfoComponent(rootStage, rankingInfo) {
                @Override
                protected void onClickInfoButton() {
                    super.onClickInfoButton();
                    // After the row's own handling, the info button opens the profile of that
                    // row's player by code.
                    getParentScene().showProfileScene(playerRankingInfo.code);
                }
            };

            verticalGroup.addActor(rankingInfoComponent);
        }
        verticalGroup.pack();

        return new ScrollPaneV(rootStage, verticalGroup);
    }

    @Override
    public void playOpenVoice(RankingEventStatus currentStatus, boolean firstTimeOpen) {
        // Only the first opening in RESULT gets its own clip; every other opening, first or not,
        // plays the common one.
        if (firstTimeOpen && currentStatus == RESULT) {
            rootStage.voiceManager.play("voice/shinchan_1138.mp3");

        } else {
            rootStage.voiceManager.play("voice/shinchan_1133.mp3");
        }
    }

    @Override
    public void fetchNecessaryDatasBeforeInitialize(final UpdateRankingDataCallback callback) {
        // In RESULT no refresh is made, and success is reported straight away without the loading
        // layer.
        if (getRankingEventModel().eventStatus == RESULT) {
            callback.onSuccess();
            return;
        }

        rootStage.loadingLayer.showAndInitWaitMode();
        // The three updates run one after another, each started from the previous one's success:
        // top 300, then friends' points, then border rankers. Any failure stops the chain.
        getRankingEventModel().updateTop300Rankers(new UpdateRankingDataCallback() {
            @Override
            public void onSuccess() {
                getRankingEventModel().updateFriendsRankingPoints(new UpdateRankingDataCallback() {
                    @Override
                    public void onSuccess() {
                        getRankingEventModel().updateBorderRankers(new UpdateRankingDataCallback() {
                            @Override
                            public void onSuccess() {
                                // The loading layer is hidden before the caller hears of success,
                                // and the failure path does the same.
                                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onSuccess();
                                    }
                                });
                            }

                            @Override
                            public void onFailure() {
                                onFailureToFetchNecessaryDatas(callback);
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        onFailureToFetchNecessaryDatas(callback);
                    }
                });
            }

            @Override
            public void onFailure() {
                onFailureToFetchNecessaryDatas(callback);
            }
        });
    }

    void onFailureToFetchNecessaryDatas(final UpdateRankingDataCallback callback) {
        // Shared by all three failure points, so the wait mode is always closed before onFailure
        // reaches the caller.
        rootStage.loadingLayer.hideWaitTime(new Runnable() {
            @Override
            public void run() {
                callback.onFailure();
            }
        });
    }
}
