// Stand-in for Unity Ads (ad service, not served here): only the members the app calls.
// initialize makes one ad ready; show plays it through to the end, since no video is drawn.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class UnityAds {
    public enum UnityAdsError { NOT_INITIALIZED }

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    private static final String PLACEMENT = "rewardedVideo";
    private static IUnityAdsListener listener;
    private static boolean ready;

    public static void initialize(Activity activity, String gameId, final IUnityAdsListener unityAdsListener) {
        listener = unityAdsListener;
        ready = true;
        post(new Runnable() {
            @Override
            public void run() {
                unityAdsListener.onUnityAdsReady(PLACEMENT);
            }
        });
    }

    public static boolean isReady() {
        return ready;
    }

    public static void show(Activity activity) {
        final IUnityAdsListener shown = listener;
        if (!ready) {
            post(new Runnable() {
                @Override
                public void run() {
                    shown.onUnityAdsError(UnityAdsError.NOT_INITIALIZED, "No ad is ready");
                }
            });
            return;
        }
        ready = false;
        post(new Runnable() {
            @Override
            public void run() {
                shown.onUnityAdsStart(PLACEMENT);
                shown.onUnityAdsFinish(PLACEMENT, FinishState.COMPLETED);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
