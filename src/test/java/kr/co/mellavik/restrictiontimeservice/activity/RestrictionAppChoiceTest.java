/*
 * Exercises choosing apps to restrict from a list of installed launcher apps, on a device faked by
 * RestrictionSystem. install registers packages, choiceList opens the picker, and idle runs
 * pending work. Each tap moves the top list row into a pager of chosen apps, eight per page with
 * one indicator bullet per page, and stores the app through DBManager. The test then deletes an
 * app from the pager and toggles the pager frame from its title. Finally it reopens the list to
 * check that only the deleted app is offered again.
 */
package kr.co.mellavik.restrictiontimeservice.activity;

import static kr.co.mellavik.restrictiontimeservice.RestrictionSystem.choiceList;
import static kr.co.mellavik.restrictiontimeservice.RestrictionSystem.idle;
import static kr.co.mellavik.restrictiontimeservice.RestrictionSystem.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.mellavik.restrictiontimeservice.R;
import kr.co.mellavik.restrictiontimeservice.RestrictionSystem;
import kr.co.mellavik.restrictiontimeservice.db.DBManager;

@RunWith(RobolectricTestRunner.class)
public class RestrictionAppChoiceTest {

	@Before
	public void setUp() throws Exception {
		// Reset before each test so that packages and stored choices from other tests cannot leak
		// in.
		RestrictionSystem.reset();
	}

	/**
	 * Counts indicator bullets; the indicator sits under the same root view as the pager, so a
	 * lookup from any view in the screen finds it.
	 */
	private static int bullets(View v) {
		return ((ViewGroup) v.getRootView().findViewById(R.id.mLinearLayoutIndicator)).getChildCount();
	}

	@Test
	public void choosingAppsFillsThePagerEightAPage() throws Exception {
		// Settings is installed as a launcher app, but the list holds only the 9 other apps, so
		// the picker leaves it out.
		install("com.android.settings", "Settings", Intent.CATEGORY_LAUNCHER);
		for (int i = 1; i <= 9; i++) {
			install("com.example.app" + i, "App " + i, Intent.CATEGORY_LAUNCHER);
		}
		ListView list = choiceList();
		View root = list.getRootView();
		ViewPager pager = (ViewPager) root.findViewById(R.id.mSelectedItemViewPager);
		View frame = root.findViewById(R.id.mLinearLayoutPagerFrame);
		assertEquals(9, list.getAdapter().getCount());
		// The chosen-apps frame stays hidden until at least one app is chosen.
		assertEquals(View.GONE, frame.getVisibility());

		for (int added = 1; added <= 9; added++) {
			// Always taps row 0, because each chosen app leaves the list and the next one moves
			// up.
			list.getChildAt(0).performClick();
			idle();
			// Eight apps fill one page, so clicks 1 to 8 keep one page and the ninth opens a
			// second.
			assertEquals(added <= 8 ? 1 : 2, pager.getAdapter().getCount());
			assertEquals(pager.getAdapter().getCount(), bullets(root));
		}
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, frame.getVisibility());
		assertEquals(9, DBManager.getInstance().selectAppInfo().size());

		// The second page holds the ninth app alone; its delete icon removes it.
		GridView lastPage = null;
		// The order of the pager's children is not relied on; the grid with a single item is the
		// page that holds the ninth app.
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView g = (GridView) pager.getChildAt(i).findViewById(R.id.gridViewInPager);
			if (g.getAdapter().getCount() == 1) {
				lastPage = g;
			}
		}
		assertNotNull(lastPage);
		String removed = ((TextView) lastPage.getAdapter().getView(0, null, lastPage).findViewById(R.id.textViewAppName)).getText().toString();
		lastPage.getAdapter().getView(0, null, lastPage).findViewById(R.id.imageViewDel).performClick();
		idle();
		// Deleting the only item on page two removes that page, leaving one page, one bullet and 8
		// stored apps.
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals(1, bullets(root));
		assertEquals(8, DBManager.getInstance().selectAppInfo().size());

		// Each click on the choice title toggles the frame between hidden and shown.
		root.findViewById(R.id.mRelativeLayoutChoiceTitle).performClick();
		assertEquals(View.GONE, frame.getVisibility());
		root.findViewById(R.id.mRelativeLayoutChoiceTitle).performClick();
		assertEquals(View.VISIBLE, frame.getVisibility());

		// Opened again, the list offers only the app no longer chosen.
		ListView again = choiceList();
		assertEquals(1, again.getAdapter().getCount());
		assertEquals(removed, ((TextView) again.getChildAt(0).findViewById(R.id.textViewAppName)).getText().toString());
	}
}
