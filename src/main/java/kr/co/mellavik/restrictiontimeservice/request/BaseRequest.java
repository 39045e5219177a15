/*
 * Runs one HTTP call per subclass instance and turns its JSON reply into one of three hooks. A
 * subclass queues key/value pairs with addParameter and then calls request, which shows a progress
 * dialog and passes the URL, command, parameters and mHandler to HttpCommon. The reply arrives in
 * mHandler, which closes the dialog and then routes it. A null reply goes to isNullNode, a reply
 * whose code is not the success code goes to isNotSuccess, and every other reply goes to
 * onPostRequest.
 */
package kr.co.mellavik.restrictiontimeservice.request;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import kr.co.mellavik.restrictiontimeservice.CLog;
import kr.co.mellavik.restrictiontimeservice.R;
import kr.co.mellavik.restrictiontimeservice.httpcommon.HttpCommon;
import kr.co.mellavik.restrictiontimeservice.httpcommon.HttpParameters;
import kr.co.mellavik.restrictiontimeservice.popup.PopupDialog;

import org.json.JSONObject;

public abstract class BaseRequest {
	/**
	 * Nothing here clears this list, so every pair added to this instance goes out with each
	 * request it sends.
	 */
	private ArrayList<HttpParameters> parameters = new ArrayList<>();
	private static final String RESULT_SUCCESS = "000";

	private static final String RESULT_JSON_KEY_CODE = "code";
	private static final String RESULT_JSON_KEY_MESSAGE = "msg";
	public static final String RESULT_JSON_KEY_SERVER_MSG = "serverMsg";

	// Receives the parsed response and dispatches it by result code
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj must be a JSONObject or null, or this cast fails. The dialog is closed
			// before dispatch so that it goes away on every outcome.
			JSONObject node = (JSONObject) msg.obj;
			PopupDialog.dismissProgress();

			if (node == null) {
				isNullNode();
			} else if (!(RESULT_SUCCESS.equals(HttpCommon.getJsonValueToString(node, RESULT_JSON_KEY_CODE)))) {
				isNotSuccess(node);
			} else {
				onPostRequest(node);
			}
		}
	};

	protected abstract void onPostRequest(JSONObject node);

	protected void request(Context c, String full_url, String commond) {
		mContext = c;

		PopupDialog.showProgress(c, c.getResources().getString(R.string.dialog_running));
		HttpCommon.requestJson(full_url, commond, parameters, mHandler, 0);
	}

	protected void addParameter(String key, String value) {
		parameters.add(new HttpParameters(key, value));
	}

	private Context mContext;

	protected void isNullNode() {
		CLog.e("BaseRequest", "node is null");
	}

	protected void isNotSuccess(JSONObject node) {
		String code = HttpCommon.getJsonValueToString(node, RESULT_JSON_KEY_CODE);
		String message = HttpCommon.getJsonValueToString(node, RESULT_JSON_KEY_MESSAGE);
		CLog.e("Request", " Error : " + code + " " + message);
	}
}
