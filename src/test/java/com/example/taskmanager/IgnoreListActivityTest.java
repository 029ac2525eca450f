/*
 * Checks the ignore-list screen: it lists ignored packages with their labels, counts them in the
 * title, removes one per kill button click and finishes once the list is empty; a list of thirty
 * is marked full in the title.
 */
package com.example.taskmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IgnoreListActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private String name(CWIgnoreListActivity activity, int position) {
		// A fresh row is built for each call, so the text reflects the adapter's current contents.
		View row = activity.adapter.getView(position, null, activity.getListView());
		return ((TextView) row.findViewById(R.id.app_name)).getText().toString();
	}

	@Test
	public void listShowsIgnoredPackagesAndRemovingThemEmptiesAndClosesIt() {
		BehindDeviceCheck.install("com.ex.alpha", "Alpha", false, 0);
		IgnoreListPrefs.addIgnoredPackage(app, "com.ex.alpha");
		// This package is not installed, so its row is expected to show the package name in place
		// of a label.
		IgnoreListPrefs.addIgnoredPackage(app, "com.ex.missing");
		CWIgnoreListActivity activity = Robolectric.buildActivity(CWIgnoreListActivity.class).setup().get();
		// Loading shows a dialog; the list is read only after it closes.
		BehindDeviceCheck.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

		String title = app.getString(R.string.menu_item_edit_ignore);
		assertEquals(title + " : 2", activity.getTitle().toString());
		assertEquals("Alpha", name(activity, 0));
		assertEquals("com.ex.missing", name(activity, 1));

		activity.adapter.getView(0, null, activity.getListView()).findViewById(R.id.kill_button).performClick();
		assertEquals(title + " : 1", activity.getTitle().toString());
		assertEquals("com.ex.missing", name(activity, 0));
		// One entry left keeps the screen open.
		assertFalse(activity.isFinishing());

		activity.adapter.getView(0, null, activity.getListView()).findViewById(R.id.kill_button).performClick();
		// The last removal empties the stored list and closes the screen.
		assertEquals(0, IgnoreListPrefs.getIgnoredCount(app));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void titleMarksAFullList() {
		for (int i = 0; i < 30; i++) IgnoreListPrefs.addIgnoredPackage(app, "com.ex.ignored" + i);
		CWIgnoreListActivity activity = Robolectric.buildActivity(CWIgnoreListActivity.class).setup().get();
		BehindDeviceCheck.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(app.getString(R.string.menu_item_edit_ignore) + " : 30 (full)", activity.getTitle().toString());
	}
}
