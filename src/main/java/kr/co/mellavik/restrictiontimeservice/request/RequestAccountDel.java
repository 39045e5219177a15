/*
 * Asks the server to delete a member account identified by an ID and password, and reports the
 * outcome to a ResponseListner. The constructor stores the context and listener and then sends the
 * request at once, so both are in place before the base handler can call back. A success reply
 * goes to Success with the whole JSON node. A null reply or a failure code goes to Fail with a
 * message chosen by the device's country.
 */
package kr.co.mellavik.restrictiontimeservice.request;

import android.content.Context;

import java.util.Locale;

import kr.co.mellavik.restrictiontimeservice.Constants;
import kr.co.mellavik.restrictiontimeservice.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestAccountDel extends BaseRequest {

	public RequestAccountDel(Context c, String id, String pw, ResponseListner _responseListner) {
		mContext = c;
		responseListner = _responseListner;
		requestAccountDel(c, id, pw);
	}

	private ResponseListner responseListner;

	public interface ResponseListner {

		void Success(JSONObject node);

		void Fail(String message);

	}

	private Context mContext;

	private void requestAccountDel(Context c, String id, String pw) {

		String host = Constants.URL_HEADER;
		String commond = Constants.URL_MEMBER_DELETE;

		addParameter(Constants.PARAMETER_MEMBER_ID, id);
		addParameter(Constants.PARAMETER_PASSWORD, pw);

		request(c, host, commond);
	}

	@Override
	protected void onPostRequest(JSONObject node) {
		if (responseListner != null) {
			responseListner.Success(node);
		}
	}

	@Override
	protected void isNotSuccess(JSONObject node) {
		super.isNotSuccess(node);
		if (responseListner != null) {

			try {
				Locale sysLocale = mContext.getResources().getConfiguration().locale;

				// Outside Korea a generic error with the code is shown instead of the server message
				if (!sysLocale.getCountry().equals("KR")) {
					responseListner.Fail(mContext.getString(R.string.network_error) + "\n ERROR CODE : "
							+ node.getString("code"));
				} else {
					responseListner.Fail(node.getString(RESULT_JSON_KEY_SERVER_MSG));
				}
			} catch (JSONException e) {
				// If the reply lacks a key read above, the exception is only printed and the
				// listener receives no callback at all.
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void isNullNode() {
		super.isNullNode();
		if (responseListner != null) {
			responseListner.Fail(mContext.getString(R.string.network_error));
		}
	}
}
