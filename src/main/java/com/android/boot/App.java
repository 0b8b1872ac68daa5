/*
 * Installs multidex support as soon as the base context is attached, before other code loads, and
 * publishes the application context in a static field for code that has no Context of its own.
 */
package com.android.boot;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

public class App extends Application {
    public static Context context;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
