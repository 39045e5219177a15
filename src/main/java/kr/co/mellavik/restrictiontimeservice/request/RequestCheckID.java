/*
 * Asks the server about a candidate member ID and passes the result to a ResponseListner. The
 * constructor stores the context and listener before it sends, so both are ready when the base
 * handler calls back. It differs from the sibling request classes only in its failure handling.
 */
package kr.co.mellavik.restrictiontimeservice.request;

import android.content.Context;

import java.util.Locale;

import kr.co.mellavik.restrictiontimeservice.Constants;
import kr.co.mellavik.restrictiontimeservice.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestCheckID extends BaseRequest {

	public RequestCheckID(Context c, String id, ResponseListner _responseListner) {
		mContext = c;
		responseListner = _responseListner;
		requestCheckID(c, id);
	}

	private ResponseListner responseListner;

	public interface ResponseListner {

		void Success(JSONObject node);

		void Fail(String message);

	}

	private Context mContext;

	private void requestCheckID(Context c, String id) {

		String host = Constants.URL_HEADER;
		String commond = Constants.URL_CHECK_ID;

		addParameter(Constants.PARAMETER_MEMBER_ID, id);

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
					// On non-KR devices, reply code 051 gets its own string resource. Any other
					// code falls back to the generic network error text with the code appended. KR
					// devices always get the server's message.
					if (node.getString("code").equals("051")) {
						responseListner.Fail(mContext.getString(R.string.network_error_051));

					} else {
						responseListner.Fail(mContext.getString(R.string.network_error) + "\n ERROR CODE : "
								+ node.getString("code"));
					}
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
