/*
 * Shows one or more guide images in a ViewPager, picked from the "type" extra set by the calling
 * screen: the main guide, the settings guide, or both for FROM_SETTING. The resulting list of
 * drawable ids is handed straight to HelpViewPagerAdapter.
 */
package kr.co.mellavik.restrictiontimeservice.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

import kr.co.mellavik.restrictiontimeservice.BaseActivity;
import kr.co.mellavik.restrictiontimeservice.R;
import kr.co.mellavik.restrictiontimeservice.adapter.HelpViewPagerAdapter;
import kr.co.mellavik.restrictiontimeservice.utils.UIHelper;

public class HelpActivity extends BaseActivity {

	private ViewPager mHelpViewPager;

	/**
	 * Values for the "type" extra; AppChoiceActivity passes FROM_CHOICE.
	 */
	public static final int FROM_MAIN = 1;
	public static final int FROM_CHOICE = 2;
	public static final int FROM_SETTING = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity__help);
		UIHelper.mappingViews(this);
		
		setComponent();
	}
	
	private void setComponent() {
		ArrayList<Integer> imageList = new ArrayList<Integer>();

		// A missing extra falls back to FROM_MAIN, and any other value leaves the list empty.
		int type = getIntent().getIntExtra("type", FROM_MAIN);
		switch (type) {
			case FROM_MAIN:
				imageList.add(R.drawable.guide_main);
				break;
			case FROM_CHOICE:
				imageList.add(R.drawable.guide_setting);
				break;
			case FROM_SETTING:
				imageList.add(R.drawable.guide_main);
				imageList.add(R.drawable.guide_setting);
				break;
		}
		
		HelpViewPagerAdapter adapter = new HelpViewPagerAdapter(this,imageList);
		mHelpViewPager.setAdapter(adapter);
	}
}
