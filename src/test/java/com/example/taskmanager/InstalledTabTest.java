/*
 * Drives the installed-apps list inside the TaskManager tab that BehindDeviceCheck builds, with
 * three installed apps: Alpha downloaded at 3,000,000 bytes, Beta system at 1,000,000 and Gamma
 * downloaded at 2,000,000. Each test starts after loading has finished and checks one path: rows
 * with labels and sizes, sort and filter menu items, typed prefix filtering, the uninstall button,
 * package broadcasts while open and the context menu's details item.
 */
package com.example.taskmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstalledTabTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private BehindDeviceCheck screen;
	private CWManageApplicationsView view;

	@Before
	public void open() {
		BehindDeviceCheck.install("com.ex.alpha", "Alpha", false, 3000000);
		BehindDeviceCheck.install("com.ex.beta", "Beta", true, 1000000);
		BehindDeviceCheck.install("com.ex.gamma", "Gamma", false, 2000000);
		screen = new BehindDeviceCheck("installed");
		view = screen.activity.manageAppsView;
		// Loading is done once justCreated is false, which finishLoading sets; the loader threads
		// post to the main looper meanwhile.
		BehindDeviceCheck.idleUntil(() -> !view.justCreated);
	}

	@After
	public void close() {
		// The activity is destroyed after each test, and the next test builds a new one.
		screen.controller.destroy();
	}

	private View row(int position) {
		return view.appAdapter.getView(position, null, view.listView);
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The labels of the rows, in order, of the apps this test installed. */
	private List<String> labels() {
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < view.appAdapter.getCount(); i++) {
			String label = text(row(i), R.id.app_name);
			// Rows of packages not installed by this test are skipped, so only the four known
			// labels count.
			if (Arrays.asList("Alpha", "Beta", "Gamma", "Delta").contains(label)) labels.add(label);
		}
		return labels;
	}

	private int positionOf(String label) {
		for (int i = 0; i < view.appAdapter.getCount(); i++) {
			if (text(row(i), R.id.app_name).equals(label)) return i;
		}
		return -1;
	}

	private void selectOption(int id) {
		RoboMenu menu = new RoboMenu(screen.activity);
		// The menu is prepared first, as the framework would, and idling then lets the handler act
		// on the message the selection posts.
		screen.activity.onPrepareOptionsMenu(menu);
		screen.activity.onOptionsItemSelected(menu.findItem(id));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listShowsEachAppWithItsLabelAndSize() {
		assertEquals(View.GONE, view.progressView.getVisibility());
		assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), labels());
		assertEquals(Formatter.formatFileSize(app, 3000000), text(row(positionOf("Alpha")), R.id.app_size));
		assertEquals(Formatter.formatFileSize(app, 1000000), text(row(positionOf("Beta")), R.id.app_size));
	}

	@Test
	public void sortBySizeThenByNameReordersTheList() {
		// Item 5 sorts by size, largest first here: 3,000,000, 2,000,000 and 1,000,000 give Alpha,
		// Gamma, Beta.
		selectOption(5);
		assertEquals(Arrays.asList("Alpha", "Gamma", "Beta"), labels());
		selectOption(4);
		assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), labels());

		// Two apps without an entry yet compare as equal, in either order.
		ApplicationInfo first = new ApplicationInfo();
		ApplicationInfo second = new ApplicationInfo();
		first.packageName = "com.ex.new1";
		second.packageName = "com.ex.new2";
		NameComparator byName = new NameComparator(view);
		assertEquals(0, byName.compare(first, second));
		assertEquals(0, byName.compare(second, first));
	}

	@Test
	public void filterOptionsNarrowTheList() {
		// Filter item ids are the option plus 6: 7 keeps the downloaded Alpha and Gamma, 8 the
		// system app Beta, 6 all three.
		selectOption(7);
		assertEquals(Arrays.asList("Alpha", "Gamma"), labels());
		selectOption(8);
		assertEquals(Arrays.asList("Beta"), labels());
		selectOption(6);
		assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), labels());
	}

	@Test
	public void typedPrefixFiltersTheList() {
		view.listView.setFilterText("ga");
		// The filter runs off the main thread, so the test waits; lowercase ga matches Gamma's
		// label.
		BehindDeviceCheck.idleUntil(() -> view.appAdapter.getCount() == 1);
		assertEquals("Gamma", text(row(0), R.id.app_name));
	}

	@Test
	public void actionButtonAsksToUninstallThatPackage() {
		// The button's tag is the row's package name, which becomes the package: URI of the delete
		// intent.
		row(positionOf("Alpha")).findViewById(R.id.action_button).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, intent.getAction());
		assertEquals(Uri.parse("package:com.ex.alpha"), intent.getData());
	}

	@Test
	public void packageInstalledOrRemovedWhileOpenFollowsInTheList() {
		// A prefix typed and erased leaves a held result that the new app must join.
		view.listView.setFilterText("ga");
		BehindDeviceCheck.idleUntil(() -> labels().size() == 1);
		view.listView.clearTextFilter();
		BehindDeviceCheck.idleUntil(() -> labels().size() == 3);
		// The package is installed before the broadcast so that the package manager lookup on the
		// add finds it.
		BehindDeviceCheck.install("com.ex.delta", "Delta", false, 4000000);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.ex.delta")));
		BehindDeviceCheck.idleUntil(() -> positionOf("Delta") >= 0);
		// The new row shows the stats size given at install, 4,000,000 bytes.
		assertEquals(Formatter.formatFileSize(app, 4000000), text(row(positionOf("Delta")), R.id.app_size));

		shadowOf(app.getPackageManager()).removePackage("com.ex.delta");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.ex.delta")));
		// containsPackage checks the adapter's full app list, not only the shown rows.
		BehindDeviceCheck.idleUntil(() -> !view.appAdapter.containsPackage("com.ex.delta"));
		assertFalse(labels().contains("Delta"));
	}

	@Test
	public void contextMenuDetailsOpensTheAppDetails() {
		int position = positionOf("Gamma");
		ContextMenuBuilder menu = new ContextMenuBuilder(screen.activity);
		// The position doubles as id; the target view is null since only the position is read.
		AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, position);
		menu.setCurrentMenuInfo(info);
		screen.activity.onCreateContextMenu(menu, view.listView, info);
		// Item 1 is added for any row, unlike item 0, which needs a launchable activity.
		screen.activity.onContextItemSelected(menu.findItem(1));
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
		assertEquals(Uri.parse("package:com.ex.gamma"), intent.getData());
	}
}
