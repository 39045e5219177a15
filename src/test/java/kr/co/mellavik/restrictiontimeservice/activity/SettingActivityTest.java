/*
 * Tests the rows of the settings screen. The version row compares the built version with
 * PREF_SERVER_VERSION and offers an update only when they differ. The help, PIN and notice rows
 * open their screens with the expected extras or content. The email row swaps its arrow drawable
 * while it is pressed. The terms row appears only under a Korean locale. click taps a row, runs
 * the main looper and returns the latest dialog.
 */
package kr.co.mellavik.restrictiontimeservice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import kr.co.mellavik.restrictiontimeservice.R;
import kr.co.mellavik.restrictiontimeservice.popup.PopupNotice;
import kr.co.mellavik.restrictiontimeservice.popup.PopupTerms;
import kr.co.mellavik.restrictiontimeservice.utils.PreferUtil;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	private SettingActivity open() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	private Dialog click(SettingActivity activity, int row) {
		activity.findViewById(row).performClick();
		// Runs posted work so that a dialog shown from it exists before the latest dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	private String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString();
	}

	@Test
	public void versionRowComparesWithTheServerVersion() {
		SettingActivity activity = open();
		PreferUtil.setPreferences(activity, "PREF_SERVER_VERSION", "1.0.0");
		AlertDialog same = (AlertDialog) click(activity, R.id.mRelativeLayoutVersion);
		assertEquals("Current version: 1.0.0\nLatest version: 1.0.0", message(same));
		// When the versions match, the negative button is hidden and the dialog only informs.
		assertEquals(View.GONE, same.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		same.dismiss();

		PreferUtil.setPreferences(activity, "PREF_SERVER_VERSION", "1.1.0");
		AlertDialog newer = (AlertDialog) click(activity, R.id.mRelativeLayoutVersion);
		assertEquals("Current version: 1.0.0\nLatest version: 1.1.0", message(newer));
		assertEquals("Close", newer.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertEquals("Update", newer.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// Update opens the store page for this app's package.
		newer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=kr.co.mellavik.restrictiontimeservice", store.getDataString());
	}

	@Test
	public void rowsOpenTheirScreensAndHighlightWhileTouched() {
		SettingActivity activity = open();
		assertEquals(View.GONE, activity.findViewById(R.id.imageViewLeft).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.imageViewRight).getVisibility());
		// Under the default locale the terms row stays hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.mRelativeLayoutTerms).getVisibility());

		click(activity, R.id.mRelativeLayoutHelp);
		Intent help = shadowOf(activity).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		// Type 3 makes HelpActivity page through both guides.
		assertEquals(3, help.getIntExtra("type", 0));

		click(activity, R.id.mRelativeLayoutAppPW);
		Intent pin = shadowOf(activity).getNextStartedActivity();
		assertEquals(SecurityActivity.class.getName(), pin.getComponent().getClassName());
		assertEquals(1000, pin.getIntExtra("from", 0));

		// The notice HTML stored in preferences is loaded as-is into the popup's WebView.
		PreferUtil.setPreferences(activity, "PREF_NOTICE", "<p>notice text</p>");
		Dialog notice = click(activity, R.id.mRelativeLayoutNotice);
		assertTrue(notice instanceof PopupNotice);
		WebView web = (WebView) notice.findViewById(R.id.webView);
		assertEquals("<p>notice text</p>", shadowOf(web).getLastLoadData().data);

		View row = activity.findViewById(R.id.mRelativeLayoutEmail);
		ImageView arrow = (ImageView) activity.findViewById(R.id.mImageViewEmail);
		// A press shows the "on" arrow and the release restores the "off" arrow.
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(R.drawable.right_arrow_on, shadowOf(arrow.getDrawable()).getCreatedFromResId());
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals(R.drawable.right_arrow_off, shadowOf(arrow.getDrawable()).getCreatedFromResId());
	}

	@Test
	@Config(qualifiers = "ko-rKR")
	public void termsRowOpensTheTermsInKorea() {
		SettingActivity activity = open();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.mRelativeLayoutTerms).getVisibility());
		// Under the Korean locale the row is visible and opens PopupTerms.
		assertTrue(click(activity, R.id.mRelativeLayoutTerms) instanceof PopupTerms);
	}
}
