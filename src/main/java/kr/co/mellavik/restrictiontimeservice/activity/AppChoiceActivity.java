/*
 * Lets the user browse launchable apps and keeps a pager of already chosen items, with a row of
 * bullet indicators, above a scrollable app list. setComponent wires the pager and builds one
 * bullet per pager page. It then starts GetAppListAsync, which gathers apps off the UI thread
 * through getAppList and installs the list adapter when done. updatePager and updatePagerDel are
 * public so other code can refresh the pager after an item is added or removed; both reload the
 * adapter and then bring the bullets back in line with its page count. The highlighted bullet's
 * index is kept in mPrevPagerPosition, which onPageSelected, initPageIndicator and updatePagerDel
 * share.
 */
package kr.co.mellavik.restrictiontimeservice.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import kr.co.mellavik.restrictiontimeservice.BaseActivity;
import kr.co.mellavik.restrictiontimeservice.Constants;
import kr.co.mellavik.restrictiontimeservice.R;
import kr.co.mellavik.restrictiontimeservice.adapter.AppChoiceListAdapter;
import kr.co.mellavik.restrictiontimeservice.adapter.AppChoiceViewPagerAdapter;
import kr.co.mellavik.restrictiontimeservice.db.DBManager;
import kr.co.mellavik.restrictiontimeservice.dto.AppInfo;
import kr.co.mellavik.restrictiontimeservice.popup.PopupDialog;
import kr.co.mellavik.restrictiontimeservice.utils.PreferUtil;
import kr.co.mellavik.restrictiontimeservice.utils.UIHelper;

public class AppChoiceActivity extends BaseActivity {

	private ListView mListViewChoiceApp;
	private LinearLayout mLinearLayoutIndicator;
	private RelativeLayout mRelativeLayoutChoiceTitle;
	private LinearLayout mLinearLayoutPagerFrame;
	private ViewPager mSelectedItemViewPager;
	private ImageView mImageViewArrow;

	private LinearLayout mLinearLayoutAd;
	private AdView mAdView;

	/**
	 * Index of the bullet currently drawn as on; it starts at 0, so initPageIndicator lights the
	 * first bullet.
	 */
	private int mPrevPagerPosition;

	private AppChoiceViewPagerAdapter mAppChoiceViewPagerAdapter;
	private AppChoiceListAdapter mAppChoiceListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity__appchoice);
		// setComponent uses the view fields at once, and no code in this class assigns them, so it
		// runs only after the layout is set and mapped.
		UIHelper.mappingViews(this);
		setComponent();

		// Create the adView
		mAdView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");

		// Add the adView to it
		mLinearLayoutAd.addView(mAdView);

		// Initiate a generic request to load it with an ad
		mAdView.loadAd(new AdRequest());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops any ad load in progress while the screen is not in front.
		mAdView.stopLoading();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the ad view created in onCreate when the activity is torn down.
		mAdView.destroy();
	}

	private void setComponent() {
		mRelativeLayoutChoiceTitle.setOnClickListener(mTitleClickListener);

		mAppChoiceViewPagerAdapter = new AppChoiceViewPagerAdapter(this);
		mSelectedItemViewPager.setAdapter(mAppChoiceViewPagerAdapter);
		mSelectedItemViewPager.setOnPageChangeListener(mPageChangeListener);

		// Bullets are built before the visibility choice, so an empty adapter leaves the indicator
		// row empty and the frame hidden with the down arrow.
		initPageIndicator();
		if (mAppChoiceViewPagerAdapter.getCount() == 0) {
			mLinearLayoutPagerFrame.setVisibility(View.GONE);
			mImageViewArrow.setImageResource(R.drawable.down_arrow_off);

		} else {
			mLinearLayoutPagerFrame.setVisibility(View.VISIBLE);
			mImageViewArrow.setImageResource(R.drawable.up_arrow_off);

		}

		// The app list loads in the background, and the first-visit help screen below may open on
		// top while it runs.
		new GetAppListAsync().execute();

		// Show the help screen once on first use
		if(!PreferUtil.getPreferencesBoolean(this,Constants.PREF_FIRST_INSTALL_02)) {
			// The flag is written before help starts, so help opens by itself only on the first
			// visit.
			PreferUtil.setPreferencesBoolean(this,Constants.PREF_FIRST_INSTALL_02,true);
			Intent it = new Intent(this,HelpActivity.class);
			it.putExtra("type",HelpActivity.FROM_CHOICE);
			startActivity(it);
		}

	}

	public void updatePager() {
		// The first item added has no bullet yet, so one is created already on. Later bullets are
		// added by onPageSelected when the jump to the last page selects a position without one.
		if(mLinearLayoutIndicator.getChildCount() == 0) {
			ImageView iv = getChildView();
			iv.setBackgroundResource(R.drawable.bullet_on);
			mLinearLayoutIndicator.addView(iv);
		}
		mAppChoiceViewPagerAdapter.getItem();
		mAppChoiceViewPagerAdapter.notifyDataSetChanged();
		// Selecting the last page shows the newest item; for example, with 3 pages it moves to
		// index 2.
		mSelectedItemViewPager.setCurrentItem(mAppChoiceViewPagerAdapter.getCount()-1);

		// Adding an item also opens a collapsed pager, so the new item can be seen.
		if (!mLinearLayoutPagerFrame.isShown()) {
			mLinearLayoutPagerFrame.setVisibility(View.VISIBLE);
			mImageViewArrow.setImageResource(R.drawable.up_arrow_off);
		}

	}

	public void updatePagerDel() {

		mAppChoiceViewPagerAdapter.getItem();
		mAppChoiceViewPagerAdapter.notifyDataSetChanged();

		// getRowCount, not getCount, decides whether the frame collapses and all bullets are
		// cleared.
		if (mAppChoiceViewPagerAdapter.getRowCount()== 0 ) {
			mLinearLayoutPagerFrame.setVisibility(View.GONE);
			mImageViewArrow.setImageResource(R.drawable.down_arrow_off);
			mLinearLayoutIndicator.removeAllViews();
		}

		int count = mAppChoiceViewPagerAdapter.getCount();

		// When the adapter now has fewer pages than there are bullets, one bullet is removed at
		// index count-1. For example, 3 bullets and a count of 2 remove the bullet at index 1, and
		// if index 1 was highlighted, the bullet now at that index is turned on.
		if(count != mLinearLayoutIndicator.getChildCount()) {
			mLinearLayoutIndicator.removeViewAt(count - 1);
			if (mPrevPagerPosition == count - 1) {
				mLinearLayoutIndicator.getChildAt(count - 1).setBackgroundResource(R.drawable.bullet_on);
			}

		}
	}


	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Expects a bullet to exist at the previous position; it is switched off before the
			// new one is lit.
			mLinearLayoutIndicator.getChildAt(mPrevPagerPosition).setBackgroundResource(R.drawable.bullet_off);

			// Bullets are created lazily, so a page reached for the first time gets one appended
			// here.
			if(mLinearLayoutIndicator.getChildAt(position) == null) {
				mLinearLayoutIndicator.addView(getChildView());
			}

			mLinearLayoutIndicator.getChildAt(position).setBackgroundResource(R.drawable.bullet_on);
			mPrevPagerPosition = position;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	public void goSetting( View v) {
		Intent intent = new Intent(this, SettingActivity.class);
		startActivity(intent);
	}

	private View.OnClickListener mConfirmClickListener = new View.OnClickListener () {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private View.OnClickListener mTitleClickListener = new View.OnClickListener () {
		@Override
		public void onClick(View v) {
			// The up arrow means shown and the down arrow means hidden, matching setComponent and
			// updatePager.
			if (mLinearLayoutPagerFrame.isShown()) {
				mLinearLayoutPagerFrame.setVisibility(View.GONE);
				mImageViewArrow.setImageResource(R.drawable.down_arrow_off);
			} else {
				mLinearLayoutPagerFrame.setVisibility(View.VISIBLE);
				mImageViewArrow.setImageResource(R.drawable.up_arrow_off);
			}
		}
	};

	private void initPageIndicator() {
		// Builds one bullet per adapter page, with only the one at mPrevPagerPosition lit.
		for (int i = 0; i < mAppChoiceViewPagerAdapter.getCount(); i++) {
			ImageView iv = getChildView();
			if (i == mPrevPagerPosition)
				iv.setBackgroundResource(R.drawable.bullet_on);
			else
				iv.setBackgroundResource(R.drawable.bullet_off);

			mLinearLayoutIndicator.addView(iv);
		}
	}


	/**
	 * Builds a bullet with wrap-content size and 3 px left and right margins; it has no
	 * background, so callers must set bullet_on or bullet_off.
	 */
	private ImageView getChildView() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(3, 0, 3, 0);

		ImageView iv = new ImageView(this);
		iv.setLayoutParams(params);
		return iv;
	}

	/**
	 * Opens help in the same mode as the first-visit screen started from setComponent.
	 */
	public void goHelp( View v) {
		Intent intent = new Intent(this, HelpActivity.class);
		intent.putExtra("type",HelpActivity.FROM_CHOICE);
		startActivity(intent);
	}


	// Collects launchable apps, leaving out settings, task managers, this app and apps already stored in the DB
	private ArrayList<AppInfo> getAppList() {

		ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		PackageManager pm = getPackageManager();
		List<ResolveInfo> list = pm.queryIntentActivities(mainIntent, 0);

		// createInstance runs before getInstance, so the instance exists when this method runs
		// from the worker thread.
		DBManager.createInstance(this);

		ArrayList<AppInfo> storedList = (ArrayList<AppInfo>)DBManager.getInstance().selectAppInfo();
		ArrayList<AppInfo> appListCompare = new ArrayList<AppInfo>();

		for (ResolveInfo ri : list) {
			String name = ri.activityInfo.name;
			// The checks use the package name, the label (task managers) and the activity class name.
			// Anything containing "restrictiontimeservice" excludes this app's own activities.
			if (ri.activityInfo.packageName.contains("settings") || ri.loadLabel(pm).toString().replace(" ", "").contains("작업관리자") || name.contains("restrictiontimeservice")) {
				continue;
			}

			// When an app matches a stored entry, the same AppInfo object goes into both lists, so
			// removeAll at the end drops it from the result. A match needs both package name and
			// label to be equal, so the same package under a different label stays listed.
			AppInfo info = new AppInfo();

			for (AppInfo mainInfo : storedList) {
				if (ri.activityInfo.packageName.equals(mainInfo.getAppPackName()) && ri.loadLabel(pm).toString().equals(mainInfo.getAppName())) {
					info.setAppName(ri.loadLabel(pm).toString());
					info.setAppIcon(ri.loadIcon(pm));
					info.setAppPackName(ri.activityInfo.packageName);
					info.setAppActivityName(ri.activityInfo.name);
					appListCompare.add(info);
				}
			}
			info.setAppName(ri.loadLabel(pm).toString());
			info.setAppIcon(ri.loadIcon(pm));
			info.setAppPackName(ri.activityInfo.packageName);
			info.setAppActivityName(ri.activityInfo.name);
			appList.add(info);
		}

		// Leaves only apps not yet stored; an empty stored list removes nothing.
		appList.removeAll(appListCompare);


		return appList;
	}

	private class GetAppListAsync extends AsyncTask<Void, Void, ArrayList<AppInfo>> {

		@Override
		protected ArrayList<AppInfo> doInBackground(Void... params) {
			return getAppList();
		}

		@Override
		protected void onPostExecute(ArrayList<AppInfo> list) {
			super.onPostExecute(list);
			// Back on the UI thread, the adapter is built from the finished list, and the progress
			// dialog opened in onPreExecute is closed.
			mAppChoiceListAdapter = new AppChoiceListAdapter(AppChoiceActivity.this, list);
			mListViewChoiceApp.setAdapter(mAppChoiceListAdapter);
			PopupDialog.dismissProgress();
		}

		@Override
		protected void onPreExecute() {
			PopupDialog.showProgress(AppChoiceActivity.this, getString(R.string.dialog_running));
			super.onPreExecute();
		}
	}

}
