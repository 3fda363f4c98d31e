/*
 * Robolectric tests that start the app through LaunchedApp.launch, then check the wrapper
 * activity's static values and the calls it made to the game, recorded as strings in told.
 */
package com.selrotor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.WindowManager;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** Start, deep link, device info, review and keeping the screen on. */
public class AppTest extends LaunchedApp {
    @Test
    public void startFillsTheGamesStrings() throws Exception {
        launch(store, "taro@gmail.com", "");
        assertEquals("1.0", NativeWrapperActivity.strVersionName);
        assertEquals("en", NativeWrapperActivity.strLanguage);
        assertEquals("us", NativeWrapperActivity.strCountry);
        assertEquals("taro", NativeWrapperActivity.strUserName);
    }

    @Test
    public void matchLinkReachesTheGameAtStartAndWhileRunning() throws Exception {
        // The match id from the launch link reaches the game exactly once, and the intent's data
        // is cleared once it has been read.
        launch(store, "", "rpg1://open?match=7");
        assertEquals(1, Collections.frequency(told, "setUrlSchemeParamCallback(7)"));
        assertNull(activity.getIntent().getData());

        // A link delivered while the app runs is read the same way.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("rpg1://open?match=8")));
        assertTrue(told.contains("setUrlSchemeParamCallback(8)"));
    }

    @Test
    public void matchLinkIgnoresNegativeNonNumericAndRepeatedIds() throws Exception {
        // A negative id is cleared from the intent without being reported.
        launch(store, "", "rpg1://open?match=-3");
        assertNull(activity.getIntent().getData());

        // With the flag true, a non-numeric id leaves the link data in place.
        activity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("rpg1://open?match=abc")));
        activity.readUrlSchemeParam(true);
        assertNotNull(activity.getIntent().getData());

        // The same id read twice is cleared both times, but the game is told about it only once.
        for (int i = 0; i < 2; i++) {
            activity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("rpg1://open?match=5")));
            activity.readUrlSchemeParam(false);
            assertNull(activity.getIntent().getData());
        }
        assertEquals(1, Collections.frequency(told, "setUrlSchemeParamCallback(5)"));
        assertFalse(told.contains("setUrlSchemeParamCallback(-3)"));
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void deviceInfo() throws Exception {
        launch(store, "taro@gmail.com", "");
        assertEquals("ja", NativeWrapperActivity.getLanguage());
        assertEquals("jp", NativeWrapperActivity.getCountry());
        assertEquals("France", NativeWrapperActivity.getCountryName("fr", "FR"));
        assertEquals("taro", NativeWrapperActivity.getUserName());
    }

    @Test
    public void userNameIsEmptyWithoutAnAccount() throws Exception {
        launch(store, "", "");
        assertEquals("", NativeWrapperActivity.getUserName());
    }

    @Test
    public void reviewOpensTheStorePage() throws Exception {
        launch(store, "", "");
        // The review call starts a VIEW intent for the app's details page in the store.
        NativeWrapperActivity.gotoReview();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.selrotor.rpg1&reviewId=0", started.getDataString());
    }

    @Test
    public void keepScreenOnUntilStopped() throws Exception {
        launch(store, "", "");
        // The flag change is posted, so idle() must run before the window is checked.
        NativeWrapperActivity.setKeepDisplayOn(true);
        idle();
        assertTrue(keptOn());
        NativeWrapperActivity.setKeepDisplayOn(false);
        idle();
        assertFalse(keptOn());

        NativeWrapperActivity.setKeepDisplayOn(true);
        idle();
        // Stopping the activity clears the flag even though it was left on.
        controller.pause().stop();
        assertFalse(keptOn());
        controller.destroy();
        // Nulling the controller keeps the @After finish from pausing an activity that is already
        // destroyed.
        controller = null;
    }

    private boolean keptOn() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }
}
