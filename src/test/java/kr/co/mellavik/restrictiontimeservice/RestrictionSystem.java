/*
 * Puts a Robolectric sandbox into the state the restriction tests need and plays the user's part.
 * reset clears static state left by earlier tests. install and preferHome set up the package
 * manager, and serveTimeService wires in the countdown service's binder. choiceList and choose
 * drive AppChoiceActivity, whose adapter removes each app that is tapped. reset belongs at the
 * start of a test, otherwise the database singletons carry one test's data into the next.
 */
package kr.co.mellavik.restrictiontimeservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import kr.co.mellavik.restrictiontimeservice.activity.AppChoiceActivity;
import kr.co.mellavik.restrictiontimeservice.activity.LauncherActivity;
import kr.co.mellavik.restrictiontimeservice.activity.MainActivity;
import kr.co.mellavik.restrictiontimeservice.db.DBManager;
import kr.co.mellavik.restrictiontimeservice.db.MellavikDBAdapter;
import kr.co.mellavik.restrictiontimeservice.service.ServiceTimeService;

/**
 * The system's part for the restriction tests: a clean start, installed apps, the preferred home,
 * and the user's taps on alerts.
 */
public class RestrictionSystem {

	/**
	 * Drops the app's singletons an earlier test left in this sandbox, and stops the launcher's ad
	 * timer, whose thread would otherwise close a later test's progress dialog.
	 */
	public static void reset() throws Exception {
		// mTimerAD is private, so it is reached by reflection, and only when a launcher instance
		// is left over.
		if (LauncherActivity.launcherActivity != null) {
			Field timer = LauncherActivity.class.getDeclaredField("mTimerAD");
			timer.setAccessible(true);
			if (timer.get(LauncherActivity.launcherActivity) != null) {
				((java.util.Timer) timer.get(LauncherActivity.launcherActivity)).cancel();
			}
		}
		// Nulls each class's static instance field so that a new instance has to be made in this
		// sandbox.
		for (Class<?> c : new Class<?>[] {DBManager.class, MellavikDBAdapter.class}) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		LauncherActivity.launcherActivity = null;
		MainActivity.mainActivity = null;
	}

	public static PackageManager pm() {
		return RuntimeEnvironment.getApplication().getPackageManager();
	}

	/** Installs an app whose activity answers MAIN with the category (LAUNCHER or HOME). */
	public static ComponentName install(String pkg, String label, String category) {
		// The activity is named pkg + ".Main", so install("a.b", ...) registers a.b/a.b.Main.
		ComponentName cn = new ComponentName(pkg, pkg + ".Main");
		shadowOf(pm()).addActivityIfNotPresent(cn).nonLocalizedLabel = label;
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(category);
		// CATEGORY_DEFAULT is added because implicit activity starts only match filters that carry
		// it.
		f.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(pm()).addIntentFilterForActivity(cn, f);
		return cn;
	}

	/** The user's "Always" choice of a home. */
	public static void preferHome(ComponentName home) {
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_HOME);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		// Registers this component as the preferred match for the HOME intent, so that intent
		// resolves straight to it without a chooser.
		pm().addPreferredActivity(f, IntentFilter.MATCH_CATEGORY_EMPTY, null, home);
	}

	/** Answers the launcher's bind intent with the countdown service's binder, as the system would. */
	public static void serveTimeService() {
		Application app = RuntimeEnvironment.getApplication();
		// This intent must equal the one the launcher binds with, since the shadow matches bind
		// requests by intent.
		Intent bind = new Intent("kr.co.mellavik.restrictiontimeservice.service.time").setPackage(app.getPackageName());
		ServiceTimeService service = Robolectric.buildService(ServiceTimeService.class, bind).create().get();
		// From here on, bindService with that intent connects to this service instance's binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, ServiceTimeService.class), service.onBind(bind));
	}

	/** Opens the choice screen and waits for its list of apps. */
	public static ListView choiceList() throws Exception {
		AppChoiceActivity a = Robolectric.buildActivity(AppChoiceActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.mListViewChoiceApp);
		// The adapter is set later than setup, so this waits for it, then idles once more so the
		// rows exist.
		ApiServerRule.idleUntil(() -> list.getAdapter() != null);
		idle();
		return list;
	}

	/** The user chooses the first n apps offered. */
	public static void choose(int n) throws Exception {
		ListView list = choiceList();
		for (int i = 0; i < n; i++) {
			// Always the first row: each tap makes the adapter remove that app, so the next one
			// moves up. If fewer than n apps are offered, getChildAt returns null and the click
			// throws.
			list.getChildAt(0).performClick();
			idle();
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
