/*
 * Checks the codes that PopupDialog's alert, confirm, list and radio dialogs pass to OnClose,
 * collected in order in codes. It also checks that the progress dialog's state follows
 * showProgress and dismissProgress. press() clicks a button of the latest AlertDialog and idles
 * the main looper, so the queued click handling runs before the next dialog is shown.
 */
package kr.co.mellavik.restrictiontimeservice.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PopupDialogTest {

	private final List<Integer> codes = new ArrayList<Integer>();
	private final PopupDialog.OnPopupCloseListener listener = new PopupDialog.OnPopupCloseListener() {
		@Override
		public void OnClose(int cmd) {
			codes.add(cmd);
		}
	};

	private AlertDialog latest() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private void press(int button) {
		latest().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void dialogsReportTheirCodes() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String[] items = {"a", "b", "c"};
		PopupDialog.showAlert(activity, "t", "m", listener);
		press(AlertDialog.BUTTON_POSITIVE);
		PopupDialog.showConfirm(activity, "t", "m", listener);
		press(AlertDialog.BUTTON_POSITIVE);
		PopupDialog.showConfirm(activity, "t", "m", listener);
		press(AlertDialog.BUTTON_NEGATIVE);
		PopupDialog.showList(activity, "t", items, listener);
		// List and radio dialogs report the tapped index, so item 1 gives 1.
		shadowOf(latest()).clickOnItem(1);
		PopupDialog.showRadio(activity, "t", items, 0, listener);
		AlertDialog radio = latest();
		shadowOf(radio).clickOnItem(2);
		// A radio pick must close the dialog by itself, with no OK button.
		assertFalse(radio.isShowing());
		PopupDialog.showList(activity, "t", items, listener);
		latest().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		// Trace: alert OK gives 0, confirm OK gives 1, confirm Cancel gives 0, list item 1 gives
		// 1, radio item 2 gives 2, and cancelling a list gives -1.
		assertEquals(List.of(0, 1, 0, 1, 2, -1), codes);
	}

	@Test
	public void progressShowsAndDismisses() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PopupDialog.showProgress(activity, "wait");
		// PopupDialog.isShowing() is static and takes no dialog, so it reports a single progress
		// dialog shared by the whole class.
		assertTrue(PopupDialog.isShowing());
		PopupDialog.dismissProgress();
		assertFalse(PopupDialog.isShowing());
	}
}
