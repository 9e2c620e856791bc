/*
 * Hosts a two-page pager, a diamond page and an audio page, together with a tab strip, a
 * background that follows the page, and an audio on/off key. onViewCreated loads the tab titles
 * before building the pager and the indicator, because the indicator's adapter reads them. It then
 * registers for session events and restores the key from preferences. The key state is stored in
 * shared preferences under "_tag_audio_key_" and is written both by the key's click handler and by
 * onAudioOn; playback uses the path stored under "_tag_audio_src_". The listeners added in
 * onViewCreated and setupPager are removed in onDestroyView.
 */
package app.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.base.BaseFragment;
import app.audio.AudioPlayer;
import app.observer.LifecycleNotifier;
import app.observer.SessionNotifier;

import app.util.DensityUtil;
import app.util.PrefUtil;
import app.util.StringUtils;

import androidx.fragment.app.FragmentPagerAdapter;

import com.example.paint.App;
import com.example.paint.R;

import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class ShopFragment extends BaseFragment implements SessionNotifier.SessionListener {

    public ViewPager viewPager;
    public MagicIndicator tabIndicator;
    public ImageView bgImage, audioKeyView;
    /**
     * Created by the pager the first time it asks for position 1, and null until then.
     */
    public AudioFragment audioFragment = null;
    public List<String> tabTitles;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_shop;
    }

    @Override
    public void setupViews() {
        bgImage = rootView.findViewById(R.id.bg);
        tabIndicator = rootView.findViewById(R.id.magicIndicator);
        viewPager = rootView.findViewById(R.id.viewPager);
        audioKeyView = rootView.findViewById(R.id.audioKey);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before setupIndicator, whose getCount and getTitleView read it; the order
        // matches pager positions 0 and 1.
        tabTitles = Arrays.asList(getString(R.string.shopDiamond), getString(R.string.shopAudio));
        setupPager();
        setupIndicator();
        SessionNotifier.getInstance().addListener(this);
        setupAudioKey();
    }

    public final void setupIndicator() {
        final CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdjustMode(true);
        // The 16dp side padding is converted to pixels for the screen density.
        commonNavigator.setPadding(DensityUtil.dp2px(getContext(), 16), 0, DensityUtil.dp2px(getContext(), 16), 0);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return tabTitles == null ? 0 : tabTitles.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Returning null draws no indicator under the titles, so the selected tab is
                // marked only by its title color.
                return null;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                // index comes from the navigator and runs from 0 to getCount() minus 1, so it is a
                // valid position in both tabTitles and the pager.
                simplePagerTitleView.setText(tabTitles.get(index));
                simplePagerTitleView.setNormalColor(Color.parseColor("#cc441046"));
                simplePagerTitleView.setSelectedColor(Color.WHITE);
                simplePagerTitleView.setTextSize(18);

                simplePagerTitleView.setBackgroundResource(R.drawable.title_bg);
                // The font is loaded from assets again each time a title view is built.
                simplePagerTitleView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "Comfortaa-SemiBold.ttf"));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap only moves the pager; the indicator then follows through the
                        // binding made below.
                        viewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }
        });
        tabIndicator.setNavigator(commonNavigator);
        // bind forwards the pager's scroll and selection events to the indicator, so the tabs also
        // follow swipes.
        ViewPagerHelper.bind(tabIndicator, viewPager);
    }

    public final void setupPager() {
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {

            @Override
            public int getCount() {
                // Fixed at 2, matching the two tabTitles and the two branches of getItem.
                return 2;
            }

            @Override
            public Fragment getItem(int position) {
                // A new DiamondFragment is returned whenever the adapter asks;
                // FragmentPagerAdapter asks only when the fragment manager does not already hold a
                // fragment for that position.
                if (position == 0) {
                    return new DiamondFragment();
                } else if (position == 1) {
                    // The audio page is created once and kept in a field so that setUserVisibleHint below
                    // can forward to it.
                    if (audioFragment == null) {
                        audioFragment = new AudioFragment();
                    }
                    return audioFragment;
                }
                return null;
            }
        });
        // This listener is removed again in onDestroyView.
        viewPager.addOnPageChangeListener(pageListener);
    }

    // Switches the background and the audio key with the selected page
    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Position 0 is the diamond page, which gets the diamond background and hides the
            // audio key; any other position shows the audio background and the key.
            if (bgImage != null) {
                bgImage.setImageResource(position == 0 ? R.mipmap.ic_shop_diamond : R.mipmap.ic_shop_audio);
            }
            if (audioKeyView != null) {
                audioKeyView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the becoming-visible hint is passed on, and only once the audio page exists; a
        // hidden hint is not forwarded.
        if (isVisibleToUser && audioFragment != null) {
            audioFragment.setUserVisibleHint(isVisibleToUser);
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistered first, so session callbacks, which use audioKeyView and viewPager, stop
        // once the view is torn down.
        SessionNotifier.getInstance().removeListener(this);
        // This undoes the addOnPageChangeListener call in setupPager.
        if (viewPager != null && pageListener != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        super.onDestroyView();
    }

    @Override
    public void onAudioOn() {
        audioKeyView.setSelected(true);
        PrefUtil.put(App.getInstance(), "_tag_audio_key_", true);
        String path = PrefUtil.getString(App.getInstance(), "_tag_audio_src_", null);
        if (!StringUtils.isEmpty(path)) {
            AudioPlayer.getInstance().play(path);
        }
        LifecycleNotifier.getInstance().notifyPause();
    }

    @Override
    public void onShowDiamonds() {
        // Selecting page 0 also runs pageListener, which switches the background and hides the
        // audio key.
        viewPager.setCurrentItem(0);
    }

    public final void setupAudioKey() {
        // Audio counts as off when nothing has been stored.
        boolean audioKey = PrefUtil.getBoolean(App.getInstance(), "_tag_audio_key_", false);
        audioKeyView.setSelected(audioKey);
        // Toggles the stored audio setting and starts or stops playback
        audioKeyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored value is read again on every click instead of reusing the outer
                // variable, because onAudioOn can change it between clicks. Example: with false
                // stored, a click stores true and plays the saved path; the next click reads true,
                // stores false and releases the player.
                boolean audioKey = PrefUtil.getBoolean(App.getInstance(), "_tag_audio_key_", false);
                audioKeyView.setSelected(!audioKey);
                PrefUtil.put(App.getInstance(), "_tag_audio_key_", !audioKey);

                if (!audioKey) {
                    String path = PrefUtil.getString(App.getInstance(), "_tag_audio_src_", null);
                    if (!StringUtils.isEmpty(path)) {
                        AudioPlayer.getInstance().play(path);
                    }
                } else {
                    AudioPlayer.getInstance().release();
                }
                // Sent after either branch, so listeners hear of every toggle.
                LifecycleNotifier.getInstance().notifyPause();
            }
        });
    }
}
