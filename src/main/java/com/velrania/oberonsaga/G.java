package com.velrania.oberonsaga;

import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewPropertyAnimator;

import com.unity3d.player.UnityPlayer;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Random;

/**
 * Shared helpers of the plugins: logging, the downloaded resources in the app's files folder, the
 * screen and the running Unity player.
 */
public class G
{
	public enum SocialType { None, Facebook }

	private static final Random generator = new Random();

	public static void debug(String msg)
	{
		debug("DOF2", msg);
	}

	public static void debug(String tag, String msg)
	{
		if (BuildConfig.DEBUG)
			Log.d(tag, msg);
	}

	/**
	 * Absolute path of a downloaded resource, or null when the game has no such file.
	 */
	public static String getResourcePath(String name)
	{
		File file = new File(UnityPlayer.currentActivity.getFilesDir(), name);
		return file.isFile() ? file.getAbsolutePath() : null;
	}

	public static String readToString(String path)
	{
		try
		{
			File file = new File(path);
			byte[] data = new byte[(int) file.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			in.readFully(data);
			in.close();
			return new String(data, "UTF-8");
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public static Drawable getDrawable(String name)
	{
		String path = getResourcePath(name);
		return path == null ? null : Drawable.createFromPath(path);
	}

	public static int[] getScreenSize()
	{
		DisplayMetrics metrics = UnityPlayer.currentActivity.getResources().getDisplayMetrics();
		return new int[] { metrics.widthPixels, metrics.heightPixels };
	}

	/**
	 * A random number from min to max, both included.
	 */
	public static int random(int min, int max)
	{
		return min + generator.nextInt(max - min + 1);
	}

	public static void StartAnimation(ViewPropertyAnimator animator)
	{
		animator.start();
	}

	public static UnityPlayer getUnityPlayer()
	{
		return ((Dof2NativeActivity) UnityPlayer.currentActivity).mUnityPlayer;
	}
}
