/*
 * Runs the intro with no API server, so its requests get no reply. Checks that the error alert
 * ends the app, and that pressing back during the intro leads to no alert.
 */
package kr.co.mellavik.restrictiontimeservice.activity;

import static kr.co.mellavik.restrictiontimeservice.AccountSteps.alert;
import static kr.co.mellavik.restrictiontimeservice.AccountSteps.tapAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kr.co.mellavik.restrictiontimeservice.AccountSteps;
import kr.co.mellavik.restrictiontimeservice.R;

/** Launch with the API server down (no ApiServerRule here): no reply → alert → the app ends. */
@RunWith(RobolectricTestRunner.class)
public class AccountIntroOfflineTest {

	@Test
	public void serverDownAlertsThenFinishes() throws Exception {
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		// Advances the clock past the intro's 2 s delay, then waits for the progress dialog to go.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		AccountSteps.answered();
		assertEquals(intro.getString(R.string.network_error), alert());
		// The alert does not end the activity by itself; only its button does.
		assertFalse(intro.isFinishing());
		tapAlert();
		assertTrue(intro.isFinishing());
		// Ending after the alert starts no other screen.
		assertNull(shadowOf(intro).getNextStartedActivity());
	}

	@Test
	public void backDuringTheIntroSendsNothing() throws Exception {
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		// Back is pressed before the 2 s delay runs out. No alert afterwards shows that no request
		// failed.
		intro.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		AccountSteps.answered();
		assertNull(alert());
	}
}
