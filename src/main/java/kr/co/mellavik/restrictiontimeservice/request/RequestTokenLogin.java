/*
 * Logs in with a token instead of an ID and password. The token and the app name are the only
 * parameters sent to the token-login command. BaseRequest dispatches the reply, and this class
 * forwards it to a ResponseListner as Success with the node or as Fail with a country-dependent
 * message.
 */
package kr.co.mellavik.restrictiontimeservice.request;

import android.content.Context;

import java.util.Locale;

import kr.co.mellavik.restrictiontimeservice.Constants;
import kr.co.mellavik.restrictiontimeservice.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestTokenLogin extends BaseRequest {

	public RequestTokenLogin(Context c, String token, ResponseListner _responseListner) {
		mContext = c;
		responseListner = _responseListner;
		requestLogin(c, token);
	}

	private ResponseListner responseListner;

	public interface ResponseListner {

		void Success(JSONObject node);

		void Fail(String message);

	}

	private Context mContext;

	/**
	 * This shares its name with RequestLogin's private method but builds a different parameter set
	 * and targets a different command.
	 */
	private void requestLogin(Context c, String token) {

		String appName = c.getString(R.string.app_name);

		String host = Constants.URL_HEADER;
		String commond = Constants.URL_TOKEN_LOGIN;

		addParameter(Constants.PARAMETER_TOKEN_ID, token);
		addParameter(Constants.PARAMETER_APP_NAME, appName);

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

				// Non-KR devices see network_error plus the raw code, and KR devices see the
				// reply's serverMsg. If either key is missing, the exception is printed and no
				// callback fires.
				if (!sysLocale.getCountry().equals("KR")) {
					responseListner.Fail(mContext.getString(R.string.network_error) + "\n ERROR CODE : "
							+ node.getString("code"));
				} else {
					responseListner.Fail(node.getString(RESULT_JSON_KEY_SERVER_MSG));
				}
			} catch (JSONException e) {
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
