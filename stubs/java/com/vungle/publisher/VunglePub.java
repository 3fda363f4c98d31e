// Stand-in for the Vungle SDK (ad service, not served here): only the members the app calls.
// init makes an ad playable; playAd plays it through to the end, since no video is drawn.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A single shared instance holds the listeners and a playable flag that init sets and nothing
 * clears; callbacks read the listener list when they run on the main thread, not when posted.
 */
public class VunglePub {
    private static final VunglePub instance = new VunglePub();
    private final List<EventListener> listeners = new ArrayList<>();
    private boolean playable;

    public static VunglePub getInstance() {
        return instance;
    }

    public void init(Context context, String appId) {
        playable = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : new ArrayList<>(listeners)) {
                    listener.onAdPlayableChanged(true);
                }
            }
        });
    }

    public void setEventListeners(EventListener... eventListeners) {
        listeners.clear();
        listeners.addAll(Arrays.asList(eventListeners));
    }

    public void clearEventListeners() {
        listeners.clear();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public boolean isAdPlayable() {
        return playable;
    }

    public void playAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : new ArrayList<>(listeners)) {
                    if (playable) {
                        listener.onAdStart();
                        listener.onAdEnd(true, false);
                    } else {
                        listener.onAdUnavailable("No ad is playable");
                    }
                }
            }
        });
    }
}
