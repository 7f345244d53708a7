/*
 * Hands each received broadcast intent to GcmIntentService by setting its component explicitly,
 * then sets RESULT_OK as the broadcast result.
 */
package com.velrania.oberonsaga;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class GcmBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		G.debug("GcmBroadcastReceiver", "GcmBroadcastReceiver received");
		// Explicitly specify that GcmIntentService will handle the intent.
		context.startService(intent.setComponent(new ComponentName(context.getPackageName(), GcmIntentService.class.getName())));
		setResultCode(Activity.RESULT_OK);
	}
}
