/*
 * Static facade over the HMS IAP client, the app update client and the analytics SDK. It shares
 * three static fields: the Application, a weak reference to the current Activity, and the pending
 * PurchaseListener. The environment check, product query, owned-purchase query and consumption all
 * build their client from currentActivity, so trackActivity or setCurrentActivity must run first.
 * purchase stores the listener and starts one of three purchase activities from the Application,
 * which needs setApplication beforehand. Results come back asynchronously through the callback
 * interfaces in this package.
 */
package app.billing.huawei;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.example.hms.AutoSubscriptionActivity;
import com.example.hms.ConsumableActivity;
import com.example.hms.NonConsumableActivity;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.jos.JosApps;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;

public class IapManager {
	/**
	 * Listener for the purchase in progress; purchase replaces it and clearState empties it.
	 */
	public static PurchaseListener purchaseListener = null;

	public static Application application;

	/**
	 * Held weakly so this static field does not keep a destroyed Activity alive.
	 */
	public static WeakReference<Activity> currentActivity;

	public static void initApplication(Application application) {
	}

	/**
	 * currentActivity becomes null, so the IAP calls need an activity tracked again before use.
	 */
	public static void clearState() {
		purchaseListener = null;
		currentActivity = null;
	}

	public static void setApplication(Application application) {
		IapManager.application = application;
	}

	public static void trackActivity(Activity activity) {
		currentActivity = new WeakReference<>(activity);
	}

	public static void initAnalytics(Application application) {
		// Initialises the analytics SDK with the application, an app key and a channel label.
		com.umeng.commonsdk.UMConfigure.init(
				application,
				"APP_KEY_PLACEHOLDER",
				"huawei",
				1,
				null
		);
	}

	public static void notifyActivityResumed(Activity activity) {
		// Call from each activity's onResume, paired with notifyActivityPaused in onPause.
		com.umeng.analytics.MobclickAgent.onResume(activity);
	}

	public static void setCurrentActivity(Activity activity) {
		// Same effect as trackActivity.
		IapManager.currentActivity = new WeakReference<>(activity);
	}

	public static void notifyActivityPaused(Activity activity) {
		com.umeng.analytics.MobclickAgent.onPause(activity);
	}

	public static void initJos(Activity activity) {
		// Initialises the JOS client before running the update check with the same activity.
		JosApps.getJosAppsClient(activity, null).init();
		checkForUpdate(new WeakReference<>(activity).get());
	}

	public static PurchaseListener getPurchaseListener() {
		return purchaseListener;
	}

	public static void checkForUpdate(Context context) {
		JosApps.getAppUpdateClient(context).checkAppUpdate(context, new CheckUpdateCallBack() {
			@Override
			public void onUpdateInfo(Intent intent) {
				if (intent != null) {
					// Only an ApkUpgradeInfo stored under "updatesdk_update_info" shows the
					// dialog. A null intent or any other payload is ignored, and so are the store
					// error callbacks below.
					Serializable info = intent.getSerializableExtra("updatesdk_update_info");
					if (info instanceof ApkUpgradeInfo) {
						JosApps.getAppUpdateClient(context).showUpdateDialog(context, (ApkUpgradeInfo) info, false);
					}
				}
			}

			@Override
			public void onMarketInstallInfo(Intent intent) {

			}

			@Override
			public void onMarketStoreError(int i) {

			}

			@Override
			public void onUpdateStoreError(int i) {

			}
		});
	}

	public static void checkEnvReady(EnvReadyCallback callback) {
		Task<IsEnvReadyResult> task = Iap.getIapClient(currentActivity.get()).isEnvReady();
		task.addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
			@Override
			public void onSuccess(IsEnvReadyResult result) {
				// setEnvReady runs before the callback in both branches, and the callback may be
				// null.
				setEnvReady(true);
				if (callback != null) {
					callback.onEnvReady(result);
				}
			}
		});
		task.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				setEnvReady(false);
				if (callback != null) {
					callback.onFailure(e);
				}
			}
		});
	}

	public static void queryProductInfo(ProductType productType, ProductInfoCallback productInfoCallback, String... productIds) {
		ProductInfoReq productInfoReq = new ProductInfoReq();

		// Set the price type of a commodity.
		// 0: consumable
		// 1: non-consumable
		// 2: subscription

		productInfoReq.setPriceType(productType.getPriceType());
		// The varargs become the request's product list, so ("a","b") asks for two products; the
		// price type comes from ProductType's priceType (0, 1 or 2).
		productInfoReq.setProductIds(Arrays.asList(productIds));

		Task<ProductInfoResult> task = Iap.getIapClient(currentActivity.get()).obtainProductInfo(productInfoReq);
		task.addOnCompleteListener(new OnCompleteListener<ProductInfoResult>() {
			@Override
			public void onComplete(Task<ProductInfoResult> task) {
				// A single completion listener routes to onProductInfo or onFailure according to
				// task.isSuccessful().
				if (task.isSuccessful()) {
					if (productInfoCallback != null) {
						productInfoCallback.onProductInfo(task.getResult());
					}
				} else {
					if (productInfoCallback != null) {
						productInfoCallback.onFailure(task.getException());
					}
				}
			}
		});
	}

	public static void setPurchaseListener(PurchaseListener listener) {
		purchaseListener = listener;
	}

	public static void purchase(String productId, ProductType productType, PurchaseListener listener) {
		if (productId == null) {
			return;
		}

		// A null listener clears any listener left from an earlier purchase rather than keeping
		// it.
		if (listener == null) {
			IapManager.setPurchaseListener(null);
		} else {
			IapManager.setPurchaseListener(listener);
		}

		// Each of the three ProductType values opens its own purchase activity, with the product
		// id passed as an extra.
		if (productType == ProductType.CONSUMABLE) {
			startPurchaseActivity(productId, ConsumableActivity.class);
		} else if (productType == ProductType.NON_CONSUMABLE) {
			startPurchaseActivity(productId, NonConsumableActivity.class);
		} else if (productType == ProductType.AUTO_SUBSCRIPTION) {
			startPurchaseActivity(productId, AutoSubscriptionActivity.class);
		}
	}

	public static void startPurchaseActivity(String productId, Class<? extends Activity> cls) {
		// NEW_TASK is needed because the start comes from the Application, not an Activity;
		// CLEAR_TOP brings back an existing instance and closes activities above it.
		Intent intent = new Intent(application, cls).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("productId", productId);
		application.startActivity(intent);
	}

	public static void queryOwnedPurchases(ProductType productType, String continuationToken, OwnedPurchasesCallback callback) {
		OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
		ownedPurchasesReq.setPriceType(productType.getPriceType());
		// The continuation token is passed through unchanged for paging.
		ownedPurchasesReq.setContinuationToken(continuationToken);

		Task<OwnedPurchasesResult> task = Iap.getIapClient(currentActivity.get()).obtainOwnedPurchases(ownedPurchasesReq);
		task.addOnCompleteListener(new OnCompleteListener<OwnedPurchasesResult>() {
			@Override
			public void onComplete(Task<OwnedPurchasesResult> task) {
				// The callback gets the whole task and is called only on success; a failed query
				// calls nothing.
				if (task.isSuccessful()) {
					if (callback != null) {
						callback.onOwnedPurchases(task);
					}
				}
			}
		});
	}

	public static void consumePurchase(String purchaseData, PurchaseListener listener) {

		// Parse purchaseData in JSON format.
		String purchaseToken = "";
		// If purchaseData is not valid JSON, the token stays empty and the consume request is
		// still sent with it.
		try {
			InAppPurchaseData data = new InAppPurchaseData(purchaseData);
			purchaseToken = data.getPurchaseToken();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Construct a ConsumeOwnedPurchaseReq object.
		ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
		req.setPurchaseToken(purchaseToken);

		Task<ConsumeOwnedPurchaseResult> task = Iap.getIapClient(currentActivity.get()).consumeOwnedPurchase(req);
		task.addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
			@Override
			public void onSuccess(ConsumeOwnedPurchaseResult result) {
				// Consumed successfully.
				// After consuming a product, process the logic of delivering the product.
				if (listener != null) {
					try {
						// optString yields an empty string when productId is absent, so
						// onPurchaseSuccess may receive ""; a JSON parse error skips the call.
						String productId = new JSONObject(result.getConsumePurchaseData()).optString("productId");
						listener.onPurchaseSuccess(productId);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

		task.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				if (listener != null) {
					// Every consume failure reports the fixed code -102, whatever the exception
					// was.
					listener.onPurchaseError(-102);
				}
			}
		});
	}

	public static boolean isSubscriptionValid(String data) {
		try {
			// Reads the boolean "subIsvalid", so {"subIsvalid":true} gives true; malformed JSON or
			// a missing key gives false.
			return new JSONObject(data).getBoolean("subIsvalid");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void releaseApplication(Application application) {
	}

	public static void setEnvReady(Boolean envReady) {
	}
}
