/*
 * Fetches notices for this app and the device's country and hands the reply to a ResponseListner.
 * Unlike the other request classes, its failure path has no country check. Any non-success code
 * other than the two it treats as success is reported with the server's serverMsg text.
 */
package kr.co.mellavik.restrictiontimeservice.request;

import android.content.Context;

import java.util.Locale;

import kr.co.mellavik.restrictiontimeservice.Constants;
import kr.co.mellavik.restrictiontimeservice.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestNotice extends BaseRequest {

	public RequestNotice(Context c, ResponseListner _responseListner) {
		mContext = c;
		responseListner = _responseListner;
		requestNotice(c);
	}

	private ResponseListner responseListner;

	public interface ResponseListner {

		void Success(JSONObject node);

		void Fail(String message);

	}

	private Context mContext;

	private void requestNotice(Context c) {

		// getCountry returns the region part of the locale, for example KR for a Korean-region
		// device. That string is sent as the country code.
		Locale sysLocale = c.getResources().getConfiguration().locale;
		String locale = sysLocale.getCountry();

		String host = Constants.URL_HEADER;
		String commond = Constants.URL_NOTICE;

		addParameter(Constants.PARAMETER_APP_NAME, c.getString(R.string.app_name));
		addParameter(Constants.PARAMETER_COUNTRY_CODE, locale);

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
				// Codes 501 and 502 are passed on as success
				String code = node.getString("code");
				if (code.equals("501")) {
					responseListner.Success(node);
				} else if (code.equals("502")) {
					responseListner.Success(node);

				} else {
					responseListner.Fail(node.getString(RESULT_JSON_KEY_SERVER_MSG));
				}
			} catch (JSONException e) {
				// A reply without code or serverMsg throws here. The trace is printed and the
				// listener gets no callback.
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
