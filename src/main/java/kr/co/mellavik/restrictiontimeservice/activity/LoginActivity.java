/*
 * Login screen: the login button checks that both fields are filled, then sends the ID and
 * password through RequestLogin. On success it stores the returned member ID, ruby, token and seed
 * in preferences, opens MainActivity and closes itself; on failure it shows the server's message.
 * The join button opens JoinActivity while this screen stays underneath, and after a successful
 * join JoinActivity closes it through the static loginActivity. A banner ad is added to its layout
 * container in onCreate, stopped on pause and destroyed with the activity.
 */
package kr.co.mellavik.restrictiontimeservice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import kr.co.mellavik.restrictiontimeservice.BaseActivity;
import kr.co.mellavik.restrictiontimeservice.Constants;
import kr.co.mellavik.restrictiontimeservice.R;
import kr.co.mellavik.restrictiontimeservice.popup.PopupDialog;
import kr.co.mellavik.restrictiontimeservice.request.RequestLogin;
import kr.co.mellavik.restrictiontimeservice.utils.PreferUtil;
import kr.co.mellavik.restrictiontimeservice.utils.UIHelper;
import kr.co.mellavik.restrictiontimeservice.utils.ValidUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	private EditText mEditTextViewID;
	private EditText mEditTextViewPW;
	private Button mButtonLogin;
	private Button mButtonJoin;

	private LinearLayout mLinearLayoutAd;
	private AdView mAdView;
	

	/**
	 * Assigned in onCreate; JoinActivity checks it for null and then calls finish on it after
	 * joining.
	 */
	public static LoginActivity loginActivity;
	private View.OnClickListener mLoginClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (checkParam()) {
				new RequestLogin(LoginActivity.this, mEditTextViewID.getText().toString(),
						mEditTextViewPW.getText().toString(),
						new RequestLogin.ResponseListner() {
							@Override
							public void Success(JSONObject node) {
								try {
									// A missing key throws at that getString, so the keys after it
									// are not stored, yet the screen still moves on: with no
									// "ruby", memberID is saved but ruby, token and seed are not.
									PreferUtil.setPreferences(LoginActivity.this,	Constants.PREF_ID, node.getString("memberID"));
									PreferUtil.setPreferences(LoginActivity.this, Constants.PREF_RUBY, node.getString("ruby"));
									PreferUtil.setPreferences(LoginActivity.this, Constants.PREF_ID_TOKEN, node.getString("tokenID"));
									PreferUtil.setPreferences(LoginActivity.this, Constants.PREF_SEED, node.getString("seed"));
								} catch (JSONException e) {
									e.printStackTrace();
								}

								Intent intent = new Intent(LoginActivity.this, MainActivity.class);
								// CLEAR_TOP removes activities above an existing MainActivity, and
								// finishing this screen keeps back from returning to login.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								LoginActivity.this.finish();
							}

							@Override
							public void Fail(String msg) {
								PopupDialog.showAlert(LoginActivity.this, getString(R.string.title_login), msg, null);
							}
						});
			}
		}
	};

	private View.OnClickListener mJoinClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(LoginActivity.this, JoinActivity.class);
			// This screen is not finished here, so back from the join screen returns to login.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity__login);
		
		UIHelper.mappingViews(this);
		
		loginActivity = this;
		
		setComponent();
		  // AdMob 배너 광고 
        mAdView = new AdView(this, AdSize.BANNER, "ADMOB_BANNER_ID_PLACEHOLDER");      
        mLinearLayoutAd.addView(mAdView);
        mAdView.loadAd(new AdRequest());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// AdMob 배너 광고 중지
	      mAdView.stopLoading();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();		
		mAdView.destroy();
	}

	private void setComponent() {
		mButtonLogin.setOnClickListener(mLoginClickListener);
		mButtonJoin.setOnClickListener(mJoinClickListener);
	}

	/**
	 * <pre>
	 * 1. MethodName: checkParam
	 * 2. ClassName: LoginActivity
	 * 3. Comment: 파라메터를 검사합니다.
	 * </pre>
	 */
	private boolean checkParam() {
		boolean result = false;

		// One alert covers either empty field, reusing the join screen's empty-value text; the
		// request is sent only when this method returns true.
		if (ValidUtil.isEditTextEmpty(mEditTextViewID)
				|| ValidUtil.isEditTextEmpty(mEditTextViewPW)) {
			PopupDialog.showAlert(LoginActivity.this, getString(R.string.title_login), getString(R.string.join_error_empty_value), null);
		} else {
			result = true;
		}

		return result;
	}

}
