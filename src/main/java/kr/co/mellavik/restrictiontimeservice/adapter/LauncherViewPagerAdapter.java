/*
 * Feeds a launcher-style ViewPager in which each page is a grid of up to twelve saved apps that
 * are still installed, and tapping a cell starts that app's stored activity. getItem builds
 * mRowItems from DBManager rows matched against the package manager's launcher activities, then
 * splits them into pages. The overridden notifyDataSetChanged reloads that data first.
 * getItemPosition then returns POSITION_NONE, so the pager recreates every page from the reloaded
 * data. Clicks go through startApp with the package and activity name kept from the database row.
 */
package kr.co.mellavik.restrictiontimeservice.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import kr.co.mellavik.restrictiontimeservice.R;
import kr.co.mellavik.restrictiontimeservice.db.DBManager;
import kr.co.mellavik.restrictiontimeservice.dto.AppInfo;

public class LauncherViewPagerAdapter extends PagerAdapter
{
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * The outer list holds the pages, and each inner list holds the up to twelve apps on one page.
	 */
	private ArrayList<ArrayList<AppInfo>> mRowItems;

	public LauncherViewPagerAdapter(Context context)
	{
		super();
		mContext = context;
		mRowItems = new ArrayList<ArrayList<AppInfo>>();
		mInflater = LayoutInflater.from(context);
		getItem();
	}

	@Override
	public int getCount()
	{
		return mRowItems.size();
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, final int position)
	{
		View v = mInflater.inflate(R.layout.item__launcher_pager, null);
		GridView gridView = (GridView) v.findViewById(R.id.gridViewInPager);
		LauncherGridAdapter gridAdapter = new LauncherGridAdapter(mContext, mRowItems.get(position));
		gridView.setAdapter(gridAdapter);
		
		// The lookup happens at click time, so the tapped cell resolves against the current
		// contents of mRowItems. It relies on the grid position equalling the index in that page's
		// list.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long id) {
				AppInfo appInfo = mRowItems.get(position).get(pos);
				startApp(appInfo.getAppPackName(), appInfo.getAppActivityName());
			}
		});
		
		( (ViewPager)container ).addView(v, 0);
		return v;
	}

	@Override
	public void destroyItem(View pager, int position, Object view)
	{
		( (ViewPager)pager ).removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object obj)
	{
		return view == obj;
	}

	@Override
	public void finishUpdate(View arg0)
	{
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1)
	{
	}

	@Override
	public Parcelable saveState()
	{
		return null;
	}

	@Override
	public void startUpdate(View arg0)
	{
	}
	
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE tells the pager that every existing page is stale, so all pages are
		// destroyed and rebuilt after each reload.
		return POSITION_NONE;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// The data is reloaded before super.notifyDataSetChanged so that getCount and the
		// recreated pages already see the new pages.
		getItem();
		super.notifyDataSetChanged();
	}

	private void getItem()
	{
		DBManager.createInstance(mContext);
		mRowItems.clear();
		
		ArrayList<AppInfo> list = new ArrayList<AppInfo>();
		
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		PackageManager pm = mContext.getPackageManager();
		List<ResolveInfo> infoList = pm.queryIntentActivities(mainIntent, 0);
		List<AppInfo> dbList = DBManager.getInstance().selectAppInfo();
		
		// keep only stored apps that are still installed with the same label
		for(AppInfo selDb : dbList){
			for ( ResolveInfo installed : infoList )
			{
				// A stored row matches only when both the package name and the current label are
				// equal. A renamed app is dropped, and two launcher activities of one package with
				// the same label give two entries.
				if(selDb.getAppPackName().equals(installed.activityInfo.packageName) && selDb.getAppName().equals(installed.loadLabel(pm).toString())){
					AppInfo appInfo = new AppInfo();
					appInfo.setAppName(selDb.getAppName());
					appInfo.setAppIcon(installed.loadIcon(pm));
					appInfo.setAppPackName(selDb.getAppPackName());
					// The activity name comes from the database row, not from the matched
					// ResolveInfo, so startApp launches the stored component.
					appInfo.setAppActivityName(selDb.getAppActivityName());
					list.add(appInfo);
				}
			}
		}
		
		// split into pages of 12 apps
		for ( int i=0; i<list.size(); i+=12 )
		{
			ArrayList<AppInfo> item = new ArrayList<AppInfo>();
			for ( int k=0; k<12 && i+k<list.size(); k++ )
			{
				item.add(list.get(i+k));
			}
			mRowItems.add(item);
		}
	}
	
	/**
	 * Builds an explicit intent for the given package and class. FLAG_ACTIVITY_NEW_TASK lets the
	 * launch work even when mContext is not an Activity.
	 */
	private void startApp(String pkg, String cls) {
	   Intent i = new Intent();
	   ComponentName cm = new ComponentName(pkg, cls);
	   i.setComponent(cm);
	   i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	   i.setAction(Intent.ACTION_MAIN);
	   mContext.startActivity(i);
	  }
}
