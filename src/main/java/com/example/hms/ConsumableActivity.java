/*
 * Runs one purchase with the CONSUMABLE price type inside a translucent activity, then passes the
 * resulting purchase data to IapManager.consumePurchase. onCreate reads the productId extra and
 * requests a purchase intent from the Iap client. A status with a resolution is launched with
 * request code 6666. For that code, onActivityResult sends return codes 0, 60051 and -1 to
 * consumePurchase, and any other code to onPurchaseFailed. The finally block closes the activity
 * after any result, and back presses are ignored.
 */
package com.example.hms;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import app.billing.huawei.IapManager;
import app.billing.huawei.LayoutResources;
import app.billing.huawei.ProductType;
import app.common.util.ToastUtil;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

/**
 * Consumable purchase activity implementing product start-pay and consumption.
 * Uses translucent theme to simulate dialog behavior.
 */
public class ConsumableActivity extends Activity {
    private String productId = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.activity_translucent);
        startPurchase();
    }

    @Override
    public void onBackPressed() {}

    private void startPurchase() {
        try {
            productId = getIntent().getStringExtra("productId");
            if (productId == null) {
                // A missing or a blank productId both throw into the catch below, so no purchase
                // intent is requested.
                throw new NullPointerException("productId is null");
            } else if (productId.trim().length() == 0) {
                throw new NullPointerException("productId is null");
            }
            PurchaseIntentReq purchaseIntentReq = new PurchaseIntentReq();
            purchaseIntentReq.setProductId(productId);
            purchaseIntentReq.setPriceType(ProductType.CONSUMABLE.getPriceType());
            Task<PurchaseIntentResult> task = Iap.getIapClient(this).createPurchaseIntent(purchaseIntentReq);
            task.addOnCompleteListener(new OnCompleteListener<PurchaseIntentResult>() {
                @Override
                public void onComplete(Task<PurchaseIntentResult> task) {
                    if (task.isSuccessful()) {
                        PurchaseIntentResult result = task.getResult();
                        Status status = result.getStatus();
                        if (status.hasResolution()) {
                            try {
                                // This request code must match the value checked in
                                // onActivityResult, or the result would not be consumed.
                                status.startResolutionForResult(ConsumableActivity.this, 6666);
                            } catch (IntentSender.SendIntentException e) {
                                Log.e("--HMS", e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Log.e("--HMS", task.getException().getMessage());
                        // On a failed task, the error is logged and the activity closes without
                        // notifying the listener.
                        finish();
                    }
                }
            });
        } catch (Exception e) {
            // Both log lines run for any exception raised while building or sending the request,
            // including a missing productId, before the activity closes.
            Log.e("--HMS", "---------PAY ERROR");
            Log.e("--HMS", e.getMessage());
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 6666) {
                if (data == null) {
                    Log.e("--HMS", "data is null");
                    finish();
                    return;
                }
                PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(this).parsePurchaseResultInfoFromIntent(data);
                switch (purchaseResultInfo.getReturnCode()) {
                    case 0:
                        // onPurchaseSuccess is not called here. Instead, the purchase data and the
                        // current listener, which may be null, are handed to consumePurchase.
                        IapManager.consumePurchase(purchaseResultInfo.getInAppPurchaseData(), IapManager.getPurchaseListener());
                        break;
                    // These two codes fall through to the same consume call as code 0.
                    case 60051:
                    case -1:
                        IapManager.consumePurchase(purchaseResultInfo.getInAppPurchaseData(), IapManager.getPurchaseListener());
                        break;
                    // Any other return code reaches onPurchaseFailed, and only when a listener is
                    // set.
                    default:
                        if (IapManager.getPurchaseListener() != null) {
                            IapManager.getPurchaseListener().onPurchaseFailed(purchaseResultInfo.getReturnCode());
                        }
                        break;
                }
            }
        } catch (NullPointerException e) {
            try {
                ToastUtil.showToast(this, "消耗型付费结果-->" + e.getMessage());
            } catch (Exception ex) { }
            e.printStackTrace();
        } finally {
            // Runs for every request code and on every path, so any activity result closes this
            // screen.
            finish();
        }
    }
}
