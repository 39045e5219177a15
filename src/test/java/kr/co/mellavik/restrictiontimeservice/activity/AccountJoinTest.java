/*
 * Walks sign-up through JoinActivity against the API server. It covers the ID check, the local
 * field rules, a successful join that hands over to PIN setup, the Korean terms popup, and a join
 * after LoginActivity's static reference is lost. open starts each attempt fresh from the login
 * screen. checkId and joinWith type, tap and wait for replies, and the tests read the alert that
 * results.
 */
package kr.co.mellavik.restrictiontimeservice.activity;

import static kr.co.mellavik.restrictiontimeservice.AccountSteps.alert;
import static kr.co.mellavik.restrictiontimeservice.AccountSteps.answered;
import static kr.co.mellavik.restrictiontimeservice.AccountSteps.tapAlert;
import static kr.co.mellavik.restrictiontimeservice.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kr.co.mellavik.restrictiontimeservice.ApiServerRule;
import kr.co.mellavik.restrictiontimeservice.R;
import kr.co.mellavik.restrictiontimeservice.popup.PopupDialog;
import kr.co.mellavik.restrictiontimeservice.popup.PopupTerms;
import kr.co.mellavik.restrictiontimeservice.utils.PreferUtil;

/** Sign-up from the login screen against the API replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountJoinTest {

	/**
	 * There is one server for the class, so an ID taken in one test stays taken in the next; each
	 * test uses its own ID.
	 */
	@ClassRule
	public static ApiServerRule server = new ApiServerRule();

	/**
	 * Both fields are replaced on every open(), and the assertions act on the latest pair.
	 */
	private LoginActivity login;
	private JoinActivity join;

	/** Opens the sign-up screen from the login screen. */
	private void open() {
		PopupDialog.dismissProgress(); // a progress an earlier test left showing (static)
		login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.mButtonJoin).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		// JoinActivity is built from the intent the Join button started, so any extras on that
		// intent reach the screen.
		join = Robolectric.buildActivity(JoinActivity.class, intent).setup().get();
	}

	private void checkId(String id) throws Exception {
		type((EditText) join.findViewById(R.id.mEditTextViewID), id);
		join.findViewById(R.id.mImageViewCheckId).performClick();
		answered();
	}

	/** Types both passwords, taps Sign up and returns the alert it gives. */
	private String joinWith(String pw1, String pw2) throws Exception {
		type((EditText) join.findViewById(R.id.mEditTextPW01), pw1);
		type((EditText) join.findViewById(R.id.mEditTextPW02), pw2);
		join.findViewById(R.id.mLinearLayoutJoin).performClick();
		answered();
		return alert();
	}

	/**
	 * A join ends with the completion alert. Its button opens SecurityActivity with from = 1000
	 * and finishes both the sign-up and the login screen.
	 */
	private void assertPinSetupFollows() {
		assertEquals(join.getString(R.string.join_complete), alert());
		tapAlert();
		Intent pin = shadowOf(join).getNextStartedActivity();
		assertEquals(SecurityActivity.class.getName(), pin.getComponent().getClassName());
		assertEquals(1000, pin.getIntExtra("from", 0));
		assertTrue(join.isFinishing());
		assertTrue(login.isFinishing());
	}

	@Test
	public void signUpChecksTheFieldsThenOpensPinSetup() throws Exception {
		open();
		// An empty ID gives the empty-value alert. A single space gets past that and comes back as
		// the server's error 100.
		checkId("");
		assertEquals(join.getString(R.string.join_error_empty_value), alert());
		checkId(" ");
		assertEquals(join.getString(R.string.network_error) + "\n ERROR CODE : 100", alert());
		// Signing up before any ID has passed the check is refused.
		assertEquals(join.getString(R.string.join_error_not_match_check), joinWith("abc123", "abc123"));
		checkId("join1");
		// An available ID is reported by a toast, not an alert. Typing another ID afterwards voids
		// the check, while retyping join1 is accepted again without a new check.
		assertEquals(join.getString(R.string.join_enable_id), ShadowToast.getTextOfLatestToast());
		type((EditText) join.findViewById(R.id.mEditTextViewID), "join2");
		assertEquals(join.getString(R.string.join_error_not_match_check), joinWith("abc123", "abc123"));
		type((EditText) join.findViewById(R.id.mEditTextViewID), "join1");
		// The field rules in the order the tests expect: either password empty, then the two
		// differing, then the format. "abcdef" fails the format for having no digit.
		assertEquals(join.getString(R.string.join_error_empty_value), joinWith("", "abc123"));
		assertEquals(join.getString(R.string.join_error_empty_value), joinWith("abc123", ""));
		assertEquals(join.getString(R.string.join_error_not_match_pw), joinWith("abc123", "abc124"));
		assertEquals(join.getString(R.string.join_error_pw), joinWith("abcdef", "abcdef"));
		assertFalse(join.isFinishing());

		// Success stores the ID, a starting ruby count of 10, a token and a seed.
		joinWith("abc123", "abc123");
		assertEquals("join1", PreferUtil.getPreferences(join, "PREF_ID"));
		assertEquals("10", PreferUtil.getPreferences(join, "PREF_RUBY"));
		assertFalse(PreferUtil.getPreferences(join, "PREF_ID_TOKEN").isEmpty());
		assertFalse(PreferUtil.getPreferences(join, "PREF_SEED").isEmpty());
		assertPinSetupFollows();

		// A second attempt at join1, which is already registered, gets the 051 alert and leaves
		// the ID unchecked.
		open();
		checkId("join1");
		assertEquals(join.getString(R.string.network_error_051), alert());
		assertEquals(join.getString(R.string.join_error_not_match_check), joinWith("abc123", "abc123"));
	}

	@Test
	@Config(qualifiers = "ko-rKR")
	public void signUpInKoreaShowsTheTermsFirst() throws Exception {
		open();
		checkId("join3");
		joinWith("abc123", "abc123");
		// Under the ko-rKR locale, the terms popup comes up before the join goes ahead.
		PopupTerms terms = (PopupTerms) ShadowDialog.getLatestDialog();
		assertTrue(terms.isShowing());
		// Closing the terms cancels the join: no alert follows and no ID is stored.
		terms.findViewById(R.id.imageViewClose).performClick();
		answered();
		assertNull(alert());
		assertEquals("", PreferUtil.getPreferences(join, "PREF_ID"));

		joinWith("abc123", "abc123");
		terms = (PopupTerms) ShadowDialog.getLatestDialog();
		// Accepting the terms sends the join, and the usual PIN setup follows.
		terms.findViewById(R.id.mButtonOK).performClick();
		answered();
		assertPinSetupFollows();
	}

	@Test
	public void signUpWithoutTheLoginScreenStillOpensPinSetup() throws Exception {
		open();
		LoginActivity.loginActivity = null; // the process was recreated on the sign-up screen
		checkId("join4");
		joinWith("abc123", "abc123");
		tapAlert();
		// The PIN screen still opens and sign-up still finishes, even with no login screen to
		// close.
		assertEquals(SecurityActivity.class.getName(), shadowOf(join).getNextStartedActivity().getComponent().getClassName());
		assertTrue(join.isFinishing());
	}
}
