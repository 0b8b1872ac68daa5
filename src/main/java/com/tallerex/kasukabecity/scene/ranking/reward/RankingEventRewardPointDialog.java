/*
 * Shows the reward dialog for reaching an event-point border in a ranking event. It adds a point
 * icon beside the label, hides the farm's main status bar while the dialog is open, and claims the
 * reward through RankingEventDataManager before saving. customInit and dispose work as a pair: the
 * first clears iconLayer.isRankingReward and the second sets it back, and each recomputes
 * mainStatus visibility and refreshes the icon layer. receive shows a blocking loading layer,
 * records the claim and then uploads save data. The callbacks move to the game thread and hide the
 * loader, then either close the dialog or close it and show a network error dialog.
 */
package com.tallerex.kasukabecity.scene.ranking.reward;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingReward;
import com.tallerex.kasukabecity.component.RankingEventPointIcon;
import com.tallerex.kasukabecity.component.dialog.NetworkErrorDialog;
import com.tallerex.kasukabecity.entity.staticdata.LocalizeHolder;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SaveDataManager;
import com.tallerex.kasukabecity.logic.RankingEventDataManager;
import com.tallerex.kasukabecity.scene.farm.FarmScene;

public class RankingEventRewardPointDialog extends AbstractRankingRewardDialog {
    /**
     * Rewards for the following border. Only the first entry is read, for the hint text, and null
     * or empty means there is no next border.
     */
    private final RankingReward[] nextRewards;
    private final String          eventId;

    public RankingEventRewardPointDialog(RootStage rootStage, FarmScene farmScene, String eventId, RankingReward[] currentRewards, RankingReward[] nextRewards) {
        super(rootStage, farmScene, currentRewards);
        this.nextRewards = nextRewards;
        this.eventId = eventId;
    }

    @Override
    protected void customInit() {
        // The icon's right edge sits 8 units left of YellowLabel's left edge, centred on it
        // vertically. Because the origin is on the right, the 0.75 scale shrinks the icon toward
        // that edge and the gap to the label stays the same.
        float x = YellowLabel.getX();
        float y = YellowLabel.getY(Align.center);
        RankingEventPointIcon icon = new RankingEventPointIcon(rootStage);
        contentLayer.addActor(icon);
        icon.setPosition(x - 8, y, Align.right);
        icon.setScale(0.75f);
        icon.setOrigin(Align.right);
        // With the flag false, the AND below is false whatever isShowUIs is, so the main status
        // bar stays hidden while this dialog is up.
        farmScene.iconLayer.isRankingReward = false;
        farmScene.mainStatus.setVisible(farmScene.iconLayer.isShowUIs && farmScene.iconLayer.isRankingReward);
        farmScene.iconLayer.refresh();
    }

    @Override
    protected void dispose() {
        // Setting the flag back to true makes mainStatus visibility follow isShowUIs again.
        super.dispose();
        farmScene.iconLayer.isRankingReward = true;
        farmScene.mainStatus.setVisible(farmScene.iconLayer.isShowUIs && farmScene.iconLayer.isRankingReward);
        farmScene.iconLayer.refresh();
    }

    @Override
    protected String getTitleRegionName() {
        return "incentive_eventpoint";
    }

    @Override
    protected void receive() {
        rootStage.loadingLayer.showAndInitWaitMode();
        rootStage.loadingLayer.showNoTips();
        // No callback is passed, so the save request and upload follow straight after this call in
        // the same method.
        RankingEventDataManager.receiveRankingEventPointReward(rootStage.gameData, rootStage.connectionManager, eventId, currentRewards);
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
                                RankingEventRewardPointDialog.this.closeScene();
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
                                // When the save fails, this dialog is closed first with
                                // useAnimation cleared, and the network error dialog is then shown
                                // over it.
                                useAnimation = false;
                                closeScene();
                                NetworkErrorDialog dialog = new NetworkErrorDialog(rootStage);
                                dialog.showScene(RankingEventRewardPointDialog.this);
                            }
                        });
                    }
                });
            }
        });

    }

    @Override
    protected String getText() {
        // For example, nextRewards[0].border of 3000 fills ranking_event29 with "3000"; with no
        // next reward the hint text is blank.
        if (nextRewards == null || nextRewards.length == 0) {
            return "";
        } else {
            return LocalizeHolder.INSTANCE.getText("ranking_event29", Integer.toString(nextRewards[0].border));
        }
    }

    @Override
    protected String getMainText() {
        // currentRewards must hold at least one entry, since the first entry's border is shown as
        // the one reached; a null or empty array throws here.
        return LocalizeHolder.INSTANCE.getText("ranking_event18", Integer.toString(currentRewards[0].border));
    }

    @Override
    public void onShowAnimationComplete() {
        super.onShowAnimationComplete();
        // The voice line plays after a fixed delay once the show animation ends, run as an action
        // on this actor.
        this.addAction(Actions.delay(0.61804694f, Actions.run(new Runnable() {
            @Override
            public void run() {
                rootStage.voiceManager.play("voice/shinchan_1140.mp3");
            }
        })));
    }

}
