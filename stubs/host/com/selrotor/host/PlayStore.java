// Stand-in for the Play Store's in-app billing service, which can't be had here: a binder that the
// host registers for the billing bind intent. It answers unpaid: billing supported, the details of
// the products in its catalogue (given by the host), no purchase owned, and a purchase screen whose
// result is cancelled. Only a test sets it to paid; its purchases are then signed with a key of its
// own, which the app does not hold.
package com.selrotor.host;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PlayStore extends IInAppBillingService.Stub {
    public static final Intent BIND_INTENT =
            new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");

    /** Product id to price. */
    public final Map<String, String> catalogue = new LinkedHashMap<>();
    public boolean paid;
    private final Context context;
    /** Product id to purchase data, signature and token. */
    private final Map<String, String[]> owned = new LinkedHashMap<>();
    private String buyingSku;
    private String buyingPayload;

    public PlayStore(Context context) {
        this.context = context;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return (apiVersion >= 3 && "inapp".equals(type)) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (catalogue.containsKey(sku)) {
                // The real service's details JSON also carries fields such as title, description
                // and price_amount_micros. This stub puts only productId, type and price.
                details.add(json("productId", sku, "type", type, "price", catalogue.get(sku)));
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", catalogue.containsKey(sku) ? 0 : 4);
        buyingSku = sku;
        buyingPayload = developerPayload;
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("productId", sku);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // Unlike the real service, which may page results with INAPP_CONTINUATION_TOKEN, this stub
        // ignores type and continuationToken and returns every owned purchase at once.
        ArrayList<String> skus = new ArrayList<>(owned.keySet());
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] purchase : owned.values()) {
            data.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, String[]> purchase : owned.entrySet()) {
            if (purchase.getValue()[2].equals(purchaseToken)) {
                owned.remove(purchase.getKey());
                return 0;
            }
        }
        return 8;
    }

    /** What the purchase screen of the last buy intent hands back: cancelled unless paid. */
    public Instrumentation.ActivityResult purchaseScreenResult() throws GeneralSecurityException {
        if (!paid) {
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, null);
        }
        String token = UUID.randomUUID().toString();
        String data = json("productId", buyingSku, "packageName", context.getPackageName(), "purchaseState", "0",
                "developerPayload", buyingPayload, "purchaseToken", token);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes());
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        owned.put(buyingSku, new String[] {data, signature, token});
        Intent result = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, result);
    }

    private static String json(String... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object.toString();
    }
}
