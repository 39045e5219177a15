/*
 * Tests the PIN pad screen in the modes chosen by its "from" extra. In first setting the PIN is
 * entered twice and stored only if both entries match. From the launcher, the correct PIN ends the
 * restriction: AppControlService stops, the preferred home is cleared, the launcher is disabled
 * and IntroActivity opens. The forgot control shows the stored PIN once the account has been
 * checked against the class rule's API server. type taps digit views and then idles, so each
 * four-digit entry is handled before anything is asserted.
 */
package kr.co.mellavik.restrictiontimeservice.activity;

import static kr.co.mellavik.restrictiontimeservice.AccountSteps.alert;
import static kr.co.mellavik.restrictiontimeservice.RestrictionSystem.idle;
import static kr.co.mellavik.restrictiontimeservice.RestrictionSystem.pm;
import static kr.co.mellavik.restrictiontimeservice.RestrictionSystem.preferHome;
import static kr.co.mellavik.restrictiontimeservice.AccountSteps.tapAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kr.co.mellavik.restrictiontimeservice.AccountSteps;
import kr.co.mellavik.restrictiontimeservice.ApiServerRule;
import kr.co.mellavik.restrictiontimeservice.R;
import kr.co.mellavik.restrictiontimeservice.RestrictionSystem;
import kr.co.mellavik.restrictiontimeservice.service.AppControlService;
import kr.co.mellavik.restrictiontimeservice.utils.PreferUtil;

@RunWith(RobolectricTestRunner.class)
public class RestrictionSecurityTest {

	@ClassRule
	public static ApiServerRule server = new ApiServerRule();

	/**
	 * DIGITS[d] is the view for digit d, so the character '7' maps to '7' - '0' = 7 and taps
	 * mImageViewNum7.
	 */
	private static final int[] DIGITS = {R.id.mImageViewNum0, R.id.mImageViewNum1, R.id.mImageViewNum2, R.id.mImageViewNum3,
			R.id.mImageViewNum4, R.id.mImageViewNum5, R.id.mImageViewNum6, R.id.mImageViewNum7, R.id.mImageViewNum8, R.id.mImageViewNum9};

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	@After
	public void setUp() throws Exception {
		RestrictionSystem.reset();
	}

	private SecurityActivity open(int from) {
		return Robolectric.buildActivity(SecurityActivity.class,
				new Intent(app, SecurityActivity.class).putExtra("from", from)).setup().get();
	}

	private static void type(SecurityActivity a, String pin) {
		for (char c : pin.toCharArray()) {
			// Only the characters '0' to '9' are valid; any other character indexes outside
			// DIGITS.
			a.findViewById(DIGITS[c - '0']).performClick();
		}
		idle();
	}

	private static String ment(SecurityActivity a) {
		return ((TextView) a.findViewById(R.id.mTextViewMent)).getText().toString();
	}

	@Test
	public void settingThePinTakesTwoEqualEntries() {
		SecurityActivity a = open(SecurityActivity.FROM_SETTING_01);
		type(a, "1234");
		assertEquals(app.getString(R.string.security_setting_phase2), ment(a));
		type(a, "5678");
		// The entries 1234 and 5678 differ, so an alert appears and, once it is tapped, setting
		// restarts at phase 1.
		assertEquals(app.getString(R.string.security_pw_not_match), alert());
		tapAlert();
		assertEquals(app.getString(R.string.security_setting_phase1), ment(a));

		type(a, "2580");
		type(a, "2580");
		assertEquals(app.getString(R.string.security_pw_complete), alert());
		tapAlert();
		assertEquals("2580", PreferUtil.getPreferences(app, "PREF_APP_PW"));
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void theRightPinEndsTheRestriction() {
		PreferUtil.setPreferences(app, "PREF_APP_PW", "1234");
		PreferUtil.setPreferenceslong(app, "PREF_LIMIT_TIME", 60000);
		SecurityActivity early = open(SecurityActivity.FROM_LAUNCHER);
		// While time remains, Back closes the PIN screen.
		early.onBackPressed();
		assertTrue(early.isFinishing());

		// Time is up: the launcher (the preferred home) opens the PIN screen, which Back can't close.
		PreferUtil.setPreferenceslong(app, "PREF_LIMIT_TIME", 0);
		ComponentName launcherName = new ComponentName(app, LauncherActivity.class);
		preferHome(launcherName);
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		Intent pinScreen = shadowOf(app).getNextStartedActivity();
		assertEquals(1002, pinScreen.getIntExtra("from", 0));
		SecurityActivity a = Robolectric.buildActivity(SecurityActivity.class, pinScreen).setup().get();
		a.onBackPressed();
		assertFalse(a.isFinishing());

		type(a, "1235");
		// A wrong PIN shows a toast and clears the digits entered, so the first place marker is
		// hidden again.
		assertEquals(app.getString(R.string.security_pw_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.mImageViewNumPlace01).getVisibility());

		// Drains service stops recorded earlier, so the next stop can only come from the correct
		// PIN.
		while (shadowOf(app).getNextStoppedService() != null) {
		}
		type(a, "1234");
		assertEquals(AppControlService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// No preferred activities remain for this package once the correct PIN is entered.
		assertEquals(0, pm().getPreferredActivities(new ArrayList<IntentFilter>(), new ArrayList<ComponentName>(), app.getPackageName()));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm().getComponentEnabledSetting(launcherName));
		assertTrue(launcher.isFinishing());
		assertEquals(IntroActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void forgotPinShowsItAfterTheAccountCheck() throws Exception {
		PreferUtil.setPreferences(app, "PREF_APP_PW", "4321");
		final SecurityActivity a = open(SecurityActivity.FROM_LAUNCHER);
		// Registers the account that the forgot-PIN popup is checked against.
		AccountSteps.member(a, "pinowner", "secret12");

		a.findViewById(R.id.mImageViewAllCancel).performClick();
		idle();
		Dialog popup = ShadowDialog.getLatestDialog();
		((EditText) popup.findViewById(R.id.editTextEmail)).setText("pinowner");
		((EditText) popup.findViewById(R.id.editTextCode)).setText("secret12");
		popup.findViewById(R.id.mButtonOK).performClick();
		// Waits until the popup has been replaced and an alert holding the answer is showing.
		ApiServerRule.idleUntil(() -> ShadowDialog.getLatestDialog() != popup && alert() != null);
		// The alert shows the stored PIN between two string resources.
		assertEquals(app.getString(R.string.dialog_find_pw01) + "4321" + app.getString(R.string.dialog_find_pw02), alert());
	}
}
