/*
 * Builds the pages of a ViewPager from apps saved in the database that are still installed as
 * launcher activities, eight apps per page. Each page is shown as a grid through
 * AppChoiceGridAdapter. getItem runs from the constructor. It queries the package manager and
 * DBManager, keeps the matches and slices them into mRowItems. Because getItemPosition returns
 * POSITION_NONE, calling getItem and then notifyDataSetChanged makes the pager rebuild every page
 * from the new slices.
 */
package kr.co.mellavik.restrictiontimeservice.adapter;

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
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import kr.co.mellavik.restrictiontimeservice.R;
import kr.co.mellavik.restrictiontimeservice.db.DBManager;
import kr.co.mellavik.restrictiontimeservice.dto.AppInfo;

public class AppChoiceViewPagerAdapter extends PagerAdapter
{
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * The outer list holds the pages, and each inner list holds the up to eight apps on one page.
	 */
	private ArrayList<ArrayList<AppInfo>> mRowItems;

	public AppChoiceViewPagerAdapter(Context context)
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
		View v = mInflater.inflate(R.layout.item__app_choice_pager, null);
		GridView gridView = (GridView) v.findViewById(R.id.gridViewInPager);
		// The grid adapter gets this page's inner list itself, not a copy, so a deletion in the
		// grid also shrinks that page inside mRowItems.
		AppChoiceGridAdapter gridAdapter = new AppChoiceGridAdapter(mContext, mRowItems.get(position));
		gridView.setAdapter(gridAdapter);
		((ViewPager) container).addView(v, 0);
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
		// POSITION_NONE marks every existing page as gone on each data change, so the pager
		// destroys and re-instantiates them all instead of keeping grids built from old lists.
		return POSITION_NONE;
	}
	
	/**
	 * This counts apps, not pages. With pages of 8, 8 and 3 it returns 19, and with no pages it
	 * returns 0.
	 */
	public int getRowCount()
	{
		int nReturn = 0;
		for ( int i=0; i<mRowItems.size(); i++ )
		{
			nReturn += mRowItems.get(i).size();
		}
		return nReturn;
	}

	public void getItem()
	{
		// createInstance is called ahead of getInstance each time the pages are rebuilt.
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
				// equal. An app whose label has changed is dropped, and a package with two
				// launcher activities sharing that label yields two entries.
				if(selDb.getAppPackName().equals(installed.activityInfo.packageName) && selDb.getAppName().equals(installed.loadLabel(pm).toString())){
					AppInfo appInfo = new AppInfo();
					appInfo.setAppName(selDb.getAppName());
					appInfo.setAppIcon(installed.loadIcon(pm));
					appInfo.setAppPackName(selDb.getAppPackName());
					list.add(appInfo);
				}
			}
		}
		
		// split into pages of 8 apps
		for ( int i=0; i<list.size(); i+=8 )
		{
			ArrayList<AppInfo> item = new ArrayList<AppInfo>();
			for ( int k=0; k<8 && i+k<list.size(); k++ )
			{
				item.add(list.get(i+k));
			}
			mRowItems.add(item);
		}
	}
}
