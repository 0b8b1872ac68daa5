/*
 * Routes permission results by request code; for the rewarded-video code, initializes and starts
 * the rewarded video manager unless any permission was denied.
 */
package com.tallerex.kasukabecity;

import android.content.pm.PackageManager;

public class PermissionDispatcher {
    public static interface RequestCodes {
        public static final int ADFURIKUN_ON_START = 4001;
    }


    public static void dispatch(AndroidLauncher launcher, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case RequestCodes.ADFURIKUN_ON_START: {

                // An empty result array passes this loop, so initialization still runs.
                for (int grantResult : grantResults) {
                    if (PackageManager.PERMISSION_DENIED == grantResult) return;
                }
                launcher.env.getRewardedVideoManager().initialize();
                launcher.env.getRewardedVideoManager().onStart();


            }
        }
    }

}
