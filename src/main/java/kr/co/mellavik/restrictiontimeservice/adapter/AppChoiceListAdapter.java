/*
 * Shows the apps not chosen yet as icon-and-label rows and moves a tapped app into storage. A tap
 * runs addItem, which removes the AppInfo from the very list the activity passed in, because the
 * constructor keeps that reference rather than a copy. It then hands the AppInfo to
 * DBManager.insertAppInfo, redraws the rows and calls AppChoiceActivity.updatePager so the
 * activity's pager reflects the new choice.
 */
package kr.co.mellavik.restrictiontimeservice.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.mellavik.restrictiontimeservice.R;
import kr.co.mellavik.restrictiontimeservice.activity.AppChoiceActivity;
import kr.co.mellavik.restrictiontimeservice.db.DBManager;
import kr.co.mellavik.restrictiontimeservice.dto.AppInfo;

/**
 * List of the apps that can still be chosen. Tapping a row stores that app, takes it out of this
 * list and shows it in the activity's pager.
 */
public class AppChoiceListAdapter extends BaseAdapter
{
	private AppChoiceActivity mActivity;
	LayoutInflater mInflater;
	private ArrayList<AppInfo> mList;

	public AppChoiceListAdapter(AppChoiceActivity activity, ArrayList<AppInfo> list)
	{
		mActivity = activity;
		mList = list;
		mInflater = LayoutInflater.from(activity);
		// Creates the DBManager instance up front so the DBManager.getInstance() call in addItem
		// has one to return.
		DBManager.createInstance(activity);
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.item__app_choice, null);
		}
		((ImageView) convertView.findViewById(R.id.imageViewAppIcon)).setImageDrawable(mList.get(position).getAppIcon());
		((TextView) convertView.findViewById(R.id.textViewAppName)).setText(mList.get(position).getAppName());
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				addItem(position);
			}
		});
		return convertView;
	}

	public void addItem(int position)
	{
		// remove(position) returns the AppInfo it took out, so the same object leaves the list and
		// goes to the database in one step. For example, tapping row 2 of five leaves four rows,
		// and the old row 3 is now row 2.
		DBManager.getInstance().insertAppInfo(mList.remove(position));
		notifyDataSetChanged();
		// Runs after notifyDataSetChanged, so the list has already lost the row when the pager
		// updates.
		mActivity.updatePager();
	}
}
