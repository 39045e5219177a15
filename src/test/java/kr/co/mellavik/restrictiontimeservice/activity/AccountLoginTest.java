/*
 * Drives the login screen against the replacement API server held by the class rule, and checks
 * that empty input, a refused password and a good login each end differently. AccountSteps.member
 * registers an account first. logIn fills in and submits the form, and alert reads the dialog that
 * results. A good login must start MainActivity, finish the login screen and write the account
 * fields into preferences. A second test runs under a Korean locale and expects the server's own
 * refusal text in the alert.
 */
package kr.co.mellavik.restrictiontimeservice.activity;

import static kr.co.mellavik.restrictiontimeservice.AccountSteps.alert;
import static kr.co.mellavik.restrictiontimeservice.AccountSteps.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import kr.co.mellavik.restrictiontimeservice.AccountSteps;
import kr.co.mellavik.restrictiontimeservice.ApiServerRule;
import kr.co.mellavik.restrictiontimeservice.R;
import kr.co.mellavik.restrictiontimeservice.utils.PreferUtil;

/** Login against the API replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

	/**
	 * A class rule, so one server serves both tests and any accounts registered on it are shared
	 * between them.
	 */
	@ClassRule
	public static ApiServerRule server = new ApiServerRule();

	@Test
	public void loginStoresTheAccountAndOpensMain() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		JSONObject member = AccountSteps.member(login, "login1", "secret1");
		// Clears the stored ID so that the later PREF_ID assertion can only pass if the successful
		// login writes it.
		PreferUtil.setPreferences(login, "PREF_ID", "");

		logIn(login, "login1", "");
		assertEquals(login.getString(R.string.join_error_empty_value), alert());
		logIn(login, "login1", "secret2");
		// A wrong password for an existing account is shown as the generic network error with code
		// 053 appended, and no activity is started.
		assertEquals(login.getString(R.string.network_error) + "\n ERROR CODE : 053", alert());
		assertNull(shadowOf(login).getNextStartedActivity());

		// Only the correct password moves on: MainActivity starts and the login screen finishes.
		logIn(login, "login1", "secret1");
		Intent main = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertEquals("login1", PreferUtil.getPreferences(login, "PREF_ID"));
		assertEquals("10", PreferUtil.getPreferences(login, "PREF_RUBY"));
		assertFalse(PreferUtil.getPreferences(login, "PREF_ID_TOKEN").isEmpty());
		// The stored token must differ from the tokenID returned at registration, so the test
		// requires the token issued by the login itself.
		assertFalse(PreferUtil.getPreferences(login, "PREF_ID_TOKEN").equals(member.getString("tokenID")));
		assertEquals(member.getString("seed"), PreferUtil.getPreferences(login, "PREF_SEED"));
	}

	@Test
	@Config(qualifiers = "ko-rKR")
	public void refusalInKoreaShowsTheServerMessage() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		logIn(login, "nobody", "secret1");
		assertEquals("The ID or password is incorrect.", alert());
		assertFalse(login.isFinishing());
	}
}
