/*
 * Launches IntroActivity and checks that its version label reads "Version 1.0.0".
 */
package kr.co.mellavik.restrictiontimeservice.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kr.co.mellavik.restrictiontimeservice.R;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

	@Test
	public void launchShowsTheVersion() {
		// setup() runs create, start and resume, so the label has been filled in before it is
		// read.
		IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
		assertEquals("Version 1.0.0", ((TextView) activity.findViewById(R.id.mTextViewVersion)).getText().toString());
	}
}
