// Stand-in for Huawei's in-app purchase client (store/billing, not served here): it answers unpaid. Nothing is owned, prices are unknown and no purchase completes, unless a test's own call (setTestPurchase) lets one through; a subscription bought that way stays owned until a test calls reset.
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class IapClient {
    /** Return code of a purchase screen that was left without paying. */
    public static final int NOT_PAID = 1;

    /** The product whose next purchase the store completes as paid; only a test sets it. */
    public static String testPurchase;
    /** Consumable purchases the store completed and that are not consumed yet, JSON by token. */
    public static final Map<String, String> unconsumed = new LinkedHashMap<>();
    /** Subscriptions the store completed, valid from then on, JSON by token. */
    public static final Map<String, String> subscriptions = new LinkedHashMap<>();

    /** Test hook: the next purchase of productId completes as paid (once). */
    public static synchronized void setTestPurchase(String productId) {
        testPurchase = productId;
    }

    /** Test hook: the store forgets every purchase. */
    public static synchronized void reset() {
        testPurchase = null;
        unconsumed.clear();
        subscriptions.clear();
    }

    public Task<IsEnvReadyResult> isEnvReady() {
        return new Task<>(new IsEnvReadyResult(), null);
    }

    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        return failed("No product prices: the store is not available here");
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        synchronized (IapClient.class) {
            Map<String, String> owned = req.getPriceType() == 0 ? unconsumed
                    : req.getPriceType() == 2 ? subscriptions : new LinkedHashMap<>();
            return new Task<>(new OwnedPurchasesResult(new ArrayList<>(owned.values())), null);
        }
    }

    /**
     * Succeeds only for the product a test let through; its status opens a purchase screen that
     * answers with the purchase.
     */
    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        synchronized (IapClient.class) {
            if (testPurchase == null || !testPurchase.equals(req.getProductId())) {
                return failed("Not paid: the store is not available here");
            }
            testPurchase = null;
            String token = UUID.randomUUID().toString();
            String data;
            try {
                JSONObject json = new JSONObject().put("productId", req.getProductId())
                        .put("purchaseToken", token);
                data = (req.getPriceType() == 2 ? json.put("subIsvalid", true) : json).toString();
            } catch (JSONException e) {
                return new Task<>(null, e);
            }
            if (req.getPriceType() == 0) {
                unconsumed.put(token, data);
            } else if (req.getPriceType() == 2) {
                subscriptions.put(token, data);
            }
            Intent screen = new Intent("com.huawei.hms.iap.PURCHASE").putExtra("returnCode", 0)
                    .putExtra("inAppPurchaseData", data);
            return new Task<>(new PurchaseIntentResult(new Status(0, screen)), null);
        }
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        return new PurchaseResultInfo(data.getIntExtra("returnCode", NOT_PAID),
                data.getStringExtra("inAppPurchaseData"));
    }

    /** Consumes a purchase the store completed; any other token fails. */
    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        synchronized (IapClient.class) {
            String data = unconsumed.remove(req.getPurchaseToken());
            return data == null ? failed("No such purchase to consume")
                    : new Task<>(new ConsumeOwnedPurchaseResult(data), null);
        }
    }

    public static <T> Task<T> failed(String message) {
        return new Task<>(null, new IapApiException(new Status(NOT_PAID, null), message));
    }
}
