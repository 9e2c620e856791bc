/*
 * Screen with two swipeable pages, achievements at position 0 and tasks at position 1, and a tab
 * strip bound to the ViewPager. onCreate builds the titles, reads the launch flag, installs the
 * pager adapter and then the indicator; the indicator step reads both the titles and the flag, so
 * this order matters. The activity is a progress listener from onCreate to onDestroy. It closes
 * itself when notified of completion, on the back arrow of its navigation bar, and after sending
 * the open-shop notification from the diamond button.
 */
package com.example.paint.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.base.BaseActivity;
import app.ui.fragment.AchievementFragment;
import app.ui.fragment.TaskFragment;
import app.observer.ProgressNotifier;
import app.util.DensityUtil;

import androidx.fragment.app.FragmentPagerAdapter;

import com.example.paint.view.navigationBar.NavigationBar;
import com.example.paint.R;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class AchievementActivity extends BaseActivity implements ProgressNotifier.ProgressListener {
    /**
     * Filled from the boolean extra "data"; when true the screen opens on the task page instead of
     * the achievement page.
     */
    public boolean showTaskTab = false;
    public MagicIndicator magicIndicator;
    public ViewPager viewPager;
    public NavigationBar navigationBar;
    /**
     * Order matches the pager positions: index 0 is the achievement title, index 1 the task title.
     */
    public List<String> titles;

    @Override
    public int getLayoutId() {
        return R.layout.activity_achievement;
    }


    @Override
    public void onDone() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titles = Arrays.asList(getString(R.string.achievement_title),
                getString(R.string.task_title));
        // Must run before setupIndicator, which reads showTaskTab to pick the starting page.
        readTabExtra();
        setupViewPager();
        setupIndicator();
        ProgressNotifier.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        ProgressNotifier.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void initViews() {
        navigationBar = findViewById(R.id.navigationBar);
         magicIndicator = findViewById(R.id.magicIndicator);
         viewPager = findViewById(R.id.viewPager);
        navigationBar.setCallback(new NavigationBar.OnAchievementClickListener() {
            @Override
            public void onAchievementClick() {
                finish();
            }
        });
        findViewById(R.id.diamond).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgressNotifier.getInstance().notifyOpenShop();
                finish();
            }
        });
    }

    public final void readTabExtra() {
        try {
            // A missing extra yields the default false, and any exception while reading also
            // leaves the flag false.
            showTaskTab = getIntent().getBooleanExtra("data", false);
        } catch (Exception e) {
            showTaskTab = false;
        }
    }

    public final void setupIndicator() {
        net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator navigator = new net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator(this);
        navigator.setAdjustMode(true);
        // Adjust mode spreads the titles across the width; the 14 dp horizontal padding is
        // converted to pixels for the current screen density.
        navigator.setPadding(DensityUtil.dpToPx(this, 14), 0, DensityUtil.dpToPx(this, 14), 0);
        navigator.setAdapter(new net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Guards against titles being unset, reporting zero tabs instead of throwing.
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // No indicator view is supplied, so the selected tab is marked only by its title
                // colour and background.
                return null;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView pagerTitleView = new net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView(context);
                pagerTitleView.setText(titles.get(index));
                pagerTitleView.setNormalColor(Color.parseColor("#cc441046"));
                pagerTitleView.setSelectedColor(Color.WHITE);
                pagerTitleView.setTextSize(16);
                pagerTitleView.setBackgroundResource(R.drawable.title_bg);
                // Loads the font from assets again for every title view the adapter creates.
                pagerTitleView.setTypeface(Typeface.createFromAsset(getAssets(), "Comfortaa-SemiBold.ttf"));
                pagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The final index captured here lets each title switch the pager to its
                        // own page.
                        viewPager.setCurrentItem(index);
                    }
                });
                return pagerTitleView;
            }
        });
        magicIndicator.setNavigator(navigator);
        // Binding keeps the tab strip in step with swipes and with setCurrentItem calls.
        net.lucode.hackware.magicindicator.ViewPagerHelper.bind(magicIndicator, viewPager);
        if (showTaskTab) {
            // Done after binding so the tab strip also shows the task tab as selected.
            viewPager.setCurrentItem(1);
        }
    }

    public final void setupViewPager() {
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return new AchievementFragment();

                } else if (position == 1) {
                    return new TaskFragment();
                }
                return null;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
    }

    /**
     * Puts no "data" extra on the intent, so the screen opens on the achievement page.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, AchievementActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void onOpenShop() {
    }
}
