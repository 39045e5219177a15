/*
 * Home screen for a restricted mode, kept only while this package holds a preferred activity; it
 * shows the remaining time, a set of pages and a quit button. When a limit time is stored, it
 * binds to the time service, whose callback pushes times into the label and asks for an unbind
 * when it finishes. onResume stops AppControlService, restarting it at once only when no limit
 * time is stored, and onPause starts it again. onResume also starts a one-time wait for an
 * interstitial ad. The quit button and every menu item hand control to SecurityActivity opened
 * with FROM_LAUNCHER.
 */
package kr.co.mellavik.restrictiontimeservice.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.mellavik.restrictiontimeservice.BaseActivity;
import kr.co.mellavik.restrictiontimeservice.Constants;
import kr.co.mellavik.restrictiontimeservice.R;
import kr.co.mellavik.restrictiontimeservice.adapter.LauncherViewPagerAdapter;
import kr.co.mellavik.restrictiontimeservice.popup.PopupDialog;
import kr.co.mellavik.restrictiontimeservice.popup.PopupQuit;
import kr.co.mellavik.restrictiontimeservice.service.AppControlService;
import kr.co.mellavik.restrictiontimeservice.service.ServiceTimeService;
import kr.co.mellavik.restrictiontimeservice.utils.PreferUtil;
import kr.co.mellavik.restrictiontimeservice.utils.StringHandler;
import kr.co.mellavik.restrictiontimeservice.utils.UIHelper;

public class LauncherActivity extends BaseActivity {

	
	/**
	 * Bound time service; non-null only between onServiceConnected and onServiceDisconnected, and
	 * onDestroy checks it before unbinding.
	 */
	private ServiceTimeService mServiceTimeService;
	/**
	 * Set in onCreate only on the path where this package holds a preferred activity, so
	 * getActivity returns null until then.
	 */
	public static LauncherActivity launcherActivity;

	private LauncherViewPagerAdapter mLanucherViewPagerAdapter;
	private ViewPager mLanuncherViewPager;
	private LinearLayout mLinearLayoutIndicator;
	private TextView mTextViewTime;
	private ImageView mImageViewQuit;
	/**
	 * While false, onPause starts AppControlService when this screen leaves the front.
	 */
	private boolean mFlagIsQuit;
	/**
	 * Index of the lit indicator bullet; it starts at 0, so initPageIndicator lights the first
	 * page, and onPageSelected uses it to turn the old bullet off.
	 */
	private int mPrevPagerPosition;

	private InterstitialAd interstitialAd;
	
	/**
	 * Created in onResume only when none exists and the ad wait has not ended; timerTask sets it
	 * to null after cancelling it.
	 */
	private Timer mTimerAD; 
	/**
	 * Number of readiness checks that found no ad yet.
	 */
	private int mTimeCheck;
	/**
	 * Becomes true once the ad wait ends, whether or not the ad was shown; while it is true,
	 * onResume skips the progress dialog and the timer.
	 */
	private boolean mFlagAD = false;
	// The timer polls on its own thread; the dialog and the ad are touched on the main thread.
	private Runnable mDismissProgress = new Runnable() {
		@Override
		public void run() {
			PopupDialog.dismissProgress();
		}
	};
	/**
	 * The progress dialog is closed before the ad is shown over the screen.
	 */
	private Runnable mShowAD = new Runnable() {
		@Override
		public void run() {
			PopupDialog.dismissProgress();
			interstitialAd.show();
		}
	};
	// 전면광고가 준비될 때까지 주기적으로 확인하고, 세 번째 확인에서 대기를 끝낸다.
	private TimerTask timerTask = new TimerTask()
	{
		@Override
		public void run()
		{
			// Runs at 2 s, 4 s and 6 s after scheduling: if the ad is not ready at 2 s or at 4 s,
			// mTimeCheck reaches 2, and the 6 s run ends the wait without showing the ad.
			if(mTimeCheck == 2)
			{
				runOnUiThread(mDismissProgress);
				mFlagAD = true;
				// Cancelling inside the task stops later runs; a cancelled TimerTask cannot be
				// scheduled again, so mFlagAD staying true keeps onResume from trying.
				mTimerAD.cancel();
				mTimerAD = null;	
				return;
			}
			if (interstitialAd.isReady()) {
				runOnUiThread(mShowAD);
				mFlagAD = true;
				mTimerAD.cancel();
				mTimerAD = null;	   
            }else{
            	mTimeCheck++;
            }
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		// With no preferred activity for this package, PREF_ALWAYS_IS_NOT is stored and the
		// activity closes before any view is mapped.
		boolean launcherSetting = checkDefaultLauncherSetting();

		if (launcherSetting == false) {
			PreferUtil.setPreferencesBoolean(this, Constants.PREF_ALWAYS_IS_NOT, true);
			finish();
		} 
		else 
		{
			if (MainActivity.getInstance() != null) 
			{
				MainActivity.getInstance().finish();
			}
			setContentView(R.layout.activity__launcher);
			UIHelper.mappingViews(this);
			setComponent();
			
			// Binding happens only when a limit time is stored; with 0 the label keeps the "00 :
			// 00" that setComponent wrote.
			if (0 != PreferUtil.getPreferenceslong(this, Constants.PREF_LIMIT_TIME, 0)) {
				Intent intent = new Intent("kr.co.mellavik.restrictiontimeservice.service.time");
				// Android 5.0 and later reject implicit service intents, so naming the package
				// lets this action-based intent bind.
				intent.setPackage(getPackageName());
				bindService(intent, connection, BIND_AUTO_CREATE);
			}
			launcherActivity = this;
			
			//애드몹 전면광고
	        interstitialAd = new InterstitialAd(this, "ADMOB_INTERSTITIAL_ID_PLACEHOLDER");  
	        interstitialAd.loadAd(new AdRequest()); 
	        mFlagAD = false;
		}
	}
	

	public static LauncherActivity getActivity()
	{
		return launcherActivity;
	}
	

	/**
	 * There is no super call, so no view state is written to outState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only a "restart" extra of "ok" resets the label and binds again, which re-registers
		// mCallback through onServiceConnected; super runs only when the extra is non-empty.
		if (intent != null) {
			String str = intent.getStringExtra("restart");
			if (!StringHandler.isEmpty(str)) {
				if (str.equals("ok")) {
					// 재 시작한다.
					mTextViewTime.setText("00 : 00");

					// 서비스에서 값을 받아준다.
					Intent i = new Intent("kr.co.mellavik.restrictiontimeservice.service.time");
					i.setPackage(getPackageName());
					bindService(i, connection, BIND_AUTO_CREATE);
				}
				super.onNewIntent(intent);
			}
		}
	}

	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mServiceTimeService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder must be ServiceTimeService's own binder type; this is where mCallback
			// gets attached to the service.
			mServiceTimeService = ((ServiceTimeService.ServiceTimeServiceBinder) service).getService();
			mServiceTimeService.registerCallback(mCallback);
		}
	};

	private ServiceTimeService.ICallback mCallback = new ServiceTimeService.ICallback() {
		@Override
		public void sendfinish(int finishValue) {
			// The service ends the exchange through this call, and the screen unbinds; a later
			// restart intent binds again.
			unbindService(connection);
		}

		@Override
		public void sendTime(long time) {
			mTextViewTime.setText(getTimeMent(time));
		}
	};


	@Override
	protected void onResume() {
		super.onResume();
		String pw = PreferUtil.getPreferences(this, Constants.PREF_APP_PW);
		// An empty app password disables this launcher component and closes the screen once the
		// alert is dismissed, with the same effect as setComponentDisabledSetting.
		if (StringHandler.isEmpty(pw)) {
			// 패스워드가 빈 경우.
			PopupDialog.showAlert(this, getString(R.string.app_name),
					getString(R.string.main_pw_error),
					new PopupDialog.OnPopupCloseListener() {
						@Override
						public void OnClose(int index) {
							// 런처를 종료한다.
							PackageManager p = getPackageManager();
							ComponentName cN = new ComponentName(
									LauncherActivity.this,
									LauncherActivity.class);
							p.setComponentEnabledSetting(cN,
									PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
									PackageManager.DONT_KILL_APP);
							finish();
						}
					});
		} else {
			// 위험 앱관리 중지.
			Intent intent = new Intent(this, AppControlService.class);
			// AppControlService is stopped while this screen is in front; when no limit time is
			// stored, it is restarted at once and the security keypad is shown.
			stopService(intent);
			
			if (0 == PreferUtil.getPreferenceslong(this, Constants.PREF_LIMIT_TIME, 0)) 
			{
				// 서비스가 동작되지 않은 경우.
				// 보안 키패드를 화면에 보여준다.
				Intent service = new Intent(this, AppControlService.class);
				startService(service);
	
				Intent i = new Intent(getApplicationContext(), SecurityActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				i.putExtra("from", SecurityActivity.FROM_LAUNCHER);
				startActivity(i);
			}
			
			// The ad wait runs once per instance: while mFlagAD is false, a progress dialog covers
			// the screen until timerTask shows the ad or gives up, and the null check keeps
			// repeated resumes from scheduling twice.
			if(!mFlagAD)
			{
				PopupDialog.showProgress(this, getString(R.string.dialog_running));
				if (mTimerAD == null) {
					mTimerAD = new Timer();
					try {
						// First check after 2000 ms, then one check every 2000 ms.
						mTimerAD.scheduleAtFixedRate(timerTask, 2000, 2000); 
					} catch (Exception e) {
						e.printStackTrace();	
					}
				} 
				
			}
		}
	}
	
	
	

	@Override
	protected void onPause() {
		if (mFlagIsQuit == false) {
			Intent intent = new Intent(this, AppControlService.class);
			startService(intent);
		}
		
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		try {
			// The ad timer is released with the screen.
			if (mTimerAD != null) mTimerAD.cancel();
			// Unbinds only when the service is known and reports a binding; the try block lets
			// super.onDestroy still run if any of these steps throws.
			if (mServiceTimeService != null && mServiceTimeService.isBinding()) {
				unbindService(connection);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item opens the security screen instead of acting on its own.
		Intent i = new Intent(getApplicationContext(), SecurityActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		i.putExtra("from", SecurityActivity.FROM_LAUNCHER);
		startActivity(i);
		return super.onOptionsItemSelected(item);
	}
		
	/**
	 * Empty, with no super call, so the back key neither closes this screen nor returns to an
	 * earlier one.
	 */
	@Override
	public void onBackPressed() {
		
	}

	/**
	 * <pre>
	 * 1. MethodName: setComponent
	 * 2. ClassName: LauncherActivity
	 * 3. Comment: 리스너에 대한 셋팅.
	 * </pre>
	 */
	private void setComponent() 
	{
		mTextViewTime.setText(getTimeMent(PreferUtil.getPreferenceslong(this, Constants.PREF_LIMIT_TIME, 0)));
		mImageViewQuit.setOnClickListener(mQuitClickListener);
		
		mLanucherViewPagerAdapter = new LauncherViewPagerAdapter(this);
		mLanuncherViewPager.setAdapter(mLanucherViewPagerAdapter);
		mLanuncherViewPager.setOnPageChangeListener(mPageChangeListener);
		
		// Must follow setAdapter, because one bullet is created for each adapter page.
		initPageIndicator();
	}

	/**
	 * <pre>
	 * 1. MethodName: mQuitClickListener
	 * 2. ClassName: LauncherActivity
	 * 3. Comment: 종료하기 버튼.
	 * </pre>
	 */
	private View.OnClickListener mQuitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {	
			PopupQuit.showDialogQuit(LauncherActivity.this, new PopupQuit.OnPopupCloseListener() {
				@Override
				public void OnClose(boolean ok) 
				{
					// Confirming only opens the security screen; this screen is not finished here.
					if (ok) 
					{						
						Intent i = new Intent(getApplicationContext(), SecurityActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						i.putExtra("from", SecurityActivity.FROM_LAUNCHER);
						startActivity(i);
					}
				}
			});
		}
	};
	
	/**
	 * <pre>
	 * 1. MethodName: setComponentDisabledSetting
	 * 2. ClassName: LauncherActivity
	 * 3. Comment: 런쳐 컴포넌트 비활성화.
	 * </pre>
	 */
	public void setComponentDisabledSetting(Context c) 
	{
		PackageManager p = c.getPackageManager();
		ComponentName cN = new ComponentName(c, LauncherActivity.class);
		// DONT_KILL_APP keeps the process alive while the launcher component is turned off.
		p.setComponentEnabledSetting(cN, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	}
	
	
	/**
	 * <pre>
	 * 1. MethodName: checkDefaultLauncherSetting
	 * 2. ClassName: LauncherActivity
	 * 3. Comment: 기본 런쳐로 설정되어 있는 확인하기.
	 * </pre>
	 */
	public boolean checkDefaultLauncherSetting() 
	{
        PackageManager pm = getPackageManager();
        
        List<ComponentName> prefActList = new ArrayList<ComponentName>();
        List<IntentFilter> intentList = new ArrayList<IntentFilter>();
        boolean bSetting = false;
        
        // Fills prefActList with the preferred activities registered for this package only; any
        // such entry, home or not, counts as set.
        pm.getPreferredActivities(intentList, prefActList, this.getPackageName());
        
        if (prefActList.size() > 0) 
        {
        	bSetting = true;
        }
        return bSetting;
    }
	
	/**
	 * <pre>
	 * 1. MethodName: mPageChangeListener
	 * 2. ClassName: LauncherActivity
	 * 3. Comment: 페이지 변경 리스너.
	 * </pre>
	 */
	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() 
	{
		@Override
		public void onPageSelected(int position) 
		{
			// Both indexes must be valid children, which holds while the indicator has one bullet
			// per adapter page.
			mLinearLayoutIndicator.getChildAt(mPrevPagerPosition).setBackgroundResource(R.drawable.bullet_off);
			mLinearLayoutIndicator.getChildAt(position).setBackgroundResource(R.drawable.bullet_on);
			mPrevPagerPosition = position;
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		@Override
		public void onPageScrollStateChanged(int state) {}
	};
	
	
	/**
	 * <pre>
	 * 1. MethodName: initPageIndicator
	 * 2. ClassName: LauncherActivity
	 * 3. Comment: 페이지 인디케이터 생성.
	 * </pre>
	 */
	private void initPageIndicator() 
	{		
		for (int i = 0; i < mLanucherViewPagerAdapter.getCount(); i++) 
		{
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The margins are in pixels, 20 on the left and 20 on the right.
			params.setMargins(20, 0, 20, 0);
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(params);
					
			if (i == mPrevPagerPosition) 
			{
				iv.setBackgroundResource(R.drawable.bullet_on);
			} 
			else 
			{
				iv.setBackgroundResource(R.drawable.bullet_off);
			}
			mLinearLayoutIndicator.addView(iv);
		}
	}
	
	
	/**
	 * <pre>
	 * 1. MethodName: getTimeMent
	 * 2. ClassName: LauncherActivity
	 * 3. Comment: 시간을 텍스트로 변환.
	 * </pre>
	 */
	private String getTimeMent(long timeStamp) 
	{	
		StringBuffer buffer = new StringBuffer();
		
		// Converts milliseconds to hours and minutes: 5,400,000 ms gives hour 1 and min 90 % 60 =
		// 30, shown as "1 : 30". Only a zero hour is padded, and hours are not wrapped at 24, so
		// 90,000,000 ms shows as "25 : 00".
		long hour = timeStamp / (1000 * 60 * 60);
		long min = (timeStamp / (1000 * 60)) % 60;

		String minStr = (min < 10) ? "0" + min : String.valueOf(min);
		buffer.append(hour == 0 ? "00" : hour).append(" : ");
		buffer.append(minStr);
		
		return buffer.toString();
	}

}
