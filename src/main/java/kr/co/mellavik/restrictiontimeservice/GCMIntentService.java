/*
 * Receives Google Cloud Messaging callbacks for Constants.GCM_PROJECT_ID and reports each one
 * through CLog, so nothing appears unless CLog.Debug is true. onMessage reads the "msg" extra and
 * logs it. onRegistered passes the new ID to requestUpdateRegistrationId before logging it.
 */
package kr.co.mellavik.restrictiontimeservice;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {
	private static final String TAG = "GCMIntentService";

	public GCMIntentService() {
		super(Constants.GCM_PROJECT_ID);
	}

	@Override
	protected void onError(Context context, String errorId) {
		CLog.e(TAG, "onError Id=[" + errorId + "]");
	}

	@Override
	protected void onMessage(final Context context, Intent intent) {

		String msg = intent.getExtras().getString("msg");

		CLog.e("push msg", msg);

		return;

	}

	@Override
	protected void onRegistered(final Context context,
			final String registrationId) {

		// Runs before the log line, so the ID is handed on even when logging is off.
		requestUpdateRegistrationId(context, registrationId);
		CLog.e(TAG, "onRegistered Id=[" + registrationId + "]");
		return;
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		CLog.e(TAG, "onUnregistered Id=[" + registrationId + "]");
		return;
	}

	private void requestUpdateRegistrationId(final Context context,
			final String registrationId) {
		// registration id 를 서버로 보내는 부분은 구현되어 있지 않습니다.
	}

}
