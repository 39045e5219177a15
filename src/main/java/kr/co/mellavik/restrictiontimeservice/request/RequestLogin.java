/*
 * Logs a member in with an ID and password and reports the result to a ResponseListner. The
 * password is hashed with DataEncryptor's SHA1 setting before it is added, so the plain text never
 * enters the parameter list. The app name is sent along with them. BaseRequest routes the reply to
 * Success with the JSON node, or to Fail with a country-dependent message.
 */
package kr.co.mellavik.restrictiontimeservice.request;

import android.content.Context;

import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import kr.co.mellavik.restrictiontimeservice.Constants;
import kr.co.mellavik.restrictiontimeservice.R;
import kr.co.mellavik.restrictiontimeservice.crypto.DataEncryptor;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestLogin extends BaseRequest {

	public RequestLogin(Context c, String id, String pw, ResponseListner _responseListner) {
		mContext = c;
		responseListner = _responseListner;
		requestLogin(c, id, pw);
	}

	private ResponseListner responseListner;

	public interface ResponseListner {

		void Success(JSONObject node);

		void Fail(String message);

	}

	private Context mContext;

	private void requestLogin(Context c, String id, String pw) {

		String appName = c.getString(R.string.app_name);

		String host = Constants.URL_HEADER;
		String commond = Constants.URL_MEMBER_LOGIN;

		String cryptoPw = "";

		try {
			// On NoSuchAlgorithmException the error is only printed. The request still goes out,
			// with cryptoPw at its initial value.
			cryptoPw = DataEncryptor.encrypt(DataEncryptor.SHA1, pw);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		addParameter(Constants.PARAMETER_MEMBER_ID, id);
		addParameter(Constants.PARAMETER_PASSWORD, cryptoPw);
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

				// Non-KR example: code 123 yields the network_error text, a newline and " ERROR
				// CODE : 123". KR devices get the server's own serverMsg text instead.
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
