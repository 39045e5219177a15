/*
 * Registers a new member and sends the data to the join command. It collects the ID, a password
 * digest made by DataEncryptor with its SHA1 setting, the device's country code, the app name, a
 * device identifier and a starting currency value. Replies reach a ResponseListner through the
 * base class hooks. The failure text is chosen by country, as in the other request classes.
 */
package kr.co.mellavik.restrictiontimeservice.request;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import kr.co.mellavik.restrictiontimeservice.Constants;
import kr.co.mellavik.restrictiontimeservice.R;
import kr.co.mellavik.restrictiontimeservice.crypto.DataEncryptor;
import kr.co.mellavik.restrictiontimeservice.utils.StringHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestJoin extends BaseRequest {

	public RequestJoin(Context c, String id, String pw, ResponseListner _responseListner) {
		mContext = c;
		responseListner = _responseListner;
		requestJoin(c, id, pw);
	}

	private ResponseListner responseListner;

	public interface ResponseListner {

		void Success(JSONObject node);

		void Fail(String message);

	}

	private Context mContext;

	private void requestJoin(Context c, String id, String pw) {

		// The country code sent here is read from the configuration locale at request time.
		// isNotSuccess later reads the same source to pick its message, so both agree unless the
		// configuration changes in between.
		Locale sysLocale = c.getResources().getConfiguration().locale;
		String locale = sysLocale.getCountry();
		String appName = c.getString(R.string.app_name);

		// Fall back to the Android ID when no device ID is available
		TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceID = tm.getDeviceId();
		if (StringHandler.isEmpty(deviceID)) {
			deviceID = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
		}

		String host = Constants.URL_HEADER;
		String commond = Constants.URL_MEMBER_JOIN;

		// If the digest algorithm is unavailable, the exception is only printed. cryptoPw then
		// keeps this initial value, and that value is what goes out as the password parameter.
		String cryptoPw = "";

		try {
			cryptoPw = DataEncryptor.encrypt(DataEncryptor.SHA1, pw);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		// Each addParameter call appends to the list held by BaseRequest, so these pairs are sent
		// in exactly this order.
		addParameter(Constants.PARAMETER_MEMBER_ID, id);
		addParameter(Constants.PARAMETER_PASSWORD, cryptoPw);
		addParameter(Constants.PARAMETER_COUNTRY_CODE, locale);
		addParameter(Constants.PARAMETER_APP_NAME, appName);
		addParameter(Constants.PARAMETER_DEVICE_ID, deviceID);
		// 보유재화 초기값 10
		addParameter(Constants.PARAMETER_PAY_RUBY, Constants.DEFAULT_RUBY);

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
			// A null reply means no parsed response reached the handler, so only the generic
			// network error text is passed on.
			responseListner.Fail(mContext.getString(R.string.network_error));
		}
	}
}
