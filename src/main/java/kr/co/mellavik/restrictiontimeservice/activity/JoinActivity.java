package kr.co.mellavik.restrictiontimeservice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Locale;

import kr.co.mellavik.restrictiontimeservice.BaseActivity;
import kr.co.mellavik.restrictiontimeservice.Constants;
import kr.co.mellavik.restrictiontimeservice.R;
import kr.co.mellavik.restrictiontimeservice.popup.PopupDialog;
import kr.co.mellavik.restrictiontimeservice.popup.PopupTerms;
import kr.co.mellavik.restrictiontimeservice.request.RequestCheckID;
import kr.co.mellavik.restrictiontimeservice.request.RequestJoin;
import kr.co.mellavik.restrictiontimeservice.utils.PreferUtil;
import kr.co.mellavik.restrictiontimeservice.utils.StringHandler;
import kr.co.mellavik.restrictiontimeservice.utils.UIHelper;
import kr.co.mellavik.restrictiontimeservice.utils.Utils;
import kr.co.mellavik.restrictiontimeservice.utils.ValidUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-up screen. The user must confirm the ID is free before joining, and the join request sends
 * that confirmed ID. On success it stores the returned account values and opens SecurityActivity.
 */
public class JoinActivity extends BaseActivity {

	private EditText mEditTextViewID;
	private Button mImageViewCheckId;
	private EditText mEditTextPW01;
	private EditText mEditTextPW02;
	private LinearLayout mLinearLayoutJoin;
	
	private LinearLayout mLinearLayoutAd;
	private AdView mAdView;
	
	/** 중복아이디 체크한 아이디 */
	private String confirmID = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity__join);
		
		// Must run before setComponent and the ad setup, because both use fields filled by this
		// mapping.
		UIHelper.mappingViews(this);
	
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
		mImageViewCheckId.setOnClickListener(mCheckIDClickListener);
		mLinearLayoutJoin.setOnClickListener(mJoinClickListener);
	}
	
	/**
	 * <pre>
	 * 1. MethodName: mCheckIDClickListener
	 * 2. ClassName: JoinActivity
	 * 3. Comment: 아이디 중복 체크하기.
	 * </pre>
	 */
	private View.OnClickListener mCheckIDClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!ValidUtil.isEditTextEmpty(mEditTextViewID)) {
				final String checkedID = mEditTextViewID.getText().toString();
				new RequestCheckID(JoinActivity.this, checkedID,
						new RequestCheckID.ResponseListner() {
							@Override
							public void Success(JSONObject node) {
								// 가입 가능한 아이디.
								Toast.makeText(JoinActivity.this, getString(R.string.join_enable_id), Toast.LENGTH_SHORT).show();
								// Records the ID that was sent for the check. checkParams rejects
								// joining unless the field still equals this value, so editing
								// the ID after the check forces a new check.
								confirmID = checkedID;
							}
							
							@Override
							public void Fail(String msg) {
								// 중복의 아이디인 경우.
								PopupDialog.showAlert(JoinActivity.this, getString(R.string.title_join), msg, null);
								// Clearing this on failure keeps checkParams returning false until
								// a later check succeeds.
								confirmID = "";
							}
						});
			} else {
				PopupDialog.showAlert(JoinActivity.this, getString(R.string.title_join), getString(R.string.join_error_empty_value), null);
			}
		}
	};
	
	
	private View.OnClickListener mJoinClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (checkParams()) {
				Utils.hideSoftKeyboard(getCurrentFocus());
				
				Locale sysLocale = getResources().getConfiguration().locale;
				// The terms popup appears only when the device locale's country is "KR", and the
				// join request follows only when the user agrees. Every other locale goes straight
				// to the join request.
				if(sysLocale.getCountry().equals("KR")) {
					PopupTerms.showDialogTerms(JoinActivity.this, true, new PopupTerms.OnPopupCloseListener() {
						@Override
						public void OnClose(boolean ok) {
							if (ok) requestJoin(); // 회원가입 요청.
						}
					});
				} else {
					requestJoin(); // 회원가입 요청.
				}
			}
		}
	};

	/**
	 * <pre>
	 * 1. MethodName: requestJoin
	 * 2. ClassName: JoinActivity
	 * 3. Comment: 회원 가입 요청.
	 * </pre>
	 */
	private void requestJoin() {
		// Sends confirmID rather than the field text. checkParams has already required the two to
		// be equal.
		new RequestJoin(JoinActivity.this, confirmID, mEditTextPW01.getText().toString(),
				new RequestJoin.ResponseListner() {
					@Override
					public void Success(JSONObject node) {
						try {
							// 저장한다.
							PreferUtil.setPreferences(JoinActivity.this, Constants.PREF_ID, node.getString("memberID"));
							PreferUtil.setPreferences(JoinActivity.this, Constants.PREF_RUBY, node.getString("ruby"));
							PreferUtil.setPreferences(JoinActivity.this, Constants.PREF_ID_TOKEN, node.getString("tokenID"));
							PreferUtil.setPreferences(JoinActivity.this, Constants.PREF_SEED, node.getString("seed"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						PopupDialog.showAlert(JoinActivity.this, getString(R.string.title_join), getString(R.string.join_complete), new PopupDialog.OnPopupCloseListener() {
							@Override
							public void OnClose(int index) {
								// LoginActivity's onCreate sets this static field; it is null when
								// the process was recreated without it. Finishing it keeps the
								// login screen out of the back stack.
								if (LoginActivity.loginActivity != null) LoginActivity.loginActivity.finish();
								
								// 회원가입 후 데이터 입력으로
								Intent intent = new Intent(JoinActivity.this, SecurityActivity.class);
								// LauncherActivity passes 1002 in the same extra. SecurityActivity
								// receives whichever value its caller sets.
								intent.putExtra("from", SecurityActivity.FROM_SETTING_01);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();
							}
						});
					}
					
					@Override
					public void Fail(String msg) {
						PopupDialog.showAlert(JoinActivity.this, getString(R.string.title_join), msg, null);
					}
				});
	}

	/**
	 * <pre>
	 * 1. MethodName: checkParams
	 * 2. ClassName: JoinActivity
	 * 3. Comment: 회원가입을 위한 파라메터 체크 .
	 * </pre>
	 */
	private boolean checkParams() {
		// The checks run in a fixed order: confirmed ID, password filled, confirmation filled, the
		// two passwords equal, then password format. Only the first failure is shown, and true is
		// returned only when every check passes.
		boolean result = false;

		// 아이디 중복 확인 체크 체크
		if (StringHandler.isEmpty(confirmID)) {
			PopupDialog.showAlert(this, getString(R.string.title_join), getString(R.string.join_error_not_match_check), null);
		} else if (!confirmID.equals(mEditTextViewID.getText().toString())) {
			PopupDialog.showAlert(this, getString(R.string.title_join), getString(R.string.join_error_not_match_check), null);
		} else {
			// 비밀번호 빈 체크
			if (!ValidUtil.isEditTextEmpty(mEditTextPW01)) {
				String str01 = mEditTextPW01.getText().toString();
				// 비밀번호 확인 빈 체크
				if (!ValidUtil.isEditTextEmpty(mEditTextPW02)) {
					String str02 = mEditTextPW02.getText().toString();
					// 비밀번호 일치 체크
					if (str01.equals(str02)) {
						// 비밀번호 형식 체크
						if (ValidUtil.checkPasswordFormat(str01)) {
							result = true;
						} else {
							PopupDialog.showAlert(this, getString(R.string.title_join), getString(R.string.join_error_pw), null);
						}
					} else {
						PopupDialog.showAlert(this, getString(R.string.title_join), getString(R.string.join_error_not_match_pw), null);
					}
				} else {
					PopupDialog.showAlert(this, getString(R.string.title_join), getString(R.string.join_error_empty_value), null);
				}
			} else {
				PopupDialog.showAlert(this, getString(R.string.title_join), getString(R.string.join_error_empty_value), null);
			}
		}
		
		return result;
	}

}
