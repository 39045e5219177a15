/*
 * Checks that the "type" extra chooses which guide images HelpActivity pages through: type 1 shows
 * the main guide, type 2 the setting guide and type 3 both, in that order. Each type builds a
 * fresh activity, and every page the pager adapter creates is compared with the expected drawable
 * resource.
 */
package kr.co.mellavik.restrictiontimeservice.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.mellavik.restrictiontimeservice.R;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	@Test
	public void typeChoosesTheGuidePages() {
		// Row type - 1 holds the expected drawables, so type 3 reads row 2 and expects two pages,
		// main then setting.
		int[][] pages = {{R.drawable.guide_main}, {R.drawable.guide_setting}, {R.drawable.guide_main, R.drawable.guide_setting}};
		for (int type = 1; type <= 3; type++) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class).putExtra("type", type);
			HelpActivity activity = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
			ViewPager pager = (ViewPager) activity.findViewById(R.id.mHelpViewPager);
			PagerAdapter adapter = pager.getAdapter();
			assertEquals(pages[type - 1].length, adapter.getCount());
			for (int i = 0; i < adapter.getCount(); i++) {
				// instantiateItem is called directly, so every page is checked without scrolling
				// the pager.
				ImageView image = (ImageView) ((View) adapter.instantiateItem(pager, i)).findViewById(R.id.imageView);
				assertEquals(pages[type - 1][i], shadowOf(image.getDrawable()).getCreatedFromResId());
			}
		}
	}
}
