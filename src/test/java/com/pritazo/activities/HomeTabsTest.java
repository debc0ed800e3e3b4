/*
 * Checks the home screen's tab bar and its offline indicator. Each tab selection must put that
 * tab's fragment in the container, retitle and recolour the toolbar, turn the selected tab's label
 * blue and grey the previous one. The second test stores two cases offline before the activity
 * starts, and expects the badge and the dialog to report that count.
 */
package com.pritazo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;
import com.pritazo.R;
import com.pritazo.TestSupport;
import com.pritazo.fragments.ItuFragment;
import com.pritazo.fragments.ObstetricFragment;
import com.pritazo.fragments.OperationsFragment;
import com.pritazo.fragments.PainFragment;

/** The home screen: its four tabs, and the offline cases waiting for upload. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
	/**
	 * The tasksFinished rule from TestSupport wraps each test; JUnit needs the field to be public.
	 */
	@Rule
	public final TestRule tasks = TestSupport.tasksFinished();

	@Test
	public void eachTabSwitchesContentTitleColourAndLook() {
		MainTabGroupActivity home = Robolectric.buildActivity(MainTabGroupActivity.class).setup().get();
		TabLayout tabs = home.findViewById(R.id.activity_main_tab_group_tabLayoutMain);
		// Parallel arrays indexed by tab position: 0 Operations, 1 Obstetric, 2 ITU, 3 Pain.
		Class<?>[] contents = { OperationsFragment.class, ObstetricFragment.class, ItuFragment.class, PainFragment.class };
		int[] titles = { R.string.operation, R.string.obstetric, R.string.itu, R.string.pain };
		int[] colours = { R.color.colorBlue4A90E2, R.color.colorViolet, R.color.colorGreenFF62B970, R.color.colorPink };
		int blue = ContextCompat.getColor(home, R.color.colorBlue4A90E2);
		// The order ends on 0, so tab 0 is also reached from another tab rather than reselected;
		// "before" records the tab that should turn grey.
		for (int i : new int[] { 1, 2, 3, 0 }) {
			int before = tabs.getSelectedTabPosition();
			tabs.getTabAt(i).select();
			// Running the main looper lets the fragment swap and the selection listener finish
			// before the assertions.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(contents[i].isInstance(home.getSupportFragmentManager()
					.findFragmentById(R.id.activity_main_tab_group_flContainer)));
			assertEquals(home.getString(titles[i]), ((TextView) home.findViewById(R.id.toolbar_home_tvTitle)).getText());
			// The cast requires the toolbar background to be a plain ColorDrawable.
			assertEquals(ContextCompat.getColor(home, colours[i]),
					((ColorDrawable) home.findViewById(R.id.toolbar_home_rlView).getBackground()).getColor());
			// The selected label is always blue, whatever the toolbar colour; the tab left behind
			// turns gray.
			assertEquals(blue, title(tabs, i).getCurrentTextColor());
			assertEquals(ContextCompat.getColor(home, R.color.colorGray9B9B9B), title(tabs, before).getCurrentTextColor());
		}
	}

	@Test
	public void offlineCasesShowTheBadgeAndTheWaitingCount() {
		// Connectivity is off and two cases are saved before the activity is built, so its first
		// layout already reflects them.
		TestSupport.setOnline(false);
		TestSupport.saveOffline("insertOperation");
		TestSupport.saveOffline("insertPain");
		MainTabGroupActivity home = Robolectric.buildActivity(MainTabGroupActivity.class).setup().get();
		TextView badge = home.findViewById(R.id.toolbar_home_bvOfflineBadgeCount);
		assertEquals(View.VISIBLE, home.findViewById(R.id.toolbar_home_ivOffline).getVisibility());
		assertEquals(View.VISIBLE, badge.getVisibility());
		// The badge shows the number of waiting cases, here 2: one operation and one pain case.
		assertEquals("2", badge.getText().toString());

		home.findViewById(R.id.toolbar_home_ivOffline).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog message is the count followed by the waiting-for-upload string.
		assertEquals("2 " + home.getString(R.string.alert_number_of_cases_waiting_for_upload),
				shadowOf(dialog).getMessage().toString());
	}

	private static TextView title(TabLayout tabs, int position) {
		// Each tab must have a custom view; without one, getCustomView returns null and the lookup
		// throws.
		return tabs.getTabAt(position).getCustomView().findViewById(R.id.tab_layout_item_tvTitle);
	}
}
