/*
 * Builds the settings screen, with one row per action: version, help, notice, terms, email,
 * account password, app password and account deletion. `setComponent` hides both header buttons
 * and hides the terms row outside Korea. It also reads the installed version name and sets the
 * email title from a stored flag. Each row and the arrow image beside it share one click listener.
 * A shared touch listener turns the arrow on while its row is pressed. An AdMob banner is added in
 * `onCreate`, stopped in `onPause` and destroyed in `onDestroy`.
 */
package kr.co.mellavik.restrictiontimeservice.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Locale;

import kr.co.mellavik.restrictiontimeservice.BaseActivity;
import kr.co.mellavik.restrictiontimeservice.Constants;
import kr.co.mellavik.restrictiontimeservice.R;
import kr.co.mellavik.restrictiontimeservice.popup.PopupChangePW;
import kr.co.mellavik.restrictiontimeservice.popup.PopupDialog;
import kr.co.mellavik.restrictiontimeservice.popup.PopupEmail;
import kr.co.mellavik.restrictiontimeservice.popup.PopupIdPw;
import kr.co.mellavik.restrictiontimeservice.popup.PopupNotice;
import kr.co.mellavik.restrictiontimeservice.popup.PopupTerms;
import kr.co.mellavik.restrictiontimeservice.utils.PreferUtil;
import kr.co.mellavik.restrictiontimeservice.utils.UIHelper;

public class SettingActivity extends BaseActivity
{
	private ImageView mImageViewVersion;	//버전
	private ImageView mImageViewHelp;	//보호 앱 설정 방법
	private ImageView mImageViewNotice;	//성인물 프로그램 사용에 대한 사용자 동의
	private ImageView mImageViewTerms;	//이용 약관
	private ImageView mImageViewEmail;	//이메일 설정
	private ImageView mImageViewAccountPW;	//계정 비밀번호 변경
	private ImageView mImageViewDel;		//삭제요청
	private ImageView mImageViewAppPW;	//PW 변호 앱

	private RelativeLayout mRelativeLayoutVersion;	//버전
	private RelativeLayout mRelativeLayoutHelp;	//보호 앱 설정 방법
	private RelativeLayout mRelativeLayoutNotice;	//성인물 프로그램 사용에 대한 사용자 동의
	private RelativeLayout mRelativeLayoutTerms;	//이용 약관
	private RelativeLayout mRelativeLayoutEmail;	//이메일 설정
	private RelativeLayout mRelativeLayoutAccountPW;	//계정 비밀번호 변경
	private RelativeLayout mRelativeLayoutDel;   //삭제요청
    private RelativeLayout mRelativeLayoutAppPW;   //PW 변호 앱

	/**
	 * Stays empty if the package lookup fails, and is then shown and compared as "".
	 */
	private String mVer = "";
	private LinearLayout mLinearLayoutAd;

	private TextView mTextViewEmailTitle;	//이메일 설정 타이틀

	/**
	 * Created in `onCreate` after `setComponent`, so `onPause` and `onDestroy` expect it to be
	 * non-null.
	 */
	private AdView mAdView;
	private TextView mTextViewVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity__setting);
		UIHelper.mappingViews(this);
		setComponent();

		//-- ADMOB
		mAdView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_ID");
		// The banner is placed inside the layout container that `mappingViews` bound to
		// `mLinearLayoutAd`.
		mLinearLayoutAd.addView(mAdView);
		mAdView.loadAd(new AdRequest());
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Stops any ad request still loading while the screen is not in the foreground.
		mAdView.stopLoading();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mAdView.destroy();
	}

	private void setComponent()
	{
		// The shared header's left and right image buttons are not used on this screen, so both
		// are hidden.
		ImageView setBtn = (ImageView)findViewById(R.id.imageViewRight);
		ImageView helpBtn = (ImageView)findViewById(R.id.imageViewLeft);
		setBtn.setVisibility(View.GONE);
		helpBtn.setVisibility(View.GONE);

		//이용약관 gone 처리국가 구분
		Locale sysLocale = getResources().getConfiguration().locale;

		// The country is the region part of the locale: "ko_KR" gives "KR" and keeps the terms
		// row, while "en_US" gives "US" and hides it.
		if(!sysLocale.getCountry().equals("KR")) //국가 코드가 동일하지 않으면
			mRelativeLayoutTerms.setVisibility(View.GONE);

		//get Version Name
		try {
			// This is the versionName from the manifest, the same string later compared with the
			// server version.
			mVer = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		//이메일 설정상태 변경
		if(PreferUtil.getPreferencesBoolean(SettingActivity.this, Constants.PREF_EMAIL_REGIST)){
			mTextViewEmailTitle.setText(getString(R.string.setting_05_2));
		}

		mTextViewVersion.setText(mVer);

		//클릭 리스너
		mImageViewVersion.setOnClickListener(mVersionClickListener);
		// Each action is bound to both the arrow image and its row, so a tap on either starts the
		// same screen or popup.
		mImageViewHelp.setOnClickListener(mHelpClickListener);
		mImageViewNotice.setOnClickListener(mNoticeClickListener);
		mImageViewTerms.setOnClickListener(mTermsClickListener);
		mImageViewEmail.setOnClickListener(mEmailClickListener);
		mImageViewAccountPW.setOnClickListener(mAccountPWClickListener);
		mImageViewAppPW.setOnClickListener(mAppPwClickListener);
		mImageViewDel.setOnClickListener(mDelClickListener);

        // Only the rows get the touch listener, so the arrow highlights when its row is pressed
        // but not when the image itself is.
        mRelativeLayoutAppPW.setOnClickListener(mAppPwClickListener);
		mRelativeLayoutVersion.setOnClickListener(mVersionClickListener);
		mRelativeLayoutAccountPW.setOnClickListener(mAccountPWClickListener);
		mRelativeLayoutEmail.setOnClickListener(mEmailClickListener);

		mRelativeLayoutNotice.setOnClickListener(mNoticeClickListener);
		mRelativeLayoutDel.setOnClickListener(mDelClickListener);
		mRelativeLayoutTerms.setOnClickListener(mTermsClickListener);
		mRelativeLayoutHelp.setOnClickListener(mHelpClickListener);

		//Touch Listener
        mRelativeLayoutAppPW.setOnTouchListener(mTouchListener);
		mRelativeLayoutVersion.setOnTouchListener(mTouchListener);
		mRelativeLayoutAccountPW.setOnTouchListener(mTouchListener);
		mRelativeLayoutEmail.setOnTouchListener(mTouchListener);

		mRelativeLayoutNotice.setOnTouchListener(mTouchListener);
		mRelativeLayoutDel.setOnTouchListener(mTouchListener);
		mRelativeLayoutTerms.setOnTouchListener(mTouchListener);
		mRelativeLayoutHelp.setOnTouchListener(mTouchListener);
	}

    //help View Listener
	private OnClickListener mHelpClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SettingActivity.this, HelpActivity.class);
			intent.putExtra("type", HelpActivity.FROM_SETTING);
			startActivity(intent);
		}
	};

	//app pw setting View Listner
	private OnClickListener mAppPwClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent(SettingActivity.this, SecurityActivity.class);
			intent.putExtra("from", SecurityActivity.FROM_SETTING_01);
            startActivity(intent);

		}
	};

	//터치 리스너
	private OnTouchListener mTouchListener = new OnTouchListener()
	{
		// The switch maps the touched row's id to the arrow image beside it. `ACTION_DOWN` turns
		// that arrow on, and `ACTION_UP` or `ACTION_CANCEL` turns it back off.
		public boolean onTouch(View v, MotionEvent event)
		{
			int action = event.getAction();
			ImageView imageView = null;

			switch(v.getId())
			{
				case R.id.mRelativeLayoutVersion : imageView = mImageViewVersion; break;			//버전
				case R.id.mRelativeLayoutHelp : imageView = mImageViewHelp; break;					//보호 앱 설정 방법
				case R.id.mRelativeLayoutNotice : imageView = mImageViewNotice; break;				//성인물 프로그램 사용에 대한 사용자 동의
				case R.id.mRelativeLayoutTerms : imageView = mImageViewTerms; break;				//이용 약관
				case R.id.mRelativeLayoutEmail : imageView = mImageViewEmail; break;				//이메일 설정
				case R.id.mRelativeLayoutAccountPW : imageView = mImageViewAccountPW; break;			//계정 비밀번호 변경
				case R.id.mRelativeLayoutDel : imageView = mImageViewDel; break;                    //삭제요청
                case R.id.mRelativeLayoutAppPW : imageView = mImageViewAppPW; break;                //PW 변호 앱
			}
			if(action == MotionEvent.ACTION_DOWN)
			{
				imageView.setImageResource(R.drawable.right_arrow_on);
			}
			else if(action == MotionEvent.ACTION_UP)
			{
				imageView.setImageResource(R.drawable.right_arrow_off);
			}
			else if(action == MotionEvent.ACTION_CANCEL)
			{
				imageView.setImageResource(R.drawable.right_arrow_off);
			}

			// Returning false leaves the event unconsumed, so the row's click listener still fires
			// after the highlight.
			return false;
		}
	};

	//version View Listener
	private OnClickListener mVersionClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The server version is read from preferences that this activity never writes.
			String server_ver = PreferUtil.getPreferences(SettingActivity.this, Constants.PREF_SERVER_VERSION);

			// The comparison is exact string equality. For example, installed "1.2" and stored
			// "1.2" give a plain alert, while installed "1.2" and stored "1.3" give the confirm
			// dialog with update and close buttons.
			if(mVer.equals(server_ver))
			{
				PopupDialog.showAlert(SettingActivity.this, getString(R.string.title_setting), getString(R.string.setting_current_ver)+mVer+"\n"+getString(R.string.setting_new_ver)+server_ver, null);
			}
			else {
				PopupDialog.showConfirm(SettingActivity.this, getString(R.string.title_setting), getString(R.string.setting_current_ver)+mVer+"\n"+getString(R.string.setting_new_ver)+server_ver, new PopupDialog.OnPopupCloseListener()
				{
					@Override
					public void OnClose(int which)
					{
						// Only a close result of 1 opens the store page for this package id; any
						// other result just closes.
						if(which == 1)
						{
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("market://details?id=kr.co.mellavik.restrictiontimeservice"));
							startActivity(intent);
						}
					}
				}, getString(R.string.setting_update), getString(R.string.setting_close));
			}
		}
	};

	//계정 비밀번호 변경 View Listener
	private OnClickListener mAccountPWClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// No listener is passed, so nothing on this screen changes after the password popup
			// closes.
			PopupChangePW.showChangePW(SettingActivity.this, null);
		}
	};

	//이메일 설정 View Listener
	private OnClickListener mEmailClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			//이메일 설정 성공여부 확인
			PopupEmail.showEmail(SettingActivity.this, new PopupEmail.OnPopupCloseListener() {
				@Override
				public void OnClose(boolean isRegister) {
					// A failed or cancelled registration leaves the title as it was, so the title
					// changes only once a registration succeeds.
					if(isRegister){
						mTextViewEmailTitle.setText(getString(R.string.setting_05_2));
					}
				}
			});
		}
	};

	//성인물 프로그램 사용에 대한 사용자 동의
	private OnClickListener mNoticeClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			PopupNotice.showDialogNotice(SettingActivity.this, null);
		}
	};

	//삭제 View Listener
	private OnClickListener mDelClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Reuses the ID and password popup in its account-deletion mode, with no close
			// listener.
			PopupIdPw.showIdPw(SettingActivity.this, null, PopupIdPw.TYPE_ACCOUNT_DEL);
		}
	};

	//이용약관 클릭 리스너
	private OnClickListener mTermsClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			PopupTerms.showDialogTerms(SettingActivity.this, false, null);
		}
	};
}
