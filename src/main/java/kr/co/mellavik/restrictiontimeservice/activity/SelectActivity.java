/*
 * Shows a setup guide and, when its start area is tapped, tries to make this app's launcher the
 * device home screen. The tap optionally saves a "guide seen" flag, then asks the package manager
 * which activity answers the home intent. If another app is already the fixed default home, all
 * default shared preferences are cleared. Then `LauncherActivity` is enabled and the home intent
 * is fired so the system can offer it. Three seconds later the home resolution is checked again,
 * and a "kr.co.mellavik.defaultvalue" broadcast is sent if another app still holds it.
 */
package kr.co.mellavik.restrictiontimeservice.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import kr.co.mellavik.restrictiontimeservice.BaseActivity;
import kr.co.mellavik.restrictiontimeservice.Constants;
import kr.co.mellavik.restrictiontimeservice.R;
import kr.co.mellavik.restrictiontimeservice.utils.PreferUtil;
import kr.co.mellavik.restrictiontimeservice.utils.UIHelper;

public class SelectActivity extends BaseActivity
{
    private ImageView mImageViewGuide;
	private CheckBox mCheckBox;
	private LinearLayout mLinearLayoutStart;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity__select);
		UIHelper.mappingViews(this);
		setComponent();
	}

	private void setComponent()
	{
	    // Devices below API 11 get an alternate guide image; newer ones keep the image set in the
	    // layout.
	    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) // Below 3.0
		{
			mImageViewGuide.setImageResource(R.drawable.guide_selet_old);
		}
	    
		mLinearLayoutStart.setOnClickListener(mStartClickListener);
	}

	private OnClickListener mStartClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The flag is written only when the box is ticked; an unticked box leaves any earlier
			// stored value as it is.
			if(mCheckBox.isChecked())
			{
				PreferUtil.setPreferencesBoolean(SelectActivity.this, Constants.PREF_GUIDE_FLAG, true);
			}

			selectMode();
		}
	};
	
	/**
	 * Enabling the `LauncherActivity` component makes it a new candidate for the home intent, and
	 * `DONT_KILL_APP` keeps this process running so the rest of `selectMode` can finish.
	 */
	public void setComponentEnabledSetting(Context context)
	{
		PackageManager packageManager = context.getPackageManager();
		ComponentName cN = new ComponentName(context, LauncherActivity.class);
		packageManager.setComponentEnabledSetting(cN, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}

	public void moveToHome()
	{
		Intent launchHome = new Intent(Intent.ACTION_MAIN);
		launchHome.addCategory(Intent.CATEGORY_HOME);
		launchHome.addCategory(Intent.CATEGORY_DEFAULT);

		launchHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// The home activity that receives this intent gets the extra "restart" with the value
		// "ok".
		launchHome.putExtra("restart", "ok");
		startActivity(launchHome);
	}

	private void selectMode()
	{
		final Intent mintent = new Intent();
		mintent.setAction(Intent.ACTION_MAIN);
		mintent.addCategory(Intent.CATEGORY_HOME);

		// With `MATCH_DEFAULT_ONLY` this yields the current default home activity, or a resolver
		// (chooser) activity when the user has not fixed one.
		ResolveInfo resolveInfo = getPackageManager().resolveActivity(mintent, PackageManager.MATCH_DEFAULT_ONLY);

		// Results from this package or from a resolver activity are skipped, so preferences are
		// wiped only when another app's activity resolves as home.
		if(!resolveInfo.activityInfo.packageName.contains("mellavik") && !resolveInfo.activityInfo.name.contains("ResolverActivity"))
		{
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			Editor editor = sharedPreferences.edit();
			// `clear` removes every key in the default preferences, and `commit` writes
			// synchronously, so the wipe is finished before the launcher is enabled.
			editor.clear();
			editor.commit();
		}

		// The launcher must be enabled before `moveToHome` fires the home intent, so it is already
		// a candidate when the system resolves that intent.
		setComponentEnabledSetting(this);

		moveToHome();

		// The `Handler` posts to the looper of the thread that runs `onClick`. The check runs 3000
		// ms later, after the user has had time to pick a home app.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				ResolveInfo currentResolveInfo = getPackageManager().resolveActivity(mintent, PackageManager.MATCH_DEFAULT_ONLY);
				if(!currentResolveInfo.activityInfo.packageName.contains("mellavik") && !currentResolveInfo.activityInfo.name.contains("ResolverActivity")){
					// The broadcast carries only its action string; whatever handles it is
					// registered outside this activity.
					Intent receiverSender = new Intent("kr.co.mellavik.defaultvalue");
					SelectActivity.this.sendBroadcast(receiverSender);
				}
			}
		}, 3000);
	}
}
