/*
 * Main screen where the user picks a time limit on a wheel, sees the grid of chosen apps and
 * starts restricted mode. onCreate builds the views through setComponent, which stores a default
 * limit of 600000 ms under PREF_LIMIT_TIME; each wheel change overwrites that preference, and
 * Start writes it again plus 10 seconds. Start needs a stored PREF_APP_PW, and without one
 * SecurityActivity is opened to create it. With a password, selectMode (directly or via
 * SelectActivity) enables LauncherActivity and sends the user home, while onResume undoes this by
 * clearing preferred activities, disabling LauncherActivity and stopping AppControlService.
 */
package kr.co.mellavik.restrictiontimeservice.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import kr.co.mellavik.restrictiontimeservice.BaseActivity;
import kr.co.mellavik.restrictiontimeservice.Constants;
import kr.co.mellavik.restrictiontimeservice.R;
import kr.co.mellavik.restrictiontimeservice.adapter.MainGridAdapter;
import kr.co.mellavik.restrictiontimeservice.popup.PopupDialog;
import kr.co.mellavik.restrictiontimeservice.service.AppControlService;
import kr.co.mellavik.restrictiontimeservice.utils.PreferUtil;
import kr.co.mellavik.restrictiontimeservice.utils.StringHandler;
import kr.co.mellavik.restrictiontimeservice.utils.UIHelper;

public class MainActivity extends BaseActivity {

    //Image
    private ImageView mImageViewPlusApp;

    //List
    private GridView mGridView;
    /**
     * Stays null until setComponent runs, so onResume checks for null before refreshing it.
     */
    private MainGridAdapter adapter;
    /**
     * Label that setEmptyMessage shows when the grid adapter reports no items.
     */
    private TextView mTextViewListEmpty;

    //Layout
    private LinearLayout mLinearLayoutStart;
    /**
     * Container that receives the banner AdView built in onCreate.
     */
    private LinearLayout mLinearLayoutAd;

    //Text
    private TextView textViewLimitTime;
    // The limit the wheel shows, in milliseconds.
    private long mLimitTime;

    //Flag
    private boolean mFlagBackKeyPressed;

    //Interstitial
    private InterstitialAd interstitialAd;
    /**
     * Created in onCreate, so onPause and onDestroy rely on onCreate having run first.
     */
    private AdView mAdView;

    /**
     * Set in onCreate after setComponent and not cleared in this class; getInstance returns null
     * until the first onCreate. The Start listener also uses it as the Context for saving the
     * limit.
     */
    public static MainActivity mainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__main);
        // The view fields are not assigned anywhere in this class, so they must be filled by this
        // call before setComponent dereferences them.
        UIHelper.mappingViews(this);

        setComponent();

        mainActivity = this;

        // Create an Ad.
        mAdView = new AdView(this, AdSize.BANNER, Constants.MY_BANNER_AD_UNIT_ID);
        // Add the AdView to the view hierarchy.
        mLinearLayoutAd.addView(mAdView);
        // Initiate a generic request to load it with an ad.
        mAdView.loadAd(new AdRequest());

        // Loaded here so it can be shown on the second back press in onBackPressed.
        interstitialAd = new InterstitialAd(this, "YOUR_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.loadAd(new AdRequest());
    }

    public static MainActivity getInstance() {
        return mainActivity;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the banner's ad loading while the screen is not in the foreground.
        mAdView.stopLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner when the activity is destroyed.
        mAdView.destroy();
    }

    @Override
    protected void onResume() {
        // Any exception thrown here, including a NullPointerException if getActivity returns null,
        // is ignored so the rest of onResume still runs.
        try {
            LauncherActivity.getActivity().finish();
        } catch (Exception e) {
        }

        // One-shot notice: while PREF_ALWAYS_IS_NOT is true the alert appears, and closing it
        // resets the flag to false, so it shows once for each time the flag is set.
        if(PreferUtil.getPreferencesBoolean(MainActivity.this, Constants.PREF_ALWAYS_IS_NOT)) {
            PopupDialog.showAlert(MainActivity.this, getString(R.string.app_name), getString(R.string.main_always), new PopupDialog.OnPopupCloseListener() {
                @Override
                public void OnClose(int index) {
                    PreferUtil.setPreferencesBoolean(MainActivity.this, Constants.PREF_ALWAYS_IS_NOT, false);
                }
            });
        }

        //Adapter data refresh
        if(null != adapter){
            // The chosen apps may have changed while another screen such as AppChoiceActivity was
            // on top, so the grid is redrawn and the empty label re-evaluated.
            adapter.notifyDataSetChanged();
            setEmptyMessage();
        }

        // Clears this package's default-activity choices and disables LauncherActivity, undoing
        // what selectMode set up whenever the main screen comes back.
        getApplicationContext().getPackageManager().clearPackagePreferredActivities(getPackageName());
        setComponentDisabledSetting(MainActivity.this);

        // Control service stop
        Intent intent = new Intent(this, AppControlService.class);
        // Stopping the control service here means restriction ends whenever this screen is
        // resumed.
        stopService(intent);

        // The superclass call comes last, after every step above has run.
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Double-press to exit: the first press shows a toast and arms the flag for 2000 ms.
        // Presses at 0 ms and 1500 ms exit; presses at 0 ms and 2500 ms only re-arm it.
        if(!mFlagBackKeyPressed) {
            Toast.makeText(this, getString(R.string.app_exit), Toast.LENGTH_SHORT).show();
            mFlagBackKeyPressed = true;

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    mFlagBackKeyPressed = false;
                }
            }, 2000);
        } else {
            // The second press within the window shows the interstitial, then closes this screen.
            interstitialAd.show();
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if(null != intent){
            // Only a "default" extra equal to "fail" triggers the dialog; a missing or other value
            // goes straight to the superclass call.
            final String str = intent.getStringExtra("default");
            if(!StringHandler.isEmpty(str) && str.equals("fail")){
                final Intent mintent =new Intent();
                mintent.setAction(Intent.ACTION_MAIN);
                mintent.addCategory(Intent.CATEGORY_HOME);
                // Resolved when the intent arrives, so the settings button opens the app details
                // of whatever package was the default home at that moment.
                final ResolveInfo resolveInfo2 = getPackageManager().resolveActivity(mintent,PackageManager.MATCH_DEFAULT_ONLY);
                // Not cancelable, so the only way out of the dialog is its settings button.
                new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.go_setting_msg))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.go_setting), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + resolveInfo2.activityInfo.packageName));
                                startActivity(intent);

                                dialog.dismiss();
                            }
                        }).show();
            }
        }
        super.onNewIntent(intent);
    }

    public void goSetting(View v) {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
    }

    public void goHelp(View v) {
        Intent intent = new Intent(this, HelpActivity.class);
        // HelpActivity reads the "type" extra to know it was opened from this screen.
        intent.putExtra("type", HelpActivity.FROM_MAIN);
        startActivity(intent);
    }

    /**
     * Opens the app picker; on return onResume refreshes the grid.
     */
    private View.OnClickListener mAppPlusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MainActivity.this, AppChoiceActivity.class);
            startActivity(intent);
        }
    };

    private void setComponent() {

        // WheelView
        final WheelView wheelView = (WheelView) findViewById(R.id.wheelView);
        // 24 entries from 10 to 240 minutes in steps of 10; with the cyclic wheel, scrolling past
        // 240 wraps back to 10.
        final String[] items = {"10", "20", "30", "40", "50", "60", "70", "80", "90", "100", "110",
                "120", "130", "140", "150", "160", "170", "180", "190", "200", "210", "220", "230",
                "240"};
        ArrayWheelAdapter<String> wheelAdapter = new ArrayWheelAdapter<String>(this, items);
        wheelView.setViewAdapter(wheelAdapter);
        wheelView.setCyclic(true);
        wheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                textViewLimitTime.setText(items[newValue] + getString(R.string.main_min));
                // Index to milliseconds: index 2 is "30", giving 30 * 60000 = 1800000 ms. The
                // largest value, 240 * 60000 = 14400000, fits in int arithmetic.
                mLimitTime = Integer.parseInt(items[newValue]) * 60000;
                // Each wheel change is saved at once, so the stored limit always follows the
                // wheel.
                PreferUtil.setPreferenceslong(MainActivity.this, Constants.PREF_LIMIT_TIME, mLimitTime);

            }
        });
        
        //도움말 최초 1회 체크
        if(!PreferUtil.getPreferencesBoolean(MainActivity.this, Constants.PREF_FIRST_INSTALL_01)){
            // The flag is set before the help screen opens, so help appears automatically only on
            // the first run.
            PreferUtil.setPreferencesBoolean(MainActivity.this, Constants.PREF_FIRST_INSTALL_01, true);
            // Help activity
            Intent intent = new Intent(MainActivity.this, HelpActivity.class);
            intent.putExtra("type", HelpActivity.FROM_MAIN);
            startActivity(intent);
        }

        //Text
        mLimitTime = 600000;
        // Overwrites any limit stored by an earlier session with the 10-minute default each time
        // the activity is created.
        PreferUtil.setPreferenceslong(MainActivity.this, Constants.PREF_LIMIT_TIME, mLimitTime);
        textViewLimitTime.setText("10" + getString(R.string.main_min));

        //ImageView
        mImageViewPlusApp.setOnClickListener(mAppPlusClickListener);

        //Layout
        mLinearLayoutStart.setOnClickListener(mStartClickListener);

        // Created last because setEmptyMessage reads its count.
        adapter = new MainGridAdapter(this);
        mGridView.setAdapter(adapter);
        setEmptyMessage();
    }

    private void setEmptyMessage() {
        // Shows the empty label for a count of 0 and hides it for any positive count.
        int count = adapter.getCount();
        if (count > 0) {
            mTextViewListEmpty.setVisibility(View.GONE);
        } else if (count == 0) {
            mTextViewListEmpty.setVisibility(View.VISIBLE);
        }
    }

    private View.OnClickListener mStartClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Start requires a stored password; when StringHandler.isEmpty reports none, the user
            // is sent to create one first.
            String pw = PreferUtil.getPreferences(MainActivity.this, Constants.PREF_APP_PW);

            if(StringHandler.isEmpty(pw)) {
                PopupDialog.showAlert(MainActivity.this, MainActivity.this.getString(R.string.title_setting),
                        MainActivity.this.getString(R.string.setting_pw),
                        new PopupDialog.OnPopupCloseListener() {
                            @Override
                            public void OnClose(int index) {
                                // FROM_SETTING_01 makes SecurityActivity begin the two-step
                                // enter-and-confirm flow.
                                Intent intent = new Intent(MainActivity.this, SecurityActivity.class);
                                intent.putExtra("from", SecurityActivity.FROM_SETTING_01);
                                startActivity(intent);
                            }
                        });
            } else {

                // Add 10 seconds to the limit time
                // The stored limit is the wheel's time plus 10 s. A 10-minute limit becomes 610000
                // ms, however often Start is tapped.
                PreferUtil.setPreferenceslong(MainActivity.mainActivity, Constants.PREF_LIMIT_TIME, mLimitTime + 10000);

                // With PREF_GUIDE_FLAG set, the mode starts directly; otherwise SelectActivity is
                // opened with NO_HISTORY so it is not kept on the back stack.
                if (PreferUtil.getPreferencesBoolean(MainActivity.this, Constants.PREF_GUIDE_FLAG)) {
                    selectMode();
                } else {
                    Intent intent = new Intent(MainActivity.this, SelectActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * If the current default home is neither a "mellavik" package nor the system chooser, default
     * shared preferences are wiped. Then LauncherActivity is enabled and home is launched so the
     * system can resolve it.
     */
    private void selectMode(){
        final Intent mintent =new Intent();
        mintent.setAction(Intent.ACTION_MAIN);
        mintent.addCategory(Intent.CATEGORY_HOME);
        final ResolveInfo resolveInfo;
        resolveInfo= this.getPackageManager().resolveActivity(mintent, PackageManager.MATCH_DEFAULT_ONLY);

        // Matching is by substring, so any package name containing "mellavik" counts as this app,
        // and a name containing "ResolverActivity" means no default has been chosen yet.
        if(!resolveInfo.activityInfo.packageName.contains("mellavik") && !resolveInfo.activityInfo.name.contains("ResolverActivity")) {
             PreferenceManager.getDefaultSharedPreferences(this).edit().clear().commit();
        }

        // LauncherActivity must be enabled before home is launched so that it is a candidate when
        // the home intent resolves.
        setComponentEnabledSetting(MainActivity.this);
        moveToHome();


        // After 3000 ms home is resolved again. If another package is still the default, the
        // "kr.co.mellavik.defaultvalue" broadcast is sent.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final ResolveInfo resolveInfo2 = getPackageManager().resolveActivity(mintent,PackageManager.MATCH_DEFAULT_ONLY);

                // The same test as before, applied to a fresh resolution of the same home intent.
                if(!resolveInfo2.activityInfo.packageName.contains("mellavik") && !resolveInfo2.activityInfo.name.contains("ResolverActivity")){
                    Intent receiverSender = new Intent("kr.co.mellavik.defaultvalue");
                    sendBroadcast(receiverSender);
                }
            }
        }, 3000);
    }

    public void setComponentEnabledSetting( Context c ) {
        PackageManager p = c.getPackageManager();
        ComponentName cN = new ComponentName( c, LauncherActivity.class );
        // DONT_KILL_APP keeps this process alive while the component state changes.
        p.setComponentEnabledSetting(cN, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    public void setComponentDisabledSetting(Context c) {
        PackageManager p = c.getPackageManager();
        ComponentName cN = new ComponentName(c, LauncherActivity.class);
        // Counterpart of the enable method; onResume calls it so LauncherActivity stops being a
        // home candidate.
        p.setComponentEnabledSetting(cN, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    public void moveToHome(){
        Intent launchHome = new Intent (Intent.ACTION_MAIN);
        launchHome.addCategory(Intent.CATEGORY_HOME);
        launchHome.addCategory(Intent.CATEGORY_DEFAULT);
        // Starts home in a new task that is kept out of the recents list, with the "restart" extra
        // set to "ok".
        launchHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        launchHome.putExtra("restart", "ok");
        startActivity(launchHome);
    }
}
