/*
 * Tests the launcher that stands in for the home screen during a restriction, on a device faked by
 * RestrictionSystem. When it is not the preferred home it finishes at once and sets a flag that
 * MainActivity reports once. As the preferred home, with a PIN and a limit set, it shows the
 * remaining time and pages the chosen apps twelve to a grid. It launches a tapped app and sends
 * both quitting and settings through the PIN screen. Without a PIN it disables its own component.
 */
package kr.co.mellavik.restrictiontimeservice.activity;

import static kr.co.mellavik.restrictiontimeservice.AccountSteps.alert;
import static kr.co.mellavik.restrictiontimeservice.RestrictionSystem.choose;
import static kr.co.mellavik.restrictiontimeservice.RestrictionSystem.idle;
import static kr.co.mellavik.restrictiontimeservice.RestrictionSystem.install;
import static kr.co.mellavik.restrictiontimeservice.RestrictionSystem.pm;
import static kr.co.mellavik.restrictiontimeservice.RestrictionSystem.preferHome;
import static kr.co.mellavik.restrictiontimeservice.AccountSteps.tapAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import kr.co.mellavik.restrictiontimeservice.R;
import kr.co.mellavik.restrictiontimeservice.RestrictionSystem;
import kr.co.mellavik.restrictiontimeservice.service.AppControlService;
import kr.co.mellavik.restrictiontimeservice.utils.PreferUtil;

@RunWith(RobolectricTestRunner.class)
public class RestrictionLauncherTest {

	/**
	 * Both fields come from the Robolectric application, which every activity in a test shares.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final ComponentName launcherName = new ComponentName(app, LauncherActivity.class);

	/**
	 * Runs before and after each test, because the preferred home, the component states and the
	 * preferences would otherwise carry into the next test.
	 */
	@Before
	@After
	public void setUp() throws Exception {
		RestrictionSystem.reset();
	}

	private static void assertPinScreen(Intent started) {
		assertEquals(SecurityActivity.class.getName(), started.getComponent().getClassName());
		// The PIN screen must be told it was opened from the launcher; other entry points pass
		// other "from" values.
		assertEquals(SecurityActivity.FROM_LAUNCHER, started.getIntExtra("from", 0));
	}

	@Test
	public void notTheDefaultHomeItStepsAsideAndMainSaysSoOnce() {
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).create().get();
		assertTrue(launcher.isFinishing());
		assertTrue(PreferUtil.getPreferencesBoolean(app, "PREF_ALWAYS_IS_NOT"));

		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(app.getString(R.string.main_always), alert());
		tapAlert();
		// Tapping the alert clears the flag, so the resume that follows must not show it again.
		assertFalse(PreferUtil.getPreferencesBoolean(app, "PREF_ALWAYS_IS_NOT"));
		main.pause().resume();
		assertNull(alert());
	}

	@Test
	public void asTheDefaultHomeItShowsTimeAndChosenApps() throws Exception {
		for (int i = 1; i <= 13; i++) {
			install("com.example.app" + i, "App " + i, Intent.CATEGORY_LAUNCHER);
		}
		choose(13);
		PreferUtil.setPreferences(app, "PREF_APP_PW", "1234");
		// 5400000 ms is 90 minutes, which the launcher shows as "1 : 30".
		PreferUtil.setPreferenceslong(app, "PREF_LIMIT_TIME", 5400000);
		preferHome(launcherName);
		// Starts the time service before the launcher is built, so the launcher has a service to
		// bind to.
		RestrictionSystem.serveTimeService();
		ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
		LauncherActivity launcher = controller.get();
		idle();
		assertFalse(launcher.isFinishing());
		assertEquals("1 : 30", ((TextView) launcher.findViewById(R.id.mTextViewTime)).getText().toString());
		// HOME sent again by the Start button reaches the running launcher, which binds again.
		controller.newIntent(new Intent(Intent.ACTION_MAIN).putExtra("restart", "ok"));
		idle();
		// After the restart intent the display reads "00 : 00" and AppControlService has been
		// stopped.
		assertEquals("00 : 00", ((TextView) launcher.findViewById(R.id.mTextViewTime)).getText().toString());
		assertEquals(AppControlService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		ViewPager pager = (ViewPager) launcher.findViewById(R.id.mLanuncherViewPager);
		// 13 chosen apps at twelve per page give two pages, holding 12 apps and 1 app.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, ((ViewGroup) launcher.findViewById(R.id.mLinearLayoutIndicator)).getChildCount());
		GridView first = (GridView) pager.getChildAt(0).findViewById(R.id.gridViewInPager);
		// The order of the pager's children is not fixed, so the single-item grid is skipped in
		// favour of the full one.
		if (first.getAdapter().getCount() == 1) {
			first = (GridView) pager.getChildAt(1).findViewById(R.id.gridViewInPager);
		}
		assertEquals(12, first.getAdapter().getCount());
		first.performItemClick(first.getAdapter().getView(0, null, first), 0, 0);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertTrue(started.getComponent().getPackageName().startsWith("com.example.app"));
		// The launch intent targets the tapped app's own package and its ".Main" class.
		assertEquals(started.getComponent().getPackageName() + ".Main", started.getComponent().getClassName());

		launcher.findViewById(R.id.mImageViewQuit).performClick();
		// Confirming the quit dialog does not end the restriction directly; it opens the PIN
		// screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.mButtonOK).performClick();
		assertPinScreen(shadowOf(app).getNextStartedActivity());
		shadowOf(launcher).clickMenuItem(R.id.action_settings);
		assertPinScreen(shadowOf(app).getNextStartedActivity());

		// Clears earlier service starts so that only the start caused by pausing is inspected.
		shadowOf(app).clearStartedServices();
		controller.pause();
		// Leaving the launcher starts AppControlService again.
		assertEquals(AppControlService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void withoutPinTheLauncherTurnsItselfOff() {
		preferHome(launcherName);
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		// With no stored PIN the launcher alerts; after the alert is tapped it disables its own
		// component and finishes.
		assertEquals(app.getString(R.string.main_pw_error), alert());
		tapAlert();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm().getComponentEnabledSetting(launcherName));
		assertTrue(launcher.isFinishing());
	}
}
