/*
 * Tests MainActivity, where the limit and the restricted apps are set before a restriction starts.
 * A wheel gesture sets the limit in 10-minute steps, saved in milliseconds. The grid lists chosen
 * apps that are still installed and reloads on resume. Start first requires a PIN. If another home
 * app is the default, Start shows a one-time guide, enables the launcher and sends HOME, and it
 * later leads to the other home's app details settings. Activities that the app starts are built
 * by hand from the intents it recorded.
 */
package kr.co.mellavik.restrictiontimeservice.activity;

import static kr.co.mellavik.restrictiontimeservice.AccountSteps.alert;
import static kr.co.mellavik.restrictiontimeservice.RestrictionSystem.idle;
import static kr.co.mellavik.restrictiontimeservice.RestrictionSystem.install;
import static kr.co.mellavik.restrictiontimeservice.RestrictionSystem.pm;
import static kr.co.mellavik.restrictiontimeservice.RestrictionSystem.preferHome;
import static kr.co.mellavik.restrictiontimeservice.AccountSteps.tapAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import kr.co.mellavik.restrictiontimeservice.ApiServerRule;
import kr.co.mellavik.restrictiontimeservice.R;
import kr.co.mellavik.restrictiontimeservice.RestrictionSystem;
import kr.co.mellavik.restrictiontimeservice.utils.PreferUtil;

@RunWith(RobolectricTestRunner.class)
public class RestrictionMainTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	@After
	public void setUp() throws Exception {
		// Runs before and after each test so that preferences, packages and the preferred home
		// never carry over between tests.
		RestrictionSystem.reset();
	}

	private static String text(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void turningTheWheelSetsTheLimit() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The limit starts at "10 min" when nothing is stored.
		assertEquals("10 min", text(a, R.id.textViewLimitTime));
		// A swipe up by one item's height turns the wheel one item on.
		View wheel = a.findViewById(R.id.wheelView);
		long t = SystemClock.uptimeMillis();
		// step is a third of the wheel's height and is used as one item's height, so the drag
		// covers 20 px plus one item.
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f, step = wheel.getHeight() / 3f;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y - 20, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, x, y - 20 - step, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y - 20 - step, 0));
		idle();
		assertEquals("20 min", text(a, R.id.textViewLimitTime));
		// 20 minutes is stored as 20 × 60000 = 1200000 ms.
		assertEquals(1200000, PreferUtil.getPreferenceslong(app, "PREF_LIMIT_TIME", 0));
	}

	@Test
	public void theGridShowsChosenInstalledApps() throws Exception {
		ComponentName notes = install("com.example.notes", "Notes", Intent.CATEGORY_LAUNCHER);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = main.get();
		GridView grid = (GridView) a.findViewById(R.id.mGridView);
		assertEquals(0, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.mTextViewListEmpty).getVisibility());

		// Cleared so that the next started activity can only be the one the plus button opens.
		shadowOf(app).clearNextStartedActivities();
		a.findViewById(R.id.mImageViewPlusApp).performClick();
		// The intent from the plus button is handed to a new AppChoiceActivity, built by hand.
		final AppChoiceActivity choice = Robolectric.buildActivity(AppChoiceActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) choice.findViewById(R.id.mListViewChoiceApp);
		// The picker fills its list later, so the test waits until the single row for Notes
		// appears.
		ApiServerRule.idleUntil(() -> list.getChildCount() == 1);
		list.getChildAt(0).performClick();
		// Pausing and resuming makes the grid reload the chosen apps.
		main.pause().resume();
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("Notes", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.textViewAppName)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.mTextViewListEmpty).getVisibility());

		shadowOf(pm()).removeActivity(notes);
		main.pause().resume();
		// Once Notes is uninstalled, the grid drops it on the next resume and the empty label
		// returns.
		assertEquals(0, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.mTextViewListEmpty).getVisibility());
	}

	@Test
	public void startWithoutPinLeadsToPinSetup() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(app).clearNextStartedActivities();
		a.findViewById(R.id.mLinearLayoutStart).performClick();
		// Start with no PIN raises an alert, and tapping it opens the PIN screen in first-setting
		// mode.
		assertEquals(app.getString(R.string.setting_pw), alert());
		tapAlert();
		Intent pin = shadowOf(app).getNextStartedActivity();
		assertEquals(SecurityActivity.class.getName(), pin.getComponent().getClassName());
		assertEquals(SecurityActivity.FROM_SETTING_01, pin.getIntExtra("from", 0));
	}

	@Test
	public void startWhileAnotherHomeIsDefaultLeadsToItsSettings() {
		// A PIN is stored so that Start gets past the PIN check and reaches the home check.
		PreferUtil.setPreferences(app, "PREF_APP_PW", "1234");
		preferHome(install("com.other.home", "Other home", Intent.CATEGORY_HOME));
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(app).clearNextStartedActivities();
		main.get().findViewById(R.id.mLinearLayoutStart).performClick();

		SelectActivity guide = Robolectric.buildActivity(SelectActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// Ticking the box and pressing start in the guide stores PREF_GUIDE_FLAG, enables
		// LauncherActivity and sends a HOME intent.
		guide.findViewById(R.id.mCheckBox).performClick();
		guide.findViewById(R.id.mLinearLayoutStart).performClick();
		assertTrue(PreferUtil.getPreferencesBoolean(app, "PREF_GUIDE_FLAG"));
		ComponentName launcher = new ComponentName(app, LauncherActivity.class);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm().getComponentEnabledSetting(launcher));
		assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

		// After three seconds of looper time the app starts MainActivity again; delivering that
		// intent through newIntent raises the dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent back = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		main.newIntent(back);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent settings = shadowOf(app).getNextStartedActivity();
		// The positive button opens the app details page of the other home's package.
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
		assertEquals("package:com.other.home", settings.getDataString());

		// The guide is skipped from now on.
		main.get().findViewById(R.id.mLinearLayoutStart).performClick();
		assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}
}
