/*
 * Runs the social screen over the farm: it slides a tab component up from below the screen, closes
 * on a tap outside it, and may start the social story tutorial once. Follow and unfollow requests
 * go to Social2DataManager. Each result is moved onto the game thread, where the shared model is
 * updated and the tab component is told about the change before the caller's callback runs. The
 * social texture atlas is loaded when the scene is built and unloaded in dispose.
 */
package com.tallerex.kasukabecity.scene.social;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.tallerex.kasukabecity.component.dialog.NetworkErrorDialog;
import com.tallerex.kasukabecity.constant.StoryId;
import com.tallerex.kasukabecity.entity.staticdata.StoryScript;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SceneObject;
import com.tallerex.kasukabecity.logic.QuestManager;
import com.tallerex.kasukabecity.logic.StoryManager;
import com.tallerex.kasukabecity.logic.UserDataManager;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.farm.farmlayer.StoryTalkLayer;
import com.tallerex.kasukabecity.scene.social.model.Social2Model;
import com.tallerex.kasukabecity.scene.social.model.Social2User;
import com.tallerex.kasukabecity.scene.social.tab.component.Social2TabComponent;

public class Social2Scene extends SceneObject {

    /**
     * Daily cap checked by follow. With 59 follows today, a follow goes to the server and a
     * success raises the count to 60, after which further follows fail at once.
     */
    private static final int FOLLOW_COUNT_MAX_PER_DAY = 60;


    /**
     * Kind of change passed to the tab component so its contents can react to one user being
     * followed or unfollowed.
     */
    public enum UpdateEvent {
        FOLLOW,
        UNFOLLOW
    }


    private final FarmScene farmScene;

    /**
     * Follow state shared with the tab component; follow and unfollow change it only inside
     * game-thread runnables.
     */
    public final Social2Model model;

    private Social2TabComponent tabComponent;

    private Actor closeArea;

    public Social2Scene(RootStage rootStage, FarmScene farmScene) {
        super(rootStage, false);
        useAnimation = false;
        this.farmScene = farmScene;

        model = new Social2Model(rootStage.gameData);

        // Matched by the unload in dispose.
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.SOCIAL);
    }

    @Override
    protected void init(Group base) {
        setSize(RootStage.GAME_WIDTH, RootStage.GAME_HEIGHT);

        // Full-screen actor added before the tab component, so it sits underneath it and only taps
        // landing outside the tabs reach it and close the scene.
        base.addActor(closeArea = new Actor());
        closeArea.setSize(getWidth(), getHeight());
        closeArea.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                closeScene();
            }
        });

        tabComponent = new Social2TabComponent(rootStage, farmScene, this, model);
        autoDisposables.add(tabComponent);
        base.addActor(tabComponent);
        // Top-left at y = 0 puts the whole component below the screen; moving it up by its own
        // height over half a second slides it into view, e.g. a 600-high component goes from
        // -600..0 to 0..600.
        tabComponent.setPosition(0, 0, Align.topLeft);
        tabComponent.addAction(Actions.moveBy(0, tabComponent.getHeight(), 0.5f, Interpolation.exp10Out));

        // The social story is not started during the farm's own tutorial or once its progress has
        // reached 100.
        if (farmScene.isTutorial()
            || !shouldStartTutorial())
            return;
        startTutorial();
    }

    private boolean shouldStartTutorial() {
        return UserDataManager.getStoryProgress(rootStage.gameData, StoryId.SOCIAL) < 100;
    }

    private void startTutorial() {
        // Does nothing while another story is running; since progress stays below 100, it is tried
        // again the next time the scene opens.
        if (farmScene.storyManager.isActive()) {
            return;
        }
        StoryTalkLayer storyTalkLayer = new StoryTalkLayer(rootStage, farmScene);
        rootStage.helpLayer.addActor(storyTalkLayer);

        farmScene.storyManager.start(storyTalkLayer, StoryId.SOCIAL, new StoryManager.ScriptListener() {
            @Override
            public void init() {
                Logger.debug("story init");
            }

            @Override
            public void onProgram(StoryScript sc) {
                // Marking progress as 100 before advancing means the tutorial will not start again
                // even if it is left before onComplete.
                UserDataManager.setStoryProgress(rootStage.gameData, StoryId.SOCIAL, 100);
                farmScene.storyManager.nextAction();
            }

            @Override
            public void onComplete() {
                Logger.debug("story onComplete");
                UserDataManager.setStoryProgress(rootStage.gameData, StoryId.SOCIAL, 100);
            }
        });
    }


    public void enableFarmViewing() {
        farmScene.setVisible(true);
    }

    public void disableFarmViewing() {
        farmScene.setVisible(false);
    }

    public void follow(final Social2User user, final Social2DataManager.SocialCallback<Social2DataManager.Social2Response> callback) {
        // At the cap no request is sent; the failure is reported with Integer.MIN_VALUE as the
        // error code and no response, still on the game thread.
        if (Social2DataManager.getFollowCountPerDay(rootStage.gameData) >= FOLLOW_COUNT_MAX_PER_DAY) {
            rootStage.environment.runGameThread(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(Integer.MIN_VALUE, null);
                }
            });
            return;
        }

        Social2DataManager.follow(rootStage, user.code, new Social2DataManager.SocialCallback<Social2DataManager.Social2Response>() {
            @Override
            public void onSuccess(final Social2DataManager.Social2Response response) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("Social2Scene onSuccess");

                        // Model, daily count and quest progress change only after the server
                        // accepts, so a failed follow counts toward nothing.
                        model.addFollowingUser(user);
                        Social2DataManager.addFollowCountPerDay(rootStage.gameData);
                        QuestManager.progressQuestType29(rootStage.gameData);

                        nofityTabComponents(UpdateEvent.FOLLOW, user);

                        if (callback != null) {
                            // The server's response is not passed on; callers get null.
                            callback.onSuccess(null);
                        }
                    }
                });
            }

            @Override
            public void onFailure(final int errorCode, final Social2DataManager.Social2Response response) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("Social2Scene onFailure");
                        if (callback != null) {
                            Logger.debug("callback response");
                            Logger.debug("response"+ response);
                            callback.onFailure(errorCode, response);
                        }
                    }
                });
            }
        });
    }

    /**
     * Unlike follow, unfollow has no daily limit and does not change the follow count.
     */
    public void unfollow(final Social2User user, final Social2DataManager.SocialCallback<Social2DataManager.Social2Response> callback) {
        Social2DataManager.unfollow(rootStage, user.code, new Social2DataManager.SocialCallback<Social2DataManager.Social2Response>() {
            @Override
            public void onSuccess(final Social2DataManager.Social2Response response) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        model.removeFollowingUser(user);
                        nofityTabComponents(UpdateEvent.UNFOLLOW, user);

                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    }
                });
            }

            @Override
            public void onFailure(final int errorCode, final Social2DataManager.Social2Response response) {
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            // Only the error code is passed on; the server's response is replaced
                            // by null.
                            callback.onFailure(errorCode, null);
                        }
                    }
                });
            }
        });
    }

    public void refreshTabs() {
        tabComponent.refreshTabBadges();
    }

    /**
     * Called after the model has changed so the tabs show the new following state.
     */
    public void nofityTabComponents(UpdateEvent event, Social2User user) {
        tabComponent.updateContents(event, user);
    }

    public void checkVisitedSomeonesValley() {
        Social2DataManager.checkVisitedSomeonesValley(rootStage.gameData);
    }

    @Override
    protected void dispose() {
        // Refreshes the farm's social button badge as the scene closes, then releases the atlas
        // loaded in the constructor.
        farmScene.iconLayer.farmIconLayer.socialButton.updateExclamationBadge();
        ResourceManager.INSTANCE.unloadTextureAtlas(ResourceManager.TextureAtlasSet.SOCIAL);
    }

    public void showNetworkErrorDialog() {
        rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is built only after the loading layer's wait display is hidden,
                // inside the callback hideWaitTime runs.
                rootStage.loadingLayer.hideWaitTime(new Runnable() {
                    @Override
                    public void run() {
                        NetworkErrorDialog networkErrorDialog = new NetworkErrorDialog(rootStage);
                        networkErrorDialog.showScene(rootStage.popupLayer);
                    }
                });
            }
        });
    }

}
