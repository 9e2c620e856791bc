package com.example.paint.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.MainThread;

import com.example.paint.R;

/**
 * Shows the loading animation and finishes with RESULT_OK 3000 ms after it is ready.
 */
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
        c.a.a.c_2.a(this).g().a(Integer.valueOf(R.mipmap.ic_loading)).a(new c.a.a.r.j.c_2<c.a.a.n.p.g.c_2>() {

            @Override
            public void c_5(Drawable placeholder) {

            }

            @Override
            public void a(c.a.a.n.p.g.c_2 drawable, c.a.a.r.k.b_2<? super c.a.a.n.p.g.c_2> transition) {
                drawable.a(1);
                ImageView imageView = (ImageView) SplashActivity.this.findViewById(R.id.loading);
                imageView.setImageDrawable(drawable);
                drawable.start();
                // The close timer only starts once the animation is delivered. If it never
                // arrives, the splash stays open.
                onGifReady(SplashActivity.this);
            }
        });
    }

    public static void onGifReady(SplashActivity activity) {
        activity.scheduleFinish();
    }

    public Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            // start() uses startActivity, so this result only reaches a caller that launched the
            // splash for a result.
            setResult(RESULT_OK);
            finish();
        }
    };

    public final void scheduleFinish() {
        // Removing first makes repeated calls restart the 3000 ms delay instead of queuing a
        // second finish.
        MainThread.getHandler().removeCallbacks(finishRunnable);
        MainThread.getHandler().postDelayed(finishRunnable, 3000);
    }

    @Override
    public void onDestroy() {
        c.a.a.c_2.b(this).a();
        super.onDestroy();
    }
}
