/*
 * Connects a Unity-hosted game to native Android UI: code on the Unity side calls one shared
 * instance, which loads text and HTML resources, runs a full-screen loading overlay, and passes
 * requests to the hosting activity, Play Games, the image picker and in-app billing. Call
 * initialize first, because every message sent back to Unity goes to the game object name it
 * stores. Call loadedResources before any switch or hide, because it binds the overlay views those
 * methods use. The loadingAnimator field is a busy flag shared by changeToUnity, changeToWeb,
 * showLoadingAnimation and hideLoadingView. A fade-in clears it and then messages Unity, and
 * hideLoadingView fades out only while it is null.
 */
package com.velrania.oberonsaga.plugins;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.games.Games;
import com.velrania.oberonsaga.Dof2NativeActivity;
import com.velrania.oberonsaga.G;
import com.velrania.oberonsaga.PurchaseManager;
import com.velrania.oberonsaga.R;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class NativeUIPlugin
{
	/**
	 * Creates the instance lazily on the first call and returns that same object afterwards, so
	 * all callers share one overlay state, one back-key counter and one stored picture.
	 */
	public static NativeUIPlugin getInstance()
	{
		if(instance == null)
			instance = new NativeUIPlugin();
		return instance;
	}
	
	private static NativeUIPlugin instance;
	
	private String gameObjectName = null;
	
	public void initialize(String gameObjectName)
	{
		// Every UnitySendMessage in this class uses this name as its receiver, and it stays null
		// until this method is called.
		this.gameObjectName = gameObjectName;
	}
	
	public String loadPartialHTML(String path)
	{
		// The path is added unchanged under the WebUI folder, and the whole file is returned as
		// one string.
		String absPath = G.getResourcePath("WebUI/" + path);
		return G.readToString(absPath);
	}
	
	public String loadTextResource(String path)
	{
		// Tries the localized folder first, so locale "ko" and path "a.txt" give
		// "Text/ko.lproj/a.txt", then falls back to "Text/a.txt", and returns null when neither
		// path resolves.
		String absPath = G.getResourcePath("Text/" + ConfigPlugin.getInstance().getLocale() + ".lproj/" + path);
		if (absPath == null)
			absPath = G.getResourcePath("Text/" + path);
		if (absPath == null)
			return null;
		return G.readToString(absPath);
	}
	
	/**
	 * Non-null while a fade is pending or running, and it doubles as the busy flag for screen
	 * switches and hiding.
	 */
	private ViewPropertyAnimator loadingAnimator;
	private FrameLayout loadingView;
	private ImageView loadingProgress;
	private TextView loadingTips;
	private String[] loadingTipTexts;
	
	@SuppressLint("NewApi")
	public void loadedResources()
	{
		G.debug("NativeUIPlugin", "loadedResources");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Copies the entries of the "Tips" object, keyed "0", "1" and so on, into an
					// array sized by the key count. Any exception is printed and swallowed. If a
					// key is missing, the array stays assigned with its lower slots still null.
					String tipRaw = G.readToString(G.getResourcePath("Text/" + ConfigPlugin.getInstance().getLocale() + ".lproj/iSysMsg"));
					JSONObject tips = new JSONObject(tipRaw).getJSONObject("Tips");
					loadingTipTexts = new String[tips.length()];
					for (int i = loadingTipTexts.length - 1; i >= 0; --i)
						loadingTipTexts[i] = tips.getString(String.valueOf(i));
					G.debug("NativeUIPlugin", "Loaded Tips counr: " + loadingTipTexts.length);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				// These views are looked up in the activity's layout and are kept for every later
				// show, spin and hide.
				loadingView    = (FrameLayout) UnityPlayer.currentActivity.findViewById(R.id.loading_view);
				loadingProgress = (ImageView) loadingView.findViewById(R.id.progress);
				loadingTips     = (TextView) loadingView.findViewById(R.id.txt_loading);
				Drawable bgDrawable = G.getDrawable("Loading/bg.png");
				if (bgDrawable != null)
				{
					// setBackground needs API 16, so older devices use the older setter for the
					// same drawable.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						loadingView.setBackground(bgDrawable);
					else
						loadingView.setBackgroundDrawable(bgDrawable);
				}
				ImageView logo = (ImageView) loadingView.findViewById(R.id.logo);
				bgDrawable = G.getDrawable("Loading/logo.png");
				if (bgDrawable != null)
				{
					logo.setImageDrawable(bgDrawable);
					// The logo width is 35% of the first entry from G.getScreenSize(), and its
					// height keeps the image's aspect ratio. For example, 1280 gives 448 px, and a
					// 400x200 image then gets a height of 224 px.
					float scale = 0.35f;
					int objLogoWidthSize = (int)(G.getScreenSize()[0] * scale);
					int objLogoHeightSize = (int)(bgDrawable.getIntrinsicHeight() * ((float)objLogoWidthSize / bgDrawable.getIntrinsicWidth()));
					
					logo.getLayoutParams().width = objLogoWidthSize;
					logo.getLayoutParams().height = objLogoHeightSize;
				}
				
				loadingProgress.setImageDrawable(G.getDrawable("Loading/roll_arrow.png"));
				// The spinner is a square whose side is 30% of the second screen-size entry, so
				// 720 gives a side of 216 px.
				loadingProgress.getLayoutParams().width = (int)(G.getScreenSize()[1] * 0.3f);
				loadingProgress.getLayoutParams().height = (int)(G.getScreenSize()[1] * 0.3f);
				
				// The overlay starts hidden and only appears when showLoadingAnimation sets it
				// visible.
				loadingView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Each call turns the spinner a further 180 degrees anticlockwise in 750 ms with ease-in-out,
	 * and the end listener chains the next half-turn, so the spin stops once the overlay is GONE.
	 */
	private void rotateLoadingProgress()
	{
		G.StartAnimation(loadingProgress.animate()
			.rotationBy(-180f)
			.setDuration(750)
			.setInterpolator(new AccelerateDecelerateInterpolator())
			.setListener(new Animator.AnimatorListener()
			{
				@Override public void onAnimationStart(Animator animator) { }
				@Override public void onAnimationRepeat(Animator animator) { }
				@Override public void onAnimationCancel(Animator animator) { }
				@Override public void onAnimationEnd(Animator animator) 
				{
					// keep spinning while the loading view is shown
					if (loadingView.getVisibility() == View.GONE)
						return;
					rotateLoadingProgress();
				}
			})
		);
	}
	
	private void showLoadingAnimation(Animator.AnimatorListener listener)
	{
		// Any running fade is cancelled before the overlay is made visible at alpha 0 and faded to
		// opaque in 250 ms, and the caller's listener fires when that fade ends.
		if (loadingAnimator != null)
			loadingAnimator.cancel();
		loadingAnimator = null;
		loadingView.setVisibility(View.VISIBLE);
		loadingView.setAlpha(0f);

		if (loadingTipTexts == null)
			loadingTips.setText("");
		else
			loadingTips.setText(loadingTipTexts[G.random(0, loadingTipTexts.length - 1)]);
		
		loadingAnimator = loadingView.animate()
				.alpha(1f)
				.setDuration(250)
				.setInterpolator(new LinearInterpolator())
				.setListener(listener);
		G.StartAnimation(loadingAnimator);
		
		rotateLoadingProgress();
	}
	
	public void changeToUnity(final String target)
	{
		// A non-null loadingAnimator means a fade is asked for or running, so a second switch
		// request is dropped until it ends. It is set here, on the caller's thread, before the
		// fade is posted.
		if (loadingAnimator != null)
			return;
		// This line reads loadingView on the caller's thread, so loadedResources must already have
		// bound it.
		loadingAnimator = loadingView.animate();
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				showLoadingAnimation(new Animator.AnimatorListener()
				{
					@Override public void onAnimationCancel(Animator animator) { }
					@Override public void onAnimationStart(Animator animator) { }
					@Override public void onAnimationRepeat(Animator animator) { }

					@Override
					public void onAnimationEnd(Animator animator)
					{
						// Clearing the flag before messaging Unity lets a later hideLoadingView
						// fade the overlay out and lets the next switch through.
						loadingAnimator = null;
						forceChangeUnity(target);
					}
				});
			}
		});
	}
	
	/**
	 * Skips the overlay and the busy check: it shows and resumes the Unity view, reversing
	 * bridgeToWeb, then sends Unity the target.
	 */
	public void forceChangeUnity(final String target)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			
			@Override
			public void run()
			{
				G.getUnityPlayer().setVisibility(View.VISIBLE);
				G.getUnityPlayer().resume();
				UnityPlayer.UnitySendMessage(gameObjectName, "ChangeToUnity", target);
			}
		});
	}
	
	/**
	 * Follows the same busy check and fade-in as changeToUnity, but tells Unity to open its bridge
	 * with a web target.
	 */
	public void changeToWeb(final String target)
	{
		if (loadingAnimator != null)
			return;
		loadingAnimator = loadingView.animate();

		G.debug("NativeUIPlugin", "changeToWeb: " + target);
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				showLoadingAnimation(new Animator.AnimatorListener()
				{
					@Override public void onAnimationCancel(Animator animator) { }
					@Override public void onAnimationStart(Animator animator) { }
					@Override public void onAnimationRepeat(Animator animator) { }

					@Override
					public void onAnimationEnd(Animator animator)
					{
						loadingAnimator = null;
						// The JSON is built by concatenation, so target "shop" gives
						// {"target":"Bridge","webTarget":"shop"}. Because the target is not
						// escaped, it must not contain quotes or backslashes.
						UnityPlayer.UnitySendMessage(gameObjectName, "ChangeToUnity", "{\"target\":\"Bridge\",\"webTarget\":\"" + target + "\"}");
					}
				});
			}
		});
	}
	
	public void forceChangeWeb(final String target)
	{
		// Unlike forceChangeUnity, this still fades in and is dropped while a fade is running.
		changeToWeb(target);
	}

	public void hideLoadingView()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Does nothing before loadedResources has run, or while any fade is running. A
				// hide that arrives during a fade-in is dropped, not queued.
				if (loadingView == null || loadingAnimator != null)
					return;

				if (loadingView.getVisibility() != View.VISIBLE)
				{
					return;
				}

				loadingView.setAlpha(1f);
				// Fades out over 500 ms after a 500 ms delay, so the overlay leaves about one
				// second after the call. While this runs, changeToUnity and changeToWeb return
				// without acting.
				loadingAnimator = loadingView.animate()
					.alpha(0f)
					.setDuration(500)
					.setStartDelay(500)
					.setInterpolator(new LinearInterpolator())
					.setListener(new Animator.AnimatorListener()
					{
						@Override
						public void onAnimationStart(Animator animator) { }

						@Override
						public void onAnimationRepeat(Animator animator) { }

						@Override
						public void onAnimationEnd(Animator animator)
						{
							loadingAnimator = null;
							// Setting GONE also ends the spinner's chain of half-turns.
							loadingView.setVisibility(View.GONE);
							
						}

						@Override
						public void onAnimationCancel(Animator animator)
						{ }
					});
				G.StartAnimation(loadingAnimator);

			}
		});
	}
	
	public void bridgeToWeb(String target)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Pauses and hides the Unity view, then locks the screen to landscape while still
				// following the sensor, so both landscape directions are allowed.
				G.getUnityPlayer().pause();
				G.getUnityPlayer().setVisibility(View.GONE);
				
				UnityPlayer.currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
		});
	}
	
	
	/**
	 * Like the delegating methods after it, this casts the stored mContext to Dof2NativeActivity,
	 * so that context must be that activity.
	 */
	public void onAdView_VISIBLE()
	{
		((Dof2NativeActivity) Dof2NativeActivity.mContext).onAdView_VISIBLE();
	}
	
	public void onAdView_INVISIBLE()
	{
		((Dof2NativeActivity) Dof2NativeActivity.mContext).onAdView_INVISIBLE();
	}
	
	public void onUserLandscape()
	{
		((Dof2NativeActivity) Dof2NativeActivity.mContext).onUserLandscape();
	}
	
	public void onShowTapjoy()
	{
		((Dof2NativeActivity) Dof2NativeActivity.mContext).onShowTapjoy();
	}
	
	public void onShowDirectPlay()
	{
		((Dof2NativeActivity) Dof2NativeActivity.mContext).onShowDirectPlay();
	}
	
	public void onReadyChackDirectPlay()
	{
		((Dof2NativeActivity) Dof2NativeActivity.mContext).onTapjoyDirectPlay();
	}
	
	public void onGooglePlayServicesSingIn()
	{
		((Dof2NativeActivity) Dof2NativeActivity.mContext).onSignIn();
	}
	
	public void onGooglePlayServicesSingOut()
	{
		((Dof2NativeActivity) Dof2NativeActivity.mContext).onSignOut();
	}
	
	public void onGooglePlayServicesIsSingIn()
	{
		((Dof2NativeActivity) Dof2NativeActivity.mContext).onIsSignInChck();
	}
	
	public void showLeaderboard(String leaderboard)
	{
		Dof2NativeActivity activity = ((Dof2NativeActivity)UnityPlayer.currentActivity);
		// The result comes back to the activity under request code 1384, and the leaderboard name
		// is passed straight to Play Games.
		activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(activity.getGameHelper().getApiClient(), leaderboard), 1384);
	}
	
	public void showAchievement()
	{
		Dof2NativeActivity activity = ((Dof2NativeActivity)UnityPlayer.currentActivity);
		activity.startActivityForResult(Games.Achievements.getAchievementsIntent(activity.getGameHelper().getApiClient()), 1384);
	}

	public void unlockAchievement(String achieveKey)
	{
		// Unlocks are sent only when the activity reports a signed-in player, and are dropped
		// silently otherwise. The same check guards the increment and score calls below.
		if(((Dof2NativeActivity) Dof2NativeActivity.mContext).IsSignInChck())
			Games.Achievements.unlock(((Dof2NativeActivity)UnityPlayer.currentActivity).getGameHelper().getApiClient(),achieveKey);
	}
	
	public void unlockAchievements(String achieveKey)
	{
		if(((Dof2NativeActivity) Dof2NativeActivity.mContext).IsSignInChck())
			Games.Achievements.unlock(((Dof2NativeActivity) UnityPlayer.currentActivity).getGameHelper().getApiClient(),achieveKey);
	}
	
	public void increaseAchievement(String achieveKey, int increaseNum)
	{
		if(((Dof2NativeActivity) Dof2NativeActivity.mContext).IsSignInChck())
			Games.Achievements.increment(((Dof2NativeActivity) UnityPlayer.currentActivity).getGameHelper().getApiClient(),achieveKey,increaseNum);
	}
	
	public void submitLeaderboardScore(String key, int score)
	{
		if(((Dof2NativeActivity) Dof2NativeActivity.mContext).IsSignInChck())
		{
			Games.Leaderboards.submitScore(((Dof2NativeActivity) UnityPlayer.currentActivity).getGameHelper().getApiClient(),key,score);
		}
	}
	
	public void setIdTapjoy(String id)
	{
		((Dof2NativeActivity) Dof2NativeActivity.mContext).setIdTapjoy(id);
	}
	
	public void onReadyDirectPlay(Boolean ready)
	{
		// The Boolean is sent as the text "true" or "false", and a null value would throw here.
		UnityPlayer.UnitySendMessage(gameObjectName, "onReadyDirectPlay", ready.toString());
	}
	
	public void onBackPressed() { }
	
	public void onFinishCheck()
	{
		
		// Resources are fetched on the caller's thread before the dialog is posted. The string ids
		// are looked up by name within the app package.
		res = ((Dof2NativeActivity) Dof2NativeActivity.mContext).res;
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			
			@Override
			public void run()
			{
				new AlertDialog.Builder(UnityPlayer.currentActivity)
				.setTitle( res.getIdentifier("app_name", "string", "com.velrania.oberonsaga"))
				.setMessage( res.getIdentifier("confirm_finish", "string", "com.velrania.oberonsaga") )
				.setPositiveButton( res.getIdentifier("cmd_yes", "string", "com.velrania.oberonsaga"), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						dialog.dismiss();
						forceFinish();
					}
				} )
				.setNegativeButton( res.getIdentifier("cmd_no", "string", "com.velrania.oberonsaga"), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						dialog.dismiss();
						// Choosing No resets the back-key counter, so a later dialog starts
						// counting again from zero.
						FinishCheckCount = 0;
					}
				})
				.setOnKeyListener(new DialogInterface.OnKeyListener()
				{
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
					{
						// dismiss the dialog after the back key has been seen twice
						if ( keyCode == KeyEvent.KEYCODE_BACK )
						{
							// Counts every back-key event the dialog receives, without telling
							// key-down from key-up.
							FinishCheckCount += 1;
							if ( FinishCheckCount < 2) return false;
							
							dialog.dismiss();
							FinishCheckCount = 0;
						}
						return false;
					}
				})
				.create().show();
			}
		});
	}
	
	public void forceFinish()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Ends the whole process.
				System.exit(0);
				UnityPlayer.currentActivity.finish();
			}
		});
	}
	
	/**
	 * Holds whatever base64 text was last set, unchanged, and stays null until setStoredPicture is
	 * called.
	 */
	private String storedImageBase64;
	
	public void setStoredPicture(String base64)
	{
		storedImageBase64 = base64;
	}
	
	public String getStoredPicture()
	{
		return storedImageBase64;
	}
	
	public void requestPicture()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// ACTION_PICK on the external image store opens a picker over the device's images.
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// The picked image comes back to the activity's result handler under its request code.
				UnityPlayer.currentActivity.startActivityForResult(intent, Dof2NativeActivity.REQ_CODE_IMAGE_CAPTURE);
			}
		});
	}
	
	public void requestPurchase(final String productId)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The billing request is started on the UI thread.
				PurchaseManager.getInstance().requestInAppBilling(productId);
			}
		});
	}
	
	
		/**
		 * Shared by the dialog's key listener and its No button, and reset to 0 after two back
		 * events or on No.
		 */
		int FinishCheckCount = 0;
		
	 	Resources res;

}
