/*
 * Answers device and app queries for the Unity side from a lazily created singleton: version,
 * locale, OS version, phone number, a device identifier and a push token. The frame rate and the
 * push registration live in one private shared-preferences file. setFramerate writes that file,
 * and getFramerate and getPushNotificationToken read it. Most failures fall back to defaults.
 * getAppVersionCode instead rethrows as an unchecked exception, which getPushNotificationToken
 * passes on to its caller.
 */
package com.velrania.oberonsaga.plugins;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.Locale;

public class ConfigPlugin
{
	private static ConfigPlugin instance;
	public static ConfigPlugin getInstance() {
		if(instance == null)
			instance = new ConfigPlugin();
		return instance;
	}

	public int getAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch(Exception e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	
	public String getCulture()
	{
		return Locale.getDefault().toString();
	}
	
	public int getFramerate()
	{
		SharedPreferences dataStore = UnityPlayer.currentActivity.getSharedPreferences("__SJIT_DOF2_PREF__", Context.MODE_PRIVATE);
        // Returns 30 until setFramerate has stored a value.
        return dataStore.getInt("framerate", 30);
	}
	
	public String getGameVersion()
	{
		String version = null;
		
		try
		{
		    version = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0).versionName;
		}
		catch (Exception e)
		{
			// Any failure in the package lookup yields this fixed version string.
			version = "1.0.0";
		}

        return version;
	}
	
	/**
	 * Cached after the first read, whether from the property or the fallback, so later calls skip
	 * the reflection.
	 */
	private String mIdentifier = null;
	public String getIdentifier()
	{
	    if(mIdentifier == null)
	    {
            try
            {
                // Read the device serial through the hidden SystemProperties API
                Class systemProperties = Class.forName("android.os.SystemProperties");
                Method getMethod = systemProperties.getMethod("get", String.class, String.class);
                mIdentifier = (String) getMethod.invoke(systemProperties, "ro.serialno", "unknown");

                // An empty value or the "unknown" default counts as a failure and drops to
                // Build.SERIAL through the catch.
                if(mIdentifier == null || mIdentifier.equals("") || mIdentifier.equals("unknown"))
                    throw new Exception();
            }
            catch(Exception ignore)
            {
                mIdentifier = Build.SERIAL;
            }
	    }

	    return mIdentifier;
	}
	
	public String getLocale()
	{
		String locale = Locale.getDefault().toString();
		
		// Only these three exact locales are kept. For example, ko_KR passes through, while fr_FR,
		// zh_TW or a bare ko all become en_US.
		if(locale.equals("ko_KR") == false &&
				locale.equals("ja_JP") == false && 
				locale.equals("zh_CN") == false)
		{
			locale = "en_US";
		}
		
		return locale;
	}
	
	public String getOSVersion()
	{
		return Build.VERSION.RELEASE;
	}
	
	public String getPhoneNumber()
	{
		String phoneNumber = "";

		try
		{
			// Any exception, such as a missing permission, leaves the empty string.
			phoneNumber = ((TelephonyManager)UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
		}
		catch (Exception ignore)
		{
		}
		
		return phoneNumber;
	}
	
	public String getPushNotificationToken()
	{
        return getPushNotificationToken(UnityPlayer.currentActivity.getApplicationContext());
    }

    public String getPushNotificationToken(Context context)
    {
    	SharedPreferences dataStore = UnityPlayer.currentActivity.getSharedPreferences("__SJIT_DOF2_PREF__", Context.MODE_PRIVATE);
        String registrationId = dataStore.getString("gcm_registration_id", "");

        if (registrationId.isEmpty()) {
            return "";
        }

        // The stored token is returned only if it was saved under the current version code. A
        // missing key reads as Integer.MIN_VALUE, which will not match a real version code, so the
        // result is empty.
        int registeredVersion = dataStore.getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = getAppVersionCode(context);
        if (registeredVersion != currentVersion) {
            return "";
        }

        return registrationId;
    }

    public void setFramerate(int framerate)
    {
        SharedPreferences dataStore = UnityPlayer.currentActivity.getSharedPreferences("__SJIT_DOF2_PREF__", Context.MODE_PRIVATE);
        // apply writes to disk in the background, but getFramerate sees the new value immediately.
        dataStore.edit().putInt("framerate", framerate).apply();
    }
}
