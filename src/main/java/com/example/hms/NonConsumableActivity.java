/*
 * Runs one purchase with the NON_CONSUMABLE price type inside a translucent activity. onCreate
 * reads the productId extra and asks the Iap client for a purchase intent. A status with a
 * resolution is launched with request code 6667. For that code, onActivityResult reports success
 * with productId, or failure with the return code, to the IapManager listener if one is set, then
 * finishes. Unlike its two sibling activities, it has no try/finally around the result, so only a
 * 6667 result closes the screen.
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
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

/**
 * Non-consumable purchase activity implementing product start-pay flow.
 * Uses translucent theme to simulate dialog behavior.
 */
public class NonConsumableActivity extends Activity {
    /**
     * Set in startPurchase and read back in onActivityResult for onPurchaseSuccess.
     */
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
                // A missing or a blank productId both throw into the catch below, which logs and
                // finishes.
                throw new NullPointerException("productId is null");
            } else if (productId.trim().length() == 0) {
                throw new NullPointerException("productId is null");
            }
            PurchaseIntentReq purchaseIntentReq = new PurchaseIntentReq();
            purchaseIntentReq.setProductId(productId);
            purchaseIntentReq.setPriceType(ProductType.NON_CONSUMABLE.getPriceType());
            Task<PurchaseIntentResult> task = Iap.getIapClient(this).createPurchaseIntent(purchaseIntentReq);
            task.addOnCompleteListener(new OnCompleteListener<PurchaseIntentResult>() {
                @Override
                public void onComplete(Task<PurchaseIntentResult> task) {
                    if (task.isSuccessful()) {
                        PurchaseIntentResult result = task.getResult();
                        Status status = result.getStatus();
                        if (status.hasResolution()) {
                            try {
                                // This request code must equal the one checked in
                                // onActivityResult, or the purchase outcome would never be
                                // reported.
                                status.startResolutionForResult(NonConsumableActivity.this, 6667);
                            } catch (IntentSender.SendIntentException exp) {
                                Log.e("--HMS", exp.getMessage());
                                exp.printStackTrace();
                            }
                        }
                    } else {
                        // On a failed task, the error is logged and the activity closes without
                        // calling the listener.
                        Log.e("--HMS", task.getException().getMessage());
                        finish();
                    }
                }
            });
        } catch (Exception e) {
            Log.e("--HMS", e.getMessage());
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 6667) {
            // A null data intent closes the activity without notifying the listener.
            if (data == null) {
                Log.e("--HMS", "data is null");
                finish();
                return;
            }
            PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(this).parsePurchaseResultInfoFromIntent(data);
            // Return code 0 is reported as success; any other code is passed unchanged to
            // onPurchaseFailed.
            switch (purchaseResultInfo.getReturnCode()) {
                case 0:
                    if (IapManager.getPurchaseListener() != null) {
                        IapManager.getPurchaseListener().onPurchaseSuccess(productId);
                    }
                    break;
                default:
                    if (IapManager.getPurchaseListener() != null) {
                        IapManager.getPurchaseListener().onPurchaseFailed(purchaseResultInfo.getReturnCode());
                    }
                    break;
            }
            // Only results carrying request code 6667 reach this finish call.
            finish();
        }
    }
}
