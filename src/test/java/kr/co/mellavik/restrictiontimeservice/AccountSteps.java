/*
 * Test helpers that drive screens the way a user does and then wait for the app's network replies.
 * Every wait goes through ApiServerRule.idleUntil, which keeps running the main looper while
 * request threads answer. They must therefore be called from the test thread, and member needs a
 * running ApiServerRule server.
 */
package kr.co.mellavik.restrictiontimeservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;

import kr.co.mellavik.restrictiontimeservice.activity.LoginActivity;
import kr.co.mellavik.restrictiontimeservice.popup.PopupDialog;
import kr.co.mellavik.restrictiontimeservice.request.RequestJoin;
import kr.co.mellavik.restrictiontimeservice.utils.PreferUtil;

/** Steps the account tests share: typing, reading and closing the app's alerts, a member to work with. */
public class AccountSteps {

	/** Taps the field (Robolectric's activity keeps its own focus record) and types the text. */
	public static void type(EditText field, String text) {
		field.requestFocus();
		// Only an Activity context has a shadow focus record; a field in any other context just
		// gets requestFocus.
		if (field.getContext() instanceof Activity) {
			shadowOf((Activity) field.getContext()).setCurrentFocus(field);
		}
		field.setText(text);
	}

	/** The message of the alert on screen (PopupDialog shows it in tv_msg), or null when none is showing. */
	public static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Checks isShowing so that an earlier, dismissed alert is not read again. An alert without
		// tv_msg also gives null.
		TextView message = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.tv_msg);
		return message == null ? null : message.getText().toString();
	}

	/** Taps the alert's button (the positive one). */
	public static void tapAlert(int which) {
		// Idles the main looper after the click so that whatever the button's listener posts, such
		// as starting the next screen, has run before the test checks.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void tapAlert() {
		tapAlert(DialogInterface.BUTTON_POSITIVE);
	}

	/** Idles the main looper until the requests under way have been answered (their progress dialog gone). */
	public static void answered() throws Exception {
		// Waits on the static PopupDialog progress state, so a progress dialog left showing by an
		// earlier test makes this time out after 20 s.
		ApiServerRule.idleUntil(() -> !PopupDialog.isShowing());
	}

	/** Types the ID and password on the login screen and taps Log in. */
	public static void logIn(LoginActivity login, String id, String pw) throws Exception {
		type((EditText) login.findViewById(R.id.mEditTextViewID), id);
		type((EditText) login.findViewById(R.id.mEditTextViewPW), pw);
		login.findViewById(R.id.mButtonLogin).performClick();
		answered();
	}

	/** Registers a member through the app's sign-up request and stores its ID as the app does. */
	public static JSONObject member(Activity activity, String id, String pw) throws Exception {
		// A one-element array lets the anonymous listener hand the reply back, since it can only
		// capture final locals.
		final JSONObject[] reply = new JSONObject[1];
		new RequestJoin(activity, id, pw, new RequestJoin.ResponseListner() {
			@Override
			public void Success(JSONObject node) {
				reply[0] = node;
			}

			@Override
			public void Fail(String message) {
				throw new AssertionError(message);
			}
		});
		// Returns once Success has run. Callers read tokenID and seed from the server's JSON
		// reply.
		ApiServerRule.idleUntil(() -> reply[0] != null);
		PreferUtil.setPreferences(activity, "PREF_ID", id);
		return reply[0];
	}
}
