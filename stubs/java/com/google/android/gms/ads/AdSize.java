// Stand-in for Google Mobile Ads (ad service, not served here): only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    /** Smart banner: 32 dp up to 400 dp of screen height, 50 dp up to 720 dp, else 90 dp. */
    public int getHeightInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float screenDp = metrics.heightPixels / metrics.density;
        int dp = (screenDp <= 400) ? 32 : (screenDp <= 720) ? 50 : 90;
        return Math.round(dp * metrics.density);
    }
}
