/*
 * Supplies the game's Environment on Android: OS and device facts, locale, time zone, network
 * state, app version and cache directory, hand-off of work to the UI or game thread, sized
 * WebViews, and a set of service managers. Most managers are created on first request and then
 * reused. Every manager except the rewarded-video one is built with the RootStage, so setRootStage
 * must run before those getters. getBgmManager reads rootStage.gameData and would throw before
 * then. HimawariGame.resize calls setRootStage on its Environment as soon as it builds the stage.
 */
package com.tallerex.kasukabecity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.tallerex.kasukabecity.ad.AdfurikunMovieRewardManagerImpl;
import com.tallerex.kasukabecity.ad.AdjustManagerImpl;
import com.tallerex.kasukabecity.ad.TapjoyManagerImpl;
import com.tallerex.kasukabecity.constant.Lang;
import com.tallerex.kasukabecity.framework.CollaborationManager;
import com.tallerex.kasukabecity.framework.Environment;
import com.tallerex.kasukabecity.framework.NotificationManager;
import com.tallerex.kasukabecity.framework.PlatformServiceManager;
import com.tallerex.kasukabecity.framework.RootStage;
import com.tallerex.kasukabecity.framework.ad.AdjustManager;
import com.tallerex.kasukabecity.framework.ad.RewardedVideoManager;
import com.tallerex.kasukabecity.framework.ad.tapjoy.TapjoyManager;
import com.tallerex.kasukabecity.framework.iap.IapManager;
import com.tallerex.kasukabecity.logic.BgmManager;
import com.tallerex.kasukabecity.logic.SeManager;
import com.tallerex.kasukabecity.logic.SocialManager;
import com.tallerex.kasukabecity.notification.NotificationManagerImpl;
import com.tallerex.kasukabecity.playgameservices.PlatformServiceManagerImpl;
import com.tallerex.kasukabecity.scene.credit.CreditScene;

import java.util.Locale;
import java.util.TimeZone;

public class EnvironmentImpl implements Environment {

    /**
     * The launcher activity, used here for context, package info, resources and cache paths, and
     * handed to most managers.
     */
    private final AndroidLauncher androidLauncher;

    /**
     * Each manager field starts null and is filled by its getter on first call, then reused;
     * socialManager is the exception and is built in setRootStage instead.
     */
    private AdjustManager adjustManager;
    private IapManager iapManager;
    private NotificationManager notificationManager;
    private TapjoyManager tapjoyManager;
    private PlatformServiceManager platformServiceManager;
    private SocialManager socialManager;
    private CollaborationManager collaborationManager;
    private RootStage rootStage;
    private BgmManager bgmManager;
    private SeManager seManager;
    private AdfurikunMovieRewardManagerImpl rewardVideoManager;

    /**
     * Cache for getAppVersion; the empty string means the version has not been looked up yet.
     */
    private String version = "";

    public EnvironmentImpl(AndroidLauncher androidLauncher) {
        this.androidLauncher = androidLauncher;
    }

    /**
     * Builds a new SocialManagerImpl on every call; managers already cached by the other getters
     * keep the stage they were created with.
     */
    @Override
    public void setRootStage(RootStage rootStage) {
        this.rootStage = rootStage;
        this.socialManager = new SocialManagerImpl(rootStage, androidLauncher);
    }

    /**
     * Needs setRootStage to have run first, since rootStage.gameData is read when the manager is
     * first built.
     */
    @Override
    public BgmManager getBgmManager() {
        if (bgmManager == null) {
            bgmManager = new BgmManagerImpl(rootStage.gameData);
        }
        return bgmManager;
    }

    @Override
    public SeManager getSoundManager() {
        if (seManager == null) {
            seManager = new SeManagerImpl(rootStage);
        }
        return seManager;
    }

    /**
     * Casts Gdx.app to Activity, so this only works when the running application is an Activity;
     * otherwise it throws ClassCastException.
     */
    @Override
    public void runUiThread(Runnable runnable) {
        ((Activity) Gdx.app).runOnUiThread(runnable);
    }

    /**
     * Queues the runnable through libGDX so it runs on the render thread rather than the caller's
     * thread.
     */
    @Override
    public void runGameThread(Runnable runnable) {
        Gdx.app.postRunnable(runnable);
    }

    /**
     * Always reports Japanese, whatever the device locale is.
     */
    @Override
    public Lang getLang() {
        return Lang.JA;
    }

    @Override
    public String getOsName() {
        return "android";
    }

    @Override
    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns the device model string; HimawariGame.create passes it to
     * TextureManager.setupDlTextureFormat.
     */
    @Override
    public String getOsDetail() {
        return Build.MODEL;
    }

    /**
     * RATE converts game units to screen pixels, and the view fills the width below the credit top
     * bar. For example, with a screen height of 1080, GAME_HEIGHT 600 and a top bar of 80, RATE is
     * 1.8, the height is (600-80)*1.8=936 and the top margin is 144.
     */
    @Override
    public WebView getWebViewForCredit(String path) {
        final float RATE = Gdx.graphics.getHeight() / (float) RootStage.GAME_HEIGHT;

        float topbarHeight = CreditScene.getTopbarHeight();

        int height = (int)((RootStage.GAME_HEIGHT - topbarHeight) * RATE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        layoutParams.topMargin = (int)(topbarHeight * RATE);

        return new WebViewImpl(this.rootStage, this.androidLauncher, path, layoutParams);
    }

    /**
     * Takes x and y as offsets from the screen centre in game units, with y pointing up because it
     * is subtracted from the top margin. Example: screen 1920x1080, GAME_HEIGHT 600, RATE 1.8,
     * size 400x300 gives 720x540 pixels. At x=0 and y=0 the margins are left 600 and top 270, and
     * y=50 moves the top margin to 180.
     */
    @Override
    public WebView getWebView(String path, float x, float y, float width, float height) {
        final float RATE = Gdx.graphics.getHeight() / (float) RootStage.GAME_HEIGHT;

        int w = (int) (width * RATE);
        int h = (int) (height * RATE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
        layoutParams.leftMargin = (Gdx.graphics.getWidth() - w) / 2 + (int) (x * RATE);
        layoutParams.topMargin = (Gdx.graphics.getHeight() - h) / 2 - (int) (y * RATE);

        return new WebViewImpl(this.rootStage, this.androidLauncher, path, layoutParams);
    }

    /**
     * Returns false when there is no active network, which is when getActiveNetworkInfo returns
     * null, and also when the active network is not connected.
     */
    @Override
    public boolean isConnectedNetwork() {
        Context context = this.androidLauncher.getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return !(info == null || !info.isConnected());
    }

    /**
     * Looks the version up once and caches it. On any exception it returns "0.0.0" without
     * caching, so the next call tries the lookup again.
     */
    @Override
    public String getAppVersion() {
        try {
            if (this.version.isEmpty()) {
                this.version = androidLauncher.getPackageManager().getPackageInfo(androidLauncher.getPackageName(), 0).versionName;
            }
            return this.version;
        } catch (Exception e) {
            return "0.0.0";
        }
    }

    /**
     * Fixed platform code for this implementation.
     */
    @Override
    public int getOS() {
        return 1;
    }

    @Override
    public void openIDFAOptInDialog() {

    }

    /**
     * Always reports NotDetermined; openIDFAOptInDialog above has an empty body.
     */
    @Override
    public IDFAStatus GetIDFAStatus() {
        return IDFAStatus.NotDetermined;
    }

    /**
     * Built with the RootStage, so it needs setRootStage to have run first.
     */
    @Override
    public IapManager getIapManager() {
        if(iapManager == null) {
            iapManager = new IapManagerImpl(rootStage, androidLauncher);
        }
        return iapManager;
    }

    @Override
    public TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }

    @Override
    public NotificationManager getNotificationManager() {
        if(notificationManager == null) {
            notificationManager = new NotificationManagerImpl(androidLauncher, rootStage);
        }
        return notificationManager;
    }

    /**
     * On API 24 and above it uses the first, most preferred entry of the locale list; older
     * versions fall back to the single config.locale field.
     */
    @Override
    public Locale getLocale() {
        Configuration config = this.androidLauncher.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return config.getLocales().get(0);
        } else {
            return config.locale;
        }
    }

    /**
     * Wraps the app's cache directory as an absolute libGDX FileHandle.
     */
    @Override
    public FileHandle getCacheDirectory() {
        return Gdx.files.absolute(this.androidLauncher.getCacheDir().getPath());
    }

    @Override
    public TapjoyManager getTapjoyManager() {
        if(tapjoyManager == null) {
            tapjoyManager = new TapjoyManagerImpl(rootStage, androidLauncher);
        }
        return tapjoyManager;
    }

    @Override
    public PlatformServiceManager getPlatformServiceManager() {
        if(platformServiceManager == null) {
            platformServiceManager = new PlatformServiceManagerImpl(androidLauncher, rootStage);
        }
        return platformServiceManager;
    }

    /**
     * Not lazy: returns null until setRootStage has been called.
     */
    @Override
    public SocialManager getSocialManager() {
        return socialManager;
    }

    @Override
    public AdjustManager getAdjustManager() {
        if(adjustManager == null) {
            adjustManager = new AdjustManagerImpl(rootStage);
        }
        return adjustManager;
    }

    /**
     * Needs only the launcher, so unlike the other managers it can be created before setRootStage.
     */
    @Override
    public RewardedVideoManager getRewardedVideoManager() {
        if (rewardVideoManager == null) {
            rewardVideoManager = new AdfurikunMovieRewardManagerImpl(androidLauncher);
        }
        return rewardVideoManager;
    }

    @Override
    public CollaborationManager getCollaborationManager() {
        if(collaborationManager == null){
            collaborationManager = new CollaborationManagerImpl(androidLauncher, rootStage);
        }
        return collaborationManager;
    }

    public void dispose() {

    }
}
