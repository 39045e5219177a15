/*
 * Walks each account popup through its whole flow from the settings screen, with the class-wide
 * ApiServerRule behind it. open() builds a SettingActivity, sets up the given member with password
 * secret1 through AccountSteps.member, clicks a row and returns the dialog ShadowDialog saw last.
 * type() fills a field; tap() clicks a button and then calls answered() before any check. alert()
 * reads the message dialog each step raises and tapAlert() dismisses it. The rule spans the whole
 * class, so each test uses its own member ID.
 */
package kr.co.mellavik.restrictiontimeservice.popup;

import static kr.co.mellavik.restrictiontimeservice.AccountSteps.alert;
import static kr.co.mellavik.restrictiontimeservice.AccountSteps.answered;
import static kr.co.mellavik.restrictiontimeservice.AccountSteps.logIn;
import static kr.co.mellavik.restrictiontimeservice.AccountSteps.tapAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Process;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import kr.co.mellavik.restrictiontimeservice.AccountSteps;
import kr.co.mellavik.restrictiontimeservice.ApiServerRule;
import kr.co.mellavik.restrictiontimeservice.R;
import kr.co.mellavik.restrictiontimeservice.activity.LoginActivity;
import kr.co.mellavik.restrictiontimeservice.activity.MainActivity;
import kr.co.mellavik.restrictiontimeservice.activity.SettingActivity;
import kr.co.mellavik.restrictiontimeservice.utils.PreferUtil;

/** E-mail, password change and account delete, opened from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountPopupTest {

	/**
	 * JUnit applies a class rule once around all the tests in this class, not around each test.
	 */
	@ClassRule
	public static ApiServerRule server = new ApiServerRule();

	/**
	 * Set by open(); the tests read resource strings and the email row title from it.
	 */
	private SettingActivity settings;

	/** Opens the settings screen of a new member and taps the row; returns the popup it opens. */
	private Dialog open(String id, int row) throws Exception {
		settings = Robolectric.setupActivity(SettingActivity.class);
		AccountSteps.member(settings, id, "secret1");
		settings.findViewById(row).performClick();
		// The row click must have opened the popup synchronously; otherwise this returns an
		// earlier dialog or null.
		return ShadowDialog.getLatestDialog();
	}

	private static void type(Dialog popup, int field, String text) {
		AccountSteps.type((EditText) popup.findViewById(field), text);
	}

	private static void tap(Dialog popup, int button) throws Exception {
		popup.findViewById(button).performClick();
		answered();
	}

	@Test
	public void emailIsCertifiedAndRegistered() throws Exception {
		PopupEmail popup = (PopupEmail) open("mail1", R.id.mRelativeLayoutEmail);
		// An address without @ must raise the same empty-value message as a blank field.
		type(popup, R.id.editTextEmail, "mail1.example.com");
		tap(popup, R.id.buttonSend);
		assertEquals(settings.getString(R.string.join_error_empty_value), alert());

		type(popup, R.id.editTextEmail, "mail1@example.com");
		tap(popup, R.id.buttonSend);
		assertEquals(settings.getString(R.string.setting_email_send_complete), alert());
		assertEquals(settings.getString(R.string.setting_email_resend), ((Button) popup.findViewById(R.id.buttonSend)).getText());
		tapAlert();
		// lastCode() must give the certification code just issued to this address, or the OK step
		// below would be refused.
		type(popup, R.id.editTextCode, server.lastCode());
		tap(popup, R.id.mButtonOK);
		assertEquals(settings.getString(R.string.setting_verification_succes), alert());
		tapAlert();
		// Success must show in the PREF_EMAIL_REGIST preference and in the settings row title, and
		// must close the popup.
		assertTrue(PreferUtil.getPreferencesBoolean(settings, "PREF_EMAIL_REGIST"));
		assertEquals(settings.getString(R.string.setting_05_2),
				((TextView) settings.findViewById(R.id.mTextViewEmailTitle)).getText());
		assertFalse(popup.isShowing());
	}

	@Test
	public void passwordChangeTakesEffectAtLogin() throws Exception {
		PopupChangePW popup = (PopupChangePW) open("pw1", R.id.mRelativeLayoutAccountPW);
		// Tapping OK with every field still empty must be refused first.
		tap(popup, R.id.mButtonOK);
		assertEquals(settings.getString(R.string.join_error_empty_value), alert());
		type(popup, R.id.editTextPW, "secret1");
		type(popup, R.id.editTextNew, "secret2");
		// The new and repeated passwords differ here, so the mismatch check fires; correcting only
		// the repeat field is then enough.
		type(popup, R.id.editTextAgain, "secret3");
		tap(popup, R.id.mButtonOK);
		assertEquals(settings.getString(R.string.join_error_not_match_pw), alert());
		type(popup, R.id.editTextAgain, "secret2");
		tap(popup, R.id.mButtonOK);
		assertEquals(settings.getString(R.string.dialog_changed_pw), alert());
		tapAlert();
		assertFalse(popup.isShowing());

		// A fresh login that reaches MainActivity with the new password shows the change was
		// stored by the server, not only in the app.
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		logIn(login, "pw1", "secret2");
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void accountDeleteClearsTheAppAndTheServer() throws Exception {
		// MainActivity is started first so that the delete can be seen finishing it as well.
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		PopupIdPw check = (PopupIdPw) open("del1", R.id.mRelativeLayoutDel);
		type(check, R.id.editTextEmail, "del1");
		// In this popup editTextEmail takes the member ID and editTextCode the password. A wrong
		// password shows error 053, the code ApiServer refuses a wrong password with.
		type(check, R.id.editTextCode, "secret2");
		tap(check, R.id.mButtonOK);
		assertEquals(settings.getString(R.string.network_error) + "\n ERROR CODE : 053", alert());
		type(check, R.id.editTextCode, "secret1");
		tap(check, R.id.mButtonOK);
		// A correct password closes the check popup and leaves PopupAccountDel as the latest
		// dialog.
		assertFalse(check.isShowing());

		PopupAccountDel popup = (PopupAccountDel) ShadowDialog.getLatestDialog();
		// OK without the checkbox ticked must leave the popup open.
		tap(popup, R.id.mButtonOK);
		assertTrue(popup.isShowing());
		((CheckBox) popup.findViewById(R.id.checkBox)).setChecked(true);
		tap(popup, R.id.mButtonOK);
		assertEquals(settings.getString(R.string.dialog_account_deleted), alert());
		tapAlert();
		// Deletion must empty the stored ID and token, finish both activities and kill the
		// process. Robolectric only records the kill, so the test keeps running.
		assertEquals("", PreferUtil.getPreferences(settings, "PREF_ID"));
		assertEquals("", PreferUtil.getPreferences(settings, "PREF_ID_TOKEN"));
		assertTrue(main.isFinishing());
		assertTrue(settings.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// A new login must fail with 052, ApiServer's code for an unknown member, which proves the
		// account is gone on the server side too.
		logIn(login, "del1", "secret1");
		assertEquals(login.getString(R.string.network_error) + "\n ERROR CODE : 052", alert());
	}
}
