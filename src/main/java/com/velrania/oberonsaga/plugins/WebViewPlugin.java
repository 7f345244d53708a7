/*
 * Keeps one WebView for the web UI, built on the UI thread and put at index 0 of the activity's
 * root view, beneath the views already there. Page JavaScript reaches a WebViewPluginInterface
 * bound to the given game object under the name "Unity". Both methods post their work to the UI
 * thread, so initialize must be called before loadURL, and calls made from Unity's thread run in
 * the order they were made.
 */
package com.velrania.oberonsaga.plugins;

import android.annotation.SuppressLint;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;

import com.velrania.oberonsaga.Dof2NativeActivity;
import com.unity3d.player.UnityPlayer;

/**
 * The web UI: one WebView beneath the Unity view, shown while bridgeToWeb hides Unity. Page
 * JavaScript reaches Unity through the interface registered as "Unity".
 */
public class WebViewPlugin
{
	/**
	 * Made by the first getInstance and kept from then on.
	 */
	private static WebViewPlugin instance;
	public static WebViewPlugin getInstance()
	{
		if(instance == null)
			instance = new WebViewPlugin();
		return instance;
	}

	/**
	 * Set and read only inside runnables on the UI thread, so it exists for loadURL once
	 * initialize's runnable has run.
	 */
	private WebView webView;

	public void initialize(final String gameObjectName)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
			@Override
			public void run()
			{
				// Index 0 in addView below puts the page under Unity's view, so it shows only
				// while that view is hidden.
				webView = new WebView(UnityPlayer.currentActivity);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.addJavascriptInterface(new WebViewPluginInterface(gameObjectName), "Unity");
				((Dof2NativeActivity) UnityPlayer.currentActivity).getRootView().addView(webView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
		});
	}

	public void loadURL(final String url)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				webView.loadUrl(url);
			}
		});
	}
}
