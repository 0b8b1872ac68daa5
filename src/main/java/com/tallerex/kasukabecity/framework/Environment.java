/*
 * Declares the services the game asks of the platform it runs on: device and app details, locale
 * and time zone, web views, and the managers for purchases, audio, ads, notifications, social and
 * platform services. Shared game code reaches all of these through one implementation, and its two
 * run methods move work between the UI thread and the LibGDX thread.
 */
package com.tallerex.kasukabecity.framework;

import com.badlogic.gdx.files.FileHandle;
import com.tallerex.kasukabecity.constant.Lang;
import com.tallerex.kasukabecity.framework.ad.AdjustManager;
import com.tallerex.kasukabecity.framework.ad.RewardedVideoManager;
import com.tallerex.kasukabecity.framework.ad.tapjoy.TapjoyManager;
import com.tallerex.kasukabecity.framework.iap.IapManager;
import com.tallerex.kasukabecity.logic.BgmManager;
import com.tallerex.kasukabecity.logic.SeManager;
import com.tallerex.kasukabecity.logic.SocialManager;

import java.util.Locale;
import java.util.TimeZone;

public interface Environment {
    int getOS();
    String getAppVersion();
    String getOsName();
    String getOsVersion();
    String getOsDetail();

    Locale getLocale();

    TimeZone getTimeZone();

    WebView getWebView(String url, float buttonWidth, float buttonHeight, float webParentWidth, float webParentHeight);
    WebView getWebViewForCredit(String url);

    IapManager getIapManager();
    Lang getLang();
    BgmManager getBgmManager();
    SeManager getSoundManager();
    FileHandle getCacheDirectory();
    RewardedVideoManager getRewardedVideoManager();
    NotificationManager getNotificationManager();
    AdjustManager getAdjustManager();
    TapjoyManager getTapjoyManager();
    /**
     * Reports the advertising-identifier sharing state as one of the four IDFAStatus values;
     * openIDFAOptInDialog asks the user for it.
     */
    IDFAStatus GetIDFAStatus();
    void openIDFAOptInDialog();
    SocialManager getSocialManager();
    CollaborationManager getCollaborationManager();

    // ネットワークアクセス可否判定
    boolean isConnectedNetwork();

    // UIスレッドで実行
    void runUiThread(Runnable r);

    // LibGDXの処理スレッド
    void runGameThread(Runnable r);

    void setRootStage(RootStage rootStage);

    PlatformServiceManager getPlatformServiceManager();

    enum IDFAStatus {
        /** 未決定 */
        NotDetermined,
        /** 共有許可 */
        Authorized,
        /** 共有拒否 */
        Denied,
        /** 共有制限 */
        Restricted,
    }

    /**
     * Handle to a platform web view that can be hidden, removed, and moved back and forward
     * through its history.
     */
    interface WebView {
        void setVisible(boolean v);
        void remove();
        boolean canGoBack();
        void goBack();
        boolean canGoForward();
        void goForward();
    }
}
