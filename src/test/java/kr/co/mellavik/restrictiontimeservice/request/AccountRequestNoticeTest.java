/*
 * Feeds RequestNotice.isNotSuccess hand-made JSON replies and records, in order, which listener
 * callback each one reaches.
 */
package kr.co.mellavik.restrictiontimeservice.request;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kr.co.mellavik.restrictiontimeservice.ApiServerRule;
import kr.co.mellavik.restrictiontimeservice.R;
import kr.co.mellavik.restrictiontimeservice.activity.LoginActivity;

/** RequestNotice's reading of replies the API replacement never gives (it answers 000 or 501); no server runs here. */
@RunWith(RobolectricTestRunner.class)
public class AccountRequestNoticeTest {

	@Test
	public void codes501And502PassAsSuccessOthersFailWithTheServerMessage() throws Exception {
		Activity activity = Robolectric.setupActivity(LoginActivity.class);
		final StringBuilder heard = new StringBuilder();
		RequestNotice request = new RequestNotice(activity, new RequestNotice.ResponseListner() {
			@Override
			public void Success(JSONObject node) {
				heard.append("ok " + node.optString("code") + ";");
			}

			@Override
			public void Fail(String message) {
				heard.append("fail " + message + ";");
			}
		});
		// Constructing RequestNotice already makes a request. With no server it fails with the
		// generic network-error text, and waiting for that failure keeps it ahead of the lines
		// added below.
		ApiServerRule.idleUntil(() -> heard.length() > 0);
		request.isNotSuccess(new JSONObject("{\"code\":\"501\"}"));
		request.isNotSuccess(new JSONObject("{\"code\":\"502\"}"));
		// Any other code fails with serverMsg, the text meant for the user, and never with msg,
		// the log text.
		request.isNotSuccess(new JSONObject("{\"code\":\"500\",\"msg\":\"log\",\"serverMsg\":\"Try later.\"}"));
		assertEquals("fail " + activity.getString(R.string.network_error) + ";ok 501;ok 502;fail Try later.;", heard.toString());
	}
}
