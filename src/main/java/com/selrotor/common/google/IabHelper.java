/*
 * Wraps Play's billing service behind one helper. startSetup keeps the bound service in mService
 * only after isBillingSupported answers OK, and the other calls take a non-null mService to mean
 * set up. One async slot, mAsyncOperation, is taken by flagStartAsync and freed by flagEndAsync:
 * inventory and consume do their remote work on a new thread and free it through reportAsync on
 * the main looper, while a purchase frees it in handleActivityResult. disposeWhenFinished waits
 * for that slot, and purchase data from both the inventory query and the purchase result goes
 * through verifyPurchase before it is kept or reported as a success.
 */
package com.selrotor.common.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service (version 3, type inapp). startSetup binds the
 * service; the other calls need it set up. The async calls work off the main thread and report on
 * it, one at a time. Every purchase's signature is checked against the public key given to the
 * constructor (X.509 in base64, SHA1withRSA): with no key, no purchase is trusted.
 */
public class IabHelper {
    /**
     * Codes from 0 upward come from the store; the negative -100x codes are the ones this class
     * sets for failures on its own side: a remote call, parsing, the signature, sending the intent
     * or the user cancelling.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    /**
     * API_VERSION goes with every service call; ITEM_TYPE_INAPP goes with every call except
     * consumePurchase.
     */
    static final String TAG = "IabHelper";
    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * Application context from the constructor, so the helper holds no activity; it is used to
     * bind and to send the package name with each request.
     */
    Context mContext;
    String mSignatureBase64;
    boolean mDebugLog = false;
    /**
     * Non-null only from a successful setup until dispose or a service disconnect; queryInventory
     * and launchPurchaseFlow read it once into a local, so a later disconnect that nulls the field
     * does not touch a call already under way.
     */
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    /**
     * reportAsync posts here, so async listeners always run on the main thread.
     */
    Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Name of the running async operation, or null when idle; flagStartAsync puts it in the
     * message when it refuses a second one.
     */
    String mAsyncOperation;
    /**
     * Set by disposeWhenFinished while an operation runs; flagEndAsync reads it to finish the
     * dispose.
     */
    boolean mDisposeAfterAsync = false;
    /**
     * With mPurchaseListener, this is how handleActivityResult recognises the purchase screen's
     * result; a null listener means no purchase is pending.
     */
    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Thrown by flagStartAsync when another operation still holds the slot.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * The key text is only stored here; verifyPurchase decodes it again on each check.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /** Binds the service and reports whether in-app billing is supported. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // ServiceConnection callbacks arrive on the main thread, so the setup listener is called
        // there.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A null interface is treated like the store's "billing unavailable" answer (code
                // 3) instead of a failure to talk to it.
                IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
                IabResult result;
                try {
                    int response = (service == null) ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
                            : service.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    result = new IabResult(response, "Checking for in-app billing support");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing");
                }
                // mService is kept only on success, so after any other answer each later call
                // still fails as not set up.
                if (result.isSuccess()) {
                    mService = service;
                }
                logDebug("Setup finished. " + result);
                listener.onIabSetupFinished(result);
            }
        };
        // Setting the package makes the bind intent explicit, aimed at the store app.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // When bindService refuses, the listener is called right away, before startSetup returns,
        // and mServiceConn is cleared so dispose has nothing to unbind.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device"));
        }
    }

    /** Unbinds now, or once the running async operation has reported. */
    public void disposeWhenFinished() {
        // Deferred: flagEndAsync calls back into this method once the slot is free.
        if (mAsyncOperation != null) {
            mDisposeAfterAsync = true;
            return;
        }
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        // With no listener left, a purchase result arriving after dispose makes
        // handleActivityResult return false.
        mPurchaseListener = null;
    }

    /** The owned purchases, without product details. */
    public Inventory queryInventory() throws IabException {
        // Owned purchases only; no getSkuDetails call is made.
        return queryInventory(false, null);
    }

    /**
     * Blocking remote calls; queryInventoryAsync runs this on its worker thread. Store errors
     * arrive as IabException from checkResponse, and remote and JSON errors are turned into one
     * below.
     */
    Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        IInAppBillingService service = mService;
        if (service == null) {
            throw new IabException(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "In-app billing is not set up"));
        }
        Inventory inv = new Inventory();
        try {
            String continueToken = null;
            // Pages through owned items: the first call sends a null token, and each reply may
            // carry a continuation token for the next page. Example: page one returns token "t"
            // and page two none, giving two calls. TextUtils.isEmpty ends the loop on both null
            // and "".
            do {
                Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
                checkResponse(owned, "Error querying owned items");
                ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // Data and signature lists are paired by index. A purchase whose signature fails
                // is logged and left out, so the inventory holds only verified purchases.
                for (int i = 0; i < dataList.size(); i++) {
                    if (verifyPurchase(dataList.get(i), signatureList.get(i))) {
                        Purchase purchase = new Purchase(dataList.get(i), signatureList.get(i));
                        // Keyed by product id; a later entry with the same id replaces the earlier
                        // one.
                        inv.mPurchaseMap.put(purchase.getSku(), purchase);
                    } else {
                        logDebug("Purchase signature verification failed. Not adding item: " + dataList.get(i));
                    }
                }
                continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (!TextUtils.isEmpty(continueToken));

            if (querySkuDetails) {
                // Detail ids are the owned ids plus moreSkus without repeats. Example: owned {a}
                // and moreSkus [a, b] give [a, b].
                ArrayList<String> skus = new ArrayList<String>(inv.mPurchaseMap.keySet());
                if (moreSkus != null) {
                    for (String sku : moreSkus) {
                        if (!skus.contains(sku)) {
                            skus.add(sku);
                        }
                    }
                }
                Bundle query = new Bundle();
                query.putStringArrayList("ITEM_ID_LIST", skus);
                Bundle details = service.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
                checkResponse(details, "Error querying product details");
                // One malformed details entry fails the whole query as IABHELPER_BAD_RESPONSE, and
                // no inventory is returned.
                for (String json : details.getStringArrayList("DETAILS_LIST")) {
                    SkuDetails skuDetails = new SkuDetails(json);
                    inv.mSkuMap.put(skuDetails.getSku(), skuDetails);
                }
            }
        } catch (RemoteException e) {
            throw new IabException(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory"));
        } catch (JSONException e) {
            throw new IabException(new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory"));
        }
        return inv;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        queryInventoryAsync(false, null, null, listener);
    }

    /** Subscriptions are not sold: moreSubsSkus is not queried. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus, List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // The slot is taken on the caller's thread before the worker starts, so a second call
        // throws at once.
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts as OK and is replaced by the exception's result; on failure the listener
                // gets a null inventory.
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful");
                Inventory inv = null;
                try {
                    inv = queryInventory(querySkuDetails, moreItemSkus);
                } catch (IabException e) {
                    result = e.getResult();
                }
                final IabResult finalResult = result;
                final Inventory finalInv = inv;
                // reportAsync frees the slot before the listener runs, so the listener may start
                // the next operation. A dispose requested in the meantime also happens before the
                // listener runs.
                reportAsync(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, finalInv);
                    }
                });
            }
        }).start();
    }

    /**
     * Starts the store's purchase screen for result with requestCode; handleActivityResult takes
     * that result to the listener.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) throws IabAsyncInProgressException {
        // On the success path the slot stays held after this method returns, until
        // handleActivityResult takes the matching result.
        flagStartAsync("launchPurchaseFlow");
        IInAppBillingService service = mService;
        // Preset so that a null service falls straight through to the failure report at the end.
        IabResult failure = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "In-app billing is not set up");
        try {
            if (service != null) {
                Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
                int response = buyIntentBundle.getInt("RESPONSE_CODE");
                // Replaced with the store's answer; when that answer is OK it is never reported,
                // because the method returns below.
                failure = new IabResult(response, "Unable to buy item");
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    // Stored before the screen starts, so the result can be matched to this
                    // request.
                    mRequestCode = requestCode;
                    mPurchaseListener = listener;
                    act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                    return;
                }
            }
        } catch (IntentSender.SendIntentException e) {
            failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent");
        } catch (RemoteException e) {
            failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        // Failure path: the pending purchase is cleared and the slot freed first, then the
        // listener is called synchronously on the caller's thread with a null purchase.
        mPurchaseListener = null;
        flagEndAsync();
        listener.onIabPurchaseFinished(failure, null);
    }

    /** Returns false for a result that is not the purchase screen's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Any activity result can be passed here: another request code, or no pending purchase,
        // gives false and changes nothing.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        // The slot is freed before the listener runs, as in reportAsync.
        flagEndAsync();

        // A null intent, or one without RESPONSE_CODE, reads as 0 (OK); the later checks then
        // decide on the result code and the purchase data.
        int response = (data == null) ? BILLING_RESPONSE_RESULT_OK : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = (data == null) ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = (data == null) ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
        IabResult result;
        Purchase purchase = null;
        // Order of checks: a cancel wins whatever the response code, then a nonzero store code n
        // gives IabResult(n, ...), then a result other than OK or missing data gives
        // IABHELPER_BAD_RESPONSE.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled");
        } else if (response != BILLING_RESPONSE_RESULT_OK) {
            result = new IabResult(response, "Problem purchasing item");
        } else if (resultCode != Activity.RESULT_OK || purchaseData == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "No purchase data in the result");
        } else {
            try {
                // Parsed before the check so the failure message can name the product id; on a
                // verification failure the listener still receives the parsed purchase with the
                // failure result, and on a parse failure it receives null.
                purchase = new Purchase(purchaseData, signature);
                result = verifyPurchase(purchaseData, signature)
                        ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Success")
                        : new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku());
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data");
            }
        }
        logDebug("Purchase finished. " + result);
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        // The store's response code becomes the result as it stands, so 0 is success.
        flagStartAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                    result = new IabResult(response, "Consuming sku " + purchase.getSku());
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming");
                }
                final IabResult finalResult = result;
                // Reported on the main thread after the slot is freed, as with inventory.
                reportAsync(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    void checkResponse(Bundle bundle, String message) throws IabException {
        // Bundle.getInt gives 0 when the key is absent, so a reply without RESPONSE_CODE passes as
        // OK.
        int response = bundle.getInt("RESPONSE_CODE");
        if (response != BILLING_RESPONSE_RESULT_OK) {
            throw new IabException(new IabResult(response, message));
        }
    }

    boolean verifyPurchase(String signedData, String signature) {
        // A null or empty signature also fails before anything is decoded.
        if (TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The key is decoded and rebuilt on every call.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signature covers the JSON text exactly as received; Purchase keeps that text
            // unchanged for this reason.
            verifier.update(signedData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            logDebug("Signature check failed: " + e);
            return false;
        }
    }

    /** The async operations start and end on the main thread. */
    void flagStartAsync(String operation) throws IabAsyncInProgressException {
        // A refused start throws and leaves the running operation's name and state untouched.
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start " + operation + " while " + mAsyncOperation + " is in progress");
        }
        mAsyncOperation = operation;
    }

    /**
     * The slot is now null, so a pending disposeWhenFinished unbinds at once instead of deferring
     * again.
     */
    void flagEndAsync() {
        mAsyncOperation = null;
        if (mDisposeAfterAsync) {
            disposeWhenFinished();
        }
    }

    /**
     * Freeing the slot and running the listener happen in one posted message, so other main-thread
     * code never sees the slot free before the listener has run.
     */
    void reportAsync(final Runnable report) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                flagEndAsync();
                report.run();
            }
        });
    }

    void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }
}
