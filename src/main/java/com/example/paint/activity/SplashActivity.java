/*
 * Splash screen that shows a loading GIF through Glide and then closes itself with RESULT_OK. When
 * Glide delivers the GIF, it is set to play once, placed in the image view and started, and
 * scheduleFinish posts finishRunnable on the shared main handler to run 3000 ms later. onDestroy
 * clears Glide's memory cache.
 */
package com.example.paint.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.MainThread;

import com.example.paint.R;

public class SplashActivity extends AppCompatActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Play the loading gif once, then close the splash after a fixed delay.
        com.bumptech.glide.Glide.with(this).asGif().load(R.mipmap.ic_loading).into(new com.bumptech.glide.request.target.CustomTarget<com.bumptech.glide.load.resource.gif.GifDrawable>() {

            @Override
            public void onLoadCleared(Drawable placeholder) {

            }

            @Override
            public void onResourceReady(com.bumptech.glide.load.resource.gif.GifDrawable drawable, com.bumptech.glide.request.transition.Transition<? super com.bumptech.glide.load.resource.gif.GifDrawable> transition) {
                drawable.setLoopCount(1);
                ImageView imageView = SplashActivity.this.findViewById(R.id.loading);
                imageView.setImageDrawable(drawable);
                drawable.start();
                onGifReady(SplashActivity.this);
            }
        });
    }

    /**
     * Reached only from onResourceReady, so the countdown starts only once the GIF has loaded.
     */
    public static void onGifReady(SplashActivity activity) {
        activity.scheduleFinish();
    }

    public Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            setResult(RESULT_OK);
            finish();
        }
    };

    public final void scheduleFinish() {
        // Removing any pending copy first means a repeated ready callback restarts the 3000 ms
        // wait instead of queuing a second finish.
        MainThread.getHandler().removeCallbacks(finishRunnable);
        MainThread.getHandler().postDelayed(finishRunnable, 3000);
    }

    @Override
    public void onDestroy() {
        // Drops Glide's in-memory cache, including the splash GIF.
        com.bumptech.glide.Glide.get(this).clearMemory();
        super.onDestroy();
    }
}
