/*
 * Turns the broadcast into a restart of MainActivity and carries the outcome in the "default"
 * extra.
 */
package kr.co.mellavik.restrictiontimeservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kr.co.mellavik.restrictiontimeservice.activity.MainActivity;

/**
 * Receives "kr.co.mellavik.defaultvalue", sent when another home app is still the default after
 * restriction started, and brings MainActivity to the front with "default" = "fail".
 */
public class DefaultValueReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent main = new Intent(context, MainActivity.class);
		// NEW_TASK is required to start an activity from a receiver's Context. CLEAR_TOP together
		// with SINGLE_TOP reuses a running MainActivity, which gets this intent through
		// onNewIntent, instead of stacking a new one.
		main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		main.putExtra("default", "fail");
		context.startActivity(main);
	}
}
