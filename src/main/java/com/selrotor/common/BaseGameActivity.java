package com.selrotor.common;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Google Play Games sign-in for the game's activity. The client is built in onCreate, signs in on
 * its own in onStart and disconnects in onStop; each attempt ends in onSignInSucceeded or
 * onSignInFailed.
 */
public abstract class BaseGameActivity extends Activity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGoogleApiClient = new GoogleApiClient.Builder(this, this, this).build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
    }

    public GoogleApiClient getApiClient() {
        return mGoogleApiClient;
    }

    public boolean isSignedIn() {
        return mGoogleApiClient.isConnected();
    }

    /** Connects when not connected; already signed in counts as a success. */
    public void beginUserInitiatedSignIn() {
        if (isSignedIn()) {
            onSignInSucceeded();
        } else {
            mGoogleApiClient.connect();
        }
    }

    public void signOut() {
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        onSignInSucceeded();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        onSignInFailed();
    }

    public abstract void onSignInSucceeded();

    public abstract void onSignInFailed();
}
