/*
 * Checks the ServiceTimeService countdown, with PREF_LIMIT_TIME holding the remaining
 * milliseconds, which are drawn down as the main looper's clock advances. The first test lets
 * LauncherActivity bind the service through RestrictionSystem and watches the displayed time and
 * the screen opened at zero. The second test binds directly and unbinds partway through a minute.
 * reset runs both before and after each test, so no binding leaks from one test into the next.
 */
package kr.co.mellavik.restrictiontimeservice.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import kr.co.mellavik.restrictiontimeservice.R;
import kr.co.mellavik.restrictiontimeservice.RestrictionSystem;
import kr.co.mellavik.restrictiontimeservice.activity.LauncherActivity;
import kr.co.mellavik.restrictiontimeservice.activity.SecurityActivity;
import kr.co.mellavik.restrictiontimeservice.utils.PreferUtil;

@RunWith(RobolectricTestRunner.class)
public class RestrictionTimeServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	@After
	public void setUp() throws Exception {
		RestrictionSystem.reset();
	}

	@Test
	public void theBoundCountdownTicksEachMinuteAndEndsAtZero() {
		PreferUtil.setPreferences(app, "PREF_APP_PW", "1234");
		PreferUtil.setPreferenceslong(app, "PREF_LIMIT_TIME", 150000);
		RestrictionSystem.preferHome(new ComponentName(app, LauncherActivity.class));
		RestrictionSystem.serveTimeService();
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		TextView time = (TextView) launcher.findViewById(R.id.mTextViewTime);
		RestrictionSystem.idle();
		// 150000 ms is 2 min 30 s; the display drops the seconds, which gives 00 : 02.
		assertEquals("00 : 02", time.getText().toString());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		// One minute later 150000 - 60000 = 90000 ms remain, within 100 ms. 1 min 30 s then shows
		// as 00 : 01.
		assertEquals(90000, PreferUtil.getPreferenceslong(app, "PREF_LIMIT_TIME", 0), 100);
		assertEquals("00 : 01", time.getText().toString());

		// Another 90 s uses up the last 90000 ms, so the limit must land on exactly 0, and
		// SecurityActivity must open marked FROM_LAUNCHER.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
		assertEquals(0, PreferUtil.getPreferenceslong(app, "PREF_LIMIT_TIME", -1));
		Intent pin = shadowOf(app).getNextStartedActivity();
		assertEquals(SecurityActivity.class.getName(), pin.getComponent().getClassName());
		assertEquals(SecurityActivity.FROM_LAUNCHER, pin.getIntExtra("from", 0));
		// The launcher's binding must have been released once the time ran out.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}

	@Test
	public void unbindingMidMinuteKeepsTheTimeUsed() {
		PreferUtil.setPreferenceslong(app, "PREF_LIMIT_TIME", 150000);
		ServiceController<ServiceTimeService> service = Robolectric.buildService(ServiceTimeService.class).create().bind();
		// Unbinding 30 s into a minute must still charge the elapsed part: 150000 - 30000 =
		// 120000.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		service.unbind();
		assertEquals(120000, PreferUtil.getPreferenceslong(app, "PREF_LIMIT_TIME", 0), 100);
	}
}
