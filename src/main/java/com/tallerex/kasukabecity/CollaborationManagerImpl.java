/*
 * On each call to checkPeter, checks whether the user already holds the PETER collaboration. If
 * not, and the package PETER_PACKAGE is installed, it adds the coupon through Logic.
 */
package com.tallerex.kasukabecity;

import android.content.pm.PackageManager;

import com.tallerex.kasukabecity.framework.CollaborationManager;
import com.tallerex.kasukabecity.framework.RootStage;

/**
 * Grants the "peter" cross-promotion coupon once, when the partner app is installed on the device.
 */
class CollaborationManagerImpl implements CollaborationManager {
    // The partner app's package name is not in the sources; this placeholder matches no app.
    private static final String PETER_PACKAGE = "YOUR_PETER_APP_PACKAGE";

    private final AndroidLauncher launcher;
    private final RootStage rootStage;

    CollaborationManagerImpl(AndroidLauncher launcher, RootStage rootStage) {
        this.launcher = launcher;
        this.rootStage = rootStage;
    }

    @Override
    public void checkPeter() {
        // Codes already in the user's collaboration list end the check before any package lookup.
        if (rootStage.gameData.userData.collaboration.contains(PETER)) return;
        if (!isInstalled(PETER_PACKAGE)) return;
        Logic.addCollaborationCoupon(rootStage.gameData, PETER);
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, which maps to false; any
     * other exception reaches the caller.
     */
    private boolean isInstalled(String packageName) {
        try {
            launcher.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
