/*
 * Drives the game's price and purchase calls against a PlayStore binder registered at launch.
 * buyAndAnswer plays the purchase screen. It reads the intent sender request the activity started,
 * asks the store for that screen's result, passes it to onActivityResult, and returns the last
 * native callback. The paid flag on the store chooses between a cancelled result and a purchase
 * signed with a key of the store's own.
 */
package com.selrotor.common.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;

import com.selrotor.common.LaunchedApp;
import com.selrotor.common.NativeWrapperActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Purchases and prices through IabHelper and the Play Store stand-in. */
public class BillingTest extends LaunchedApp {
    static final String MEDALS = "com_zpp_rpg1_medals_100";

    @Before
    public void catalogue() {
        // mPriceInventory is static and outlives each test. Without this reset,
        // launchWithInventory's await would pass at once on the previous test's inventory.
        GoogleIAPActivity.mPriceInventory = null;
        store.catalogue.put(MEDALS, "$0.99");
    }

    private void launchWithInventory() throws Exception {
        launch(store, "", "");
        await(() -> GoogleIAPActivity.mPriceInventory != null);
    }

    private String buyAndAnswer() throws Exception {
        told.clear();
        NativeWrapperActivity.purchaseProduct(MEDALS);
        idle();
        ShadowActivity.IntentSenderRequest screen = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(GoogleIAPActivity.RC_REQUEST, screen.requestCode);
        Instrumentation.ActivityResult answer = store.purchaseScreenResult();
        activity.onActivityResult(screen.requestCode, answer.getResultCode(), answer.getResultData());
        idle();
        return told.get(told.size() - 1);
    }

    @Test
    public void priceComesFromTheStore() throws Exception {
        launchWithInventory();
        assertEquals("$0.99", NativeWrapperActivity.getProductPrice(MEDALS));
        // A product missing from the loaded inventory gives "Querying.", with a period. With no
        // store at all, the result is "Querying" without one.
        assertEquals("Querying.", NativeWrapperActivity.getProductPrice("com_zpp_rpg1_medals_unknown"));
    }

    @Test
    public void priceIsQueryingWithoutTheStore() throws Exception {
        launch(null, "", "");
        assertEquals("Querying", NativeWrapperActivity.getProductPrice(MEDALS));
    }

    @Test
    public void cancelledPurchaseReachesTheGameAndNothingIsDelivered() throws Exception {
        launchWithInventory();
        // A cancel reaches the game as result 1, with empty receipt, transaction and product.
        assertEquals("IAPReceiveResultCallback(1, , , )", buyAndAnswer());
        assertFalse(NativeWrapperActivity.checkDelivery(MEDALS));
        NativeWrapperActivity.finishTransaction(MEDALS);
        idle();
        // Finishing a transaction that was never delivered tells the game nothing more, so the
        // cancel callback stays the only entry.
        assertEquals(1, told.size());
    }

    @Test
    public void paidPurchaseWithoutTheAppsKeyIsRefused() throws Exception {
        launchWithInventory();
        store.paid = true;
        String told = buyAndAnswer();
        // The store signs with its own key, so the game gets result 2, ending with the product id,
        // and nothing is delivered.
        assertTrue(told, told.startsWith("IAPReceiveResultCallback(2, ") && told.endsWith(MEDALS + ")"));
        assertFalse(NativeWrapperActivity.checkDelivery(MEDALS));
    }
}
