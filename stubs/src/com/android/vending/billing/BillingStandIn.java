// Stand-in for the Play Store's billing service (what binds to "com.android.vending.billing.InAppBillingService.BIND").
// It answers unpaid: nothing is owned, and the buy intent opens a purchase screen that does not
// exist here, so no purchase is ever completed. Only a test's own call to markPurchased makes a
// product owned.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class BillingStandIn extends IInAppBillingService.Stub {
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

    private final Context context;
    private final ArrayList<String> ownedSkus = new ArrayList<String>();

    public BillingStandIn(Context context) {
        this.context = context;
    }

    public void markPurchased(String sku) {
        ownedSkus.add(sku);
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        try {
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                // Each asked SKU gets a fixed price and the type as passed, unlike Google Play,
                // which returns the prices set for the app's products.
                details.add(new JSONObject().put("productId", sku).put("type", type).put("price", "$0.99").toString());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent purchase = new Intent(ACTION_PURCHASE);
        purchase.setPackage("com.android.vending");
        purchase.putExtra("ITEM_ID", sku);
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchase, PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        try {
            for (String sku : ownedSkus) {
                data.add(new JSONObject().put("productId", sku).put("packageName", packageName).toString());
                // The signature is empty, unlike Google Play, which signs each purchase's data;
                // the type and continuation token are ignored here.
                signatures.add("");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(ownedSkus));
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }
}
