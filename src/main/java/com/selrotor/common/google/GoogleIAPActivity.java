/*
 * Connects the native purchase calls to the in-app billing helper. onCreate starts helper setup.
 * Once setup succeeds, it registers for purchase-update broadcasts and asynchronously queries
 * inventory with product details, storing the result in the static mPriceInventory that the price
 * lookup and purchase path read. Each purchase outcome is passed to IAPReceiveResultCallbackSub as
 * 0 for completed, 1 for cancelled or 2 for any other failure, together with signature, receipt
 * JSON and product ID. onDestroy clears mHelper, and the listeners test for that so late callbacks
 * stop early.
 */
package com.selrotor.common.google;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.selrotor.common.NativeWrapperActivity;

import java.util.Arrays;
import java.util.List;

public class GoogleIAPActivity extends NativeWrapperActivity implements IabBroadcastReceiver.IabBroadcastListener
{
	static final String TAG = "Java InAppPurchase";
    /**
     * Request code given to launchPurchaseFlow so the purchase screen's result returns through
     * onActivityResult.
     */
    static final int RC_REQUEST = 10001;
 
    IabHelper mHelper;
    IabBroadcastReceiver mBroadcastReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        String base64EncodedPublicKey = null;
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.enableDebugLogging(false);

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    return;
                }
                // The setup callback can arrive after onDestroy has already cleared the helper.
                if (mHelper == null) return;

                mBroadcastReceiver = new IabBroadcastReceiver(GoogleIAPActivity.this);
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                // Each update broadcast calls receivedBroadcast, which queries the inventory
                // again.
                registerReceiver(mBroadcastReceiver, broadcastFilter);
                
                try {
					List<String> productIds= Arrays.asList(new String[] {"com_zpp_rpg1_medals_100","com_zpp_rpg1_medals_550","com_zpp_rpg1_medals_2400","com_zpp_rpg1_medals_6500","com_zpp_rpg1_medals_14000"});
					// Passing true asks for product details so prices can be read later; if
					// another async operation is running, the exception is dropped and prices stay
					// unavailable.
					mHelper.queryInventoryAsync(true, productIds, null, mGotInventoryListener);
				} catch (IabHelper.IabAsyncInProgressException e) {}
            }
        });
    }
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
            	return;
            }
            // A failed query keeps the previous inventory; being static, the value is shared by
            // every instance of this activity.
            mPriceInventory = inventory;
        }
    };
    static Inventory mPriceInventory = null;
	
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        	// Empty defaults keep the callback's string arguments non-null when no purchase object
        	// is delivered.
        	String receipt = "";
 	       	String signature = "";
 	       	String productId = "";
 	       	if (purchase != null)
 	       	{
 	       		receipt = purchase.getOriginalJson();
 	       		signature = purchase.getSignature();
 	       		productId = purchase.getSku();
 	       	}
        	if (mHelper == null) {
        		// With the helper gone the activity has been destroyed, so the outcome is reported
        		// as code 2.
        		NativeWrapperActivity.IAPReceiveResultCallbackSub(2, signature, receipt, productId);
        		return;
            }
            // Response 5 is treated as a completed purchase
            if (result.isFailure() && result.getResponse() != 5) {
            	// -1005: the user cancelled the purchase
            	if (result.getResponse() == -1005) {
            		NativeWrapperActivity.IAPReceiveResultCallbackSub(1, signature, receipt, productId);
            	} else {
            		NativeWrapperActivity.IAPReceiveResultCallbackSub(2, signature, receipt, productId);
            	}
                return;
            }
            // Success is reported before consumption starts, so the caller is told even if
            // consumeAsync throws.
            NativeWrapperActivity.IAPReceiveResultCallbackSub(0, signature, receipt, productId);
        	try {
        		mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			} catch (IabHelper.IabAsyncInProgressException e) {
			}
        }
    };
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (mHelper == null) return;
            if (result.isSuccess()) {
                return;
            }
        }
    };

    boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();
        return true;
    }

    @Override
    public void receivedBroadcast() {
        try {
			mHelper.queryInventoryAsync(mGotInventoryListener);
		} catch (IabHelper.IabAsyncInProgressException e) {
		}
    }

	@Override
	public void purchaseProductCall(String productId)
	{
		Purchase p = null;
		if (mPriceInventory != null)
		{
			p = mPriceInventory.getPurchase(productId);
		}
		// State 0 means an owned purchase is still unconsumed. It is consumed and reported as code
		// 0 at once instead of starting a new purchase flow.
		if(p != null && p.mPurchaseState == 0)
		{
			try { 
				mHelper.consumeAsync(p, mConsumeFinishedListener);
			} catch (IabHelper.IabAsyncInProgressException e) {
			} 
			IAPReceiveResultCallbackSub(0, p.getSignature(), p.getOriginalJson(), productId);
		}
		else{
			try {
				// The developer payload is left empty.
				mHelper.launchPurchaseFlow(this, productId, RC_REQUEST, mPurchaseFinishedListener, "");
			} catch (IabHelper.IabAsyncInProgressException e) {
			}
		}
	}

	@Override
	public boolean checkDeliveryCall(String productId)
	{
		Purchase p = null;
		try {
			// Synchronous query; on IabException p stays null and the method returns false.
			p = mHelper.queryInventory().getPurchase(productId);
		} catch (IabException e) {
		}
		if(p != null && p.mPurchaseState == 0)
		{
			return true;
		}
		return false;
	}

	@Override
	public void finishTransactionCall(String productId)
	{
		Purchase p = null;
		try {
			p = mHelper.queryInventory().getPurchase(productId);
		} catch (IabException e) {
		}
		// Only a purchased, still-owned item is erased from a fresh inventory query and then
		// consumed; otherwise nothing happens.
		if(p != null && p.mPurchaseState == 0)
		{
			try {
				mHelper.queryInventory().erasePurchase(productId);
			} catch (IabException e) {
			}
			try { 
				mHelper.consumeAsync(p, mConsumeFinishedListener);
			} catch (IabHelper.IabAsyncInProgressException e) {
			}
		}
	}

	@Override
	public String getProductPriceCall(String productId)
	{
		// Returns "Querying" before any inventory arrives and "Querying." once inventory exists
		// but lacks this product, so callers can tell the two cases apart.
		String price = "Querying";
		if (mPriceInventory != null)
		{
			SkuDetails sku = mPriceInventory.getSkuDetails(productId);
			if (sku != null)
				price = sku.getPrice();
			else
				price = "Querying.";
		}
		return price;
	}
    
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The helper gets first chance at the result; only results it does not handle reach the
		// superclass.
		if (mHelper != null && !mHelper.handleActivityResult(requestCode, resultCode, data)) super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
        if (mBroadcastReceiver != null) {
            // The receiver exists only if setup succeeded.
            unregisterReceiver(mBroadcastReceiver);
        }
		if (mHelper != null) {
            mHelper.disposeWhenFinished();
            // Clearing the field makes every listener and setup callback that runs afterwards
            // return early.
            mHelper = null;
		}
    }
}
