/*
 * Android activity that hosts the libGDX game: the game view and a hidden overlay frame are
 * stacked in one container. It forwards lifecycle events, permission results and activity results
 * to Play Games sign-in, the rewarded video manager and the in-app purchase manager, all held by
 * EnvironmentImpl. onCreate subclasses the environment so that setting the root stage, which
 * happens on the GL thread, starts billing and the TapjoyManager and then sets rootStageReady.
 * onResume reads that flag to query purchases again on the GL thread. A back press becomes a key
 * event on the stage instead of closing the activity.
 */
package com.tallerex.kasukabecity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.tallerex.common.billing.BillingManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.ad.tapjoy.TapjoyManager;
import com.tallerex.kasukabecity.playgameservices.PlayGameManager;

/**
 * The game's activity: the libGDX view with an overlay frame for web views above it, Play Games
 * sign-in, the rewarded video SDK and the store, each fed the activity lifecycle it needs.
 */
public class AndroidLauncher extends AndroidApplication {
    /**
     * Run-time permissions the rewarded video SDK needs before it starts; none beyond the normal
     * ones in the manifest. Any added here must also be declared there.
     */
    private static final String[] REWARDED_VIDEO_PERMISSIONS = {};

    /**
     * Created in onCreate and read by every lifecycle callback below; it supplies the rewarded
     * video, IAP and TapjoyManager instances used here.
     */
    public EnvironmentImpl env;
    /** Created by IapManagerImpl on the first price reply. */
    public BillingManager billingManager;

    /**
     * Read on the GL thread by onBackPressed to reach its rootStage, which stays null until the
     * game sets it.
     */
    private HimawariGame game;
    /**
     * Overlay above the game view; it starts GONE and other code gets it through getFrame.
     */
    private FrameLayout frame;
    private PlayGameManager playGameManager;
    /** Set on the GL thread once the root stage exists and the managers built from it may run. */
    private volatile boolean rootStageReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The managers EnvironmentImpl builds keep the root stage they were built with, so the
        // store and Tapjoy start only once HimawariGame has set it.
        env = new EnvironmentImpl(this) {
            @Override
            public void setRootStage(RootStage rootStage) {
                // The super call comes first so the stage is stored before the managers built from
                // it are started.
                super.setRootStage(rootStage);
                onRootStageSet();
            }
        };
        // The game receives the environment whose setRootStage override triggers onRootStageSet.
        game = new HimawariGame(env);

        // Other code uses the helper field directly, so it is created and hooked up here.
        playGameManager = new PlayGameManager(this);
        playGameManager.getGameHelper().setup(playGameManager);

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // With accelerometer and compass off, the backend registers no sensor listeners for them.
        config.useAccelerometer = false;
        config.useCompass = false;
        // initializeForView returns the game surface instead of setting it as content, so it can
        // be wrapped in the container below.
        View gameView = initializeForView(game, config);

        FrameLayout container = new FrameLayout(this);
        // The game view is added first, so the overlay frame added after it is drawn on top.
        container.addView(gameView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Web views are added here and the frame is shown by WebViewImpl.setVisible.
        frame = new FrameLayout(this);
        frame.setVisibility(View.GONE);
        container.addView(frame, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(container);

        // Runs last, when env and the content view already exist.
        startRewardedVideo();
    }

    /**
     * The rewarded video SDK is initialized exactly once, here or, after a permission request,
     * in PermissionDispatcher.
     */
    private void startRewardedVideo() {
        // An empty result means nothing has to be asked, so the manager is initialized and started
        // at once.
        String[] permissions = PermissionUtil.getRequestingPermissions(this, REWARDED_VIDEO_PERMISSIONS);
        if (permissions.length == 0) {
            env.getRewardedVideoManager().initialize();
            env.getRewardedVideoManager().onStart();
        } else {
            // The answer comes back through onRequestPermissionsResult, which hands this request
            // code to PermissionDispatcher.
            ActivityCompat.requestPermissions(this, permissions, PermissionDispatcher.RequestCodes.ADFURIKUN_ON_START);
        }
    }

    /**
     * Runs on the GL thread right after HimawariGame set the root stage: nothing in the game
     * starts the store connection or Tapjoy.
     */
    private void onRootStageSet() {
        // Before the farm is entered, which queries prices through the billing client.
        env.getIapManager().initInAppPurchaseAndroid();
        // The manager is fetched here on the GL thread; its initialize call is posted to the
        // Android UI thread.
        final TapjoyManager tapjoyManager = env.getTapjoyManager();
        env.runUiThread(new Runnable() {
            @Override
            public void run() {
                tapjoyManager.initialize();
            }
        });
        // Set last, so onResume queries purchases only after the IAP manager was initialized
        // above; volatile because onResume reads it on the main thread.
        rootStageReady = true;
    }

    /**
     * Views added to this frame appear only after its visibility is changed from GONE.
     */
    public FrameLayout getFrame() {
        return frame;
    }

    public PlayGameManager getPlayGameManager() {
        return playGameManager;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code picks the handler; ADFURIKUN_ON_START is the code that
        // startRewardedVideo uses.
        PermissionDispatcher.dispatch(this, requestCode, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result goes to PlayGameManager, whatever its request code.
        playGameManager.onResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The sign-in helper and the rewarded video follow the activity's start and stop pair.
        playGameManager.getGameHelper().onStart(this);
        env.getRewardedVideoManager().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        env.getRewardedVideoManager().onResume();
        if (rootStageReady) {
            // Purchases that arrived while the farm was not shown are picked up here.
            postRunnable(new Runnable() {
                @Override
                public void run() {
                    env.getIapManager().queryPurchasesAsync();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        // The manager pauses before super.onPause, which pauses the libGDX render loop, and stops
        // before super.onStop, the reverse of the start order.
        env.getRewardedVideoManager().onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        playGameManager.getGameHelper().onStop();
        env.getRewardedVideoManager().onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // RootStage.dispose destroys the rewarded video only on another OS code.
        env.getRewardedVideoManager().onDestroy();
        // env is disposed after the rewarded video and before the activity itself; it must not be
        // used afterwards.
        env.dispose();
        super.onDestroy();
    }

    /**
     * The stage handles back as the DEL key, so back is delivered that way on the GL thread
     * instead of finishing the activity.
     */
    @Override
    public void onBackPressed() {
        postRunnable(new Runnable() {
            @Override
            public void run() {
                // rootStage is null if back is pressed before the game created it; the press is
                // then dropped.
                RootStage rootStage = game.rootStage;
                if (rootStage != null) {
                    rootStage.keyDown(Keys.DEL);
                }
            }
        });
    }
}
