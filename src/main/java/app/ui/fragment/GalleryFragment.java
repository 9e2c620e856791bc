/*
 * Loads the list of gallery groups for the device language and adds a local reward group at the
 * end. It shows one pager page per group, with a title strip bound to that pager, above a fixed
 * two-image banner pager. Network results arrive on a callback and are applied on the main thread.
 * There, groups is shared by both gallery adapters, the indicator adapter and onDone. The pages
 * and indicator are built only after a non-empty group list arrives. The fragment listens to
 * ProgressNotifier while its view exists.
 */
package app.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.base.BaseFragment;
import app.dialog.VipDialog;
import app.download.DataParser;
import app.download.HttpDownloader;
import app.download.LoadCallback;
import app.download.ParamEncoder;
import app.observer.ProgressNotifier;
import app.util.DensityUtil;
import app.util.MainThread;
import app.util.NetworkUtil;
import app.util.transformer.PageTransformer;

import com.example.paint.App;
import com.example.paint.activity.MainActivity;
import com.example.paint.bean.Group;
import com.example.paint.view.gallery.AllGalleryView;
import com.example.paint.view.gallery.GalleryView;
import com.example.paint.view.gallery.RewardGallery;
import com.example.paint.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class GalleryFragment extends BaseFragment implements ProgressNotifier.ProgressListener {
    public ViewPager galleryPager;
    public ViewPager bannerPager;
    public MagicIndicator indicator;
    /**
     * Null until a response is parsed. After a non-empty one it holds the server groups followed
     * by the reward group, so its last index is that group.
     */
    public ArrayList<Group> groups = null;
    public View emptyView, errorView, loadingView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_gallery;
    }

    @Override
    public void setupViews() {
        errorView = rootView.findViewById(R.id.layoutNetError);
        emptyView = rootView.findViewById(R.id.layoutEmpty);
        loadingView = rootView.findViewById(R.id.layoutLoading);
        galleryPager = rootView.findViewById(com.norvomex.regionpixelsource.R.id.content);
        indicator = rootView.findViewById(R.id.magicIndicator);
        bannerPager = rootView.findViewById(R.id.viewPager);
        errorView.findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadGroups();
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadGroups();
        // Registered after the load request starts and removed in onDestroyView, so progress
        // events reach the fragment only while its view exists.
        ProgressNotifier.getInstance().addListener(this);
    }

    @Override
    public void onDestroyView() {
        ProgressNotifier.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onOpenShop() {
    }

    @Override
    public void onDone() {
        try {
            // The last page is the reward group appended in loadGroups. While groups is still
            // null, the resulting exception is caught and the pager stays put.
            galleryPager.setCurrentItem(groups.size() - 1);
        } catch (Exception e) {
        }
    }

    /**
     * State codes here are 1 for error, 2 for empty and -1 to hide all. With no network the error
     * layout, with its retry, is shown.
     */
    public final void loadGroups() {
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            updateStateViews(1);
            return;
        }

        Map<String, String> map = new HashMap<>();
        // The language code from the default locale, such as en, is the only request parameter.
        String lang = Locale.getDefault().getLanguage();
        map.put("lang", lang);
        HttpDownloader.getInstance().request("http://api.service.example/Api/hwidailyFindData?"
                ,
                ParamEncoder.encode(map), "find", new LoadCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // Parsing runs on the callback's thread; groups is assigned with the view
                        // work on the main thread, where onDone and the pagers read it.
                        final ArrayList<Group> parsed = DataParser.parseGroups(result);

                        MainThread.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                groups = parsed;
                                try {
                                    // A null or empty parse shows the empty layout and builds no
                                    // pages.
                                    if (groups == null) {
                                        updateStateViews(2);
                                        return;
                                    }
                                    if (groups.size() <= 0) {
                                        updateStateViews(2);
                                        return;
                                    }

                                    // The reward group is added locally with order 0 and id
                                    // _task_reward_, which initGalleryPages maps to a
                                    // RewardGallery page.
                                    Group group = new Group();
                                    group.id = "_task_reward_";
                                    group.name = getString(R.string.mission);
                                    group.order = "0";
                                    groups.add(group);

                                    // If either init step throws, the catch prints it and
                                    // updateStateViews(-1) is skipped, so the state layouts stay
                                    // as they were.
                                    initBanner();
                                    initGalleries();
                                    updateStateViews(-1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        MainThread.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // A failed request shows the error layout, whose retry calls
                                // loadGroups again. onError shows the empty layout instead, and no
                                // retry listener is set on that layout here.
                                updateStateViews(1);
                            }
                        });
                    }

                    @Override
                    public void onError() {
                        MainThread.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                updateStateViews(2);
                            }
                        });
                    }
                });
    }

    public final void initBanner() throws Exception {
        // On a later successful load the banner adapter already exists, so only a data change is
        // announced; the two banners themselves never change.
        if (bannerPager.getAdapter() != null) {
            bannerPager.getAdapter().notifyDataSetChanged();
            return;
        }

        final List<Integer> banners = Arrays.asList(R.mipmap.ic_banner_vip, R.mipmap.ic_banner_daily);
        bannerPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.dp_10));
        // A limit of 3 with only two pages keeps both banner pages attached.
        bannerPager.setOffscreenPageLimit(3);
        bannerPager.setPageTransformer(true, new PageTransformer());
        bannerPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return banners.size();
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View view = LayoutInflater.from(container.getContext()).inflate(R.layout.gallery_banner_item, container, false);
                ImageView iv = view.findViewById(R.id.banner);
                iv.setImageResource(banners.get(position));

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Position 0 shows the VIP dialog. Position 1 asks the host, which must be
                        // MainActivity for the cast, to select catalog item 1.
                        if (position == 0) {
                            new VipDialog(view.getContext()).show();
                        } else if (position == 1) {
                            ((MainActivity) getActivity()).selectCatalogItem(1);
                        }
                    }
                });

                container.addView(view);
                return view;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
    }

    public final void initGalleries() throws Exception {
        initGalleryPages();
        // A NullPointerException from the indicator, such as one caused by a missing context, is
        // printed here so the pages stay. Any other exception goes on to the catch in loadGroups.
        try {
            initIndicator();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public final void initIndicator() throws NullPointerException {
        // A detached fragment has no context; the explicit throw is caught by initGalleries.
        if (getContext() == null) throw new NullPointerException("context is null");

        net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator navigator = new net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator(getContext());
        // 8dp of horizontal padding on each side, converted to pixels for the screen density.
        navigator.setPadding(DensityUtil.dp2px(getContext(), 8), 0, DensityUtil.dp2px(getContext(), 8), 0);
        navigator.setAdapter(new net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Reads groups on each call, so it tracks the same list as the gallery pager.
                return groups == null ? 0 : groups.size();
            }

            @Override
            public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView getTitleView(Context context, final int index) {
                net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView tv = new net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView(context);
                tv.setText(groups.get(index).name);
                tv.setNormalColor(Color.parseColor("#cc441046"));
                tv.setSelectedColor(Color.WHITE);
                tv.setTextSize(16);
                tv.setBackgroundResource(R.drawable.title_bg);
                // The font is loaded from the app assets for each title view created.
                tv.setTypeface(Typeface.createFromAsset(GalleryFragment.this.getContext().getAssets(), "Comfortaa-SemiBold.ttf"));
                tv.setMinWidth(DensityUtil.dpToPx(App.getInstance(), 96));
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A title tap moves the gallery pager to that group's page.
                        // ViewPagerHelper keeps the selected title in step when pages are swiped.
                        galleryPager.setCurrentItem(index);
                    }
                });
                return tv;
            }

            @Override
            public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator getIndicator(Context context) {
                // Returning null draws no indicator shape; the selected title shows by switching
                // to the selected color.
                return null;
            }
        });
        indicator.setNavigator(navigator);
        net.lucode.hackware.magicindicator.ViewPagerHelper.bind(indicator, galleryPager);
    }

    public final void initGalleryPages() {
        galleryPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return groups == null ? 0 : groups.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Page views are chosen by group id, compared ignoring case: all gets an
                // AllGalleryView, _task_reward_ a RewardGallery, and any other id a GalleryView.
                // Each cast relies on the inflated layout's root being that view class.
                Group group = groups.get(position);
                View view;
                if (group.id.equalsIgnoreCase("all")) {
                    view = LayoutInflater.from(container.getContext()).inflate(R.layout.all_gallery_view, container, false);
                    ((AllGalleryView) view).setGroup(group);
                } else if (group.id.equalsIgnoreCase("_task_reward_")) {
                    view = LayoutInflater.from(container.getContext()).inflate(R.layout.gallery_task_view, container, false);
                    ((RewardGallery) view).loadGroup(group);
                } else {
                    view = LayoutInflater.from(container.getContext()).inflate(R.layout.gallery_view, container, false);
                    ((GalleryView) view).setGroup(group);
                }

                container.addView(view);
                return view;
            }
        });
    }

    /**
     * These codes differ from EntryListFragment, where 1 is empty and 2 is error. The null checks
     * let this run before setupViews finds the views.
     */
    public final void updateStateViews(int state) {/*0:loading; 1:error;2:empty*/
        if (loadingView != null) loadingView.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
        if (errorView != null) errorView.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        if (emptyView != null) emptyView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
    }
}
