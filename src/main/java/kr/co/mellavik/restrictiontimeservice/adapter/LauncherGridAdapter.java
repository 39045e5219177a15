/*
 * Feeds one launcher page's grid with app icons and labels from the AppInfo list it was given.
 * Rows are recycled: when convertView is null it is inflated from item__main_app, and otherwise
 * the old view is refilled for the new position. No click listeners are set on the rows.
 */
package kr.co.mellavik.restrictiontimeservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.mellavik.restrictiontimeservice.R;
import kr.co.mellavik.restrictiontimeservice.dto.AppInfo;

/**
 * Grid for one launcher page: the icon and label of each app. Taps are handled by the pager.
 */
public class LauncherGridAdapter extends BaseAdapter
{
	LayoutInflater mInflater;
	private ArrayList<AppInfo> mList;

	/**
	 * Keeps the caller's list reference, so later changes to that list show once the adapter is
	 * told the data changed.
	 */
	public LauncherGridAdapter(Context context, ArrayList<AppInfo> list)
	{
		mList = list;
		mInflater = LayoutInflater.from(context);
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
		// The id is the row position, so it does not stay with an app when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.item__main_app, null);
		}
		((ImageView) convertView.findViewById(R.id.imageViewAppIcon)).setImageDrawable(mList.get(position).getAppIcon());
		((TextView) convertView.findViewById(R.id.textViewAppName)).setText(mList.get(position).getAppName());
		return convertView;
	}
}
