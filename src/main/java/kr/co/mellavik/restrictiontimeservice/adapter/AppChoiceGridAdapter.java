/*
 * Shows one page of chosen apps as grid cells, each with an icon, a label and a delete button, and
 * lets the user remove an app from that page. The adapter works directly on the list it receives,
 * so a removal shrinks the caller's page list as well as the stored rows. Each delete runs
 * removeItem, which deletes the row through DBManager, drops the item, redraws the grid and then
 * asks the hosting AppChoiceActivity to refresh its pager.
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
import java.util.List;

import kr.co.mellavik.restrictiontimeservice.CLog;
import kr.co.mellavik.restrictiontimeservice.R;
import kr.co.mellavik.restrictiontimeservice.activity.AppChoiceActivity;
import kr.co.mellavik.restrictiontimeservice.db.DBManager;
import kr.co.mellavik.restrictiontimeservice.dto.AppInfo;

public class AppChoiceGridAdapter extends BaseAdapter
{
	private Context mContext;
	LayoutInflater mInflater;
	private ArrayList<AppInfo> mList;

	public AppChoiceGridAdapter(Context context, List<AppInfo> list) {
		mContext = context;
		// The list must really be an ArrayList because it is cast, not copied, so removals in
		// removeItem change the same list object the caller holds.
		mList = (ArrayList<AppInfo>)list;
		mInflater = LayoutInflater.from(mContext);
		
		DBManager.createInstance(context);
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
		// cached in a ViewHolder tag so recycled rows skip the findViewById lookups.
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item__grid_app_del, null);
			viewHolder.imageViewIcon = (ImageView) convertView.findViewById(R.id.imageViewAppIcon);
			viewHolder.textViewName = (TextView) convertView.findViewById(R.id.textViewAppName);
			viewHolder.imageViewDel = (ImageView) convertView.findViewById(R.id.imageViewDel);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.imageViewIcon.setImageDrawable(mList.get(position).getAppIcon());
		viewHolder.textViewName.setText(mList.get(position).getAppName());
		// The listener is set on every bind, not only at inflation, because a recycled row may now
		// show a different position.
		viewHolder.imageViewDel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				 removeItem(position);
			}
		});
		return convertView;
	}

	public void removeItem(int position)
	{
		if ( mList != null )
		{
			try
			{
				// An out-of-range position fails here, before anything is deleted, and the
				// exception is only logged.
				AppInfo appItem = mList.get(position);
				DBManager.getInstance().deleteAppInfo(appItem.getAppName(), appItem.getAppPackName());
				mList.remove(position);
				notifyDataSetChanged();
				// The context must be an AppChoiceActivity; if this cast fails, the catch below
				// logs it after the database row and list item are already removed.
				AppChoiceActivity activity = (AppChoiceActivity)mContext;
				activity.updatePagerDel();
			}
			catch (Exception e)
			{ CLog.err(e); }
		}
	}

	private class ViewHolder
	{
		public ImageView imageViewIcon, imageViewDel;
		public TextView textViewName;
	}
}
