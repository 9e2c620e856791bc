/*
 * Draws a top bar with settings and achievement buttons, a profit label read from preferences, and
 * an optional timed promotion badge with a countdown. setShouldShowPromotion starts the promotion
 * by reading its duration and start time from RewardManager and posting countDownTask. That task
 * re-posts itself each second until time runs out, then hides the badge through the same method.
 * Attach refreshes the profit, registers for SafeNotifier profit changes and restarts a running
 * countdown. Detach undoes the registration, stops the countdown and drops the achievement
 * callback.
 */
package com.example.paint.view.navigationBar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.dialog.PromotionDialog;
import app.observer.SafeNotifier;
import app.util.CalendarUtils;
import app.util.MainThread;
import app.util.PrefUtil;
import app.util.RewardManager;

import com.example.paint.App;
import com.example.paint.activity.AchievementActivity;
import com.example.paint.activity.SettingActivity;
import com.example.paint.R;

public class NavigationBar extends ConstraintLayout implements View.OnClickListener, SafeNotifier.SafeListener {

    /**
     * 是否显示限时优惠
     */
    public boolean promotionShown = false;

    /**
     * 优惠文字、收益及倒计时标签
     */
    public TextView percentText, discountText, profitText, countDownText;

    /**
     * 优惠背景图
     */
    public ImageView promotionBackground;

    /**
     * 优惠持续时间，默认24小时
     */
    public long promotionDuration;

    /**
     * 倒计时开始时间
     */
    public long startTime = 0;

    /**
     * 按钮
     */
    public ImageView achievementButton, settingButton;

    /**
     * 默认为null，为null则直接打开成就页面，反之则调用接口。
     */
    public OnAchievementClickListener callback = null;

    public NavigationBar(Context context) {
        super(context);
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        refreshProfit();
        SafeNotifier.getInstance().addListener(this);
        // Detaching stops the countdown; a promotion still shown starts it again.
        if (promotionShown) {
            // Removing first keeps a single countdown chain even if a tick is still queued.
            MainThread.get().removeCallbacks(countDownTask);
            MainThread.get().post(countDownTask);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting:
                SettingActivity.start(getContext());
                break;
            case R.id.achievement:
                // With no callback set through setCallback, the achievement button opens
                // AchievementActivity directly.
                if (callback != null) {
                    callback.onAchievementClick();
                } else {
                    AchievementActivity.start(getContext());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Because the callback is cleared, a re-attached bar opens AchievementActivity until
        // setCallback is called again.
        callback = null;
        SafeNotifier.getInstance().removeListener(this);
        MainThread.get().removeCallbacks(countDownTask);
        super.onDetachedFromWindow();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        achievementButton = findViewById(R.id.achievement);
        achievementButton.setOnClickListener(this);
        settingButton = findViewById(R.id.setting);
        settingButton.setOnClickListener(this);
        profitText = findViewById(R.id.profit);
        promotionBackground = findViewById(R.id.promotionBg);
        percentText = findViewById(R.id.percent);
        discountText = findViewById(R.id.discount);
        countDownText = findViewById(R.id.countDown);
    }

    /**
     * 是否显示限时优惠
     *
     * @param shouldShow 显示/隐藏
     */
    public void setShouldShowPromotion(boolean shouldShow) {
        // Every hide runs the steps below, including the hide countDownTask makes when time runs
        // out.
        if (!shouldShow) {
            promotionShown = shouldShow;
            setPromotionVisible(false);
            //关闭倒计时任务
            MainThread.get().removeCallbacks(countDownTask);
            //直接清除用户数据
            RewardManager.clear();
        } else if (!promotionShown) {
            //promotionShown记录当前是否显示
            promotionShown = shouldShow;
            if (promotionShown) {
                // A call with true while the promotion is already shown skips this block, so
                // repeated calls never start a second countdown or re-read the start time.
                promotionDuration = RewardManager.PROMOTION_DURATION;
                startTime = RewardManager.getStartTime();
                setPromotionVisible(promotionShown);
                MainThread.get().post(countDownTask);
                // Each tap on the badge builds and shows a new PromotionDialog.
                promotionBackground.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PromotionDialog promotionDialog = new PromotionDialog(getContext());
                        promotionDialog.show();
                    }
                });
            }
        }
    }

    /**
     * 设置是否显示
     */
    public final void setPromotionVisible(boolean visible) {
        if (promotionBackground != null) {
            promotionBackground.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (percentText != null) {
            percentText.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (discountText != null) {
            discountText.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (countDownText != null) {
            countDownText.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 更新profit标签
     */
    public final void refreshProfit() {
        // Reads the "_profit_" preference with a default of 0. Zero or negative values hide the
        // label, and any positive value shows its number. Attach calls this, so profitText must
        // already be found by onFinishInflate.
        int profit = PrefUtil.getInt(App.getInstance(), "_profit_", 0);
        if (profit <= 0) {
            profitText.setVisibility(GONE);
        } else {
            profitText.setText(String.valueOf(profit));
            profitText.setVisibility(VISIBLE);
        }
    }

    /**
     * Diamond mode hides settings, achievement and profit. Turning it off shows all three,
     * including the profit label, whatever the stored profit is.
     */
    public void setDiamondMod(boolean diamond) {
        if (settingButton != null) {
            settingButton.setVisibility(diamond ? GONE : VISIBLE);
        }
        if (achievementButton != null) {
            achievementButton.setVisibility(diamond ? GONE : VISIBLE);
        }
        if (profitText != null) {
            profitText.setVisibility(diamond ? GONE : VISIBLE);
        }
    }

    @Override
    public void onProfitChanged() {
        // Re-reads the profit 500 ms after the change notice instead of right away.
        MainThread.get().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshProfit();
            }
        }, 500);
    }

    /**
     * 倒计时任务
     */
    public Runnable countDownTask = new Runnable() {
        @Override
        public void run() {
            // Remaining time is the duration minus the time elapsed since startTime. With a 10,000
            // ms duration started 4,000 ms ago, 6,000 ms is formatted and the next tick is posted
            // one second later. At zero or below the promotion is hidden and no further tick is
            // posted.
            long countDown = promotionDuration - (System.currentTimeMillis() - startTime);
            if (countDown <= 0) {
                setShouldShowPromotion(false);
            } else {
                String text = CalendarUtils.formatCountDown(countDown);
                if (countDownText != null) {
                    countDownText.setText(text);
                }
                MainThread.get().postDelayed(countDownTask, 1000);
            }
        }
    };

    public void setCallback(OnAchievementClickListener callback) {
        this.callback = callback;
    }

    /**
     * 点击成就图标回调接口
     */
    public interface OnAchievementClickListener {
        void onAchievementClick();
    }
}
