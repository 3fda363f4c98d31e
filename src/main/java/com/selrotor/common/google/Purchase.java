/*
 * Parses the purchase JSON once, in the constructor, into the fields the helper reads, and keeps
 * the original text and signature for the signature check.
 */
package com.selrotor.common.google;

import org.json.JSONException;
import org.json.JSONObject;

/** One in-app purchase as the store reports it: its JSON and the store's signature of it. */
public class Purchase {
    String mSku;
    int mPurchaseState;
    String mDeveloperPayload;
    String mToken;
    String mOriginalJson;
    String mSignature;

    /**
     * Text that is not valid JSON throws JSONException, which the helper reports as a bad
     * response.
     */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(mOriginalJson);
        // optString gives "" and optInt gives 0 for missing keys, so a sparse record still builds
        // without an error.
        mSku = o.optString("productId");
        mPurchaseState = o.optInt("purchaseState");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
        mSignature = signature;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
