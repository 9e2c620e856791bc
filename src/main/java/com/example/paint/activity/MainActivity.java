/*
 * Main tabbed screen: a bottom catalog of five items selects fragments, which are shown and hidden
 * through a TabTransaction keyed by the tags in tabNames, with a sixth group-list tab reached
 * through group notifications. On creation it starts the splash screen, builds the catalog,
 * registers with the group, progress and help notifiers, clears the notification badge and starts
 * the timer service. It then runs the privacy and rating prompts; the privacy step first checks
 * the Huawei purchase environment, and when that is ready it queries owned subscriptions and
 * consumables page by page. Pressing back twice within two seconds exits, and onDestroy
 * unregisters the listeners and resets every notifier.
 */
package com.example.paint.activity;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;

import app.billing.huawei.EnvReadyCallback;
import app.billing.huawei.IapManager;
import app.billing.huawei.OwnedPurchasesCallback;
import app.billing.huawei.ProductType;
import app.billing.huawei.PurchaseListener;
import app.audio.AudioPlayer;
import app.base.BaseActivity;
import app.base.BaseFragment;
import app.dialog.PrivacyDialog;
import app.dialog.RateDialog;
import app.dialog.ResultCallback;
import app.ui.fragment.ColorTabsFragment;
import app.ui.fragment.DailyFragment;
import app.ui.fragment.EntryListFragment;
import app.ui.fragment.GalleryFragment;
import app.ui.fragment.PremiumFragment;
import app.ui.fragment.ShopFragment;
import app.task.TaskManager;
import app.task.TaskType;
import app.notification.NotificationHelper;
import app.observer.EntryNotifier;
import app.observer.FireOnceNotifier;
import app.observer.GroupNotifier;
import app.observer.HelpNotifier;
import app.observer.LifecycleNotifier;
import app.observer.ProgressNotifier;
import app.observer.SafeNotifier;
import app.observer.SessionNotifier;
import app.observer.UpdateNotifier;
import app.billing.PurchaseManager;
import app.util.MainThread;
import app.util.PrefUtil;
import app.util.RewardManager;
import app.util.StringUtils;
import app.paint.core.widget.catalog.CatalogItem;
import app.paint.core.widget.catalog.CatalogListener;
import app.core.paint.widget.catalog.TabTransaction;

import com.example.paint.App;
import com.example.paint.bean.Group;
import com.example.paint.view.catalog.CatalogView;
import com.example.paint.view.navigationBar.NavigationBar;
import com.example.paint.R;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.support.api.client.Status;

import java.util.List;

public class MainActivity extends BaseActivity implements GroupNotifier.GroupListener,
        ProgressNotifier.ProgressListener, HelpNotifier.HelpListener {
    public CatalogView catalogView;
    public NavigationBar navigationBar;
    public FragmentManager fragmentManager;
    public TabTransaction transaction = null;
    public BaseFragment currentFragment = null;
    /**
     * Fragment tags indexed by tab position; index 5 has no catalog item, since setupCatalog adds
     * five, and is shown through onGroupChanged.
     */
    public String[] tabNames = new String[]{"GALLERY", "DAILY", "COLOR", "PREMIUM", "SHOP", "MORE"};
    /**
     * Time of the back press that last showed the exit toast; starting at 0 makes the first press
     * always show the toast.
     */
    public long lastBackPressedTime = 0L;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void onDone() {
        // Both onDone and onOpenShop switch tabs 600 ms later on the main handler: 0 is gallery, 4
        // is shop.
        MainThread.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                selectCatalogItem(0);
            }
        }, 600);
    }

    public void selectCatalogItem(int id) {
        if (catalogView != null) {
            catalogView.selectItem(id);
        }
    }

    /**
     * Positions follow tabNames, 0 to 5; any other value returns null.
     */
    public final Fragment createFragment(int position) {
        if (position == 0) {
            return new GalleryFragment();
        } else if (position == 1) {
            return new DailyFragment();
        } else if (position == 2) {
            return new ColorTabsFragment();
        } else if (position == 3) {
            return new PremiumFragment();
        } else if (position == 4) {
            return new ShopFragment();
        } else if (position == 5) {
            return new EntryListFragment();
        }
        return null;
    }

    @Override
    public void onOpenShop() {
        MainThread.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                 selectCatalogItem(4);
            }
        }, 600);
    }


    @Override
    public void onHelp() {
        updatePromotion();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 7777 is the request code passed to startResolutionForResult in checkIapEnvironment. A
        // missing returnCode falls back to 1 before being compared with the HMS success code.
        if (requestCode == 7777) {
            if (data != null) {
                int returnCode = data.getIntExtra("returnCode", 1);
                if (returnCode == (Status.SUCCESS).getStatusCode()) {
                    // After a successful resolution, the environment is marked ready and both
                    // purchase queries restart from their first page with a null token.
                    IapManager.setEnvReady(true);
                    checkAutoSubscription(null);
                    checkConsumables(null);// 重新查询消耗型商品
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Example: a press at 10000 ms stores the time and shows the toast; a second press at
        // 11500 ms is 1500 ms later, under 2000, so the activity exits.
        if (System.currentTimeMillis() - lastBackPressedTime < 2000) {
            super.onBackPressed();
        } else {
            lastBackPressedTime = System.currentTimeMillis();
            showToast(R.string.againExit);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The splash activity is launched on top while this activity goes on setting up its tabs
        // and listeners underneath.
        SplashActivity.start(this);
        // 1.底部tab栏
        setupCatalog();
        // 2.通知中心
        GroupNotifier.getInstance().addListener(this);
        TaskManager.dispatch(null, TaskType.LoyalPlayers);
        ProgressNotifier.getInstance().addListener(this);
        HelpNotifier.getInstance().addListener(this);
        NotificationHelper.clearBadge(this);
        NotificationHelper.startTimerService(this);
        checkPrivacy();// 4.隐私检查
        checkRateDialog();// 5.好评弹窗
    }

    @Override
    public void onDestroy() {
        // Purchase state is cleared and the listeners removed before super.onDestroy, and the
        // shared notifiers are reset after it.
        IapManager.clearState();
        ProgressNotifier.getInstance().removeListener(this);
        GroupNotifier.getInstance().removeListener(this);
        HelpNotifier.getInstance().removeListener(this);
        AudioPlayer.getInstance().release();
        super.onDestroy();
        LifecycleNotifier.getInstance().reset();
        SessionNotifier.getInstance().reset();
        UpdateNotifier.getInstance().reset();
        GroupNotifier.getInstance().reset();
        EntryNotifier.getInstance().reset();
        FireOnceNotifier.getInstance().reset();
        SafeNotifier.getInstance().reset();
        ProgressNotifier.getInstance().reset();
        HelpNotifier.getInstance().reset();
    }

    @Override
    public void onStart() {
        super.onStart();
        updatePromotion();// 背景显示折扣信息

    }

    @Override
    public void initViews() {
        catalogView = findViewById(R.id.catalogView);
        navigationBar = findViewById(R.id.navigationBar);
        findViewById(R.id.layoutDiamond).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting defers the selection to the catalog view's message queue; position 4 is
                // the shop tab.
                catalogView.post(new Runnable() {
                    @Override
                    public void run() {
                        catalogView.selectItem(4);
                    }
                });
            }
        });
    }

    public final void checkIapEnvironment() {
        // On a ready environment both purchase queries start from the first page. On failure, only
        // an IapApiException whose status has a resolution opens the resolution screen, whose
        // result returns to onActivityResult; other failures end here.
        IapManager.checkEnvReady(new EnvReadyCallback() {
            @Override
            public void onEnvReady(IsEnvReadyResult result) {
                checkAutoSubscription(null);
                checkConsumables(null);
            }

            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    Status status = ((IapApiException) e).getStatus();
                    if (status.hasResolution()) {
                        try {
                            status.startResolutionForResult(MainActivity.this, 7777);
                        } catch (IntentSender.SendIntentException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    public final void setupCatalog() {
        // Items are added in the same order as createFragment positions 0 to 4: gallery, daily,
        // color, premium, shop.
        CatalogItem galleryItem = new CatalogItem();
        galleryItem.setIcon(R.drawable.gallery);
        galleryItem.setTitle(R.string.gallery);
        galleryItem.setColor(R.color.B1);
        galleryItem.setTextSize(12.0F);
        catalogView.addItem(galleryItem);
        CatalogItem dailyItem = new CatalogItem();
        dailyItem.setIcon(R.drawable.daily);
        dailyItem.setTitle(R.string.daily);
        dailyItem.setColor(R.color.B1);
        dailyItem.setTextSize(12.0F);
        catalogView.addItem(dailyItem);
        CatalogItem colorItem = new CatalogItem();
        colorItem.setIcon(R.drawable.color_menu);
        colorItem.setTitle(R.string.color);
        colorItem.setColor(R.color.B1);
        colorItem.setTextSize(12.0F);
        catalogView.addItem(colorItem);
        CatalogItem premiumItem = new CatalogItem();
        premiumItem.setIcon(R.drawable.premium);
        premiumItem.setTitle(R.string.premium);
        premiumItem.setColor(R.color.B1);
        premiumItem.setTextSize(12.0F);
        catalogView.addItem(premiumItem);
        CatalogItem shopItem = new CatalogItem();
        shopItem.setIcon(R.drawable.shop);
        shopItem.setTitle(R.string.shop);
        shopItem.setColor(R.color.B1);
        shopItem.setTextSize(12.0F);
        catalogView.addItem(shopItem);
        // The selection callback is registered before the initial selectCatalogItem(0), and each
        // selection routes to showFragment with no group.
        catalogView.setCatalogCallback(new CatalogListener() {
            @Override
            public void onItemSelected(int position) {
                showFragment(position, null);
            }
        });
        selectCatalogItem(0);// 默认被选中
    }

    @Override
    public void onGroupCleared() {
        showFragment(0, null);
    }

    public final void checkPrivacy() {
        // The purchase environment check starts before and independently of the privacy answer.
        checkIapEnvironment();
        IapManager.setApplication(getApplication());
        IapManager.initJos(this);
        // The flag reads true until the user accepts, so the dialog appears on every creation
        // until then. Declining finishes this activity, and accepting stores false so the dialog
        // is not shown again.
        if (PrefUtil.getBoolean(App.getInstance(), "_privacy_", true)) {
            PrivacyDialog privacyDialog = new PrivacyDialog(MainActivity.this);
            privacyDialog.setCallback(new ResultCallback<Boolean>() {
                @Override
                public void onNegative(Boolean data) {
                    MainActivity.this.finish();
                }

                @Override
                public void onPositive(Boolean data) {
                    PrefUtil.putBoolean(App.getInstance(), "_privacy_", false);
                    IapManager.initApplication(MainActivity.this.getApplication());
                    IapManager.releaseApplication(MainActivity.this.getApplication());
                }
            });
            privacyDialog.show();
        } else {
            IapManager.releaseApplication(getApplication());
        }
    }

    public final void checkRateDialog() {
        // Example trace: the first creation only clears "_rate_"; the second finds it false,
        // clears "__rate__" and shows the dialog; every later creation finds both false and shows
        // nothing.
        if (PrefUtil.getBoolean(this, "_rate_", true)) {
            PrefUtil.putBoolean(this, "_rate_", false);
        } else {
            if (PrefUtil.getBoolean(this, "__rate__", true)) {
                PrefUtil.putBoolean(this, "__rate__", false);
                RateDialog rateDialog = new RateDialog(MainActivity.this);
                rateDialog.show();
            }
        }
    }

    public final void updatePromotion() {
        if (navigationBar != null) {
            // Shows the promotion only when one is active, has not been shown yet and its reward
            // is unclaimed. This runs on every onStart and on each help notification.
            navigationBar.setShouldShowPromotion(RewardManager.isPromotionActive()
                    && !RewardManager.isPromotionShown() && !RewardManager.isRewardClaimed());
        }
    }


    @Override
    public void onGroupChanged(Group group) {
        showFragment(5, group);
    }

    /**
     * 查询消耗型商品信息
     */
    public final void checkConsumables(String s) {
        IapManager.queryOwnedPurchases(ProductType.CONSUMABLE, s, new OwnedPurchasesCallback() {
            @Override
            public void onOwnedPurchases(com.huawei.hmf.tasks.Task<OwnedPurchasesResult> task) {
                // A missing task, result or data list ends this page quietly, without following
                // any continuation token.
                if (task == null || task.getResult() == null || task.getResult().getInAppPurchaseDataList() == null) {
                    return;
                }
                List<String> inAppPurchaseDataList = task.getResult().getInAppPurchaseDataList();
                // Each owned consumable is consumed on its own, and diamonds are granted by
                // product id only in that purchase's success callback, so a failed consumption
                // grants nothing.
                for (int i = 0; i < inAppPurchaseDataList.size(); i++) {
                    IapManager.consumePurchase(inAppPurchaseDataList.get(i), new PurchaseListener() {
                        @Override
                        public void onPurchaseError(int errorStatus) {
                        }

                        @Override
                        public void onPurchaseSuccess(String id) {
                            /*
                               根据商品ID增加相应的游戏币
                             */
                            PurchaseManager.grantDiamonds(id);
                        }
                    });
                }
                // 如果continuationToken不为空，则表明有可消耗商品未查询完，需要继续查询，直到其为null时为止
                if (!StringUtils.isEmpty(task.getResult().getContinuationToken())) {
                    checkConsumables(task.getResult().getContinuationToken());
                }
            }
        });
    }

    public final void checkAutoSubscription(String s) {
        IapManager.queryOwnedPurchases(ProductType.AUTO_SUBSCRIPTION, s, new OwnedPurchasesCallback() {
            @Override
            public void onOwnedPurchases(com.huawei.hmf.tasks.Task<OwnedPurchasesResult> task) {
                try {
                    if (task == null || task.getResult() == null || task.getResult().getInAppPurchaseDataList() == null) {
                        // Having no purchase data on the returned page is recorded as not
                        // subscribed.
                        PurchaseManager.setSubscriptionStatus(false);
                        return;
                    }
                    List<String> dataList = task.getResult().getInAppPurchaseDataList();
                    for (String json : dataList) {
                        // The first valid subscription sets the subscribed status, fires the
                        // once-only notifier and marks the reward claimed, which also keeps the
                        // promotion hidden in updatePromotion. The loop then stops.
                        if (IapManager.isSubscriptionValid(json)) {
                            PurchaseManager.setSubscriptionStatus(true);
                            FireOnceNotifier.getInstance().fire();
                            RewardManager.setRewardClaimed(true);
                            break;
                        }
                    }
                    // The next page is requested only while no valid subscription has been
                    // recorded, so the search ends at the first page that holds one.
                    if (!PurchaseManager.isSubscribed()) {
                        if (!StringUtils.isEmpty(task.getResult().getContinuationToken())) {
                            checkAutoSubscription(task.getResult().getContinuationToken());
                        }
                    }
                } catch (Exception e) {
                    // Any exception while reading the result is treated as not subscribed.
                    PurchaseManager.setSubscriptionStatus(false);
                    e.printStackTrace();
                }
            }
        });
    }

    public final void showFragment(int itemId, Group group) {
        // The fragment manager and the transaction are created lazily on the first switch; the
        // second check covers a transaction that is still null afterwards.
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
            transaction = new TabTransaction(fragmentManager);
        }
        if (transaction == null) {
            transaction = new TabTransaction(fragmentManager);
        }
        boolean added;
        Fragment fragment = null;
        // itemId must be 0 to 5 to index tabNames. A fragment already registered under that tag is
        // reused and marked added, and otherwise a new one is created and added by attach.
        if (fragmentManager.findFragmentByTag(tabNames[itemId]) != null) {
            fragment = fragmentManager.findFragmentByTag(tabNames[itemId]);
            added = true;
        } else {
            fragment = createFragment(itemId);
            added = false;
        }
        if (fragment instanceof EntryListFragment) {
            ((EntryListFragment) fragment).showGroup(group);
        }
        transaction.begin();
        transaction.attach(added, R.id.container, fragment, tabNames[itemId]);
        // The previously shown fragment is hidden and the target shown in the same transaction, so
        // only one tab is visible after commit.
        transaction.hide(currentFragment);
        transaction.show(fragment);
        transaction.commit();
        // The cast requires every tab fragment to be a BaseFragment; this fragment becomes the one
        // hidden on the next switch.
        currentFragment = (BaseFragment) fragment;
    }
}
