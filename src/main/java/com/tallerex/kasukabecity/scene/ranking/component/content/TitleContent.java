/*
 * Builds the title tab of the ranking event screen: a banner with a date line, then two matching
 * blocks for the MOST_BATTLED and MOST_SAVED titles. Each block has a score frame, the player's
 * own score for that title, and a component showing the title holder, whose info button opens that
 * player's profile through the parent scene. Before init, fetchNecessaryDatasBeforeInitialize
 * refreshes title data behind a loading layer, except in RESULT status. It passes success or
 * failure to the caller only after the layer has been hidden.
 */
package com.tallerex.kasukabecity.scene.ranking.component.content;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.scene.ranking.RankingEventScene;
import com.tallerex.kasukabecity.scene.ranking.component.PlayerRankingInfoComponent;
import com.tallerex.kasukabecity.scene.ranking.model.RankingEventModel;
import com.tallerex.kasukabecity.scene.ranking.model.RankingEventStatus;
import com.tallerex.kasukabecity.scene.ranking.model.RankingTitle;

public class TitleContent extends AbstractTabContent {
    public TitleContent(final RootStage rootStage, final RankingEventScene parentScene) {
        super(rootStage, parentScene);
    }

    @Override
    public void init() {
        super.init();

        final TextureAtlas event = rootStage.assetManager.get("image/event32.txt", TextureAtlas.class);

        {
            // 期間表示
            final AtlasImage image = new AtlasImage(event.findRegion("limiteve_banner2"));
            // Scales the banner so its width matches this content's width.
            image.setScale(getWidth() / image.getWidth());
            addActor(image);
            PositionUtil.setAnchor(image, Align.top, 0f, 10f);
            final LabelObject dateLabel = new LabelObject(LabelObject.FontType.BOLD, 15);
            final String endDate = getRankingEventModel().endDate;
            final RankingEventStatus eventStatus = getRankingEventModel().eventStatus;
            // After the event ends, in TOTALLING or RESULT, the end date uses the message from the
            // closed state. Every other status uses the running-event message.
            if (eventStatus == RankingEventStatus.TOTALLING || eventStatus == RankingEventStatus.RESULT) {
                dateLabel.setText(LocalizeHolder.INSTANCE.getText("ranking_event25", endDate));
            } else {
                dateLabel.setText(LocalizeHolder.INSTANCE.getText("ranking_event01", endDate));
            }
            dateLabel.pack();
            addActor(dateLabel);
            PositionUtil.setAnchor(dateLabel, Align.top, 0f, -47.5f);
        }

        {
            // MOST_BATTLED プレイヤー のランキング表示
            TextureAtlas.AtlasRegion frameImage = rootStage.assetManager.get("image/event.txt", TextureAtlas.class).findRegion("event_window_score");
            final AtlasImage frame = new AtlasImage(frameImage);
            addActor(frame);
            frame.setScale(0.95f);
            // The frame is shifted left of center and placed below the banner, and the two labels
            // below are anchored inside it.
            PositionUtil.setAnchor(frame, Align.top, -163f, -103f);

            final LabelObject titleLabel = new LabelObject(LabelObject.FontType.BOLD, 20);
            // Color(int) reads the literal as RGBA8888.
            final LabelObject labelName = new LabelObject(LabelObject.FontType.BOLD, 21, new Color(0xF404A4FF));

            titleLabel.setText(LocalizeHolder.INSTANCE.getText("ranking_event34"));
            // Inserts this player's MOST_BATTLED score, as text, into the localized message.
            labelName.setText(LocalizeHolder.INSTANCE.getText("ranking_event35", String.valueOf(getRankingEventModel().getMyTitleScore(RankingTitle.MOST_BATTLED))));
            titleLabel.pack();
            labelName.pack();
            addActor(titleLabel);
            addActor(labelName);
            PositionUtil.setAnchor(titleLabel, Align.top, -225f, -116f);
            PositionUtil.setAnchor(labelName, Align.top, -82.5f, -116f);

            // Shows the current MOST_BATTLED title holder. Its info button opens that player's
            // profile by code.
            final PlayerRankingInfoComponent component = new PlayerRankingInfoComponent(rootStage, getRankingEventModel().getTitleHolder(RankingTitle.MOST_BATTLED), RankingTitle.MOST_BATTLED) {
                @Override
                protected void onClickInfoButton() {
                    getParentScene().showProfileScene(playerRankingInfo.code);
                }
            };
            addActor(component);
            PositionUtil.setAnchor(component, Align.top, 0f, -138f);
        }

        {
            // MOST_SAVED プレイヤー のランキング表示
            TextureAtlas.AtlasRegion frameImage = rootStage.assetManager.get("image/event.txt", TextureAtlas.class).findRegion("event_window_score");
            final AtlasImage frame = new AtlasImage(frameImage);
            addActor(frame);
            frame.setScale(0.95f);
            // Matches the first block but sits 153 units lower: the frame at -256 versus -103, the
            // labels at -269 versus -116 and the component at -291 versus -138.
            PositionUtil.setAnchor(frame, Align.top, -163f, -256f);

            final LabelObject titleLabel = new LabelObject(LabelObject.FontType.BOLD, 20);
            final LabelObject labelName = new LabelObject(LabelObject.FontType.BOLD, 21, new Color(0xF404A4FF));

            titleLabel.setText(LocalizeHolder.INSTANCE.getText("ranking_event34"));
            labelName.setText(LocalizeHolder.INSTANCE.getText("ranking_event35", String.valueOf(getRankingEventModel().getMyTitleScore(RankingTitle.MOST_SAVED))));
            titleLabel.pack();
            labelName.pack();
            addActor(titleLabel);
            addActor(labelName);
            PositionUtil.setAnchor(titleLabel, Align.top, -225f, -269f);
            PositionUtil.setAnchor(labelName, Align.top, -82.5f, -269f);

            final PlayerRankingInfoComponent component = new PlayerRankingInfoComponent(rootStage, getRankingEventModel().getTitleHolder(RankingTitle.MOST_SAVED), RankingTitle.MOST_SAVED) {
                @Override
                protected void onClickInfoButton() {
                    getParentScene().showProfileScene(playerRankingInfo.code);
                }
            };
            addActor(component);
            PositionUtil.setAnchor(component, Align.top, 0f, -291f);
        }
    }

    @Override
    public void fetchNecessaryDatasBeforeInitialize(final RankingEventModel.UpdateRankingDataCallback callback) {
        // RESULT is the final state, so the data is used as it is and success is reported at once.
        if (getRankingEventModel().eventStatus == RankingEventStatus.RESULT) {
            // 最終的な処理なので必要なデータの追加取得はしない
            callback.onSuccess();
        } else {
            // Shows the wait layer before the title update request, so input waits while it runs.
            rootStage.loadingLayer.showAndInitWaitMode();
            getRankingEventModel().updateTitle(new RankingEventModel.UpdateRankingDataCallback() {
                @Override
                public void onSuccess() {
                    // The callback runs only after the layer has finished hiding, so the next step
                    // starts with the layer gone.
                    rootStage.loadingLayer.hideWaitTime(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });
                }

                @Override
                public void onFailure() {
                    // Failure goes through the same hiding step before it is passed to the caller.
                    rootStage.loadingLayer.hideWaitTime(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure();
                        }
                    });
                }
            });
        }
    }

    /**
     * This tab plays no voice when it opens.
     */
    @Override
    public void playOpenVoice(final RankingEventStatus status, final boolean comeBackFromDifferentScene) {
    }
}
