/*
 * Reduces a list of Android permission names to those the app has not yet been granted, so the
 * result can go straight into a runtime permission request.
 */
package com.tallerex.kasukabecity;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.badlogic.gdx.utils.Array;
import com.tallerex.kasukabecity.framework.Logger;

public class PermissionUtil {
    private PermissionUtil() {
    }

    //リクエストが必要かつgrantedになっていないPermissionのみの配列を返す
    public static String[] getRequestingPermissions(Activity activity, String[] permissions) {
        // Capacity matches the input, and an empty input yields an empty String array.
        Array<String> data = new Array<>(false, permissions.length, String.class);
        for (String p : permissions) {
            if (shouldRequest(activity, p)) {
                data.add(p);
            }
        }
        return data.toArray();
    }

    /**
     * Only permissions not yet granted need asking; when the system advises showing a rationale,
     * that is only logged and the permission is still requested.
     */
    private static boolean shouldRequest(Activity activity, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            Logger.debug("Show Permission Rationale for " + permission);
        }
        return true;
    }
}
