/*
 * Shows, in a single unpaged grid of icons and labels, the saved apps that are still installed as
 * launcher activities. getAppList matches DBManager rows against the package manager's launcher
 * activities by package name and label, and builds fresh AppInfo items with the installed icon.
 * The overridden notifyDataSetChanged replaces mList with a newly built list each time. As a
 * result the database and the installed apps, not the in-memory list, decide what the grid shows.
 */
package kr.co.mellavik.restrictiontimeservice.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.co.mellavik.restrictiontimeservice.CLog;
import kr.co.mellavik.restrictiontimeservice.R;
import kr.co.mellavik.restrictiontimeservice.db.DBManager;
import kr.co.mellavik.restrictiontimeservice.dto.AppInfo;

public class MainGridAdapter extends BaseAdapter
{
	private Context mContext;
	LayoutInflater mInflater;
	private ArrayList<AppInfo> mList;

	public MainGridAdapter(Context context) 
	{
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		DBManager.createInstance(context);
		// mList is assigned only from getAppList, here and in notifyDataSetChanged, so it holds a
		// list from construction on.
		mList = getAppList();
	}

	@Override
	public int getCount()
	{
		return mList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final ViewHolder viewHolder;
		// A row is inflated only when no recycled view is passed in, and its child views are
		// cached in a ViewHolder tag for reuse.
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item__grid_app, null);
			viewHolder.imageViewIcon = (ImageView) convertView.findViewById(R.id.imageViewAppIcon);
			viewHolder.textViewName = (TextView) convertView.findViewById(R.id.textViewAppName);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.imageViewIcon.setImageDrawable(mList.get(position).getAppIcon());
		viewHolder.textViewName.setText(mList.get(position).getAppName());
		
		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// The old list is emptied and then replaced by a fresh query result, so removals made
		// beforehand are overwritten by whatever the database now holds.
		mList.clear();
		mList = getAppList();
		super.notifyDataSetChanged();
	}

	public void removeItem(int position)
	{
		if ( mList != null )
		{
			try
			{
				// An out-of-range position fails here, before the delete, and is only logged. The
				// later local remove is overwritten by the reload in notifyDataSetChanged, so the
				// grid drops the app because its database row is gone.
				AppInfo appItem = mList.get(position);
				DBManager.getInstance().deleteAppInfo(appItem.getAppName(), appItem.getAppPackName());
				mList.remove(position);
				notifyDataSetChanged();
			}
			catch (Exception e)
			{ CLog.err(e); }
		}
	}
	
	private ArrayList<AppInfo> getAppList()
	{
		// createInstance is called ahead of getInstance on every rebuild of the list.
		DBManager.createInstance(mContext);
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
				// equal. A renamed app disappears from the grid, and two same-label launcher
				// activities of one package give two cells.
				if(selDb.getAppPackName().equals(installed.activityInfo.packageName) && selDb.getAppName().equals(installed.loadLabel(pm).toString())){
					AppInfo appInfo = new AppInfo();
					appInfo.setAppName(selDb.getAppName());
					// The icon is loaded from the installed app on every rebuild, and the stored
					// row's icon is not read.
					appInfo.setAppIcon(installed.loadIcon(pm));
					appInfo.setAppPackName(selDb.getAppPackName());
					list.add(appInfo);
				}
			}
		}
		return list;
	}
	
	private class ViewHolder
	{
		public ImageView imageViewIcon;
		public TextView textViewName;
	}
}
