/*
 * Runs the start-up sequence that takes the player from the title scene to the farm scene once
 * save data has loaded. onSuccess builds an ordered list of BeforeFarmTask steps: a save data
 * version check, fetch calls for events, sales, bonuses, gacha, social lists, defence and ranking
 * event data, then asset validation and loading. BeforeFarmTaskExecutor runs them one at a time,
 * and each step starts the next by calling the Runnable it is given. A step that never calls it
 * ends the chain, which is how a failure halts start-up through showErrorDialog or
 * scene.failToStartGame. Missing assets start startDownloadSequence, a nested chain of the same
 * kind whose completion resumes the outer one, and results land in rootStage.gameData.sessionData
 * for later steps and the farm scene.
 */
package com.tallerex.kasukabecity.scene.title;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.StreamUtils;
import com.tallerex.kasukabecity.api.ApiConstants;
import com.tallerex.kasukabecity.api.HttpHead;
import com.tallerex.kasukabecity.api.asset.model.AssetInfo;
import com.tallerex.kasukabecity.api.defenceevent.ranking.model.RankingUserRankRes;
import com.tallerex.kasukabecity.api.gacha.model.Gacha;
import com.tallerex.kasukabecity.api.social.model.DevelopmentScoreRanker;
import com.tallerex.kasukabecity.api.social.model.DevelopmentScoreRankingRes;
import com.tallerex.kasukabecity.api.social.model.FollowListRes;
import com.tallerex.kasukabecity.api.social.model.FollowerFilteringRes;
import com.tallerex.kasukabecity.api.social.model.RecommendUserListRes;
import com.tallerex.kasukabecity.component.dialog.ForceUpdateDialog;
import com.tallerex.kasukabecity.component.dialog.NetworkErrorDialog;
import com.tallerex.kasukabecity.constant.TextureAtlasConstants;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.framework.ResourceManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.SaveDataManager;
import com.tallerex.kasukabecity.framework.ad.tapjoy.TapjoyManager;
import com.tallerex.kasukabecity.framework.download.AssetDownloadManager;
import com.tallerex.kasukabecity.framework.iap.QueryCallback;
import com.tallerex.kasukabecity.logic.DebugLogic;
import com.tallerex.kasukabecity.logic.EventManager;
import com.tallerex.kasukabecity.logic.GachaDataManager;
import com.tallerex.kasukabecity.logic.PurchaseBonusManager;
import com.tallerex.kasukabecity.logic.RankingEventDataManager;
import com.tallerex.kasukabecity.logic.SaleManager;
import com.tallerex.kasukabecity.logic.WelcomePackageManager;
import com.tallerex.kasukabecity.scene.defence.DefenceManager;
import com.tallerex.kasukabecity.scene.farm.FarmScene;
import com.tallerex.kasukabecity.scene.ranking.model.RankingEventModel;
import com.tallerex.kasukabecity.scene.ranking.model.RankingEventStatus;
import com.tallerex.kasukabecity.scene.social.Social2DataManager;
import com.tallerex.kasukabecity.scene.social.Social2UserDBProxy;
import com.tallerex.kasukabecity.scene.social.model.Social2User;

import java.util.Date;

/**
 * Acts as the save data callback: onSuccess starts the pre-farm task chain and onFailure shows the
 * network error dialog, so nothing here runs until save data loading reports back.
 */
class GameStarter implements SaveDataManager.SaveDataCallback {
    /**
     * Runs a list of tasks strictly in order by splitting it into the first task and the rest, and
     * building a fresh executor for the rest only when the first task calls its continuation. Each
     * task therefore starts only after the previous one has called next, whether that happens at
     * once or in a later network callback.
     */
    private class BeforeFarmTaskExecutor {
        private final BeforeFarmTask head;
        private final Array<BeforeFarmTask> tail;

        /**
         * Consumes the given array: the first task is removed from it, so callers must not reuse
         * the array afterwards. With tasks A, B, C the head is A and the tail is the same array,
         * now holding B, C.
         */
        BeforeFarmTaskExecutor(Array<BeforeFarmTask> tasks) {
            switch (tasks.size) {
                // An empty list still gets a head that only calls its continuation, so execute
                // never has to check for a missing head.
                case 0:
                    head = new BeforeFarmTask() {
                        @Override
                        public void process(Runnable next) {
                            next.run();
                        }
                    };
                    // Both the empty and the single-task cases use a new empty tail, so the
                    // continuation sees size 0 and stops after the head.
                    tail = new Array<>(false, 0);
                    break;
                case 1:
                    head = tasks.removeIndex(0);
                    tail = new Array<>(false, 0);
                    break;
                default:
                    head = tasks.removeIndex(0);
                    // For two or more tasks the tail is the caller's array itself, already
                    // shortened by removeIndex, and no copy is made.
                    tail = tasks;
                    break;
            }
        }

        /**
         * Hands the head a continuation that recurses into the tail. Tracing A, B, C: A runs, its
         * next builds an executor with head B and tail [C], B's next builds one with head C and an
         * empty tail, and C's next does nothing.
         */
        void execute() {
            head.process(new Runnable() {
                @Override
                public void run() {
                    // Stops the recursion once the tail is empty, so the last task's next is a
                    // no-op; the final pre-farm task never calls next anyway and moves on through
                    // goToFarmScene.
                    if (tail.size > 0) {
                        new BeforeFarmTaskExecutor(tail).execute();
                    }
                }
            });
        }
    }

    /**
     * A single step of a start-up chain. Calling next exactly when the step has finished continues
     * the chain; not calling it stops the chain.
     */
    private interface BeforeFarmTask {
        void process(Runnable next);
    }

    /**
     * Start-up switches read in goToFarmScene: noTutorial keeps the tutorial from starting, while
     * skipTutorial and clearAdventure apply the matching DebugLogic changes to the game data
     * before the farm scene is created.
     */
    static class StartParameter {
        boolean noTutorial;
        boolean skipTutorial;
        boolean clearAdventure;
    }

    private final TitleScene scene;
    private final RootStage rootStage;
    private final StartParameter parameter;

    /**
     * Set in the constructor and subtracted in goToFarmScene to log how long start-up took.
     */
    private final long startTime;

    public GameStarter(TitleScene scene, StartParameter parameter) {
        this.scene = scene;
        this.rootStage = scene.rootStage;
        this.parameter = parameter;

        startTime = System.currentTimeMillis();
    }

    /**
     * Called when save data has loaded. The list order is significant: later tasks read session
     * data written by earlier ones, for example the follower filter uses the following codes
     * fetched just before it, and the event-only defence fetches depend on the ranking event data
     * fetched earlier.
     */
    @Override
    public void onSuccess() {
        Array<BeforeFarmTask> tasks = Array.with(
                new BeforeFarmTask() {
                    @Override
                    public void process(final Runnable next) {
                        rootStage.environment.runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                Logger.debug("GameStarter: Check save data version");

                                String appVersion = rootStage.environment.getAppVersion();
                                // Checks the loaded save data's version against the running app's
                                // version; the debug message below covers the case where the save
                                // came from a newer build than this one.
                                if (rootStage.saveDataManager.isValidSaveDataVersion(rootStage.gameData, appVersion)) {
                                    next.run();
                                }
                                else {
                                    Logger.debug(String.format("GameStarter: SaveData version is greater than app version. %s > %s", rootStage.gameData.userData.save_version, appVersion));

                                    // A newer save cannot be used, so start-up is abandoned and
                                    // the force update dialog is queued once the loading layer has
                                    // finished hiding; next is never called, which ends the chain
                                    // here.
                                    rootStage.loadingLayer.hideWaitTime(new Runnable() {
                                        @Override
                                        public void run() {
                                            scene.failToStartGame();
                                            new ForceUpdateDialog(rootStage).showQueue();
                                        }
                                    });
                                }
                            }
                        });
                    }
                },
                new BeforeFarmTask() {
                    @Override
                    public void process(final Runnable next) {
                        Logger.debug("GameStarter: Fetch event data");
                        // The success Runnable passes straight to next, while the failure Runnable
                        // moves the error dialog onto the game thread, so UI work stays on that
                        // thread whichever thread reports the failure. Sales, purchase bonus,
                        // welcome package and defence battle fetches below follow the same
                        // pattern.
                        EventManager.fetch(rootStage,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        next.run();
                                    }
                                },
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        rootStage.environment.runGameThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showErrorDialog();
                                            }
                                        });
                                    }
                                });
                    }
                },
                new BeforeFarmTask() {
                    @Override
                    public void process(final Runnable next) {
                        SaleManager.fetch(rootStage,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        next.run();
                                    }
                                },
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        rootStage.environment.runGameThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showErrorDialog();
                                            }
                                        });
                                    }
                                });
                    }
                },
                new BeforeFarmTask() {
                    @Override
                    public void process(final Runnable next) {
                        PurchaseBonusManager.fetch(rootStage,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        next.run();
                                    }
                                },
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        rootStage.environment.runGameThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showErrorDialog();
                                            }
                                        });
                                    }
                                });
                    }
                },
                new BeforeFarmTask() {
                    @Override
                    public void process(final Runnable next) {
                        // Gacha results are not used here; success only matters for going on, and
                        // next is posted to the game thread so the following steps start there.
                        GachaDataManager.fetchGachaList(rootStage.gameData, rootStage.environment, rootStage.connectionManager, new GachaDataManager.GachaCallback<Array<Gacha>>() {
                            @Override
                            public void onSuccess(Array<Gacha> response) {
                                rootStage.environment.runGameThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        next.run();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(int statusCode, Array<Gacha> response) {
                                rootStage.environment.runGameThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showErrorDialog();
                                    }
                                });
                            }
                        });
                    }
                },
                new BeforeFarmTask() {
                    @Override
                    public void process(final Runnable next) {
                        // Recommended users are re-fetched only once the stored expiration date
                        // has passed. If it is still in the future the cached list is kept and the
                        // step continues at once without a request.
                        Date expiration_date = Social2DataManager.getExpirationDateOfCurrentRecommendedUsers(rootStage.gameData);
                        if (new Date().after(expiration_date)) {
                            Social2DataManager.fetchRecommendedUsersCodes(rootStage.gameData, rootStage.connectionManager, new Social2DataManager.SocialCallback<RecommendUserListRes>() {
                                @Override
                                public void onSuccess(RecommendUserListRes response) {
                                    rootStage.environment.runGameThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            next.run();
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(int statusCode, RecommendUserListRes response) {
                                    rootStage.environment.runGameThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showErrorDialog();
                                        }
                                    });
                                }
                            });
                        } else {
                            next.run();
                        }
                    }
                },
                new BeforeFarmTask() {
                    @Override
                    public void process(final Runnable next) {
                        // Stores the follower codes for this session and records new follower ids
                        // before moving on.
                        Social2DataManager.fetchFollowersCodes(rootStage.gameData, rootStage.connectionManager, new Social2DataManager.SocialCallback<FollowListRes>() {
                            @Override
                            public void onSuccess(final FollowListRes response) {
                                rootStage.environment.runGameThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Social2DataManager.updateNewFollowerIds(rootStage.gameData, response.users);

                                        rootStage.gameData.sessionData.followerCodeArray = Social2DataManager.getClientCodeArray(response.users);

                                        // The timestamp is taken from the first user of the
                                        // response and only when the list is non-empty; with zero
                                        // followers the previous value in session data stays as it
                                        // was.
                                        if( !(response.users.length == 0 )){
                                            rootStage.gameData.sessionData.lastFollowedTimeInCurrentFetchedUsers = response.users[0].created_at;
                                        }

                                        next.run();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(int statusCode, FollowListRes response) {
                                rootStage.environment.runGameThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showErrorDialog();
                                    }
                                });
                            }
                        });
                    }
                },
                new BeforeFarmTask() {
                    @Override
                    public void process(final Runnable next) {
                        Social2DataManager.fetchFollowingsCodes(rootStage.gameData, rootStage.connectionManager, new Social2DataManager.SocialCallback<FollowListRes>() {
                            @Override
                            public void onSuccess(final FollowListRes response) {
                                rootStage.environment.runGameThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Saves the codes of the users this player follows; the
                                        // next task reads this array, so this step must stay
                                        // before it.
                                        rootStage.gameData.sessionData.followingCodeArray = Social2DataManager.getClientCodeArray(response.users);

                                        next.run();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(int statusCode, FollowListRes response) {
                                rootStage.environment.runGameThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showErrorDialog();
                                    }
                                });
                            }
                        });
                    }
                },
                new BeforeFarmTask() {
                    @Override
                    public void process(final Runnable next) {
                        // Builds the request from the following codes filled in by the previous
                        // task; if that array is empty, an empty code array is sent.
                        String[] codes = rootStage.gameData.sessionData.followingCodeArray.toArray(String.class);

                        Social2DataManager.fetchFollowersByUserCodes(rootStage.gameData, rootStage.connectionManager, codes,
                            new Social2DataManager.SocialCallback<FollowerFilteringRes>() {
                                @Override
                                public void onSuccess(final FollowerFilteringRes response) {
                                    rootStage.environment.runGameThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A new array replaces the previous one on every run,
                                            // and a null followerIds leaves it empty instead of
                                            // failing, so followerCodeArray2 is never null after
                                            // this step.
                                            rootStage.gameData.sessionData.followerCodeArray2 = new Array<String>();
                                            if (response.followerIds != null) {
                                                rootStage.gameData.sessionData.followerCodeArray2.addAll(response.followerIds);
                                            }

                                            next.run();
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(int statusCode, FollowerFilteringRes response) {
                                    rootStage.environment.runGameThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showErrorDialog();
                                        }
                                    });
                                }
                            }
                        );
                    }
                },
                new BeforeFarmTask() {
                    @Override
                    public void process(final Runnable next) {
                        Social2DataManager.fetchDevelopmentScoreRanker(rootStage.gameData, rootStage.connectionManager, new Social2DataManager.SocialCallback<DevelopmentScoreRankingRes>() {
                            @Override
                            public void onSuccess(final DevelopmentScoreRankingRes response) {
                                rootStage.environment.runGameThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A null ranking is replaced by a zero-length array so
                                        // that Array.with builds an empty ranker list rather than
                                        // failing.
                                        if (response.ranking == null) {
                                            response.ranking = new DevelopmentScoreRanker[0];
                                        }
                                        rootStage.gameData.sessionData.developmentScoreRankerArray = Array.with(response.ranking);

                                        next.run();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(int statusCode, DevelopmentScoreRankingRes response) {
                                rootStage.environment.runGameThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showErrorDialog();
                                    }
                                });
                            }
                        });
                    }
                },
                new BeforeFarmTask() {
                    @Override
                    public void process(final Runnable next) {
                        // Unlike most steps, both callbacks here call next or showErrorDialog
                        // directly without posting to the game thread.
                        Social2DataManager.initSocial2UserDBProxy(rootStage, new Social2UserDBProxy.Social2UserDBProxyCallback() {
                            @Override
                            public void onSuccess(ObjectMap<String, Social2User> social2UserMap) {
                                next.run();
                            }

                            @Override
                            public void onFailure(int errorCode) {
                                showErrorDialog();
                            }
                        });
                    }
                },
                new BeforeFarmTask() {
                    @Override
                    public void process(final Runnable next) {
                        WelcomePackageManager.fetch(rootStage,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        next.run();
                                    }
                                },
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        rootStage.environment.runGameThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showErrorDialog();
                                            }
                                        });
                                    }
                                });
                    }
                },
                new BeforeFarmTask() {
                    @Override
                    public void process(final Runnable next) {
                        DefenceManager.fetchBattle(rootStage,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        next.run();
                                    }
                                },
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        rootStage.environment.runGameThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showErrorDialog();
                                            }
                                        });
                                    }
                                });
                    }
                },
                new BeforeFarmTask() {
                    @Override
                    public void process(final Runnable next) {
                        // The help list fetch takes only a continuation, so this step always goes
                        // on and has no error path of its own.
                        DefenceManager.fetchHelpList(rootStage, new Runnable() {
                            @Override
                            public void run() {
                                next.run();
                            }
                        });
                    }
                },
                new BeforeFarmTask() {
                    @Override
                    public void process(final Runnable next) {
                        // Loads the ranking event data into session data; the status checks, image
                        // downloads and event-only defence fetches after this read it from there.
                        RankingEventDataManager.fetchRankingEvent(rootStage.gameData,
                                rootStage.environment,
                                rootStage.connectionManager,
                                new RankingEventDataManager.RankingEventCallback<Void>() {
                                    @Override
                                    public void onSuccess(Void response) {
                                        next.run();
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Void response) {
                                        showErrorDialog();
                                    }
                                });
                    }
                },
                new BeforeFarmTask() {
                    @Override
                    public void process(final Runnable next) {
                        // The player's score is skipped when no ranking event was returned or the
                        // event is locked for this user.
                        if (rootStage.gameData.sessionData.rankingEventRes == null ||
                                RankingEventDataManager.isLocked(rootStage.gameData)) {
                            next.run();
                        } else {
                            RankingEventStatus status = RankingEventModel.calcEventStatus(rootStage.gameData.sessionData.rankingEventRes);
                            // The score is fetched only while the event is running or being
                            // totalled; in any other status the step continues without a request.
                            if ((status == RankingEventStatus.EVENT) || (status == RankingEventStatus.TOTALLING)) {
                                RankingEventDataManager.fetchMyScoreProgress(rootStage.gameData,
                                        rootStage.environment,
                                        rootStage.connectionManager,
                                        new RankingEventDataManager.RankingEventCallback<RankingUserRankRes>() {
                                            @Override
                                            public void onSuccess(final RankingUserRankRes response) {
                                                // Stores the returned point so the current event
                                                // score is known before the farm scene opens.
                                                RankingEventDataManager.setCurrentRankingEventPoint(rootStage.gameData,
                                                        response.point);
                                                next.run();
                                            }

                                            @Override
                                            public void onFailure(int statusCode, RankingUserRankRes response) {
                                                showErrorDialog();
                                            }
                                        });
                            } else {
                                next.run();
                            }
                        }
                    }
                },
                new BeforeFarmTask() {
                    @Override
                    public void process(final Runnable next) {
                        if (rootStage.gameData.sessionData.rankingEventRes == null) {
                            next.run();
                        } else {
                            // Downloads the ranking event's top image when an event exists. The
                            // failure callback also calls next, so a missing image never blocks
                            // start-up; the point icon and boss background steps below work the
                            // same way.
                            RankingEventDataManager.downloadTopImage(rootStage.gameData.sessionData.rankingEventRes,
                                    rootStage.gameData,
                                    rootStage.environment,
                                    rootStage.connectionManager,
                                    new RankingEventDataManager.RankingEventCallback<byte[]>() {
                                        @Override
                                        public void onSuccess(byte[] response) {
                                            next.run();
                                        }

                                        @Override
                                        public void onFailure(int statusCode, byte[] response) {
                                            next.run();
                                        }
                                    });
                        }
                    }
                },
                new BeforeFarmTask() {
                    @Override
                    public void process(final Runnable next) {
                        if (rootStage.gameData.sessionData.rankingEventRes == null) {
                            next.run();
                        } else {
                            RankingEventDataManager.downloadPointIconImage(rootStage.gameData.sessionData.rankingEventRes,
                                    rootStage.gameData,
                                    rootStage.environment,
                                    rootStage.connectionManager,
                                    new RankingEventDataManager.RankingEventCallback<byte[]>() {
                                        @Override
                                        public void onSuccess(byte[] response) {
                                            next.run();
                                        }

                                        @Override
                                        public void onFailure(int statusCode, byte[] response) {
                                            next.run();
                                        }
                                    });
                        }
                    }
                },
                new BeforeFarmTask() {
                    @Override
                    public void process(final Runnable next) {
                        if (rootStage.gameData.sessionData.rankingEventRes == null) {
                            next.run();
                        } else {
                            RankingEventDataManager.downloadBossBgImage(rootStage.gameData.sessionData.rankingEventRes,
                                    rootStage.gameData,
                                    rootStage.environment,
                                    rootStage.connectionManager,
                                    new RankingEventDataManager.RankingEventCallback<byte[]>() {
                                        @Override
                                        public void onSuccess(byte[] response) {
                                            next.run();
                                        }

                                        @Override
                                        public void onFailure(int statusCode, byte[] response) {
                                            next.run();
                                        }
                                    });
                        }
                    }
                },
                new BeforeFarmTask() {
                    @Override
                    public void process(final Runnable next) {
                        // The event battle and event help list are fetched only while the ranking
                        // event status is EVENT; otherwise each step continues at once.
                        if ( DefenceManager.isRankingEventStatus(rootStage.gameData, RankingEventStatus.EVENT) ) {
                            DefenceManager.fetchEventBattle(rootStage,
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            next.run();
                                        }
                                    },
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            rootStage.environment.runGameThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showErrorDialog();
                                                }
                                            });
                                        }
                                    });
                        } else {
                            next.run();
                        }
                    }
                },
                new BeforeFarmTask() {
                    @Override
                    public void process(final Runnable next) {
                        if ( DefenceManager.isRankingEventStatus(rootStage.gameData, RankingEventStatus.EVENT) ) {
                            DefenceManager.fetchEventHelpList(rootStage, new Runnable() {
                                @Override
                                public void run() {
                                    next.run();
                                }
                            });
                        } else {
                            next.run();
                        }
                    }
                },
                new BeforeFarmTask() {
                    @Override
                    public void process(final Runnable next) {
                        Logger.debug("GameStarter: Check downloaded assets");

                        // Decides whether downloaded assets are complete. onValid continues
                        // directly, onInvalid branches into the download flow, and onFailure shows
                        // the error dialog.
                        AssetDownloadManager.AssetValidateCallback callback = new AssetDownloadManager.AssetValidateCallback() {
                            @Override
                            public void onValid() {
                                next.run();
                            }

                            @Override
                            public void onInvalid(Array<AssetInfo> downloadList) {
                                // Passes this task's next as the download flow's finish action, so
                                // the outer chain resumes with the asset load step only after the
                                // download scene completes.
                                startDownloadSequence(downloadList, next);
                            }

                            @Override
                            public void onFailure() {
                                rootStage.environment.runGameThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showErrorDialog();
                                    }
                                });
                            }
                        };

                        // Validation is started on the game thread because this step may be called
                        // from a network callback thread.
                        rootStage.environment.runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                AssetDownloadManager.validate(rootStage, callback);
                            }
                        });
                    }
                },
                new BeforeFarmTask() {
                    @Override
                    public void process(final Runnable next) {
                        Logger.debug("GameStarter: Load downloaded assets");

                        // Loads the downloaded assets for the title scene; only onComplete lets
                        // start-up reach the farm transition.
                        AssetDownloadManager.load(rootStage, scene, new AssetDownloadManager.AssetLoadCallback() {
                            @Override
                            public void onComplete() {
                                next.run();
                            }

                            @Override
                            public void onFailure() {
                                rootStage.environment.runGameThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showErrorDialog();
                                    }
                                });
                            }
                        });
                    }
                },
                new BeforeFarmTask() {
                    @Override
                    public void process(final Runnable next) {
                        Logger.debug("GameStarter: Start farm transition");

                        rootStage.environment.runGameThread(new Runnable() {
                            @Override
                            public void run() {
                                // Queues the custom decoration thumbnail atlas before waiting, so
                                // the waiter below covers it as well.
                                ResourceManager.INSTANCE.loadTextureAtlasDirect(AssetDownloadManager.AssetType.deco_custom, TextureAtlasConstants.CUSTOM_THUMB);
                                // goToFarmScene runs only once the resource manager reports that
                                // loading has finished; this last step never calls next, so the
                                // chain ends here.
                                ResourceManager.INSTANCE.new LoadingWaiter() {
                                    @Override
                                    public void onLoad() {
                                        goToFarmScene();
                                    }
                                }.waitWith(scene);
                            }
                        });
                    }
                }
        );
        (new BeforeFarmTaskExecutor(tasks)).execute();
    }

    /**
     * Builds and runs a second task chain for missing assets: one size query per asset, then a
     * confirmation dialog, a wait for the download scene's resources, and the download scene
     * itself. onFinish runs only after the download succeeds and the player taps through.
     */
    private void startDownloadSequence(final Array<AssetInfo> downloadList, final Runnable onFinish) {
        // Starts loading the download scene's atlas now; it is pumped while the confirm dialog is
        // open and awaited by the LoadingWaiter step.
        ResourceManager.INSTANCE.loadTextureAtlas(ResourceManager.TextureAtlasSet.DOWNLOAD);

        // An ordered array sized for one size-query task per asset plus the fixed tasks added
        // after the loop.
        Array<BeforeFarmTask> tasks = Array.of(true, downloadList.size + 4, BeforeFarmTask.class);

        // Each asset gets its own HEAD request, and the requests run one after another because
        // each calls next only after its response has been handled.
        for (final AssetInfo info : downloadList) {
            tasks.add(new BeforeFarmTask() {
                @Override
                public void process(final Runnable next) {
                    Logger.debug("GameStarter#startDownloadSequence: Request size of " + info.url);

                    new HttpHead(info.url) {
                        @Override
                        public void onSuccess(final Net.HttpResponse response) {
                            try {
                                // The Content-Length header becomes the asset's file size, which
                                // the confirm dialog adds up. A missing or non-numeric header goes
                                // to the catch below.
                                info.fileSize = Long.parseLong(response.getHeader("Content-Length"));

                                Logger.debug("Content-Length:" + info.fileSize);
                                next.run();
                            }
                            catch (NumberFormatException e) {
                                Logger.debug("Invalid Content-Length " + response.getHeader("Content-Length"), e);

                                // A header that cannot be parsed is treated like a failed request,
                                // so the error dialog is shown and the chain stops.
                                onFailure(ApiConstants.ERROR_DOWNLOAD, StreamUtils.EMPTY_BYTES);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, byte[] content) {
                            rootStage.environment.runGameThread(new Runnable() {
                                @Override
                                public void run() {
                                    showErrorDialog();
                                }
                            });
                        }
                    }.connect(rootStage.environment);
                }
            });
        }

        tasks.add(new BeforeFarmTask() {
            @Override
            public void process(final Runnable next) {
                Logger.debug("GameStarter#startDownloadSequence: Show download confirm dialog");

                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // Sums the sizes filled in by the HEAD tasks, so it is only correct
                        // because those tasks all ran first. For sizes 1,000,000 and 250,000 the
                        // dialog receives 1,250,000.
                        long totalSize = 0L;
                        for (AssetInfo info : downloadList) {
                            totalSize += info.fileSize;
                        }

                        final DownloadConfirmDialog dialog = new DownloadConfirmDialog(rootStage, totalSize) {
                            @Override
                            protected void onClick() {
                                // Confirming closes the dialog and moves on to waiting for the
                                // download scene's resources.
                                closeScene();
                                next.run();
                            }

                            @Override
                            protected void onCancel() {
                                // Cancelling closes the dialog and abandons start-up without
                                // calling next, so no download happens.
                                closeScene();
                                scene.failToStartGame();
                            }
                        };

                        // The dialog is queued only after the loading layer's wait display has
                        // been hidden.
                        rootStage.loadingLayer.hideWaitTime(new Runnable() {
                            @Override
                            public void run() {
                                dialog.showQueue();
                            }
                        });

                        // While the dialog exists it updates the asset manager on every act, so
                        // the download atlas requested at the top keeps loading while the player
                        // decides.
                        dialog.addAction(Actions.forever(Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                rootStage.assetManager.update();
                            }
                        })));
                    }
                });
            }
        });

        tasks.add(new BeforeFarmTask() {
            @Override
            public void process(final Runnable next) {
                Logger.debug("GameStarter#startDownloadSequence: Wait loading assets for download scene");

                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // Holds the chain until the resource manager has finished loading, so the
                        // download scene is built with its atlas available.
                        ResourceManager.INSTANCE.new LoadingWaiter() {
                            @Override
                            public void onLoad() {
                                next.run();
                            }
                        }.waitWith(scene);
                    }
                });
            }
        });

        tasks.add(new BeforeFarmTask() {
            @Override
            public void process(final Runnable next) {
                Logger.debug("GameStarter#startDownloadSequence: Start downloading");

                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the download scene for the missing assets; its overrides decide
                        // whether the outer start-up resumes or fails.
                        new DownloadScene(rootStage, downloadList) {
                            @Override
                            public void onTapAfterDownloadAndDecompress() {
                                super.onTapAfterDownloadAndDecompress();

                                // Switches the loading layer to its game start display before
                                // resuming the outer chain at the asset load step.
                                rootStage.loadingLayer.showGameStartMode();
                                onFinish.run();
                            }

                            @Override
                            public void onFailure() {
                                super.onFailure();

                                // A download failure ends start-up; onFinish is not called.
                                scene.failToStartGame();
                            }
                        }.showQueue();
                    }
                });
            }
        });

        (new BeforeFarmTaskExecutor(tasks)).execute();
    }

    /**
     * Final step on the way to the farm: starts price, purchase, ad and tracking services, applies
     * debug start options, then fades out the title and replaces the root scene.
     */
    private void goToFarmScene() {
        // Requests store price strings if none are cached yet; the result arrives later, so this
        // call does not delay the transition.
        queryPriceStrings();

        // アプリ内課金の初期化
        rootStage.environment.getIapManager().initInAppPurchaseIOS();

        // TAPJOY初期化
        TapjoyManager tapjoy = rootStage.environment.getTapjoyManager();
        tapjoy.setUserID();
        tapjoy.requestShowOffers();

        //adjustトラッキング(ログイン)
        rootStage.environment.getAdjustManager().trackLogin(rootStage.gameData.coreData.code);

        // Starts the event download without waiting for it; the transition continues at once.
        EventManager.download(rootStage);

        // The debug options change the game data before the farm scene is created in
        // fadeOutFinish, so the new scene sees the changed tutorial and adventure state.
        if (parameter.skipTutorial) {
            DebugLogic.skipTutorial(rootStage);
        }

        if (parameter.clearAdventure) {
            DebugLogic.clearAdventure(rootStage);
        }

        // Runs only once the fade-out has finished: it creates the farm scene, makes it the root
        // scene and then unloads the title sound.
        final Runnable fadeOutFinish = new Runnable() {
            @Override
            public void run() {
                FarmScene scene = new FarmScene(rootStage);
                rootStage.setRootScene(scene);

                TitleSoundManager.onUnloadTitleSound(rootStage.assetManager);

                // The tutorial starts when it is not disabled and progress is below 100, so
                // progress 40 starts it and 100 fades straight in. With noTutorial set, fadeIn is
                // used whatever the progress.
                if (!parameter.noTutorial && rootStage.gameData.coreData.tutorial_progress < 100) {
                    scene.startTutorial();
                }
                else {
                    rootStage.fadeLayer.fadeIn(null);
                }
            }
        };

        // The fade-out is chained after the loading layer's wait display has been hidden.
        rootStage.loadingLayer.hideWaitTime(new Runnable() {
            @Override
            public void run() {
                rootStage.fadeLayer.fadeOut(fadeOutFinish);
            }
        });

        // The time logged runs from construction to this point, after the fade has been requested
        // and not once the farm scene has appeared.
        Logger.debug("GameStarter: loading time:" + (System.currentTimeMillis() - startTime) + "ms");
    }

    /**
     * Save data failed to load; the status code is ignored and the same network error path is used
     * as for the fetch steps, posted to the game thread.
     */
    @Override
    public void onFailure(int statusCode) {
        rootStage.environment.runGameThread(new Runnable() {
            @Override
            public void run() {
                showErrorDialog();
            }
        });
    }

    /**
     * Shared failure path for every step: marks start-up as failed, swaps the loading layer for
     * the block layer, and queues a network error dialog after a short delay.
     */
    private void showErrorDialog() {
        scene.failToStartGame();

        // Hiding the loading layer and showing the block layer keeps the title screen from taking
        // taps while the error dialog is pending.
        rootStage.loadingLayer.setVisible(false);
        rootStage.blockLayer.setVisible(true);

        // Runs as an action on the title scene 0.1 seconds later, so the check below happens on a
        // later frame of that scene.
        scene.addAction(Actions.delay(0.1f, Actions.run(new Runnable() {
            @Override
            public void run() {
                // If any popup is already queued, such as a dialog from an earlier failure, no
                // second network error dialog is added.
                if (rootStage.popupLayer.getQueueSize() > 0) {
                    return;
                }

                new NetworkErrorDialog(rootStage).showQueue();
            }
        })));
    }

    /**
     * Fetches localized store prices once per session and stores them in sessionData.priceStrings,
     * merging results on the game thread.
     */
    private void queryPriceStrings() {
        // A non-empty map means prices were already fetched, so the store is not queried again.
        if (rootStage.gameData.sessionData.priceStrings.size > 0) {
            return;
        }

        Array<String> productIds = rootStage.gameData.sessionData.rubyHolder.findAllProductIds();
        // Adds the welcome package's default product to the ruby product ids so its price is
        // looked up in the same request.
        productIds.add(WelcomePackageManager.getDefaultProductId(rootStage.gameData));

        rootStage.environment.getIapManager().queryPriceStrings(productIds, new QueryCallback() {
            @Override
            public void onResult(final ObjectMap<String, String> responseMap) {
                // The response map is merged on the game thread so session data is only changed
                // from that thread.
                rootStage.environment.runGameThread(new Runnable() {
                    @Override
                    public void run() {
                        rootStage.gameData.sessionData.priceStrings.putAll(responseMap);
                    }
                });
            }

            @Override
            public void onFailure() {
                // A failed query is only logged; the game still starts and priceStrings stays
                // empty, so the next call to this method queries again.
                Logger.debug("課金アイテム価格文字列一覧取得失敗");
            }
        });
    }
}
