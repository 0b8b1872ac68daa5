/*
 * Builds the event's main tab: a period line, a banner stretched to the tab width, the player's
 * own ranking summary, and below it either a notice or two buttons. The choice rests on the model:
 * a locked event or any status other than EVENT gets the notice. Otherwise a details button opens
 * the event's web page and a second button leads to boss selection. On a player's first entry that
 * second button registers them with the server, then may play the chosen boss's story before the
 * selection scene opens, and server callbacks are handed to the game thread before they touch the
 * scene.
 */
package com.tallerex.kasukabecity.scene.ranking.component.content;

import static com.tallerex.kasukabecity.scene.ranking.model.RankingEventStatus.EVENT;
import static com.tallerex.kasukabecity.scene.ranking.model.RankingEventStatus.INFO;
import static com.tallerex.kasukabecity.scene.ranking.model.RankingEventStatus.TOTALLING;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.AtlasImage;
import com.tallerex.kasukabecity.component.CommonButton;
import com.tallerex.kasukabecity.component.FramedWebViewScene;
import com.tallerex.kasukabecity.component.LabelObject;
import com.tallerex.kasukabecity.component.dialog.NetworkErrorDialog;
import com.tallerex.kasukabecity.constant.ColorConstants;
import com.tallerex.kasukabecity.entity.staticdata.Boss;
import com.tallerex.kasukabecity.entity.staticdata.BossHolder;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.PositionUtil;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.logic.RankingEventDataManager;
import com.tallerex.kasukabecity.scene.farm.farmlayer.StoryTalkLayer;
import com.tallerex.kasukabecity.scene.ranking.RankingEventScene;
import com.tallerex.kasukabecity.scene.ranking.component.MyRankingInfoComponent;
import com.tallerex.kasukabecity.scene.ranking.model.RankingEventModel.UpdateRankingDataCallback;
import com.tallerex.kasukabecity.scene.ranking.model.RankingEventStatus;
import com.tallerex.kasukabecity.scene.ranking.model.RankingEventTalkListener;

public class MainContent extends AbstractTabContent {

    public MainContent(RootStage rootStage, RankingEventScene parentScene) {
        super(rootStage, parentScene);
    }

    @Override
    public void init() {
        super.init();
        LabelObject periodLabel = createPeriodLabel();
        periodLabel.pack();
        addActor(periodLabel);
        // The label is packed first so its size is known when it is anchored 2 units below the top
        // edge.
        PositionUtil.setAnchor(periodLabel, Align.top, 0f, -2f);

        AtlasImage topImage = createTopImage();
        addActor(topImage);
        // Scales the banner so its width matches the tab width set in init; a 340-wide banner gets
        // a scale of 2.
        topImage.setScale(getWidth() / topImage.getWidth());
        PositionUtil.setAnchor(topImage, Align.top, 0f, -37.5f);

        MyRankingInfoComponent myRankingInfoComponent = new MyRankingInfoComponent(rootStage, getRankingEventModel());
        addActor(myRankingInfoComponent);
        PositionUtil.setAnchor(myRankingInfoComponent, Align.bottom, 0f, 90f);

        // Locked events and every status but EVENT show only a notice, so the buttons exist only
        // while the event runs and is unlocked.
        if (getRankingEventModel().isLocked() || getRankingEventModel().eventStatus != EVENT) {
            LabelObject lockedText = new LabelObject(LabelObject.FontType.BOLD, 24, ColorConstants.TEXT_BASIC, Color.WHITE);
            lockedText.setText(getMessage());
            lockedText.pack();
            addActor(lockedText);
            // The notice sits 30 units above the bottom edge, below the ranking summary at 90.
            PositionUtil.setAnchor(lockedText, Align.bottom, 0, 50f - 20f);
        }else {
            addEventButtons();
        }
    }

    private LabelObject createPeriodLabel() {
        LabelObject periodLabel = new LabelObject(LabelObject.FontType.BOLD, 23, new Color(0xf405adff), Color.WHITE);
        // Each status picks its own text key; INFO shows the start date, while EVENT and all other
        // statuses show the end date.
        RankingEventStatus eventStatus = getRankingEventModel().eventStatus;
        if (eventStatus == INFO) {
            String startDate = getRankingEventModel().startDate;
            periodLabel.setText(LocalizeHolder.INSTANCE.getText("ranking_event26", startDate));
        } else if (eventStatus == EVENT) {
            String endDate = getRankingEventModel().endDate;
            periodLabel.setText(LocalizeHolder.INSTANCE.getText("ranking_event01", endDate));
        } else {
            String endDate = getRankingEventModel().endDate;
            periodLabel.setText(LocalizeHolder.INSTANCE.getText("ranking_event25", endDate));
        }
        return periodLabel;
    }

    private AtlasImage createTopImage() {
        // With no banner texture on the model, the default banner region from the event atlas is
        // used, so that atlas must already be loaded in the asset manager.
        Texture topImage = getRankingEventModel().getTopImage();
        if (topImage == null) {
            TextureAtlas textureAtlas = rootStage.assetManager.get("image/event32.txt", TextureAtlas.class);
            return new AtlasImage(textureAtlas.findRegion("event_banner_default"));
        }else {
            // The region covers the whole texture, from its origin to its full width and height.
            return new AtlasImage(new TextureAtlas.AtlasRegion(topImage, 0, 0, topImage.getWidth(), topImage.getHeight()));
        }
    }
    private void addEventButtons() {
        CommonButton eventDetailButton = new CommonButton(rootStage, 2) {
            @Override
            public void onClick() {
                // Opens the event's detail page in a framed web view over the ranking scene.
                new FramedWebViewScene(rootStage, getRankingEventModel().getDetailUrl()).showScene(getParentScene());
            }
        };
        addActor(eventDetailButton);
        LabelObject detailLabel = new LabelObject(LabelObject.FontType.BOLD, 30);
        detailLabel.setText(LocalizeHolder.INSTANCE.getText("ranking_event21"));
        detailLabel.pack();
        eventDetailButton.imageGroup.addActor(detailLabel);
        PositionUtil.setCenter(detailLabel, 0, 0);
        // Both buttons are enlarged by 1.3 and placed 135 units left and right of the bottom
        // centre.
        eventDetailButton.setScale(eventDetailButton.getScaleX() * 1.3f);
        PositionUtil.setAnchor(eventDetailButton, Align.bottom, -135f, 10f);

        CommonButton bossSelectOrResumeButton = new CommonButton(rootStage) {
            @Override
            public void onClick() {
                // A player already in the event skips registration; selectBoss then goes straight
                // to the selection scene, since the participation check inside it fails.
                if (!getRankingEventModel().hasNotParticipatedInEvent()) {
                    selectBoss();
                    return;
                }
                // The first entry registers the player for the event; the selection follows once
                // the server has taken the registration, and an event already over closes the scene.
                RankingEventDataManager.createRanking(rootStage, new RankingEventDataManager.RankinEventOutEventTimeCallback() {
                    @Override
                    public void onSuccess() {
                        // Each callback moves its work onto the game thread through runGameThread
                        // before changing scene state.
                        rootStage.environment.runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                // Set after selectBoss, which plays the boss's story on the first entry.
                                selectBoss();
                                getRankingEventModel().getRankingEvent().registered = true;
                            }
                        });
                    }

                    @Override
                    public void onOutEventTime() {
                        rootStage.environment.runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                getParentScene().closeScene();
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        rootStage.environment.runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failed request leaves the registered flag untouched and shows
                                // a network error over the scene, and the button stays in place to
                                // be pressed again.
                                new NetworkErrorDialog(rootStage).showScene(getParentScene());
                            }
                        });
                    }
                });
            }

            // Only a player who has not yet taken part sees the boss's story, and only when the
            // boss has a story id above zero; every other path opens the boss selection scene
            // directly.
            private void selectBoss() {
                if(getRankingEventModel().hasNotParticipatedInEvent()) {
                    // The boss comes from the current event's bossId, looked up in the static boss
                    // data.
                    int bossId = parentScene.getRankingEventModel().getRankingEvent().bossId;
                    Boss boss = BossHolder.INSTANCE.findById(bossId);
                    int storyId = boss.story_id;
                    if (storyId > 0) {
                        // The ranking scene is hidden while the story plays in a talk layer added
                        // to the help layer, and the listener below makes it visible again before
                        // the selection opens.
                        parentScene.setVisible(false);

                        StoryTalkLayer storyTalkLayer = new StoryTalkLayer(rootStage, parentScene.farmScene);
                        rootStage.helpLayer.addActor(storyTalkLayer);

                        RankingEventTalkListener talkListener = new RankingEventTalkListener() {
                            @Override
                            public void onComplete() {
                                parentScene.setVisible(true);
                                getParentScene().showBossSelectScene();
                            }

                        };

                        // The farm scene's story manager drives the talk; returning here keeps the
                        // selection scene from opening until the story completes.
                        parentScene.farmScene.storyManager.start(storyTalkLayer, storyId, talkListener);
                        return;
                    }
                }
                getParentScene().showBossSelectScene();
            }
        };
        addActor(bossSelectOrResumeButton);
        LabelObject bossSelectLabel = new LabelObject(LabelObject.FontType.BOLD, 30);
        // The caption is chosen once, when the button is built, by whether the player has taken
        // part yet.
        if (getRankingEventModel().hasNotParticipatedInEvent()) {
            bossSelectLabel.setText(LocalizeHolder.INSTANCE.getText("ranking_event22"));
        } else {
            bossSelectLabel.setText(LocalizeHolder.INSTANCE.getText("df_text46"));
        }
        bossSelectLabel.pack();
        bossSelectOrResumeButton.imageGroup.addActor(bossSelectLabel);
        PositionUtil.setCenter(bossSelectLabel, 0, 0);
        bossSelectOrResumeButton.setScale(bossSelectOrResumeButton.getScaleX() * 1.3f);
        PositionUtil.setAnchor(bossSelectOrResumeButton, Align.bottom, 135f, 10f);

    }

    private String getMessage() {
        // Locked takes priority over status; INFO and TOTALLING each have their own text, and any
        // other status falls through to the last branch.
        if (getRankingEventModel().isLocked()) {
            return LocalizeHolder.INSTANCE.getText("ranking_event48");
        } else {
            if (getRankingEventModel().eventStatus == INFO) {
                return LocalizeHolder.INSTANCE.getText("ranking_event23");
            } else if (getRankingEventModel().eventStatus == TOTALLING) {
                return LocalizeHolder.INSTANCE.getText("ranking_event24");
            } else {
                return "";
            }
        }
    }

    @Override
    public void playOpenVoice(RankingEventStatus currentStatus, boolean firstTimeOpen) {
        // Nothing plays on later openings. On the first one the clip follows the status, and in
        // EVENT also whether the player has joined; statuses other than INFO, EVENT and TOTALLING
        // play nothing.
        if (!firstTimeOpen) {return;}
        if(currentStatus == INFO) {
            rootStage.voiceManager.play("voice/shinchan_1135.mp3");
        } else if(currentStatus == EVENT) {
            if (getRankingEventModel().hasNotParticipatedInEvent()) {
                rootStage.voiceManager.play("voice/shinchan_1136.mp3");
            }else {
                rootStage.voiceManager.play("voice/shinchan_1132.mp3");
            }
        } else if(currentStatus == TOTALLING) {
            rootStage.voiceManager.play("voice/shinchan_1137.mp3");
        }
    }

    @Override
    public void fetchNecessaryDatasBeforeInitialize(UpdateRankingDataCallback callback) {
        // This tab needs no extra data, so it reports success at once, on the calling thread.
        callback.onSuccess();
    }
}
