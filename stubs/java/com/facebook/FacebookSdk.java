// Stand-in for the Facebook SDK (sign-in service, not served here): only the members the app calls.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    /** Nothing to set up: the stand-in talks to no server. */
    public static void sdkInitialize(Context context) {
    }
}
