/*
 * Four-digit PIN pad with three modes chosen by the "from" int extra: FROM_SETTING_01 and
 * FROM_SETTING_02 create and confirm PREF_APP_PW, and FROM_LAUNCHER checks it to leave restricted
 * mode. mNumClickListener appends digits to password, and at four digits it acts according to
 * mPhase; changePasswordView then redraws the four slots from password. In the setting flow the
 * first entry is stored, the phase moves to 02 and the second entry is compared with it. In
 * launcher mode a match stops AppControlService, clears preferred activities, disables and
 * finishes LauncherActivity and opens IntroActivity.
 */
package kr.co.mellavik.restrictiontimeservice.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import kr.co.mellavik.restrictiontimeservice.BaseActivity;
import kr.co.mellavik.restrictiontimeservice.Constants;
import kr.co.mellavik.restrictiontimeservice.R;
import kr.co.mellavik.restrictiontimeservice.popup.PopupDialog;
import kr.co.mellavik.restrictiontimeservice.popup.PopupIdPw;
import kr.co.mellavik.restrictiontimeservice.service.AppControlService;
import kr.co.mellavik.restrictiontimeservice.utils.PreferUtil;
import kr.co.mellavik.restrictiontimeservice.utils.UIHelper;

public class SecurityActivity extends BaseActivity {

    /**
     * Values of the "from" extra, also used as the current mode in mPhase.
     */
    public static final int FROM_SETTING_01 = 1000;
    public static final int FROM_SETTING_02 = 1001;
    public static final int FROM_LAUNCHER = 1002;

    //Layout
    private TextView mTextViewMent;

    //Image
    private ImageView mImageViewLogo;

    //Password
    private ImageView mImageViewNumPlace01;
    /**
     * Slots show the entered digits in order, the first slot holding the first digit.
     */
    private ImageView mImageViewNumPlace02;
    private ImageView mImageViewNumPlace03;
    private ImageView mImageViewNumPlace04;

    //Num
    private String password = "";
    /**
     * Entry i is the image for digit i; changePasswordView parses each character of password as an
     * index, so password holds only the characters 0 to 9.
     */
    private int[] mArrayDrawable = new int[] {R.drawable.numb_0, R.drawable.numb_1, R.drawable.numb_2, R.drawable.numb_3, R.drawable.numb_4, R.drawable.numb_5, R.drawable.numb_6, R.drawable.numb_7, R.drawable.numb_8, R.drawable.numb_9};
    /**
     * Starts as the "from" extra and moves between 01 and 02 during setting; a missing extra gives
     * 0, which matches no mode.
     */
    private int mPhase = 0;
    private ImageView mImageViewCancel;
    private ImageView mImageViewAllCancel;
    /**
     * Counts logo taps made while volume-down is held; releasing the key resets it to 0.
     */
    private int mCount = 0;
    /**
     * True between a volume-down press and its release, and only tracked in launcher mode.
     */
    private boolean mFlagVolumeDownPress;

    private ImageView mImageViewNum0;
    private ImageView mImageViewNum1;
    private ImageView mImageViewNum2;
    private ImageView mImageViewNum3;
    private ImageView mImageViewNum4;
    private ImageView mImageViewNum5;
    private ImageView mImageViewNum6;
    private ImageView mImageViewNum7;
    private ImageView mImageViewNum8;
    private ImageView mImageViewNum9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__security);
        UIHelper.mappingViews(this);
        setComponent();
    }

    @Override
    public void onBackPressed() {
        // In launcher mode back only closes the screen while PREF_LIMIT_TIME is non-zero; a stored
        // 0, or no value (default 0), leaves the PIN screen in place. Other modes always close.
        if(getIntent().getIntExtra("from", 0) == FROM_LAUNCHER) {
            // Limit time
            if (0 != PreferUtil.getPreferenceslong(SecurityActivity.this, Constants.PREF_LIMIT_TIME, 0)) {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // In launcher mode volume-down events are consumed by returning true, so they never reach
        // the superclass; other keys and modes pass through.
        if(mPhase == FROM_LAUNCHER){
            int action = event.getAction();
            int keyCode = event.getKeyCode();
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (action == KeyEvent.ACTION_DOWN) {
                        mFlagVolumeDownPress = true;
                    }
                    if(action == KeyEvent.ACTION_UP){
                        mFlagVolumeDownPress = false;
                        mCount = 0;
                    }

                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private View.OnClickListener mLogoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A logo tap counts only while the volume-down flag is set.
            if(mFlagVolumeDownPress){
                mCount++;
            }
        }
    };

    private View.OnClickListener mNumClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The prompt is hidden as soon as a digit is pressed.
            mTextViewMent.setVisibility(View.GONE);

            // An id that matches no case leaves str empty, so nothing is appended.
            String str = "";

            switch (v.getId()) {
                case R.id.mImageViewNum1:
                    str = "1";
                    break;
                case R.id.mImageViewNum2:
                    str = "2";
                    break;
                case R.id.mImageViewNum3:
                    str = "3";
                    break;
                case R.id.mImageViewNum4:
                    str = "4";
                    break;
                case R.id.mImageViewNum5:
                    str = "5";
                    break;
                case R.id.mImageViewNum6:
                    str = "6";
                    break;
                case R.id.mImageViewNum7:
                    str = "7";
                    break;
                case R.id.mImageViewNum8:
                    str = "8";
                    break;
                case R.id.mImageViewNum9:
                    str = "9";
                    break;
                case R.id.mImageViewNum0:
                    str = "0";
                    break;
            }

            StringBuffer sb =  new StringBuffer();
            sb.append(password);

            // Input is capped at four digits; the check below runs on every tap.
            if (password.length() < 4) {
                sb.append(str);
                password = sb.toString();
            }

            if (password.length() == 4){
                if(mPhase == FROM_SETTING_01){
                    // The first entry is saved right away, and the confirmation step compares
                    // against this stored value.
                    PreferUtil.setPreferences(SecurityActivity.this, Constants.PREF_APP_PW, password);
                    mPhase = FROM_SETTING_02;
                    mTextViewMent.setText(getString(R.string.security_setting_phase2));
                    mTextViewMent.setVisibility(View.VISIBLE);
                    password = "";
                    changePasswordView();
                } else if(mPhase == FROM_SETTING_02){
                    String beforePass = PreferUtil.getPreferences(SecurityActivity.this, Constants.PREF_APP_PW);
                    // Example: 1234 then 1234 shows the success popup and returns to MainActivity;
                    // 1234 then 1243 shows the mismatch popup and restarts at phase 01.
                    if(password.equals(beforePass)){
                        PopupDialog.showAlert(SecurityActivity.this, getString(R.string.security_pw), getString(R.string.security_pw_complete), new PopupDialog.OnPopupCloseListener() {
                            @Override
                            public void OnClose(int index) {
                                Intent intent = new Intent(SecurityActivity.this, MainActivity.class);
                                // CLEAR_TOP brings the existing MainActivity forward and removes
                                // the activities above it.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        });
                    } else {
                        PopupDialog.showAlert(SecurityActivity.this, getString(R.string.security_pw), getString(R.string.security_pw_not_match), new PopupDialog.OnPopupCloseListener() {
                            @Override
                            public void OnClose(int index) {
                                mPhase = FROM_SETTING_01;
                                mTextViewMent.setText(getString(R.string.security_setting_phase1));
                                mTextViewMent.setVisibility(View.VISIBLE);
                                password = "";
                                changePasswordView();
                            }
                        });
                    }
                } else if(mPhase == FROM_LAUNCHER){

                    String beforePass = PreferUtil.getPreferences(SecurityActivity.this, Constants.PREF_APP_PW);
                    if(password.equals(beforePass)){
                        //Control service stop
                        stopService(new Intent(SecurityActivity.this, AppControlService.class));
                        getApplicationContext().getPackageManager().clearPackagePreferredActivities(getPackageName());
                        setComponentDisabledSetting(SecurityActivity.this);
                        LauncherActivity.getActivity().finish();

                        Intent intent = new Intent(SecurityActivity.this, IntroActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                        finish();
                    } else {
                        // A wrong PIN restores the prompt, shows a toast and clears the digits so
                        // the user can retry.
                        mTextViewMent.setVisibility(View.VISIBLE);
                        Toast.makeText(SecurityActivity.this, getString(R.string.security_pw_fail), Toast.LENGTH_SHORT).show();
                        password = "";
                        changePasswordView();
                    }
                }
            }
            // Runs after any reset above, so the slots always match the final value of password.
            changePasswordView();
        }
    };

    private View.OnClickListener mCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancel clears every entered digit, not just the last one.
            mTextViewMent.setVisibility(View.VISIBLE);
            password = "";
            changePasswordView();
        }
    };

    private View.OnClickListener mAllCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the forgot-password popup; setComponent makes this button visible only in
            // launcher mode.
            PopupIdPw.showIdPw(SecurityActivity.this, null, PopupIdPw.TYPE_FORGOT_PW);
        }
    };

    private void setComponent() {
        mImageViewLogo.setOnClickListener(mLogoClickListener);

        //num setting
        mImageViewNum0.setOnClickListener(mNumClickListener);
        mImageViewNum1.setOnClickListener(mNumClickListener);
        mImageViewNum2.setOnClickListener(mNumClickListener);
        mImageViewNum3.setOnClickListener(mNumClickListener);
        mImageViewNum4.setOnClickListener(mNumClickListener);
        mImageViewNum5.setOnClickListener(mNumClickListener);
        mImageViewNum6.setOnClickListener(mNumClickListener);
        mImageViewNum7.setOnClickListener(mNumClickListener);
        mImageViewNum8.setOnClickListener(mNumClickListener);
        mImageViewNum9.setOnClickListener(mNumClickListener);
        mImageViewCancel.setOnClickListener(mCancelClickListener);
        mImageViewAllCancel.setOnClickListener(mAllCancelClickListener);

        // A missing extra gives 0, so none of the branches run and the prompt keeps the layout's
        // text.
        mPhase = getIntent().getIntExtra("from", 0);
        if(mPhase == FROM_SETTING_01){
            mTextViewMent.setText(getString(R.string.security_setting_phase1));
        } else if(mPhase == FROM_SETTING_02){
            mTextViewMent.setText(getString(R.string.security_setting_phase2));
        } else if(mPhase == FROM_LAUNCHER){
            mImageViewAllCancel.setVisibility(View.VISIBLE);
            // Launcher mode also shows the forgot-password button and the quit prompt.
            mTextViewMent.setText(getString(R.string.security_quit));
        }


    }

    public void setComponentDisabledSetting( Context c ) {
        PackageManager p = c.getPackageManager();
        ComponentName cN = new ComponentName( c, LauncherActivity.class );
        // Same disable call as in MainActivity; DONT_KILL_APP keeps the process running.
        p.setComponentEnabledSetting(cN, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    private void changePasswordView(){

        // Length picks how many slots are shown; lengths above four cannot occur because input is
        // capped. Example: "37" puts numb_3 in slot 1 and numb_7 in slot 2, and hides slots 3 and
        // 4.
        int size = password.length();

        switch (size) {
            case 0:
                // Empty input hides all four slots.
                mImageViewNumPlace01.setVisibility(View.INVISIBLE);
                mImageViewNumPlace02.setVisibility(View.INVISIBLE);
                mImageViewNumPlace03.setVisibility(View.INVISIBLE);
                mImageViewNumPlace04.setVisibility(View.INVISIBLE);
                break;
            case 1:
                mImageViewNumPlace01.setImageResource(mArrayDrawable[Integer.parseInt(password.substring(0, 1))]);
                mImageViewNumPlace01.setVisibility(View.VISIBLE);
                mImageViewNumPlace02.setVisibility(View.INVISIBLE);
                mImageViewNumPlace03.setVisibility(View.INVISIBLE);
                mImageViewNumPlace04.setVisibility(View.INVISIBLE);
                break;
            case 2:
                mImageViewNumPlace01.setImageResource(mArrayDrawable[Integer.parseInt(password.substring(0, 1))]);
                mImageViewNumPlace02.setImageResource(mArrayDrawable[Integer.parseInt(password.substring(1, 2))]);
                mImageViewNumPlace01.setVisibility(View.VISIBLE);
                mImageViewNumPlace02.setVisibility(View.VISIBLE);
                mImageViewNumPlace03.setVisibility(View.INVISIBLE);
                mImageViewNumPlace04.setVisibility(View.INVISIBLE);
                break;
            case 3:
                mImageViewNumPlace01.setImageResource(mArrayDrawable[Integer.parseInt(password.substring(0, 1))]);
                mImageViewNumPlace02.setImageResource(mArrayDrawable[Integer.parseInt(password.substring(1, 2))]);
                mImageViewNumPlace03.setImageResource(mArrayDrawable[Integer.parseInt(password.substring(2, 3))]);
                mImageViewNumPlace01.setVisibility(View.VISIBLE);
                mImageViewNumPlace02.setVisibility(View.VISIBLE);
                mImageViewNumPlace03.setVisibility(View.VISIBLE);
                mImageViewNumPlace04.setVisibility(View.INVISIBLE);
                break;
            case 4:
                mImageViewNumPlace01.setImageResource(mArrayDrawable[Integer.parseInt(password.substring(0, 1))]);
                mImageViewNumPlace02.setImageResource(mArrayDrawable[Integer.parseInt(password.substring(1, 2))]);
                mImageViewNumPlace03.setImageResource(mArrayDrawable[Integer.parseInt(password.substring(2, 3))]);
                mImageViewNumPlace04.setImageResource(mArrayDrawable[Integer.parseInt(password.substring(3, 4))]);
                mImageViewNumPlace01.setVisibility(View.VISIBLE);
                mImageViewNumPlace02.setVisibility(View.VISIBLE);
                mImageViewNumPlace03.setVisibility(View.VISIBLE);
                mImageViewNumPlace04.setVisibility(View.VISIBLE);
                break;
        }
    }
}
