// Stand-in for the store's billing service: it lists the products it is given, owns nothing, and
// every purchase it starts answers unpaid (RESPONSE_CODE 1, the buyer cancelled).
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StoreBillingService extends IInAppBillingService.Stub {
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";

    private final Context context;
    private final List<String> products;

    public StoreBillingService(Context context, String... products) {
        this.context = context;
        this.products = Arrays.asList(products);
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        try {
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                if (products.contains(sku)) {
                    // Each detail carries only productId and type, while the real service's JSON
                    // also has price, title and description.
                    details.add(new JSONObject().put("productId", sku).put("type", type).toString());
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Bundle answer = answer(0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (!products.contains(sku)) {
            return answer(4);
        }
        Bundle answer = answer(0);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchaseResult(sku, developerPayload), PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    /** What the store's purchase screen hands back to the app. */
    protected Intent purchaseResult(String sku, String developerPayload) {
        return new Intent().putExtra("RESPONSE_CODE", 1);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = answer(0);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        // Returns 8 for any token, while the real service's answer depends on whether the token
        // belongs to an owned purchase.
        return 8;
    }

    private static Bundle answer(int responseCode) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", responseCode);
        return answer;
    }
}
