/*
 * Wraps the Google Play in-app billing service (API version 3) for the Unity player as a lazily
 * created singleton. initializeInAppBilling drops any earlier binding and binds the service, and
 * once it connects the callback stores the service interface and consumes every purchase reported
 * as owned. requestInAppBilling opens the purchase screen, and its activity result is meant to be
 * passed to onBillingProcess, which consumes the item and sends success or failure to Unity by
 * message. Calls on iabService need the connection to exist first, or they throw inside their try
 * blocks and become false or a failure message.
 */
package com.velrania.oberonsaga;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import org.json.JSONObject;

public class PurchaseManager
{
	/**
	 * The same connection object is used for binding and unbinding, so finalizeInAppBilling
	 * releases exactly the binding that initializeInAppBilling made.
	 */
	private ServiceConnection iabConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			G.debug("onIABServiceConnected");
			iabService = IInAppBillingService.Stub.asInterface(service);

            // Consumes every purchase still owned from an earlier session so those items can be
            // bought again. A non-zero response code skips the loop, and any exception stops the
            // remaining consumes.
            try {
                Bundle ownedItems = iabService.getPurchases(3, UnityPlayer.currentActivity.getApplicationContext().getPackageName(), "inapp", null);
                int response = ownedItems.getInt("RESPONSE_CODE");
                if (response == 0) {
                    for (String purchaseData : ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
                        String purchaseToken = new JSONObject(purchaseData).getString("purchaseToken");
                        G.debug("onIABServiceConnected: purchaseToken: " + purchaseToken);

                        iabService.consumePurchase(3, UnityPlayer.currentActivity.getApplicationContext().getPackageName(), purchaseToken);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			G.debug("onIABServiceDisconnected");
			// Once this is null, later calls throw inside their own try blocks instead of reaching
			// a dead binder.
			iabService = null;
		}
	};
	
	private IInAppBillingService iabService;

    Resources res;

	private static PurchaseManager instance = null;
	public static PurchaseManager getInstance() {
		if(instance == null)
			instance = new PurchaseManager();
		return instance;
	}
	
	/**
	 * Queries details for this one product and returns true only if a returned entry's productId
	 * matches. A non-zero response, no match or any exception gives false.
	 */
	public boolean checkExistsInAppBilling(String productId) {
        G.debug("checkExistsInAppBilling");

		try {
	        // 구매할 아이템 애드시키기
	        ArrayList<String> productIds = new ArrayList<String>();
	        productIds.add(productId);
	        Bundle querySkus = new Bundle();
	        querySkus.putStringArrayList("ITEM_ID_LIST", productIds);

	        Bundle skuDetails = iabService.getSkuDetails(3, UnityPlayer.currentActivity.getApplicationContext().getPackageName(), "inapp", querySkus);
	        int response = skuDetails.getInt("RESPONSE_CODE");
            G.debug("checkExistsInAppBilling, RESPONSE_CODE: " + response);

			if (response == 0) {
				ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

				for (String thisResponse : responseList) {
                    G.debug("Item Details: " + thisResponse);

					if (productId.equals((new JSONObject(thisResponse)).getString("productId"))) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

        return false;
	}
	
	/**
	 * Exceptions are swallowed, including the one from unbinding when nothing is bound, so this
	 * can run before any initialization.
	 */
	public void finalizeInAppBilling() {
		try {
			UnityPlayer.currentActivity.getApplicationContext().unbindService(iabConnection);
		} catch (Exception e) {
		}
	}
	
	public void initializeInAppBilling() {
		// Unbinding first keeps repeated initialization from leaving more than one binding on the
		// shared connection.
		finalizeInAppBilling();
		
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		UnityPlayer.currentActivity.getApplicationContext().bindService(serviceIntent, iabConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Only response code 0 with non-empty purchase data counts as success. A missing code defaults
	 * to -1 and takes the failure branch.
	 */
	public void onBillingProcess(Intent data) {
        int responseCode = data.getIntExtra("RESPONSE_CODE", -1);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        String productId;

        try {
            if (responseCode == 0 && purchaseData != null && !purchaseData.equals(""))
            {
                JSONObject purchaseJsonObj = new JSONObject(purchaseData);
                productId = purchaseJsonObj.getString("productId");

                G.debug("onBillingProcess: " + productId);


                // The item is consumed before Unity is told, so the same product can be bought
                // again. If consuming throws, Unity gets OnIapFail instead.
                iabService.consumePurchase(3, UnityPlayer.currentActivity.getApplicationContext().getPackageName(), purchaseJsonObj.getString("purchaseToken"));

                // The raw purchase JSON and its signature are passed on unchanged, with the
                // product id under resource_key.
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("type", "android");
                jsonObj.put("data", purchaseData);
                jsonObj.put("signature", dataSignature);
                jsonObj.put("resource_key", productId);

                UnityPlayer.UnitySendMessage("DOF2.Plugins.NativeUIPlugin", "OnIapSuccess", jsonObj.toString());
            } else {
                UnityPlayer.UnitySendMessage("DOF2.Plugins.NativeUIPlugin", "OnIapFail", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            UnityPlayer.UnitySendMessage("DOF2.Plugins.NativeUIPlugin", "OnIapFail", "");
        }
	}
	
	public boolean requestInAppBilling(String productId) {
        G.debug("Request in-app billing : " + productId);

		try {
			// The product id is also sent as the developer payload. A missing BUY_INTENT leaves
			// pendingIntent null, and the next call then throws and returns false.
			Bundle buyIntentBundle = iabService.getBuyIntent(3, UnityPlayer.currentActivity.getApplicationContext().getPackageName(),
                    productId, "inapp", productId);
			
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			
			// Returning true only means the purchase screen was started. The outcome arrives later
			// in the activity result.
			UnityPlayer.currentActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), Dof2NativeActivity.REQ_CODE_WEB_ACTIVITY, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
}
