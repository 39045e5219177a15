/*
 * Checks that AppControlService sends the user to the home screen when the foreground task belongs
 * to an app that was not chosen. setUp installs one launcher app in RestrictionSystem and chooses
 * it. top() fakes the foreground task through the ActivityManager shadow, and sentHome() takes the
 * next started activity and looks for the home category. The first test lets the service run on
 * its own timing; the second calls its task directly after destroy.
 */
package kr.co.mellavik.restrictiontimeservice.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import kr.co.mellavik.restrictiontimeservice.RestrictionSystem;
import kr.co.mellavik.restrictiontimeservice.utils.PreferUtil;

@RunWith(RobolectricTestRunner.class)
public class RestrictionAppControlServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		RestrictionSystem.reset();
		RestrictionSystem.install("com.example.notes", "Notes", Intent.CATEGORY_LAUNCHER);
		RestrictionSystem.choose(1);
		// Drops intents left over from setup so that sentHome() sees only what the service starts.
		shadowOf(app).clearNextStartedActivities();
	}

	private void top(String pkg) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, pkg + ".Main");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
	}

	private boolean sentHome() {
		Intent i = shadowOf(app).getNextStartedActivity();
		return i != null && i.hasCategory(Intent.CATEGORY_HOME);
	}

	@Test
	public void theGuardSendsAnAppNotChosenHome() throws Exception {
		PreferUtil.setPreferenceslong(app, "PREF_LIMIT_TIME", 600000);
		top("com.example.notes");
		ServiceController<AppControlService> guard = Robolectric.buildService(AppControlService.class).create().startCommand(0, 1);
		// The guard is watched in real time with sleeps, not looper idling, so its checks must run
		// without the main looper being idled. Two seconds with the chosen app on top must start
		// nothing.
		Thread.sleep(2000);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(shadowOf(guard.get()).isStoppedBySelf());

		top("com.example.game");
		// Polls for up to five seconds for the guard to stop itself once an unchosen app is on
		// top.
		long end = System.currentTimeMillis() + 5000;
		while (!shadowOf(guard.get()).isStoppedBySelf() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertTrue(sentHome());
		assertTrue(shadowOf(guard.get()).isStoppedBySelf());
		guard.destroy();
	}

	@Test
	public void phoneAndOwnPackagesPassEvenAtZero() {
		PreferUtil.setPreferenceslong(app, "PREF_LIMIT_TIME", 0);
		top("com.android.phone");
		// The service is created, started and destroyed at once, so task is run by hand with no
		// timing involved. A PREF_LIMIT_TIME of 0 shows that the exemptions hold even with no time
		// left.
		AppControlService guard = Robolectric.buildService(AppControlService.class).create().startCommand(0, 1).destroy().get();
		// kr.co.mellavik.other must pass too, so every package under kr.co.mellavik is exempt, not
		// just this app's own.
		for (String pkg : new String[] {"com.android.phone", "kr.co.mellavik.other"}) {
			top(pkg);
			guard.task.run();
			assertFalse(sentHome());
		}
		top("com.example.notes");
		guard.task.run();
		// com.example.notes is the chosen app, yet at zero time it is still sent home.
		assertTrue(sentHome());
	}
}
