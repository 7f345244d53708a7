/*
 * Hosts the Unity player as the main screen, and layers a bottom ad banner and a loading view
 * above it. onCreate sets up the window, the Unity view and the banner, which starts hidden. It
 * then starts Tapjoy, in-app billing and AdPick, asks for a push token if none is stored, and
 * decides on Games sign-in by whether the play services R class loads. Public on* methods are
 * entry points for callers, and their results go back to Unity through UnitySendMessage. Lifecycle
 * and key events are forwarded to the Unity player, with sound, Tapjoy and the banner paused and
 * resumed alongside it.
 */
package com.velrania.oberonsaga;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.adpick.advertiser.sdk.AdPickAdvertiser;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.velrania.oberonsaga.plugins.ConfigPlugin;
import com.velrania.oberonsaga.plugins.NativeUIPlugin;
import com.velrania.oberonsaga.plugins.SocialPlugin;
import com.velrania.oberonsaga.plugins.SoundPlugin;
import com.tapjoy.TJError;
import com.tapjoy.TJEvent;
import com.tapjoy.TJEventCallback;
import com.tapjoy.TJEventRequest;
import com.tapjoy.TapjoyConnect;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import unnamed.u5104;

public class Dof2NativeActivity extends BaseGameActivity {

	/**
	 * onActivityResult hands results with this code to PurchaseManager's billing handler, whatever
	 * the result code.
	 */
	public static final int REQ_CODE_WEB_ACTIVITY =                         3141592;
	/**
	 * Results with this code are read as a picked image, cropped and scaled, then sent to Unity as
	 * Base64 JPEG.
	 */
	public static final int REQ_CODE_IMAGE_CAPTURE =                       1828;

	public boolean                          BgmCtrl = false;
	public boolean                          EffectCtrl = false;
	public boolean                          GcmCtrl = false;
	/**
	 * Gives the content frame found in onCreate, and null before onCreate has run.
	 */
	public FrameLayout getRootView() { return root; }
	public Resources res;
	public SharedPreferences prefs;
	private FrameLayout root;
	private AdView adView;
	private String AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	/**
	 * Set in onCreate, so it refers to the most recently created instance of this activity.
	 */
	public static Context mContext;
	public  boolean IsSignInChck(){return isSignedIn();}
	private GoogleCloudMessaging gcm;

	//Native Unity Player
	protected UnityPlayer mUnityPlayer;
	private String appID = "YOUR_TAPJOY_APP_ID";
	private String secretKey = "YOUR_TAPJOY_SECRET_KEY";
	private String adPickSecretKey = "YOUR_ADPICK_SECRET_KEY";

	/**
	 * Gets a push registration id off the main thread; on IOException only the error text is
	 * logged, and nothing is sent or stored.
	 */
	private void registerInBackground() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
					}
					// The sender id is looked up by resource name at runtime rather than through
					// an R constant.
					String gcmId = res.getString(res.getIdentifier("gcm_sender_id", "string", "com.velrania.oberonsaga"));
					String regid = gcm.register(gcmId);
					msg = "Device registered";

					// The token reaches Unity before it is saved, and both happen only after
					// register returns.
					sendRegistrationIdToBackend(regid);
					storeRegistrationId(getApplicationContext(), regid);
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				G.debug("GCM Token " + msg);
			}
		}.execute(null, null, null);
	}

	private void sendRegistrationIdToBackend(String token) {
		UnityPlayer.UnitySendMessage("ProtocolJson", "setGcmToken", token);
	}

	/**
	 * Saves the id together with the current app version code in the same private prefs file that
	 * GcmIntentService opens.
	 */
	private void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getSharedPreferences("__SJIT_DOF2_PREF__", Context.MODE_PRIVATE);
		int appVersion = ConfigPlugin.getInstance().getAppVersionCode(context);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("gcm_registration_id", regId);
		editor.putInt("appVersion", appVersion);
		// commit writes synchronously, which is acceptable here because this runs inside
		// doInBackground.
		editor.commit();
	}

	// 30102999 is ignored; unknown request codes go to the social plugin
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
			case REQ_CODE_WEB_ACTIVITY:
				PurchaseManager.getInstance().onBillingProcess(data);
				break;
			case REQ_CODE_IMAGE_CAPTURE:
				if (resultCode == Activity.RESULT_OK) {
					if (data != null) {
						// The picked content URI is resolved to a file path through the DATA
						// column; the path is null when there is no row or no such column.
						Uri selectedImageUri = data.getData();
						String[] filePathColumn = { MediaStore.Images.Media.DATA };
						Cursor cursor = getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						String picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
						cursor.close();

						// bitmap conversion
						Bitmap bm = BitmapFactory.decodeFile(picturePath);
						// A picture with no readable file sends nothing, as a cancelled pick does.
						if (bm == null)
							break;

						// center crop
						if (bm.getWidth() > bm.getHeight())
							bm = Bitmap.createBitmap(bm, ((bm.getWidth() - bm.getHeight()) / 2), 0, bm.getHeight(), bm.getHeight());
						else if (bm.getWidth() < bm.getHeight())
							bm = Bitmap.createBitmap(bm, 0, ((bm.getHeight() - bm.getWidth()) / 2), bm.getWidth(), bm.getWidth());

						// resizing
						// The image sent is always 256x256, then JPEG-compressed at quality 60.
						bm = Bitmap.createScaledBitmap(bm, 256, 256, true);

						// to byte arrays
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						// Cropping to the shorter side around the center (400x300 starts at
						// x=(400-300)/2=50, giving 300x300) and then scaling means Unity always
						// gets a square image.
						bm.compress(Bitmap.CompressFormat.JPEG, 60, stream);

						// Base64.DEFAULT inserts line breaks into the output, so the receiver must
						// accept wrapped Base64.
						UnityPlayer.UnitySendMessage("DOF2.Plugins.NativeUIPlugin", "OnImagePicked", Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT));
					}
				}
				break;
			case 30102999:
				break;
			default:
				// Request codes not matched above fall through here, so the social plugin must
				// ignore codes it does not own.
				SocialPlugin.getInstance().onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	/**
	 * Posting to the Unity view's queue makes the visibility change run on the UI thread whatever
	 * thread calls this; adView must exist, so call only after onCreate.
	 */
	public void onAdView_INVISIBLE() {
		mUnityPlayer.post(new Runnable() {
			@Override
			public void run() {
				adView.setVisibility(View.INVISIBLE);
			}
		});
	}

	public void onAdView_VISIBLE() {
		mUnityPlayer.post(new Runnable() {
			@Override
			public void run() {
				adView.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// super is not called, so Back never finishes the activity by default; NativeUIPlugin
		// decides what happens.
		NativeUIPlugin.getInstance().onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		u5104.三(this);

		// Window features must be requested before content is set, so this step comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		Dof2NativeActivity.mContext = this;

		// Setup Native App Screen
		mUnityPlayer = new UnityPlayer(this);
		// Full screen is the default when the Unity setting is absent.
		if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// GLES mode 2 is used when the setting is absent.
		int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 2);
		mUnityPlayer.init(glesMode, false);
		// get APP Resource
		res = getResources();

		// Unity view as content, ad banner layout added on top of it
		setContentView(mUnityPlayer);
		// android.R.id.content holds every content view, so views later added with addContentView
		// stack above the Unity view.
		root = (FrameLayout) findViewById(android.R.id.content);
		mUnityPlayer.requestFocus();

		// This full-screen vertical layout with bottom gravity is what pins the banner to the
		// bottom edge.
		LinearLayout layout = new LinearLayout(UnityPlayer.currentActivity.getApplicationContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(android.view.Gravity.BOTTOM);
		UnityPlayer.currentActivity.addContentView(layout, new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));

		adView = new AdView(UnityPlayer.currentActivity);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(AD_UNIT_ID);

		layout.addView(adView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.setBackgroundColor(Color.BLACK);
		adView.loadAd(adRequest);
		// The ad is loaded but hidden; it shows only after onAdView_VISIBLE is called.
		adView.setVisibility(View.INVISIBLE);

		// The loading screen lies over everything; NativeUIPlugin finds it by id.
		addContentView(getLayoutInflater().inflate(R.layout.loading, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		Hashtable tapjoyParam = new Hashtable();
		tapjoyParam.put("iap", true);

		Hashtable dimensionParam = new Hashtable();
		dimensionParam.put("segmentation_params", tapjoyParam);

		// Must run before onPause and onResume call getTapjoyConnectInstance.
		TapjoyConnect.requestTapjoyConnect(mContext, appID, secretKey);
		PurchaseManager.getInstance().initializeInAppBilling();
		AdPickAdvertiser.init(this, adPickSecretKey);

		gcm = GoogleCloudMessaging.getInstance(this);
		String regid = ConfigPlugin.getInstance().getPushNotificationToken(getApplicationContext());
		// A background registration starts only when no token is stored yet.
		if (regid == null || regid.isEmpty()) {
			registerInBackground();
		}


		// Connects on start only when the play services R class loads; otherwise it signs out.
		try {
			Class.forName("com.google.android.gms.R");
			setConnectOnStart(true);
		} catch (ClassNotFoundException e) {
			Log.d("ClassNotFoundException", "Class.forName(com.google.android.gms.R) Null");
			signOut();
		}
	}

	@Override
	protected void onDestroy (){
		super.onDestroy();
		if (adView != null) {
			adView.destroy();
		}
		PurchaseManager.getInstance().finalizeInAppBilling();
		mUnityPlayer.quit();
	}

	/**
	 * Gives the sign-in state to Unity as the string "true" or "false".
	 */
	public void onIsSignInChck(){
		UnityPlayer.UnitySendMessage("DOF2.Plugins.NativeUIPlugin", "onIsSignInChack", (isSignedIn() ? "true" : "false"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back runs onBackPressed and is still passed on to Unity, whose return value decides
		// whether the key was handled.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			onBackPressed();
		}
		return mUnityPlayer.onKeyDown(keyCode,event);
	}

	@Override
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event)
	{
		return mUnityPlayer.onKeyMultiple(keyCode,repeatCount,event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return mUnityPlayer.onKeyUp(keyCode,event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SoundPlugin.getInstance().pauseBackground();
		TapjoyConnect.getTapjoyConnectInstance().appPause();
		if (adView != null) {
			adView.pause();
		}

		// A finishing activity skips the Unity pause, since onDestroy quits the player.
		if(!isFinishing())
			mUnityPlayer.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SoundPlugin.getInstance().resumeBackground();
		TapjoyConnect.getTapjoyConnectInstance().appResume();
		if (adView != null) {
			adView.resume();
		}
		mUnityPlayer.resume();
	}

	/**
	 * Assigned only in onTapjoyDirectPlay.
	 */
	TJEvent event;
	eventCallback eventCallback = new eventCallback();
	/**
	 * onTapjoyDirectPlay must run first, because event stays null until then.
	 */
	public void onShowDirectPlay(){
		event.showContent();
	}

	public void onShowTapjoy(){
		TapjoyConnect.getTapjoyConnectInstance().showOffers();
	}

	/**
	 * The client reconnects before the user-driven sign-in starts; the outcome arrives through
	 * onSignInSucceeded or onSignInFailed.
	 */
	public void onSignIn(){
		reconnectClient();
		beginUserInitiatedSignIn();
	}

	@Override
	public void onSignInFailed() {
		// Sign-in results go to Unity as "true" or "false" strings under a method name that
		// differs from onIsSignInChck's.
		UnityPlayer.UnitySendMessage("DOF2.Plugins.NativeUIPlugin", "onSignInChack", "false");
	}

	@Override
	public void onSignInSucceeded() {
		UnityPlayer.UnitySendMessage("DOF2.Plugins.NativeUIPlugin", "onSignInChack", "true");
	}

	public void onSignOut(){
		signOut();
	}

	/**
	 * With auto-present off, content shows only through onShowDirectPlay, and readiness is
	 * reported back through sendEventCompleted.
	 */
	public void onTapjoyDirectPlay(){
		event = new TJEvent(mContext, "show_Direct", "0", eventCallback);
		event.enableAutoPresent(false);
		event.send();
	}

	/**
	 * Allows both landscape directions according to the sensor.
	 */
	@SuppressLint("InlinedApi")
	public void onUserLandscape(){
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	public void setIdTapjoy(String oberonID){
		TapjoyConnect.getTapjoyConnectInstance().setUserID(oberonID);
	}

	/**
	 * Background music is paused while Tapjoy content is on screen and resumed when it closes.
	 */
	class eventCallback implements TJEventCallback
	{
		@Override
		public void contentDidShow(TJEvent event) {
			SoundPlugin.getInstance().pauseBackground();
		}
		@Override
		public void contentDidDisappear(TJEvent event) {
			SoundPlugin.getInstance().resumeBackground();
		}
		@Override
		public void sendEventFail(TJEvent event, TJError error) {
		}
		@Override
		public void contentIsReady(TJEvent event, int status) {
			Log.d("contentIsReady", "contentIsReady : " + status);
		}
		@Override
		public void didRequestAction(TJEvent event, TJEventRequest request) {
		}

		@Override
		public void sendEventCompleted(TJEvent event, boolean contentAvailable) {
			Log.d("sendEventCompleted", "sendEventCompleted : " + contentAvailable);
			// Reports availability to NativeUIPlugin as a boolean in either case.
			if (contentAvailable){
				NativeUIPlugin.getInstance().onReadyDirectPlay(true);
			}else{
				NativeUIPlugin.getInstance().onReadyDirectPlay(false);
			}
		}
	};
}
