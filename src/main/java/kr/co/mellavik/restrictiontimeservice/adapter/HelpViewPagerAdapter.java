/*
 * Builds each help page on demand from a list of image resource ids. instantiateItem inflates
 * item__help, sets the image for that position, adds the page to the ViewPager and returns the
 * page view itself as the page's key. isViewFromObject and destroyItem both rely on that key being
 * the view: one compares it and the other removes it.
 */
package kr.co.mellavik.restrictiontimeservice.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import kr.co.mellavik.restrictiontimeservice.R;

/**
 * Help pager: one guide image a page, in the order given.
 */
public class HelpViewPagerAdapter extends PagerAdapter
{
	private LayoutInflater mInflater;
	private ArrayList<Integer> mImageList;

	public HelpViewPagerAdapter(Context context, ArrayList<Integer> imageList)
	{
		super();
		mImageList = imageList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return mImageList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		View v = mInflater.inflate(R.layout.item__help, null);
		ImageView imageView = (ImageView) v.findViewById(R.id.imageView);
		imageView.setImageResource(mImageList.get(position));
		((ViewPager) container).addView(v, 0);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object view)
	{
		((ViewPager) container).removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object obj)
	{
		// An identity comparison is enough because instantiateItem hands back the view itself as
		// its key.
		return view == obj;
	}
}
