/*
 * Application subclass that exposes itself through a static instance, points FileCache at one
 * folder on external storage and one in internal storage, registers activity lifecycle callbacks
 * and initialises purchase analytics. The callbacks keep a count of started minus stopped
 * activities. The first start after being in the background replays saved audio, and later starts
 * resume it. The stop that brings the count to zero marks the app as background and releases the
 * player.
 */
package com.example.paint;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Environment;

import app.billing.huawei.IapManager;
import app.audio.AudioPlayer;
import app.cache.FileCache;

import androidx.multidex.MultiDexApplication;

public class App extends MultiDexApplication {
    /**
     * Assigned in onCreate, so getInstance returns null before the application has been created.
     */
    public static App instance = null;
    public int activeActivityCount = 0;
    /**
     * Starts true, so the very first activity start takes the replay branch rather than the resume
     * branch.
     */
    public boolean background = true;
    public Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            activeActivityCount++;
            if (isBackground()) {
                setBackground(false);
                AudioPlayer.getInstance().playSavedAudio();
            }
            else{
                AudioPlayer.getInstance().resume();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            activeActivityCount--;
            // Example: A starts (count 1, replay), B starts (2, resume), A stops (1, nothing), B
            // stops (0, background, release).
            if (activeActivityCount <= 0) {
                setBackground(true);
                AudioPlayer.getInstance().release();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FileCache.setRootDir(Environment.getExternalStorageDirectory().getAbsolutePath() +"/.cache/");
        FileCache.setBaseDir(getFilesDir().getAbsolutePath() +"/.cache/");
        registerActivityLifecycleCallbacks(lifecycleCallbacks);
        IapManager.initAnalytics(this);
    }

    public static App getInstance() {
        return instance;
    }

    public boolean isBackground() {
        return background;
    }

    public boolean setBackground(boolean background) {
        this.background = background;
        return background;
    }
}
