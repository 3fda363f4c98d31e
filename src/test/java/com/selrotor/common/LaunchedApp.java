/*
 * Shared base for the app tests: it resets the state earlier tests left behind, starts the
 * activity through Start.launch, and gives helpers that run the main looper and wait for work done
 * off the main thread.
 */
package com.selrotor.common;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.facebook.login.LoginManager;
import com.selrotor.host.PlayStore;
import com.selrotor.host.ShadowNativeWrapperActivity;
import com.selrotor.host.Start;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Launches the app the way the start does, and reads what the game was told. */
@RunWith(RobolectricTestRunner.class)
public abstract class LaunchedApp {
    /**
     * The shadow's static call list, shared by all tests and cleared in launch.
     */
    protected final List<String> told = ShadowNativeWrapperActivity.calls;
    protected final PlayStore store = new PlayStore(RuntimeEnvironment.getApplication());
    protected ActivityController<? extends Activity> controller;
    protected NativeWrapperActivity activity;

    /** Resets what earlier tests left in statics (FileProvider keeps their files folders), then launches. */
    protected NativeWrapperActivity launch(PlayStore playStore, String account, String link) throws Exception {
        // Static banner flag; left true by an earlier test, it would change how the banner is
        // added.
        NativeWrapperActivity.bAdMobBannerAdded = false;
        Field fileProviderRoots = FileProvider.class.getDeclaredField("sCache");
        fileProviderRoots.setAccessible(true);
        ((Map<?, ?>) fileProviderRoots.get(null)).clear();
        // Clears the login state that the Facebook tests leave behind.
        LoginManager.getInstance().logOut();
        told.clear();
        controller = Start.launch(playStore, account, link);
        activity = (NativeWrapperActivity) controller.get();
        return activity;
    }

    @After
    public void finish() {
        // Null when a test never launched, or when it tore the activity down itself.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** For work that the app does off the main thread. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times at 10 ms intervals, about 5 s, running the main looper each time
        // so posted results land, then asserts once more so a timeout fails the test.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
