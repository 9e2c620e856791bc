/*
 * Runs the coloring screen for one entry passed in the launching intent, using the pixelHelper,
 * gpuImageView, recyclerView and save/share actions inherited from ColoringActivity. onCreate
 * reads the entry and registers with ViewLoadFinishListener, whose fileLoaded, fileLoadFail and
 * loaded callbacks load the puzzle, close the screen or clear the loading view. onSessionEnd
 * starts the helper's restore animation with restoreRunnable, which opens the end layout, sizes
 * the share preview and watermark badge, and replays the painting. When the replay finishes,
 * rePaintListener wires the end-panel buttons to onClick. The end layout also offers a one-time
 * gift and flies diamond icons to the diamond counter.
 */
package com.example.paint.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.cache.FileCache;
import app.dialog.PromotionDialog;
import app.download.ResourceLoader;
import app.paint.editor.ColoringActivity;
import app.storage.ColoringDatabase;
import app.util.ActionTracker;
import app.util.DensityUtil;
import app.util.MainThread;
import app.util.RewardManager;

import com.example.paint.App;
import com.example.paint.bean.Entry;
import com.example.paint.view.PaintLoading;
import com.example.paint.view.diamond.DiamondView;
import com.example.paint.view.navigationBar.PaintNavigationBar;
import com.example.paint.R;
import com.norvomex.regionpixelsource.RegionPixelHelper;
import com.norvomex.utils.ViewLoadFinishListener;

import java.util.Random;

public class PaintActivity extends ColoringActivity implements ViewLoadFinishListener.LoadFinsh, View.OnClickListener {

    public PaintNavigationBar navigationBar;
    public PaintLoading loadingView;
    public View endBackground;
    public ImageView shadowImage;

    /**
     * The entry must arrive as the "data" parcelable extra, which is how start puts it. A missing
     * entry, or any exception while recording the watermark, finishes the activity and returns
     * before preloading, so preloadEntry only ever sees a non-null entry that has been recorded.
     */
    public final void readEntry() {
        try {
            entry = getIntent().getParcelableExtra("data");
            // Thrown on purpose so that a null entry takes the same catch path as a database
            // failure.
            if (entry == null) {
                throw new NullPointerException("entry can not be null");
            }
            ColoringDatabase.getInstance().addWaterMark(App.getInstance(), entry.id);
        } catch (Exception e) {
            finish();
            return;
        }
        ResourceLoader.preloadEntry(entry);
    }

    /**
     * Called last in onCreate and does nothing here.
     */
    public final void onPostCreate() {
    }

    /**
     * Started through startRestoreAnimation in onSessionEnd. It returns early if pixelHelper is
     * null; otherwise it shows the end layout and defers the sizing work to root.post, so the root
     * has been measured before its size is read.
     */
    public Runnable restoreRunnable = new Runnable() {
        @Override
        public void run() {
            if (pixelHelper == null) {
                return;
            }
            showEndPanel(PaintActivity.this);

            final FrameLayout root = findViewById(R.id.viewRoot);
            root.post(new Runnable() {
                @Override
                public void run() {
                    final int width = root.getMeasuredWidth();
                    final int height = root.getMeasuredHeight();
                    // The preview is sized from the smaller side of the root. For a 1080x1920
                    // root, size is 1080: a square image gets 972x972, and a non-square one gets
                    // 756 wide by 972 tall.
                    int size = Math.min(width, height);
                    final int shareSize[] = new int[2];
                    if (isNonSquare) {
                        shareSize[0] = (int) (size * 0.7f);
                        shareSize[1] = (int) (size * 0.9f);
                    } else {
                        shareSize[0] = shareSize[1] = (int) (size * 0.9f);
                    }

                    // The shadow is the preview plus 20dp each way; at density 3 that is 60px, so
                    // 972 becomes 1032.
                    int margin = DensityUtil.dpToPx(App.getInstance(), 20);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) shadowImage.getLayoutParams();
                    params.width = shareSize[0] + margin;
                    params.height = shareSize[1] + margin;
                    params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                    shadowImage.setLayoutParams(params);
                    shadowImage.setVisibility(View.VISIBLE);

                    // The painting view is disabled before the replay. The buttons only get their
                    // click listener once rePaintListener reports that the replay is done, so
                    // until then they do nothing.
                    gpuImageView.setEnabled(false);
                    pixelHelper.viewRePaint(gpuImageView, rePaintListener);
                    pixelHelper.shareViewCreate2(shareSize);

                    final FrameLayout layout = findViewById(R.id.waterMark);
                    params = (FrameLayout.LayoutParams) layout.getLayoutParams();
                    // Puts the watermark badge at the preview's right edge plus 12dp. With width
                    // 1080 and preview 972, that is (1080-972)/2 = 54px plus 12dp.
                    params.rightMargin = (width - shareSize[0]) / 2 + DensityUtil.dpToPx(App.getInstance(), 12);
                    params.bottomMargin = DensityUtil.dpToPx(App.getInstance(), 24);
                    layout.setVisibility(View.VISIBLE);
                    // Tapping the badge switches the watermark off both in useWatermark and in
                    // pixelHelper (if it still exists), then hides the badge.
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            useWatermark = false;
                            if (pixelHelper != null) {
                                pixelHelper.setIsSetWaterMark(false);
                            }
                            layout.setVisibility(View.GONE);
                        }
                    });
                }
            });
        }
    };

    /**
     * Runs after each replay, both the first one in restoreRunnable and later ones from btnMoive.
     * The view calls are posted to the main handler so they run on the UI thread whichever thread
     * calls finished. Setting the same listener again on a later replay has no further effect.
     */
    public RegionPixelHelper.RePaintFinishListener rePaintListener = new RegionPixelHelper.RePaintFinishListener() {
        @Override
        public void finished() {
            MainThread.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.btnSave).setOnClickListener(PaintActivity.this);
                    findViewById(R.id.btnMoive).setOnClickListener(PaintActivity.this);
                    findViewById(R.id.btnShare).setOnClickListener(PaintActivity.this);
                    findViewById(R.id.btnWallpaper).setOnClickListener(PaintActivity.this);
                    findViewById(R.id.btnContinue).setOnClickListener(PaintActivity.this);
                    findViewById(R.id.savePicture).setOnClickListener(PaintActivity.this);
                    findViewById(R.id.saveVideo).setOnClickListener(PaintActivity.this);
                }
            });
        }
    };

    public ImageView endGifView;

    /**
     * Swaps the palette and the banner container for the end background, title, reward and action
     * buttons. The wallpaper button is shown only for non-square images.
     */
    public final void showEndLayout() {
        endBackground.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        findViewById(R.id.endTitle).setVisibility(View.VISIBLE);
        findViewById(R.id.rewardDiamond).setVisibility(View.VISIBLE);
        findViewById(R.id.rewardTip).setVisibility(View.VISIBLE);
        findViewById(R.id.btnSave).setVisibility(View.VISIBLE);
        findViewById(R.id.btnMoive).setVisibility(View.VISIBLE);
        findViewById(R.id.btnShare).setVisibility(View.VISIBLE);
        if (isNonSquare) {
            findViewById(R.id.btnWallpaper).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.btnContinue).setVisibility(View.VISIBLE);
        viewRoot.setVisibility(View.GONE);

        navigationBar.hideBackAndTip();

        // The gift is offered once. Claimed is set immediately, before any tap, so a later
        // completion skips the gift even if the user closed it with back instead of opening it.
        if (!RewardManager.isClaimed()) {
            RewardManager.markShown();
            RewardManager.markClaimed();
            endGifView = findViewById(R.id.endGif);
            endGifView.setVisibility(View.VISIBLE);
            endGifView.setImageResource(R.drawable.gift);
            ((AnimationDrawable) endGifView.getDrawable()).start();
            endGifView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new PromotionDialog(PaintActivity.this).show();
                    ((AnimationDrawable) endGifView.getDrawable()).stop();
                    endGifView.setVisibility(View.GONE);
                }
            });
        }

        final ImageView rewardView = findViewById(R.id.rewardDiamond);
        final DiamondView diamondLayout = findViewById(R.id.layoutDiamond);
        // Positions are read after layout by posting to rewardView. The flight starts 30dp right
        // of the reward icon. Window coordinates are used directly as translations of icons pinned
        // to the top-left of the "other" layout.
        rewardView.post(new Runnable() {
            @Override
            public void run() {
                int[] diamondLocation = new int[2];
                diamondLayout.getLocationInWindow(diamondLocation);

                int[] rewardLocation = new int[2];
                rewardView.getLocationInWindow(rewardLocation);
                rewardLocation[0] += getResources().getDimensionPixelSize(R.dimen.dp_30);

                FrameLayout layout = findViewById(R.id.other);
                playDiamondAnimation(PaintActivity.this, layout, rewardLocation, diamondLocation);
            }
        });
    }

    @Override
    public void fileLoaded() {
        // Called when the resources are ready; loadPuzzle comes from the base class.
        loadPuzzle();
    }

    @Override
    public void fileLoadFail() {
        finish();
    }

    /**
     * Posted to the main handler. The loading view is reset and finished, and the tip button,
     * which onCreate disabled, becomes usable.
     */
    @Override
    public void loaded() {
        MainThread.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (loadingView != null) {
                    loadingView.reset();
                    loadingView.finishLoading();
                }
                if (navigationBar != null) {
                    navigationBar.setTipUseable(true);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_paint;
    }

    @Override
    public void initViews() {
        // Binds the fields inherited from the base class. viewRoot here is the banner container,
        // not the R.id.viewRoot frame that restoreRunnable measures.
        gpuImageView = findViewById(R.id.gpuImage);
        recyclerView = findViewById(R.id.recyclerView);
        viewRoot = findViewById(R.id.bannerContainer);

        shadowImage = findViewById(R.id.shadowBg);

        endBackground = findViewById(R.id.endBg);

        loadingView = findViewById(R.id.paintLoading);
        navigationBar = findViewById(R.id.navigationBar);
        bottomBar = findViewById(R.id.saveMenu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content view is set, so it comes before
        // super.onCreate. navigationBar is used right after super.onCreate, so the views must be
        // bound by then.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideNavigationBar();
        setupSystemUiListener();
        FileCache.createDirs();
        super.onCreate(savedInstanceState);
        if (loadingView != null) {
            loadingView.scheduleNextTick();
        }
        navigationBar.setTipUseable(false);
        // Registers this activity as the one load listener; onDestroy clears it so the singleton
        // no longer points at a destroyed activity.
        ViewLoadFinishListener.getInstance().setListener(this);
        readEntry();
        navigationBar.setListener(navigationListener);
        onPostCreate();
    }

    @Override
    public void onDestroy() {
        ViewLoadFinishListener.getInstance().setListener(null);
        super.onDestroy();
        System.gc();
    }

    @Override
    public void onBackPressed() {
        // A back press while the gift is visible only stops and hides it, without opening the
        // promotion dialog.
        if (endGifView != null && endGifView.getVisibility() == View.VISIBLE) {
            ((AnimationDrawable) endGifView.getDrawable()).stop();
            endGifView.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onSessionEnd() {
        // Nothing happens if pixelHelper is null, so the end layout never appears in that case.
        if (pixelHelper != null) {
            pixelHelper.startRestoreAnimation(restoreRunnable);
        }
    }

    @Override
    public void onClick(View v) {
        // btnSave only opens the bottom bar that holds savePicture and saveVideo; every other
        // action hides that bar first. btnMoive replays the painting and reuses rePaintListener.
        switch (v.getId()) {
            case R.id.savePicture:
                hideBottomBar();
                checkStorageAndSave();
                break;
            case R.id.saveVideo:
                hideBottomBar();
                checkPermissionAndSaveGif();
                break;
            case R.id.btnShare:
                hideBottomBar();
                checkAndShare();
                break;
            case R.id.btnSave:
                showBottomBar();
                break;
            case R.id.btnWallpaper:
                hideBottomBar();
                setWallpaper();
                break;
            case R.id.btnContinue:
                hideBottomBar();
                closeActivity();
                break;
            case R.id.btnMoive:
                hideBottomBar();
                if (pixelHelper != null) {
                    pixelHelper.viewRePaint(gpuImageView, rePaintListener);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Gives each flying diamond its own start delay.
     */
    public Random random = new Random();

    // Flies ten diamond icons from the reward icon to the diamond counter, crediting one per icon on arrival.
    public final void animateDiamonds(final ViewGroup layout, int[] from, int[] to) {
        // Each icon waits 500–999 ms (nextInt(500) returns 0–499) and then flies for 1000 ms, so
        // the ten arrivals spread between 1.5 s and 2 s.
        for (int i = 0; i < 10; i++) {
            final ImageView imageView = createDiamondView(layout);

            ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(imageView, View.TRANSLATION_X, from[0], to[0]);
            ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(imageView, View.TRANSLATION_Y, from[1], to[1]);

            AnimatorSet set = new AnimatorSet();
            set.play(translationYAnimator).with(translationXAnimator);
            set.setDuration(1000);
            set.setStartDelay(random.nextInt(500) + 500);

            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    layout.removeView(imageView);
                    ActionTracker.track(1);
                }
            });
            set.start();
        }
    }

    /**
     * Top-left gravity makes the translation values act as absolute positions inside the layout.
     */
    public final ImageView createDiamondView(ViewGroup layout) {
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageResource(R.mipmap.ic_diamond_big);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layout.addView(imageView, layoutParams);
        return imageView;
    }

    public static void playDiamondAnimation(PaintActivity activity, ViewGroup layout, int[] from, int[] to) {
        activity.animateDiamonds(layout, from, to);
    }

    /**
     * Tip centers the view on the selection (a base-class method). Back goes through
     * onBackPressed, so a visible gift is dismissed before the screen closes.
     */
    public PaintNavigationBar.OnNavigationListener navigationListener = new PaintNavigationBar.OnNavigationListener() {
        @Override
        public void onTipClick() {
            centerOnSelection();
        }

        @Override
        public void onBackClick() {
            onBackPressed();
        }
    };

    /**
     * The "data" key must match the one readEntry reads.
     */
    public static void start(Context context, Entry entry, boolean needShowAd) {
        Intent intent = new Intent(context, PaintActivity.class);
        intent.putExtra("data", entry);
        intent.putExtra("showAd", needShowAd);
        context.startActivity(intent);
    }

    /**
     * These static helpers give access to the fields and to showEndLayout; restoreRunnable opens
     * the end layout through showEndPanel.
     */
    public static PaintLoading getLoadingView(PaintActivity activity) {
        return activity.loadingView;
    }

    public static PaintNavigationBar getNavigationBar(PaintActivity activity) {
        return activity.navigationBar;
    }

    public static RegionPixelHelper.RePaintFinishListener getRePaintListener(PaintActivity activity) {
        return activity.rePaintListener;
    }

    public static ImageView getEndGifView(PaintActivity activity) {
        return activity.endGifView;
    }

    public static ImageView getShadowImage(PaintActivity activity) {
        return activity.shadowImage;
    }

    public static void showEndPanel(PaintActivity activity) {
        activity.showEndLayout();
    }
}
