/*
 * Shows the reward dialog for earning a title in a ranking event, where titleType picks the text
 * and the voice, and claims that title from the server. receive blocks input with the loading
 * layer and passes eventId and titleType to RankingEventDataManager. A successful claim triggers a
 * save request and upload, and both outcomes of each network step are handled on the game thread
 * after the loader hides. A full success sets succeeded and closes the dialog. Any failure shows a
 * network error dialog whose dispose closes this dialog. Only titleType values 1 and 2 are mapped;
 * other values leave the main text blank and play no voice.
 */
package com.tallerex.kasukabecity.scene.ranking.reward;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingReceiveRes;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingReward;
import com.tallerex.kasukabecity.component.dialog.NetworkErrorDialog;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SaveDataManager;
import com.tallerex.kasukabecity.logic.RankingEventDataManager;
import com.tallerex.kasukabecity.scene.farm.FarmScene;

public class RankingEventRewardTitleDialog extends AbstractRankingRewardDialog {
    /**
     * Package-private type code sent with the claim and used to choose the text and the voice; 1
     * and 2 are the only values handled.
     */
    final int            titleType;
    private final String eventId;
    /**
     * True only after both the claim and the save upload succeed.
     */
    protected boolean    succeeded;

    public RankingEventRewardTitleDialog(RootStage rootStage, FarmScene farmScene, String eventId, int titleType, RankingReward[] currentRewards) {
        super(rootStage, farmScene, currentRewards);
        this.eventId = eventId;
        this.titleType = titleType;
    }

    @Override
    protected void customInit() {
    }

    @Override
    protected String getTitleRegionName() {
        return "incentive_titleget";
    }

    @Override
    protected void receive() {
        rootStage.loadingLayer.showAndInitWaitMode();
        rootStage.loadingLayer.showNoTips();
        // titleType is sent with the claim, and the same value picks the text and voice in this
        // class.
        RankingEventDataManager.receiveRankingEventTitleReward(rootStage.gameData, rootStage.connectionManager, eventId, titleType,
                new RankingEventDataManager.RankingEventCallback<RankingReceiveRes>() {

                    @Override
                    public void onSuccess(RankingReceiveRes data) {
                        // Saving waits until the server accepts the claim; a refused claim skips
                        // the save entirely.
                        rootStage.gameData.sessionData.requestSave();
                        rootStage.saveDataManager.sendSaveData(rootStage, new SaveDataManager.SaveDataCallback() {

                            @Override
                            public void onSuccess() {
                                rootStage.environment.runGameThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The flag is set before closeScene, so it is
                                                // already true while the dialog closes.
                                                succeeded = true;
                                                closeScene();
                                            }
                                        });
                                    }
                                });
                            }

                            @Override
                            public void onFailure(final int errorCode) {
                                rootStage.environment.runGameThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The error dialog is shown over this one, and its
                                                // dispose override closes this dialog once the error
                                                // is dismissed.
                                                useAnimation = false;
                                                NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage) {
                                                    @Override
                                                    public void dispose() {
                                                        super.dispose();
                                                        closeScene();
                                                    }
                                                };
                                                dialog.showScene(RankingEventRewardTitleDialog.this);
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onFailure(final int errorCode, RankingReceiveRes response) {
                        rootStage.environment.runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                                    @Override
                                    public void run() {
                                        useAnimation = false;
                                        NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage) {
                                            @Override
                                            public void dispose() {
                                                super.dispose();
                                                closeScene();
                                            }
                                        };
                                        dialog.showScene(RankingEventRewardTitleDialog.this);
                                    }
                                });
                            }
                        });
                    }

                });

    }

    @Override
    protected String getText() {
        return LocalizeHolder.INSTANCE.getText("ranking_event33");
    }

    @Override
    protected String getMainText() {
        // For example, titleType 2 gives ranking_event41, while 0 or 3 falls through to the
        // default and returns an empty string.
        switch (titleType) {
        case 1:
            return LocalizeHolder.INSTANCE.getText("ranking_event40");
        case 2:
            return LocalizeHolder.INSTANCE.getText("ranking_event41");
        default:
            return "";
        }
    }

    @Override
    public void onShowAnimationComplete() {
        super.onShowAnimationComplete();
        this.addAction(Actions.delay(0.61804694f, Actions.run(new Runnable() {
            @Override
            public void run() {
                // The voice follows the same 1 and 2 mapping as getMainText; any other value plays
                // nothing after the delay.
                if (titleType == 1) {
                    rootStage.voiceManager.play("voice/action_1056.mp3");
                } else if (titleType == 2) {
                    rootStage.voiceManager.play("voice/shinchan_1142.mp3");
                }
            }
        })));

    }

}
