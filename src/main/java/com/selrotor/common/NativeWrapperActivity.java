/*
 * Bridges a native game engine to Android services. It wires up Facebook login, AdMob banner and
 * interstitial ads, Unity Ads and Vungle reward videos, share sheets, in-app purchase hooks, a
 * synthesized engine sound and Google Play Games calls. Native code calls the static methods,
 * which reach the Android side through the static currentActivity and handler fields, so onCreate
 * must run before any of them. Work that must touch the window or UI is posted to the handler by
 * message code or wrapped in runOnUiThread. Results go back through the `native` callback methods.
 */
package com.selrotor.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.games.Games;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

public class NativeWrapperActivity extends BaseGameActivity implements IUnityAdsListener{
	
	/**
	 * Receives the Facebook login activity result; onActivityResult forwards to it, which is what
	 * makes the registered FacebookCallback fire.
	 */
	private CallbackManager callbackManager;
    private ProfileTracker profileTracker;

	/**
	 * Tears down in this order: banner view, then Vungle listeners, then the base activity, then
	 * the Facebook profile tracker.
	 */
	@Override
	public void onDestroy()
    {
		if(adView != null)
        {
            adView.destroy();
        }
		
		// Detaches vungleListener so Vungle no longer calls into an activity that is going away.
		vunglePub.clearEventListeners();

		super.onDestroy();
		
		profileTracker.stopTracking();
		
		
	}
	/**
	 * Filled once per onCreate so native code can read plain strings; a recreated activity
	 * overwrites them.
	 */
	public static String strLanguage;
	public static String strUserName;
	public static String strCountry;
	public static String strVersionName;
	
	/**
	 * The Facebook SDK is initialized before the CallbackManager and ProfileTracker are built, and
	 * currentActivity is assigned before the static locale and account helpers run.
	 */
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Facebook SDK初期化
		FacebookSdk.sdkInitialize(this.getApplicationContext());
		// コールバック処理クラス生成
		callbackManager = CallbackManager.Factory.create();
		
		// ログインコールバック登録
		LoginManager.getInstance().registerCallback(callbackManager,
		new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
			    // Login outcome codes for native code: 0 success, -1 cancelled, -2 error.
			    onFBLogin(0);
			}
			@Override
			public void onCancel() {
				onFBLogin(-1);
			}
			@Override
			public void onError(FacebookException exception) {
				onFBLogin(-2);
			}
		});
    	//Facebookのトラッキング
		profileTracker = new ProfileTracker() {
		    @Override
		    protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
				// Passes no profile data; native code reads the current name through
				// getFBProfileUserName.
				onFBChangeProfile();
		    }
		};
       
 
		// Must come before the getLanguage, getUserName and getCountry calls below, since those
		// static helpers read currentActivity.
		currentActivity=this;
		UnityAds.initialize(this, "YOUR_UNITY_GAME_ID", this);
		vunglePub.init(this, "YOUR_VUNGLE_APP_ID");
		vunglePub.setEventListeners(vungleListener);

		// The banner starts loading now but is only attached to the layout the first time
		// showADBanner runs with bAdMobBannerOn set.
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId("YOUR_ADMOB_BANNER_ID");
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				bAdMobBannerLoaded = true;
			}
		});
		adView.loadAd(new AdRequest.Builder().build());

		// bAdMobInterstitialLoaded goes true on load and is cleared by presentFullScreenAD. After
		// the ad is closed a new request is made, so the flag turns true again only once that
		// reload finishes.
		mInterstitial = new InterstitialAd(this);
		mInterstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_ID");
		mInterstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				bAdMobInterstitialLoaded = true;
			}
			@Override
			public void onAdClosed() {
				fullScreenADCallback();
				mInterstitial.loadAd(new AdRequest.Builder().build());
			}
		});
		mInterstitial.loadAd(new AdRequest.Builder().build());

        // Created on the main thread in onCreate, so messages posted from any thread by the static
        // senders run here on the UI thread. Codes are: 1 and 2 keep-screen-on, 3 purchase, 4
        // finish transaction, 5 purchase result, 6 engine sound.
        handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case PURCHASE_PRODUCT:
						NativeWrapperActivity.this.purchaseProductCall((String) msg.obj);
						break;
					case FINISH_TRANSACTION:
						NativeWrapperActivity.this.finishTransactionCall((String) msg.obj);
						break;
					case TRANSACTION_CALLBACK:
						// Carries the four purchase-result values packed by
						// IAPReceiveResultCallbackSub.
						CallbackData c = (CallbackData) msg.obj;
						IAPReceiveResultCallback(c.result, c.receipt, c.transactionId, c.productId);
						break;
					case SET_KEEP_DISPLAY_ON:
						// 30秒間何にもしていないとフェードアウトするのをなくすように
						currentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						break;
					case CLEAR_KEEP_DISPLAY_ON:
						currentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						break;
					case PLAY_ENGINE_SOUND:
						NativeWrapperActivity.this.playEngineSoundCall();
						break;
				}
			}
		};
        
        // Kept as the version name only if the package lookup throws NameNotFoundException.
        String strVersionNameTmp = "1.0.0";
        try {
        	strVersionNameTmp = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        }
        catch(PackageManager.NameNotFoundException ex) {
        	
        }
        strVersionName = strVersionNameTmp;

        strLanguage = getLanguage();
        strUserName = NativeWrapperActivity.getUserName();
        strCountry = NativeWrapperActivity.getCountry();
		
		// Handles a URI that launched the activity; onNewIntent repeats this for later URIs.
		readUrlSchemeParam( true );
        
	}

	final VunglePub vunglePub = VunglePub.getInstance();

	/**
	 * Reports through the same native callback as Unity Ads: 0 for a successful view, 1 for any
	 * other ending, including closing early. The other events are ignored.
	 */
	private final EventListener vungleListener = new EventListener(){
	    @Override
	    public void onAdEnd(boolean wasSuccessfulView, boolean wasCallToActionClicked)
	    {
	    	if(wasSuccessfulView)
	    	{
	    		onUnityAdsCompleted(0);
	    	}
	    	else
	    	{
                //途中で画面をとじたらだめってことにしておいた
		        onUnityAdsCompleted(1);
	    	}
	    }
	
	    @Override
	    public void onAdStart() {
	
	    }
	
	    @Override
	    public void onAdUnavailable(String reason) {
	
	    }
	
	    @Override
	    public void onAdPlayableChanged(boolean isAdPlayable) {
	
	    }

		@Deprecated
		@Override
		public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis)
		{
		}
	};
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		
		// readUrlSchemeParam reads getIntent(); without replacing it here, it would still see the
		// first launch intent.
		setIntent(intent);
		
		readUrlSchemeParam( true );
	}
	
	/**
	 * Last match id passed to native code; -1 means none yet.
	 */
	static int nPrevMatchId = -1; //2回とってしまうと2回呼ばれてしまうので。とりあえず。
	/**
	 * Reads the "match" query parameter as an int. With boCallback true the remembered id is reset
	 * to -1 first, so a repeated id is reported again. Example: a URI with match=12 parses to 12,
	 * differs from -1, is stored and sent to setUrlSchemeParamCallback. A missing or non-numeric
	 * value makes parseInt throw; the catch swallows it, and the URI is not cleared. Negative
	 * values are not reported.
	 */
	protected void readUrlSchemeParam( boolean boCallback ) {
		
		if( boCallback == true ) {
			nPrevMatchId = -1;
		}
		
		Intent intent = getIntent();

		Uri data = intent.getData();
					    
		if(data != null){
					        
			String strMatchId = data.getQueryParameter("match");
					        
			//なんか数値であるかのチェック
			try {
				int nMatchId = Integer.parseInt( strMatchId );
					        
				if( nMatchId == nPrevMatchId ) {
					
				}
				else {
				    if( nMatchId >= 0 ) {
				     	//ちゃんとした数値だ。
				       	//何か変な値が飛び込んできたらいけないので
					    nPrevMatchId = nMatchId;

					    setUrlSchemeParamCallback( nMatchId );
				    }
				}
				// Clears the URI so a later call on the same intent finds no data and reports
				// nothing.
				getIntent().setData(null);
						        
			}
			catch( Exception e ) {
						            	
			    
			}
		}
	}
	
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
		// Leaving the screen drops keep-screen-on; native code must call setKeepDisplayOn(true)
		// again after returning.
		currentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

	/**
	 * Set in onCreate; every static entry point dereferences it, so none may be called before
	 * that.
	 */
	public static NativeWrapperActivity currentActivity;
	
	public static boolean isLoggedInFB() {
		return AccessToken.getCurrentAccessToken() != null;
	}
	
	/**
	 * Requests login with no extra read permissions; any exception is swallowed. The outcome
	 * arrives later as onFBLogin through callbackManager.
	 */
	public static void loginFB() {
	    try {
            LoginManager.getInstance().logInWithReadPermissions(currentActivity, null);
	    }
		catch (Exception e) {
	    	
	    }
	}
	
	public static void logoutFB() {
	    try {
            LoginManager.getInstance().logOut();
	    }
		catch (Exception e) {
	    	
	    }
	}
	
    public static String getFBProfilePicId() {
    	// Returns the logged-in user's Facebook id, or an empty string when there is no access
    	// token.
    	return (AccessToken.getCurrentAccessToken() != null)?AccessToken.getCurrentAccessToken().getUserId():"";
    }

    public static String getFBProfileUserName() {
    	// Needs both a token and a loaded Profile; if the profile has not arrived yet the result
    	// is an empty string even when logged in.
    	return (AccessToken.getCurrentAccessToken() != null && Profile.getCurrentProfile() != null)?Profile.getCurrentProfile().getName():"";
    }
    
    public static native void onFBLogin(int result);
    
    public static native void onFBChangeProfile();
    
	public static String getLanguage() {
		// Language code of the current resource configuration's locale.
		return currentActivity.getResources()
				.getConfiguration().locale.getLanguage();
	}

	public static String getCountry() {
		// Region code lowercased, so "US" becomes "us".
		return currentActivity.getResources()
				.getConfiguration().locale.getCountry().toLowerCase();
	}

	/**
	 * Returns the country name written in that locale's own language, e.g. ("en", "US") gives
	 * "United States". If building the name throws, the raw code is returned unchanged.
	 */
	public static String getCountryName(String language, String code) {
		String ret = code;
		try {
			Locale loc = new Locale(language, code);
			ret = loc.getDisplayCountry(loc);
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Returns the part before the first "@" of the first Google account name, or "" when there is
	 * no such account. "noname" survives only if an exception is thrown before either assignment.
	 */
	public static String getUserName() {
		String un = "noname";
        try {
        	AccountManager manager = AccountManager.get(currentActivity);
        	Account account = null;
                	
        	if(manager != null) {
        		Account[] accounts = manager.getAccountsByType("com.google");
            	if(accounts.length > 0)
            		account = accounts[0];
            }
            try {
            	if(account == null) {
            		un = "";
            	}
                else {
        			String[] names = account.name.split("@");
        			un = ((names.length > 0) && (names[0] != null))?names[0]:"";
        		}
        	}
            catch(Exception e) {
            	
            }
        }
        catch(Exception e) {
        	
        }
        return un;
	}
	
	public static void gotoReview() {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + currentActivity.getPackageName() + "&reviewId=0"));
			// Opens the store page in whatever app handles ACTION_VIEW; failures such as no
			// matching app are swallowed.
			currentActivity.startActivity(i);
		} catch (Exception e) {
			
		}
	}
	
	private static final int SET_KEEP_DISPLAY_ON = 1;
	private static final int CLEAR_KEEP_DISPLAY_ON = 2;

	/**
	 * Window flags are changed on the UI thread, so the request is posted to the handler as code 1
	 * or 2.
	 */
	public static void setKeepDisplayOn(boolean bKeepScreenOn)
	{
		Message msg = new Message();
		if( bKeepScreenOn ) {
			msg.what = SET_KEEP_DISPLAY_ON;
		}
		else {
			msg.what = CLEAR_KEEP_DISPLAY_ON;
		}			
		msg.obj = null;
		handler.sendMessage(msg);
	}

	// --------------------------------------
	// Admob Start
	// --------------------------------------
	static AdView adView;
	/**
	 * bAdMobBannerOn is the requested visibility, bAdMobBannerAdded makes sure addContentView runs
	 * at most once, and the loaded flags are set by the ad listeners in onCreate.
	 */
	static boolean bAdMobBannerOn = false;
	static boolean bAdMobBannerLoaded = false;
	static boolean bAdMobInterstitialLoaded = false;
	static boolean bAdMobBannerAdded = false;

	public static void setADBannerOn(boolean bTurnOn)
	{
	    // Record the request first so the UI-thread runnable reads the new value.
	    bAdMobBannerOn = bTurnOn;
		currentActivity.showADBanner();			
	}
		
	/**
	 * On the first show, the banner is added as an overlay aligned to the top of the content.
	 * Later calls only toggle VISIBLE or INVISIBLE, so the view is never added twice.
	 */
	public void showADBanner() {
	
		currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//androidリソースに依存します
				if(bAdMobBannerOn) {		
				    adView.setVisibility(View.VISIBLE);
			      	if(bAdMobBannerAdded == false) {
						bAdMobBannerAdded = true;
						// 画面の上のほうに
						RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							adParams.addRule(RelativeLayout.ALIGN_TOP, RelativeLayout.TRUE);
							addContentView(adView, adParams);
					 }
				}
				else {
				    adView.setVisibility(View.INVISIBLE);
			    }
		    }
		});
	}
		
	public static int getADBannerHeight() {
		// Pixel height of a smart banner on this device, for native code to reserve space.
		return AdSize.SMART_BANNER.getHeightInPixels(currentActivity);
	}

	  /**
	   * Reward-video result shared by Unity Ads and Vungle: 0 watched to the end, 1 otherwise.
	   */
	  public static native void onUnityAdsCompleted(int result);

	  public static native void onGameServiceLogin();
    //フルスクリーンの広告が画面から非表示になった
	  public static native void fullScreenADCallback();
	  //共有した
	  public static native void shareFinishedCallback();
	  public static native void setUrlSchemeParamCallback( int matchId );
	  // --------------------------------------
	  // Admob Finish
	  // --------------------------------------
	
	  static InterstitialAd mInterstitial;
	  	
	  /**
	   * True between an interstitial load and the next presentFullScreenAD call.
	   */
	  public static boolean isLoadedFullScreenAD() {
	  	   return bAdMobInterstitialLoaded;
	  }
	
	  /**
	   * The flag is cleared right after show, so callers see false until the reload made in
	   * onAdClosed completes.
	   */
	  public static void presentFullScreenAD() {
	
	  	currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				//androidリソースに依存します
	        	mInterstitial.show();
				bAdMobInterstitialLoaded = false;
	        }
		});
	  }
	
	  /**
	   * Copies in 1024-byte chunks until read returns -1; neither stream is closed here.
	   */
	  public static void copyFile(InputStream in, OutputStream out) throws IOException {
	    byte[] buffer = new byte[1024];
	    int read;
	    while((read = in.read(buffer)) != -1) {
	      out.write(buffer, 0, read);
	    }
	  }

	  /**
	   * Lets onActivityResult recognise the return from either share chooser.
	   */
	  private static final int SHARE_FINISHED_REQUEST = 1905153285;

	  
	  public static void copyToExternal(String inName,String outName,String inName2,String outName2){
	    Intent sharingIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
	    
	  	if(((inName==null) || (inName.length() <= 0)) && ((inName2==null) || (inName2.length() <= 0))){
	    	sharingIntent.setType("text/plain");
	    }
	  	else{	   	
	  	    currentActivity.getAssets();	
	  	    Uri uriToImage = null;
	  	    if((inName!=null) && (inName.length() > 0)){
		  	    File inFile = new File(inName);
		  	    uriToImage = FileProvider.getUriForFile(currentActivity, "com.selrotor.rpg1.RPG1.files", inFile);
	  	    }
	  	    Uri uriToImage2 = null;
	  	    if((inName2!=null) && (inName2.length() > 0)){
		  	    File inFile2 = new File(inName2);
		  	    uriToImage2 = FileProvider.getUriForFile(currentActivity, "com.selrotor.rpg1.RPG1.files", inFile2);
	  	    }
		    
	  	    if((uriToImage!=null) || (uriToImage2!=null)){
			    ArrayList<Uri> imageUris = new ArrayList<Uri>();

			    if(uriToImage!= null){
			    	imageUris.add(uriToImage);
			    }
			    if (uriToImage2!=null){
			    	imageUris.add(uriToImage2);
			    }
			    
			    sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
			    sharingIntent.setType("image/*");
				
			    // Lets the receiving app open the content URIs without its own file access.
			    sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	  	    }
	  	}
	    			    	
	    currentActivity.startActivityForResult(Intent.createChooser(sharingIntent, "Share using"), SHARE_FINISHED_REQUEST);	    	
	  }

	  /**
	   * Builds the text from body and adds a newline and url only when body is non-empty. So
	   * ("Hi", "u") gives "Hi\nu", while ("", "u") gives "". outName is the path of a PNG to
	   * attach.
	   */
	  public static void share(String body,String url,String outName){
	    Intent paramIntent = new Intent(Intent.ACTION_SEND);
			
	    String text = "";
			
	    if((body!=null) && (body.length() > 0)){
			text = text + body;
		}
		if((url!=null) && (url.length() > 0) && (text.length() > 0)){
			text = text + "\n" + url;
		}
	    paramIntent.putExtra(Intent.EXTRA_TEXT,  text);
	    
	  	if((outName==null) || (outName.length() <= 0)){
	    	paramIntent.setType("text/plain");
	    }
	  	else{
	  	    currentActivity.getAssets();	
	  	    File inFile = new File(outName);
	  	    Uri uriToImage = FileProvider.getUriForFile(currentActivity, "com.selrotor.rpg1.RPG1.files", inFile);
			if(uriToImage != null){
				paramIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
				paramIntent.setType("image/png");
					
				paramIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
	  	}
	    
		currentActivity.startActivityForResult(Intent.createChooser(paramIntent, "Share using"), SHARE_FINISHED_REQUEST);	    	
	  }
	
	  /**
	   * The share callback fires for any result code, cancel included. The Facebook manager gets
	   * every result so its login callback can run.
	   */
	  @Override
	  public void onActivityResult(int requestCode, int resultCode, Intent data) {
		  if(requestCode == SHARE_FINISHED_REQUEST){
			  shareFinishedCallback();  
		  }
		  
		  super.onActivityResult(requestCode, resultCode, data);
		  callbackManager.onActivityResult(requestCode, resultCode, data);
	  }

	  static private Handler handler;
	  static final private int TRANSACTION_CALLBACK = 5;

	  public static native void IAPReceiveResultCallback(int result, String receipt, String transactionId, String productId);

	  public static boolean checkDelivery(String productId) {
		  // Delegates to an overridable instance method; the base version here answers false.
		  return currentActivity.checkDeliveryCall(productId);
	  }

	  public boolean checkDeliveryCall(String productId) {
		  return false;
	  }

	  static final private int PURCHASE_PRODUCT = 3;
	  static final private int FINISH_TRANSACTION = 4;

	  /**
	   * Posted as code 3 so purchaseProductCall runs on the main thread; the base implementation
	   * does nothing.
	   */
	  public static void purchaseProduct(String productId) {
		  Message msg = new Message();
		  msg.what = PURCHASE_PRODUCT;
		  msg.obj = productId;
		  handler.sendMessage(msg);
	  }

	  public static void finishTransaction(String productId) {
		  Message msg = new Message();
		  msg.what = FINISH_TRANSACTION;
		  msg.obj = productId;
		  handler.sendMessage(msg);
	  }

	  /** 商品価格を取得 */
	  public static String getProductPrice(String productId) {
		  return currentActivity.getProductPriceCall(productId);
	  }

	  public String getProductPriceCall(String productId) {
		  // The base version always answers the fixed text "Querying".
		  return "Querying";
	  }

	  public void purchaseProductCall(String productId) {
	  }

	  /**
	   * Packs the result into CallbackData and posts it as code 5, so IAPReceiveResultCallback is
	   * invoked from the main thread.
	   */
	  public static void IAPReceiveResultCallbackSub(int result, String receipt, String transactionId, String productId){
		Message msg = new Message();
		CallbackData callbackData = new CallbackData();
		callbackData.result = result;
		callbackData.productId = productId;
		callbackData.transactionId = transactionId;
		callbackData.receipt = receipt;
		msg.what = TRANSACTION_CALLBACK;
		msg.obj = callbackData;
		handler.sendMessage(msg);
	  }				

	  public void finishTransactionCall(String productId) {
	  }


	  /**
	   * Resumes the banner, Vungle and, if one exists, the engine-sound track; onPause pauses them
	   * in matching fashion before the base pause.
	   */
	  @Override
	  public void onResume() {
		  super.onResume();
		  if(adView != null){
		    adView.resume();
		  }
		 
		 if(vunglePub != null){
		     vunglePub.onResume();
		 }
		 
		 if(m_audioTrack!=null){
		     m_audioTrack.play();
		  }
	  }

	  @Override
	  public void onPause() {
		  if(m_audioTrack!=null){
		     m_audioTrack.pause();
		  }		
		  if (adView != null) {
			adView.pause();
		  }
		 
		 if(vunglePub != null){
		     vunglePub.onPause();
		 }
		 
		 super.onPause();
	  }
	  
	  /**
	   * True when either network has a video ready; presentUnityAds uses the same order.
	   */
	  public static boolean isUnityAdsAvailable() {
		  return (UnityAds.isReady() || currentActivity.vunglePub.isAdPlayable());
	  }

	  /**
	   * Unity Ads is tried first and Vungle second. When neither is ready nothing happens and no
	   * completion callback is sent.
	   */
	  public static void presentUnityAds() {
		  if(UnityAds.isReady())
		  {
			  UnityAds.show(currentActivity);
		  }
		  else if(currentActivity.vunglePub.isAdPlayable())
		  {
			  currentActivity.vunglePub.playAd();
		  }
	  }
	
	  @Override
	  public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
      }
	  /**
	   * Skipped or failed views report 1, and only a completed view reports 0.
	   */
	  @Override
	  public void onUnityAdsFinish(String zoneId, UnityAds.FinishState fs) {
	      // 最後まで見たときだけ成功扱い
	      if (fs != UnityAds.FinishState.COMPLETED) {
		        onUnityAdsCompleted(1);
	      }
	      else {
		        onUnityAdsCompleted(0);
	      }
      }
	  @Override
	  public void onUnityAdsStart(String zoneId) {
      }
	  @Override
	  public void onUnityAdsReady(String zoneId) {
      }
	  
	  //高頻度の音を再生したいときのプログラムをもってきてみる 
	  private static final int PLAY_ENGINE_SOUND = 6;
	  /**
	   * Generator state: the track is created lazily, s_index is the fractional read position in
	   * m_toneData, and s_frequency 400 means one table step per sample.
	   */
	  static AudioTrack m_audioTrack;
	  static Thread m_noiseThread;
	  static volatile boolean m_stop = false;
	  static double s_index = 0;
	  static double s_frequency = 400.0;
	  static double s_amplitude = 1.0;
	  /**
	   * Sample values the generator reads in a repeating loop, with wraparound at the end of the
	   * array.
	   */
	  static double [] m_toneData = new double [] {-0.410749, -0.385327, -0.372967, -0.364422, -0.352214, -0.33668, -0.327128, -0.334819,
	            -0.364086, -0.397229, -0.413739, -0.412763, -0.396405, -0.361461, -0.30781, -0.251564, -0.209143, -0.176794,
	            -0.157537, -0.156224, -0.163366, -0.172399, -0.180364, -0.187414, -0.191626, -0.19306, -0.198004, -0.206214,
	            -0.207831, -0.1948, -0.175756, -0.165044, -0.158879, -0.147374, -0.133488, -0.128452, -0.139958, -0.157689,
	            -0.168065, -0.17188, -0.178014, -0.186377, -0.186438, -0.174993, -0.161931, -0.157659, -0.156621, -0.145268,
	            -0.128361, -0.118229, -0.110843, -0.09183, -0.059206, -0.024232, 0.002564, 0.018189, 0.027345, 0.036439,
	            0.045869, 0.059023, 0.082492, 0.113681, 0.148259, 0.178472, 0.192846, 0.196936, 0.206214, 0.216773,
	            0.212104, 0.194006, 0.180212, 0.182348, 0.194983, 0.200629, 0.190466, 0.176366, 0.175207, 0.181921,
	            0.177252, 0.163335, 0.161473, 0.17597, 0.192267, 0.202887, 0.210028, 0.209845, 0.197577, 0.182531, 0.180151,
	            0.189154, 0.197455, 0.192572, 0.180609, 0.184606, 0.210364, 0.23661, 0.245125, 0.242958, 0.241859, 0.245613,
	            0.254646, 0.267373, 0.275277, 0.270363, 0.252846, 0.22718, 0.204993, 0.18955, 0.175024, 0.162358, 0.156194,
	            0.162114, 0.185583, 0.217536, 0.23545, 0.228736, 0.210486, 0.205145, 0.218818, 0.234291, 0.239143, 0.238807,
	            0.239723, 0.230415, 0.203314, 0.173498, 0.163732, 0.177129, 0.189459, 0.189398, 0.184484, 0.179754,
	            0.171331, 0.156529, 0.148259, 0.165502, 0.199591, 0.216773, 0.199438, 0.165471, 0.142766, 0.135258,
	            0.130772, 0.125187, 0.120426, 0.118961, 0.122837, 0.12775, 0.132542, 0.138859, 0.138524, 0.123692, 0.102786,
	            0.096683, 0.111515, 0.125889, 0.124821, 0.115879, 0.111454, 0.112003, 0.104373, 0.088198, 0.077731,
	            0.086001, 0.105533, 0.11362, 0.111698, 0.118625, 0.135166, 0.143956, 0.138432, 0.134556, 0.145695, 0.166509,
	            0.176977, 0.167455, 0.153081, 0.149052, 0.15363, 0.159886, 0.164464, 0.167638, 0.170415, 0.171361, 0.173711,
	            0.186956, 0.212653, 0.234107, 0.233528, 0.221656, 0.216742, 0.221625, 0.225959, 0.225623, 0.235786,
	            0.266274, 0.299265, 0.315165, 0.312815, 0.305216, 0.300119, 0.297983, 0.308298, 0.32429, 0.323099, 0.2978,
	            0.266457, 0.256172, 0.277108, 0.313089, 0.334544, 0.321757, 0.285043, 0.26307, 0.279946, 0.315897, 0.336955,
	            0.331462, 0.328562, 0.356456, 0.389843, 0.383892, 0.339427, 0.3043, 0.30723, 0.318369, 0.303446, 0.286233,
	            0.302805, 0.338969, 0.360942, 0.379681, 0.420698, 0.459639, 0.453017, 0.400342, 0.353099, 0.343974,
	            0.349895, 0.34788, 0.334361, 0.311472, 0.278085, 0.229469, 0.173559, 0.12653, 0.095553, 0.077364, 0.057344,
	            0.024903, -0.006195, -0.011841, 0.011017, 0.038087, 0.045869, 0.038759, 0.034791, 0.035676, 0.031495,
	            0.012268, -0.020569, -0.050142, -0.05768, -0.037568, -0.010376, -0.005402, -0.030824, -0.076113, -0.122196,
	            -0.158544, -0.183081, -0.193121, -0.191351, -0.187902, -0.192389, -0.193945, -0.178533, -0.149846,
	            -0.115452, -0.093692, -0.099765, -0.118839, -0.12241, -0.106601, -0.086825, -0.07477, -0.084017, -0.111728,
	            -0.120914, -0.088198, -0.044435, -0.033631, -0.047609, -0.04648, -0.030946, -0.045534, -0.112369, -0.198096,
	            -0.240181, -0.206458, -0.145848, -0.140751, -0.208808, -0.301767, -0.3726, -0.394452, -0.358867, -0.291879,
	            -0.25071, -0.273476, -0.326304, -0.359813, -0.383923, -0.427717, -0.475723, -0.477401, -0.409833, -0.318522,
	            -0.267067, -0.276589, -0.327494, -0.385113, -0.424635, -0.432722, -0.405133, -0.364727, -0.351085,
	            -0.367229, -0.380932, -0.388562, -0.384533, -0.332957, -0.240303, -0.171117, -0.167089, -0.205298,
	            -0.246376, -0.275704, -0.304178, -0.33787, -0.332713, -0.252693, -0.159917, -0.150578, -0.208899, -0.229377,
	            -0.17307, -0.103092, -0.063387, -0.029756, -0.003967, -0.031007, -0.116398, -0.206244, -0.232978, -0.177099,
	            -0.113834, -0.134129, -0.210089, -0.246254, -0.233345, -0.2425, -0.28254, -0.278268, -0.205206, -0.129795,
	            -0.106845, -0.122135, -0.146641, -0.168096, -0.179388, -0.185644, -0.180395, -0.141636, -0.094119,
	            -0.102115, -0.175085, -0.250374, -0.281716, -0.288003, -0.299753, -0.308664, -0.29957, -0.279061, -0.25547,
	            -0.237373, -0.222816, -0.198431, -0.168218, -0.144871, -0.127964, -0.108371, -0.095981, -0.10596, -0.116092,
	            -0.108158, -0.101352, -0.11066, -0.11063, -0.097415, -0.12595, -0.204321, -0.237403, -0.156804, -0.067598,
	            -0.107242, -0.220313, -0.256722, -0.185797, -0.095218, -0.058748, -0.056948, -0.036958, -0.005676, 0.013733,
	            0.029267, 0.041047, 0.018067, -0.045808, -0.08417, -0.038179, 0.034883, 0.030335, -0.039949, -0.083895,
	            -0.075777, -0.060366, -0.059847, -0.048128, -0.017914, 0.012391, 0.04413, 0.076418, 0.073214, 0.011872,
	            -0.058962, -0.071261, -0.01706, 0.052583, 0.067751, 0.014832, -0.038118, -0.039033, -0.015381, -0.009857,
	            -0.007294, 0.02356, 0.064974, 0.076571, 0.04239, -0.004913, -0.011872, 0.030274, 0.085818, 0.119297,
	            0.125645, 0.116855, 0.087741, 0.042573, 0.006836, -0.005554, 0.000366, 0.018464, 0.041963, 0.049501,
	            0.029939, 0.002319, -0.005127, 0.011048, 0.015076, -0.010407, -0.023774, 0.014557, 0.064302, 0.055391,
	            0.006287, -0.008118, 0.021973, 0.048036, 0.052065, 0.06006, 0.075198, 0.075076, 0.064119, 0.059908,
	            0.063021, 0.066164, 0.066073, 0.058412, 0.039552, 0.033174, 0.060152, 0.105777, 0.138646, 0.140568,
	            0.126255, 0.122318, 0.135777, 0.146306, 0.134922, 0.11713, 0.103824, 0.088809, 0.079104, 0.087008, 0.101993,
	            0.100711, 0.087924, 0.085482, 0.088595, 0.081271, 0.0683, 0.058596, 0.049867, 0.04062, 0.037324, 0.036409,
	            0.027589, 0.011292, 0.002319, 0.020722, 0.054506, 0.061281, 0.020692, -0.035707, -0.050417, -0.016724,
	            0.022584, 0.044649, 0.055361, 0.056703, 0.045198, 0.031465, 0.030305, 0.037782, 0.037324, 0.026887,
	            0.022645, 0.028718, 0.030976, 0.023774, 0.023225, 0.041261, 0.058107, 0.058412, 0.051149, 0.046541,
	            0.039155, 0.016877, -0.016358, -0.040284, -0.046236, -0.040132, -0.026215, -0.021729, -0.039918, -0.074862,
	            -0.120334, -0.161931, -0.189611, -0.202734, -0.207221, -0.202551, -0.182745, -0.168432, -0.176794, -0.19425,
	            -0.198859, -0.182104, -0.159093, -0.152806, -0.16419, -0.170446, -0.166173, -0.168249, -0.188482, -0.212012,
	            -0.218482, -0.222205, -0.242988, -0.267464, -0.270211, -0.248177, -0.222297, -0.214362, -0.23188, -0.268166,
	            -0.307627, -0.333201, -0.339244, -0.33964, -0.351573, -0.373577} ;

	 /**
	  * Each pass fills 1024 samples, then writes them to the streaming track, whose blocking write
	  * paces the loop. The step is s_frequency / 400, so 800 reads every second entry and plays
	  * the table twice as fast. Each sample is 7000 × table value × s_amplitude, cast to short.
	  */
	 static Runnable m_noiseGenerator = new Runnable()
	 {
	         public void run()
	         {
	 	         // run the generator at the lowest thread priority.
	 	         Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
	 	
	 	         // initialize a buffer for the number of samples we
	 	         // will calculate.
	 	         short samples[] = new short[1024];
	 	
	 	         // amplitude to fill the 16 bit sample.
	 	         int amp = 7000;
	 	
	 	         // The index for the tone data.  We could implement a phase
	 	         // accumulator here for other waveforms later.
	 	         int x = 0 ;
	 	
	 	         // continue to loop and fill the audio buffer.
	 	         while (!m_stop) {
	 	        	 double increment = s_frequency / 400.0;
		 	
		 	         // fill the buffer
		 	         for (int i = 0; i < samples.length; i++) {
		 	        	 // Wraps the growing position back into the table; the fractional part of
		 	        	 // s_index is dropped when picking the entry.
		 	        	 x = (int)s_index % (m_toneData.length);
		 	        	 samples[i] = (short) (amp * m_toneData[x] * s_amplitude);
		 	        	 s_index += increment ;
		 	        }
		 	
		 	         // output the buffer.
		 	        m_audioTrack.write(samples, 0, samples.length);
	 	        }
	         }
	 };

	  /**
	   * Posted as code 6 so the track and thread are started from the main thread.
	   */
	  static void playEngineSound(){
		  Message msg = new Message();
		  msg.what = PLAY_ENGINE_SOUND;
		  msg.obj = null;
		  handler.sendMessage(msg);
	  }

	  void playEngineSoundCall() {
		  m_stop = false;
		  if(m_audioTrack==null){
			  // 44100 Hz, mono, 16-bit PCM, with an 8192-byte buffer in streaming mode. The track
			  // is created only when none exists, which is after startup or after stopEngineSound
			  // released it.
			  m_audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
			 	         44100, AudioFormat.CHANNEL_OUT_MONO,
			 	          AudioFormat.ENCODING_PCM_16BIT, 8192,AudioTrack.MODE_STREAM);		  
		  }

          // start the thread.
		  m_audioTrack.play() ;
		  // One generator thread at a time: a running one goes on until m_stop is set.
		  if(m_noiseThread==null || !m_noiseThread.isAlive()){
			  m_noiseThread = new Thread(m_noiseGenerator);
			  m_noiseThread.start() ;
		  }
	  }

	  static void stopEngineSound(){
	    // stop the audiotrack and release its resources.
		m_stop = true;
		// Precondition: playEngineSound must have run, since m_audioTrack is null otherwise.
		// m_stop is set first so the generator exits after its current buffer; the track is
		// released only once it has.
		m_audioTrack.stop();
		try {
			m_noiseThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		m_audioTrack.release();
		m_audioTrack = null ;
	  }

	  /**
	   * Amplitude is doubled before use, so 0.5 gives a multiplier of 1.0. Frequency is relative
	   * to 400; for example, 200 steps half an entry per sample. The generator picks up both
	   * values at its next buffer.
	   */
	  static void setEngineSound(double frequency, double amplitude){
		  s_frequency = frequency;
		  s_amplitude = amplitude * 2;
	  }
	  
	  static boolean isLoggedIn(){
		  // Sign-in state and the methods below come from BaseGameActivity.
		  return currentActivity.isSignedIn();
	  }
	  
	  static void login(){
		  currentActivity.beginUserInitiatedSignIn();
	  }
	  
	  static void logout(){
		  currentActivity.signOut();
	  }

	  static void submitScore(final String leaderBoardId,final int nScore){
		  
		  // Runs on the UI thread and is silently skipped when not signed in. The same pattern
		  // holds for the achievement and leaderboard calls below.
		  currentActivity.runOnUiThread(new Runnable() {
			  	      public void run() {
			  	        if(isLoggedIn()){
					    	Games.Leaderboards.submitScore(currentActivity.getApiClient(), leaderBoardId, nScore);
			  	        }
				       }
				    });
	  }

	  public static String getPlayerId(){
		  return (isLoggedIn()?Games.Players.getCurrentPlayerId(currentActivity.getApiClient()):"");
	  }

	  static void unlockAchievement(final String achievementId){
		  currentActivity.runOnUiThread(new Runnable() {
		  	      public void run() {
		  	        if(isLoggedIn()){
	                      Games.Achievements.unlock(currentActivity.getApiClient(), achievementId);
		  	        }
	               }
		    });
	  }

	  static void incrementAchievement(final String achievementId, final int nStep){
		  currentActivity.runOnUiThread(new Runnable() {
		  	      public void run() {
		  	        if(isLoggedIn()){
					  Games.Achievements.increment(currentActivity.getApiClient(), achievementId, nStep);
		  	        }
               }

				    });
	  }
	      
	  static void showAchievements(){
		                                      currentActivity.runOnUiThread(new Runnable() {
		                                  	      public void run() {
		                                  	        if(isLoggedIn()){
		  		     	                             // Distinct request codes mark returns from the
		  		     	                             // achievements and leaderboard screens;
		  		     	                             // onActivityResult passes them on to the base class.
		  		     	                             currentActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(currentActivity.getApiClient()), 190519051) ;
		                                  	        }
	                                         }
	  
							    });
	  }
	  
	  static void showLeaderBoards(){
		                                      currentActivity.runOnUiThread(new Runnable() {
		                                  	      public void run() {
		                                  	        if(isLoggedIn()){
		                                  	           currentActivity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(currentActivity.getApiClient()), 190519052) ; 
		                                  	        }
	                                         }
	
							    });
	  }
	    
	  static void showLeaderBoard(final String leaderboardId){
		                                      currentActivity.runOnUiThread(new Runnable() {
		                                  	      public void run() {
		                                  	        if(isLoggedIn()){
                    	                               currentActivity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(currentActivity.getApiClient(), leaderboardId), 190519053) ;
	                                                }
					           }
							    });
    	}
		
	  /**
	   * Success and failure both call the same native callback, so native code checks isLoggedIn
	   * to learn the outcome.
	   */
	  @Override
	  public void onSignInSucceeded() {
		  onGameServiceLogin(); 
	  }
		
	  @Override
	  public void onSignInFailed() {
		  onGameServiceLogin();	   
	  }
}
