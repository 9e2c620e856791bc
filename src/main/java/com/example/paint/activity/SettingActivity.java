/*
 * Settings screen whose toggles and choices are stored with PrefUtil under string keys and shown
 * as the selected state of their views. initViews binds the views and routes their clicks to
 * onClick, and onCreate then calls refreshOptions to load the stored values into the views. Each
 * click writes the new value and updates the matching view at once. The screen also opens the rate
 * dialog and starts a feedback email that carries device details.
 */
package com.example.paint.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.base.BaseActivity;
import app.dialog.RateDialog;
import app.util.PrefUtil;

import com.example.paint.view.PaintArea;
import com.example.paint.R;

import java.util.Locale;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    public static void start(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    public TextView vibrationView;
    public TextView hideFinishedColorView;
    /**
     * Each area stores its own code under "_tag_paint_area_bg_": area1 is 2, area2 is 1 and area3
     * is 0.
     */
    public PaintArea area3View;
    public PaintArea area2View;
    public PaintArea area1View;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initViews() {
        findViewById(R.id.arrow).setOnClickListener(this);
        area3View = findViewById(R.id.area3);
        area3View.setOnClickListener(this);
        area2View = findViewById(R.id.area2);
        area2View.setOnClickListener(this);
        area1View = findViewById(R.id.area1);
        area1View.setOnClickListener(this);
        findViewById(R.id.contact).setOnClickListener(this);

        vibrationView = findViewById(R.id.vibration);
        hideFinishedColorView = findViewById(R.id.hideFinishedColor);
        vibrationView.setOnClickListener(this);
        hideFinishedColorView.setOnClickListener(this);

        findViewById(R.id.rate).setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // refreshOptions uses the bound views, so it must run only after they are bound.
        refreshOptions();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.arrow:
                finish();
                break;
            case R.id.contact:
                sendFeedbackEmail();
                break;
            case R.id.vibration:
                // The default here (true) must match the one in refreshVibration. If they
                // differed, the first tap would store a value that disagrees with what the view
                // showed.
                boolean oldShock = PrefUtil.getBoolean(v.getContext(), "_tag_shock_", true);
                PrefUtil.put(v.getContext(), "_tag_shock_", !oldShock);
                vibrationView.setSelected(!oldShock);
                break;
            case R.id.hideFinishedColor:
                // The default is false, the same as in refreshHideFinishedColor.
                boolean hideFinishColor = PrefUtil.getBoolean(v.getContext(), "_tag_hide_finished_color_", false);
                PrefUtil.put(v.getContext(), "_tag_hide_finished_color_", !hideFinishColor);
                hideFinishedColorView.setSelected(!hideFinishColor);
                break;
            case R.id.area1:
                // Each area writes its code and then re-reads all three, so exactly one area is
                // selected after a valid write.
                PrefUtil.put(v.getContext(), "_tag_paint_area_bg_", 2);
                refreshAreaSelection();
                break;
            case R.id.area2:
                PrefUtil.put(v.getContext(), "_tag_paint_area_bg_", 1);
                refreshAreaSelection();
                break;
            case R.id.area3:
                PrefUtil.put(v.getContext(), "_tag_paint_area_bg_", 0);
                refreshAreaSelection();
                break;
            case R.id.rate:
                new RateDialog(this).show();
                break;
            default:
                break;
        }
    }

    public final void refreshOptions() {
        refreshAreaSelection();
        refreshVibration();
        refreshHideFinishedColor();
    }

    public final void refreshHideFinishedColor() {
        boolean hideFinishColor = PrefUtil.getBoolean(this,"_tag_hide_finished_color_",false);
        hideFinishedColorView.setSelected(hideFinishColor);
    }

    public final void refreshAreaSelection() {
        // With no stored value, the default 2 selects area1. A stored value outside 0–2 selects no
        // area.
        int type = PrefUtil.getInt(this, "_tag_paint_area_bg_", 2);
        area3View.setSelected(type == 0);
        area2View.setSelected(type == 1);
        area1View.setSelected(type == 2);
    }

    public final void refreshVibration() {
        boolean vibrate = PrefUtil.getBoolean(this, "_tag_shock_", true);
        vibrationView.setSelected(vibrate);
    }

    /**
     * If no app can handle the mailto intent, the ActivityNotFoundException is caught and only
     * logged, so the user sees nothing.
     */
    public final void sendFeedbackEmail() {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:support@mail.example"));
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.connectUs));
            intent.putExtra(Intent.EXTRA_TEXT, buildFeedbackText());
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The body starts with blank lines for the user's message. These are followed by the feedback
     * tip between dashed rules, then labelled lines for app name, app version, model, country,
     * language, OS type and OS release. If anything throws, the result is an empty string.
     */
    public final String buildFeedbackText() {
        String content = "";
        try {
            StringBuilder builder = new StringBuilder();
            String string = getString(R.string.feedbackTip);
            builder.append("\n\n\n\n\n\n");
            builder.append("-------------------------------------");
            builder.append("\n");
            builder.append(string);
            builder.append("\n");
            builder.append("-------------------------------------");
            builder.append("\n");

            builder.append("App:");
            builder.append(" ");
            builder.append(getString(R.string.app_name));
            builder.append("\n");

            builder.append("App Version:");
            builder.append(" ");
            builder.append("0.18");
            builder.append("\n");

            builder.append("Model:");
            builder.append(" ");
            builder.append(android.os.Build.MODEL);
            builder.append("\n");

            builder.append("Region:");
            builder.append(" ");
            builder.append(Locale.getDefault().getCountry());
            builder.append("\n");

            builder.append("Language:");
            builder.append(" ");
            builder.append(Locale.getDefault().getLanguage());
            builder.append("\n");

            builder.append("OS Type:");
            builder.append(" ");
            builder.append("Android");
            builder.append("\n");

            builder.append("OS Version:");
            builder.append(" ");
            builder.append(Build.VERSION.RELEASE);
            content = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }
}
