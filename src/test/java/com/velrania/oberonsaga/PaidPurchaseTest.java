/*
 * Tests a paid purchase end to end. The store already owns one gem_100 purchase and answers each
 * buy with a fresh token. The test checks that the owned purchase is consumed before the new one.
 * It also checks that the new purchase's data and signature reach Unity as one JSON message.
 */
package com.velrania.oberonsaga;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.StoreBillingService;
import com.velrania.oberonsaga.plugins.NativeUIPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class PaidPurchaseTest extends GameTest {
	/**
	 * Tokens in the order consumePurchase got them. The list is a field of the test object, which
	 * exists before startGame calls store().
	 */
	private final List<String> consumed = new ArrayList<>();

	/**
	 * Builds purchase JSON by hand, so Unity's data field can be compared with this exact string.
	 */
	private static String purchase(String productId, String token) {
		return "{\"productId\":\"" + productId + "\",\"purchaseToken\":\"" + token + "\"}";
	}

	/** Here alone the store answers paid: it owns one purchase and sells the next. */
	@Override
	protected StoreBillingService store() {
		return new StoreBillingService(RuntimeEnvironment.getApplication(), "gem_100") {
			@Override
			public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
				// Adds the owned purchase to what the base store reports.
				Bundle owned = super.getPurchases(apiVersion, packageName, type, continuationToken);
				owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add(purchase("gem_100", "owned-1"));
				return owned;
			}

			@Override
			protected Intent purchaseResult(String productId, String developerPayload) {
				// RESPONSE_CODE 0 is the billing result for success.
				return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase(productId, "new-2"))
						.putExtra("INAPP_DATA_SIGNATURE", "signed");
			}

			@Override
			public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
				consumed.add(purchaseToken);
				// Returning 0 reports each consume as done.
				return 0;
			}
		};
	}

	@Test
	public void paidPurchaseIsConsumedAndReachesUnity() throws Exception {
		NativeUIPlugin.getInstance().requestPurchase("gem_100");
		ShadowActivity.IntentSenderRequest buy = shadowOf(activity).getLastIntentSenderRequest();
		buy.send();
		activity.onActivityResult(buy.requestCode, Activity.RESULT_OK, shadowOf(activity.getApplication()).getNextStartedActivity());
		assertEquals(Arrays.asList("owned-1", "new-2"), consumed);
		// The success message carries the platform type, the raw purchase data, its signature and
		// the product id as resource_key.
		JSONObject success = new JSONObject(sent("OnIapSuccess"));
		assertEquals("android", success.getString("type"));
		assertEquals(purchase("gem_100", "new-2"), success.getString("data"));
		assertEquals("signed", success.getString("signature"));
		assertEquals("gem_100", success.getString("resource_key"));
	}
}
