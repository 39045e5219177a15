/*
 * Checks that push and registration broadcasts reach GCMIntentService's handlers. deliver sends
 * the broadcast, finds the service the receiver started and runs it. It then returns the last line
 * logged under the given tag, so the test turns CLog.Debug on first.
 */
package kr.co.mellavik.restrictiontimeservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

	@After
	public void quiet() {
		// CLog.Debug is static and would outlive the test, so it is turned off again for the tests
		// that follow.
		CLog.Debug = false;
	}

	// Sends the broadcast as the push service does; the test then runs the service the receiver started.
	private String deliver(Intent intent, String tag) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Both the category and the target package are the app's own package name, so only this
		// app's receiver gets the broadcast.
		app.sendBroadcast(intent.addCategory(app.getPackageName()).setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
		// Waits until something is logged under the tag, and fails after 20 s.
		ApiServerRule.idleUntil(() -> !ShadowLog.getLogsForTag(tag).isEmpty());
		List<LogItem> logs = ShadowLog.getLogsForTag(tag);
		return logs.get(logs.size() - 1).msg;
	}

	@Test
	public void pushAndRegistrationReachTheCallbacks() throws Exception {
		CLog.Debug = true;
		// A RECEIVE intent's "msg" extra is logged as it is; a REGISTRATION intent's
		// "registration_id" appears inside the onRegistered line.
		assertEquals("hello", deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", "hello"), "push msg"));
		assertEquals("onRegistered Id=[reg-1]", deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1"), "GCMIntentService"));
	}
}
