/*
 * Drives IntroActivity against the API server, covering notices, forced updates and token login.
 * launch waits out the intro and its replies. next reports what the intro opened: a class name for
 * an explicit intent and the data URI otherwise. There is one server per class, so each test sets
 * its own notice; preferences persist across launches within a test.
 */
package kr.co.mellavik.restrictiontimeservice.activity;

import static kr.co.mellavik.restrictiontimeservice.AccountSteps.alert;
import static kr.co.mellavik.restrictiontimeservice.AccountSteps.tapAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import kr.co.mellavik.restrictiontimeservice.AccountSteps;
import kr.co.mellavik.restrictiontimeservice.ApiServerRule;
import kr.co.mellavik.restrictiontimeservice.R;
import kr.co.mellavik.restrictiontimeservice.popup.PopupNotice;
import kr.co.mellavik.restrictiontimeservice.utils.PreferUtil;

/** Launch and auto-login against the API replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountIntroTest {

	@ClassRule
	public static ApiServerRule server = new ApiServerRule();

	/** Launches the app and waits out the 2 s intro until the replies have been handled. */
	private static IntroActivity launch() throws Exception {
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		AccountSteps.answered();
		return intro;
	}

	private static String next(IntroActivity intro) {
		Intent intent = shadowOf(intro).getNextStartedActivity();
		// An intent with no component, such as the market link, is identified by its data string.
		return intent == null ? null : intent.getComponent() == null ? intent.getDataString()
				: intent.getComponent().getClassName();
	}

	@Test
	public void noNoticeGoesToLogin() throws Exception {
		// An empty notice file means no notice, and the intro goes straight to login.
		server.setNotice("");
		IntroActivity intro = launch();
		assertEquals(LoginActivity.class.getName(), next(intro));
		assertTrue(intro.isFinishing());
	}

	@Test
	public void olderThanMinVersionAsksForTheUpdate() throws Exception {
		// minVersion and version are both 1.0.1, above the app's version, so the intro stops with
		// the update alert.
		server.setNotice("noticeSeq=3\ndescription=News\nminVersion=1.0.1\nversion=1.0.1\n");
		IntroActivity intro = launch();
		assertEquals(intro.getString(R.string.dialog_update), alert());
		tapAlert();
		assertEquals("market://details?id=kr.co.mellavik.restrictiontimeservice", next(intro));
		assertTrue(intro.isFinishing());
		// The server version is not saved when an update is forced.
		assertEquals("", PreferUtil.getPreferences(intro, "PREF_SERVER_VERSION"));
	}

	@Test
	public void newNoticeShowsThePopupOnce() throws Exception {
		// noticeSeq 7 is new and of type 1. Its HTML description is saved as sent, and 1.0.2 is
		// saved as the server version.
		server.setNotice("noticeSeq=7\nnoticeTypeSeq=1\ndescription=<b>News</b>\nminVersion=1.0.0\nversion=1.0.2\n");
		IntroActivity intro = launch();
		PopupNotice popup = (PopupNotice) ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		assertEquals("<b>News</b>", PreferUtil.getPreferences(intro, "PREF_NOTICE"));
		assertEquals("1.0.2", PreferUtil.getPreferences(intro, "PREF_SERVER_VERSION"));
		((CheckBox) popup.findViewById(R.id.checkBox)).setChecked(true);
		popup.findViewById(R.id.imageViewClose).performClick();
		assertEquals("7", PreferUtil.getPreferences(intro, "PREF_NOTICE_ID"));
		assertEquals(LoginActivity.class.getName(), next(intro));

		// seen: straight on; a notice of type 2 ends the app
		assertEquals(LoginActivity.class.getName(), next(launch()));
		server.setNotice("noticeSeq=8\nnoticeTypeSeq=2\ndescription=Closed\nminVersion=1.0.0\n");
		intro = launch();
		ShadowDialog.getLatestDialog().findViewById(R.id.imageViewClose).performClick();
		assertTrue(intro.isFinishing());
		assertNull(next(intro));
		// Notice 8 was closed without ticking the box, so the seen id stays 7.
		assertEquals("7", PreferUtil.getPreferences(intro, "PREF_NOTICE_ID"));
	}

	@Test
	public void savedTokenLogsIn() throws Exception {
		server.setNotice("");
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// Registers through LoginActivity, then clears PREF_ID so the intro has to get the ID from
		// the token alone.
		JSONObject member = AccountSteps.member(login, "auto1", "secret1");
		PreferUtil.setPreferences(login, "PREF_ID", "");
		PreferUtil.setPreferences(login, "PREF_ID_TOKEN", member.getString("tokenID"));
		IntroActivity intro = launch();
		assertEquals(MainActivity.class.getName(), next(intro));
		assertEquals("auto1", PreferUtil.getPreferences(intro, "PREF_ID"));
		// The seed also comes from the token login's reply.
		assertEquals(member.getString("seed"), PreferUtil.getPreferences(intro, "PREF_SEED"));
	}

	@Test
	public void refusedTokenIsClearedAndGoesToLogin() throws Exception {
		server.setNotice("");
		// The server refuses this token with code 054. The intro clears the token and, after the
		// alert, sends the user to login.
		PreferUtil.setPreferences(RuntimeEnvironment.getApplication(), "PREF_ID_TOKEN", "expired");
		IntroActivity intro = launch();
		assertEquals(intro.getString(R.string.network_error) + "\n ERROR CODE : 054", alert());
		assertEquals("", PreferUtil.getPreferences(intro, "PREF_ID_TOKEN"));
		assertFalse(intro.isFinishing());
		tapAlert();
		assertEquals(LoginActivity.class.getName(), next(intro));
		assertTrue(intro.isFinishing());
	}
}
