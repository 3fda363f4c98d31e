// Stand-in for the game's native (C++) code, which is not in this repository: a Robolectric shadow
// of NativeWrapperActivity that implements its 8 native methods by printing each call with its
// arguments on one line and keeping it in a list that tests read and clear.
package com.selrotor.host;

import com.selrotor.common.NativeWrapperActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(NativeWrapperActivity.class)
public class ShadowNativeWrapperActivity extends ShadowActivity {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private static void told(String call) {
        System.out.println("native " + call);
        calls.add(call);
    }

    @Implementation
    protected static void onFBLogin(int result) {
        told("onFBLogin(" + result + ")");
    }

    @Implementation
    protected static void onFBChangeProfile() {
        told("onFBChangeProfile()");
    }

    @Implementation
    protected static void onUnityAdsCompleted(int result) {
        told("onUnityAdsCompleted(" + result + ")");
    }

    @Implementation
    protected static void onGameServiceLogin() {
        told("onGameServiceLogin()");
    }

    @Implementation
    protected static void fullScreenADCallback() {
        told("fullScreenADCallback()");
    }

    @Implementation
    protected static void shareFinishedCallback() {
        told("shareFinishedCallback()");
    }

    @Implementation
    protected static void setUrlSchemeParamCallback(int matchId) {
        told("setUrlSchemeParamCallback(" + matchId + ")");
    }

    @Implementation
    protected static void IAPReceiveResultCallback(int result, String receipt, String transactionId, String productId) {
        told("IAPReceiveResultCallback(" + result + ", " + receipt + ", " + transactionId + ", " + productId + ")");
    }
}
