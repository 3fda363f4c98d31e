/*
 * Checks each service bridge of the wrapper activity: Facebook login and profile, banner and
 * full-screen ads, reward video, and Play Games sign-in, leaderboards and achievements. Each test
 * checks the strings recorded in told, the static getters, or the intents the activity starts,
 * with idle() wherever the activity posts its work.
 */
package com.selrotor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.login.LoginManager;
import com.google.android.gms.games.Games;
import com.unity3d.ads.UnityAds;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** Facebook, ads and Play Games, each reaching the game through its native callback. */
public class ServicesTest extends LaunchedApp {
    @Test
    public void facebookLoginReportsSuccessCancelAndError() throws Exception {
        launch(store, "", "");
        // Three attempts: success with a user gives 0, cancel gives -1, and OK without a user
        // gives -2. The failed attempts do not undo the first login.
        answerLogin(Activity.RESULT_OK, "1234", "Taro");
        answerLogin(Activity.RESULT_CANCELED, null, null);
        answerLogin(Activity.RESULT_OK, null, null);
        assertTrue(told.containsAll(Arrays.asList("onFBLogin(0)", "onFBLogin(-1)", "onFBLogin(-2)")));
        assertTrue(NativeWrapperActivity.isLoggedInFB());
    }

    @Test
    public void facebookProfileFollowsLoginAndLogout() throws Exception {
        launch(store, "", "");
        // Before any login the picture id is "".
        assertEquals("", NativeWrapperActivity.getFBProfilePicId());
        answerLogin(Activity.RESULT_OK, "1234", "Taro");
        assertEquals("1234", NativeWrapperActivity.getFBProfilePicId());
        assertEquals("Taro", NativeWrapperActivity.getFBProfileUserName());
        assertTrue(told.contains("onFBChangeProfile()"));

        // Cleared so that the logout's own onFBChangeProfile is checked apart from the one after
        // login.
        told.clear();
        NativeWrapperActivity.logoutFB();
        assertFalse(NativeWrapperActivity.isLoggedInFB());
        assertEquals("", NativeWrapperActivity.getFBProfileUserName());
        assertTrue(told.contains("onFBChangeProfile()"));
    }

    /**
     * One login round: loginFB starts the login screen for result, and the test answers it through
     * the shadow with the given extras.
     */
    private void answerLogin(int resultCode, String userId, String userName) {
        NativeWrapperActivity.loginFB();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTION_LOGIN, login.intent.getAction());
        Intent answer = new Intent().putExtra(LoginManager.EXTRA_USER_ID, userId).putExtra(LoginManager.EXTRA_USER_NAME, userName);
        shadowOf(activity).receiveResult(login.intent, resultCode, answer);
    }

    @Test
    public void bannerIsAttachedAtTheTopOnceAndShownOrHidden() throws Exception {
        launch(store, "", "");
        // Called twice to show that the banner is attached only once, as the single child of the
        // content view.
        NativeWrapperActivity.setADBannerOn(true);
        NativeWrapperActivity.setADBannerOn(true);
        idle();
        View banner = NativeWrapperActivity.adView;
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(content, banner.getParent());
        assertEquals(1, content.getChildCount());
        assertEquals(View.VISIBLE, banner.getVisibility());

        NativeWrapperActivity.setADBannerOn(false);
        idle();
        // Hiding makes the banner INVISIBLE, not GONE, and its height is still reported.
        assertEquals(View.INVISIBLE, banner.getVisibility());
        assertEquals(50, NativeWrapperActivity.getADBannerHeight());
    }

    @Test
    public void fullScreenAdClosesToTheGameAndLoadsTheNext() throws Exception {
        launch(store, "", "");
        // A full-screen ad is loaded at launch; after one is shown and closed, the game gets its
        // callback and another is loaded.
        assertTrue(NativeWrapperActivity.isLoadedFullScreenAD());
        NativeWrapperActivity.presentFullScreenAD();
        idle();
        assertTrue(told.contains("fullScreenADCallback()"));
        assertTrue(NativeWrapperActivity.isLoadedFullScreenAD());
    }

    @Test
    public void rewardVideoPlaysUnityThenVungle() throws Exception {
        launch(store, "", "");
        assertTrue(NativeWrapperActivity.isUnityAdsAvailable());
        // The first video uses Unity Ads and completes with 0; afterwards UnityAds is no longer
        // ready, and the second request still completes with 0 through the other player.
        NativeWrapperActivity.presentUnityAds();
        idle();
        assertEquals("onUnityAdsCompleted(0)", told.get(told.size() - 1));

        assertFalse(UnityAds.isReady());
        told.clear();
        NativeWrapperActivity.presentUnityAds();
        idle();
        assertEquals("onUnityAdsCompleted(0)", told.get(told.size() - 1));
    }

    @Test
    public void skippedUnityAdIsNotACompletedView() throws Exception {
        launch(store, "", "");
        // Called directly: a SKIPPED finish reports 1, not 0.
        activity.onUnityAdsFinish("rewardedVideo", UnityAds.FinishState.SKIPPED);
        assertEquals("onUnityAdsCompleted(1)", told.get(told.size() - 1));
    }

    @Test
    public void playGamesSignsInAtStartAndOnLogin() throws Exception {
        // Launching with an account signs in at start, and the player id is that account.
        launch(store, "taro@gmail.com", "");
        assertTrue(told.contains("onGameServiceLogin()"));
        assertTrue(NativeWrapperActivity.isLoggedIn());
        assertEquals("taro@gmail.com", NativeWrapperActivity.getPlayerId());

        NativeWrapperActivity.logout();
        assertFalse(NativeWrapperActivity.isLoggedIn());
        told.clear();
        // After logout a login request signs in again, and onGameServiceLogin is the first call
        // the game gets.
        NativeWrapperActivity.login();
        idle();
        assertEquals("onGameServiceLogin()", told.get(0));
        assertTrue(NativeWrapperActivity.isLoggedIn());
    }

    @Test
    public void leaderboardsGetTheScoreAndShowTheirScreens() throws Exception {
        launch(store, "taro@gmail.com", "");
        // The fake Games stores are static, so entries left by earlier tests are cleared first.
        Games.Leaderboards.bestScores.clear();
        NativeWrapperActivity.submitScore("board", 120);
        NativeWrapperActivity.showLeaderBoards();
        idle();
        assertEquals(Long.valueOf(120), Games.Leaderboards.bestScores.get("board"));
        assertEquals(Games.ACTION_SHOW_LEADERBOARDS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // The single-board screen carries the board id as an extra.
        NativeWrapperActivity.showLeaderBoard("board");
        idle();
        ShadowActivity.IntentForResult one = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("board", one.intent.getStringExtra(Games.EXTRA_LEADERBOARD_ID));
    }

    @Test
    public void achievementsGetTheirStateAndShowTheirScreen() throws Exception {
        launch(store, "taro@gmail.com", "");
        // Both fake achievement stores are static and are cleared for the same reason.
        Games.Achievements.unlocked.clear();
        Games.Achievements.steps.clear();
        NativeWrapperActivity.unlockAchievement("first");
        NativeWrapperActivity.incrementAchievement("hundred", 3);
        NativeWrapperActivity.showAchievements();
        idle();
        assertTrue(Games.Achievements.unlocked.contains("first"));
        assertEquals(Integer.valueOf(3), Games.Achievements.steps.get("hundred"));
        assertEquals(Games.ACTION_SHOW_ACHIEVEMENTS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void playGamesCallsDoNothingWhenSignedOut() throws Exception {
        launch(store, "", "");
        // With no account the game is still told about the login attempt, but it is not signed in;
        // score submission and the achievements screen then do nothing, and the player id is "".
        assertTrue(told.contains("onGameServiceLogin()"));
        assertFalse(NativeWrapperActivity.isLoggedIn());
        Games.Leaderboards.bestScores.clear();
        NativeWrapperActivity.submitScore("board", 120);
        NativeWrapperActivity.showAchievements();
        idle();
        assertTrue(Games.Leaderboards.bestScores.isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("", NativeWrapperActivity.getPlayerId());
    }
}
