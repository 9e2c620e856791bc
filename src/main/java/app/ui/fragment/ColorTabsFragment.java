/*
 * Hosts two pages in a ViewPager, ColoringFragment and PaintedFragment, with a MagicIndicator tab
 * strip. setupViews reads the two titles from string resources and finds the views. onViewCreated
 * then builds the pager adapter and afterwards the navigator, whose title views switch pages on
 * click. ViewPagerHelper.bind keeps the strip's selection in step with swipes.
 */
package app.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.base.BaseFragment;
import app.util.DensityUtil;

import com.example.paint.R;

import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class ColorTabsFragment extends BaseFragment {

    public ViewPager viewPager;
    public MagicIndicator magicIndicator;
    public List<String> tabTitles;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_color;
    }

    @Override
    public void setupViews() {
        // Title order must match pager positions: index 0 pairs with ColoringFragment and index 1
        // with PaintedFragment.
        tabTitles = Arrays.asList(new String[]{getString(R.string.coloring), getString(R.string.colorFinished)});
        magicIndicator = rootView.findViewById(R.id.magicIndicator);
        viewPager = rootView.findViewById(R.id.viewPager);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViewPager();
        setupIndicator();
    }

    public final void setupViewPager() {
        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        viewPager.setAdapter(new androidx.fragment.app.FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Positions other than 0 and 1 would return null, but getCount limits the pager to
                // two pages.
                Fragment fragment = null;
                if(position == 0) {
                    fragment = new ColoringFragment();
                } else if(position == 1) {
                    fragment = new PaintedFragment();
                }
                return fragment;
            }

            @Override
            public int getCount() {
                // Must stay equal to the number of titles and of branches in getItem.
                return 2;
            }
        });
    }

    public final void setupIndicator() {
        net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator navigator = new net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator(getContext());
        // Adjust mode makes the titles share the navigator's width instead of scrolling.
        navigator.setAdjustMode(true);
        // 16dp of horizontal padding on each side, converted to pixels for the current screen
        // density.
        navigator.setPadding(DensityUtil.dip2px(getContext(), 16), 0, DensityUtil.dip2px(getContext(), 16), 0);
        navigator.setAdapter(new net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Reports no tabs if asked before setupViews has filled tabTitles.
                return tabTitles == null? 0 : tabTitles.size();
            }

            @Override
            public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView getTitleView(Context context, final int index) {
                net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView color = new net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView(context);
                color.setText(tabTitles.get(index));
                color.setNormalColor(Color.parseColor("#cc441046"));
                color.setSelectedColor(Color.WHITE);
                color.setTextSize(18);
                color.setBackgroundResource(R.drawable.title_bg);
                // A new Typeface is loaded from assets for each title view created.
                color.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "Comfortaa-SemiBold.ttf"));
                color.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // index is final, so each listener captures its own tab position.
                        viewPager.setCurrentItem(index);
                    }
                });
                return color;
            }

            @Override
            public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator getIndicator(Context context) {
                // With no indicator, the selected tab shows only through the normal and selected
                // title colours.
                return null;
            }
        });
        magicIndicator.setNavigator(navigator);
        // Binding after setNavigator routes the pager's scroll and selection events to the strip.
        net.lucode.hackware.magicindicator.ViewPagerHelper.bind(magicIndicator, viewPager);
    }
}
