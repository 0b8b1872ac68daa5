// Stand-in for com.google.api.Tools, the OBB set-up helper a repackager added (not Google code).
// Copies the app's expansion data (asset files under obb/) into the app's OBB directory on a worker
// thread, records obb_mounted=true in prefs obb_prefs, and reports success on the main thread; a
// copy error reports failure. With no such assets there is nothing to copy.
package com.google.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Tools {
    private static final String OBB_ASSETS = "obb";

    public interface OnInitListener {
        void onSuccess();

        void onFailed();
    }

    private Tools() {
    }

    public static void init(final Context context, final OnInitListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try {
                    copyObb(context);
                    SharedPreferences prefs = context.getSharedPreferences("obb_prefs", Context.MODE_PRIVATE);
                    ok = prefs.edit().putBoolean("obb_mounted", true).commit();
                } catch (IOException | RuntimeException e) {
                    ok = false;
                }
                final boolean success = ok;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) listener.onSuccess();
                        else listener.onFailed();
                    }
                });
            }
        }, "obb-copy").start();
    }

    private static void copyObb(Context context) throws IOException {
        AssetManager assets = context.getAssets();
        String[] names = assets.list(OBB_ASSETS);
        if (names == null || names.length == 0) return;
        File dir = context.getObbDir();
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) throw new IOException("no obb directory");
        byte[] buf = new byte[64 * 1024];
        for (String name : names) {
            File out = new File(dir, name);
            File tmp = new File(dir, name + ".part");
            try (InputStream in = assets.open(OBB_ASSETS + "/" + name); OutputStream os = new FileOutputStream(tmp)) {
                for (int n; (n = in.read(buf)) > 0; ) os.write(buf, 0, n);
            }
            if (!tmp.renameTo(out)) throw new IOException("cannot move " + tmp);
        }
    }
}
