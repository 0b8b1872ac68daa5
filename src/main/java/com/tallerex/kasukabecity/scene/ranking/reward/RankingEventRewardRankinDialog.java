/*
 * Shows the reward dialog for placing at a given rank in a ranking event and claims that reward
 * from the server. receive shows a blocking loading layer and asks RankingEventDataManager to
 * claim the reward. A save is requested and uploaded only when that server call succeeds. Every
 * callback moves to the game thread through runGameThread and hides the loader before it touches
 * the dialog. A full success sets succeeded and closes the dialog. If either the claim or the
 * upload fails, a network error dialog is shown over this one, and this dialog closes when the
 * error dialog is disposed.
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

public class RankingEventRewardRankinDialog extends AbstractRankingRewardDialog {
    /**
     * The placement shown in the main text; getMainText is the only method that reads it.
     */
    private final int    rank;
    private final String eventId;
    /**
     * Becomes true only after both the claim and the save upload succeed, just before closeScene;
     * on any failure it stays false.
     */
    protected boolean    succeeded;

    public RankingEventRewardRankinDialog(RootStage rootStage, FarmScene farmScene, String eventId, int rank, RankingReward[] currentRewards) {
        super(rootStage, farmScene, currentRewards);
        this.eventId = eventId;
        this.rank = rank;
    }

    @Override
    protected void customInit() {
    }

    @Override
    protected String getTitleRegionName() {
        return "incentive_rankin";
    }

    @Override
    protected void receive() {
        rootStage.loadingLayer.showAndInitWaitMode();
        rootStage.loadingLayer.showNoTips();
        // Unlike the point reward, saving here waits for this server callback, so no save is sent
        // when the claim fails.
        RankingEventDataManager.receiveRankingEventRankinReward(rootStage.gameData, rootStage.connectionManager, eventId, new RankingEventDataManager.RankingEventCallback<RankingReceiveRes>() {

            @Override
            public void onSuccess(RankingReceiveRes data) {
                // The save is requested and sent from inside the success callback, which chains
                // two network steps before the dialog can close.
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
                                        // The error dialog overrides dispose so that this dialog
                                        // closes only after the player dismisses the error and
                                        // stays on screen behind the message until then.
                                        useAnimation = false;
                                        NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage) {
                                            @Override
                                            public void dispose() {
                                                super.dispose();
                                                closeScene();
                                            }
                                        };
                                        dialog.showScene(RankingEventRewardRankinDialog.this);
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
                                // A refused claim gets the same handling as a failed upload; the
                                // response object is not read.
                                useAnimation = false;
                                NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage) {
                                    @Override
                                    public void dispose() {
                                        super.dispose();
                                        closeScene();
                                    }
                                };
                                dialog.showScene(RankingEventRewardRankinDialog.this);
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected String getText() {
        return LocalizeHolder.INSTANCE.getText("ranking_event31");
    }

    @Override
    protected String getMainText() {
        // The rank is passed straight as an int; for example, rank 3 fills ranking_event19 with 3.
        return LocalizeHolder.INSTANCE.getText("ranking_event19", rank);
    }

    @Override
    public void onShowAnimationComplete() {
        super.onShowAnimationComplete();
        // The voice line plays after the same fixed delay used by the other reward dialogs.
        this.addAction(Actions.delay(0.61804694f, Actions.run(new Runnable() {
            @Override
            public void run() {
                rootStage.voiceManager.play("voice/shinchan_1139.mp3");
            }
        })));

    }
}
