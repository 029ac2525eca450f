/*
 * Runs the running-apps tab under Robolectric against fake packages, tasks, processes and memory.
 * runApps seeds that state and sets Home as the top task, and each test calls open() to start the
 * screen and wait for the background load. The tests then read rows through the adapter, click
 * rows and buttons, and drive the options and context menus. They check labels, force-stopped
 * packages, toasts, started intents and saved preferences. labels() idles the main looper before
 * reading, so a reload posted by a click shows in the rows it returns.
 */
package com.example.taskmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RunningTabTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Tests set tasks and processes on this shadow and ask it which packages were force-stopped;
	 * ServiceTest and SystemInfoTabTest get theirs the same way.
	 */
	private final ShadowActivityManager activityManager = BehindDeviceCheck.activityManager();
	/**
	 * Set only by open(); close() relies on it staying null when open() was never reached.
	 */
	private BehindDeviceCheck screen;
	private CWRunningListView view;

	/** Home is the top task, Alpha a foreground task, Beta runs in the background. */
	@Before
	public void runApps() {
		BehindDeviceCheck.install("com.ex.home", "Home", false, 0);
		BehindDeviceCheck.install("com.ex.alpha", "Alpha", false, 0);
		BehindDeviceCheck.install("com.ex.beta", "Beta", false, 0);
		// Phone alone is installed with true as the third argument; it has a foreground process
		// (pid 14) but appears in none of the expected lists.
		BehindDeviceCheck.install("com.android.phone", "Phone", true, 0);
		BehindDeviceCheck.addHome("com.ex.home");
		// Gives Alpha a launcher activity, com.ex.alpha.Main, which the context menu's first item
		// must start.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER), BehindDeviceCheck.activity("com.ex.alpha", "com.ex.alpha.Main"));
		// The first task is the top one, so Home is on top; clearAll spares exactly that package.
		activityManager.setTasks(Arrays.asList(BehindDeviceCheck.task("com.ex.home"), BehindDeviceCheck.task("com.ex.alpha")));
		// With these importances, filter mode 1 must keep Home and Alpha and mode 2 only Beta.
		activityManager.setProcesses(Arrays.asList(
				BehindDeviceCheck.process(11, "com.ex.home", ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND),
				BehindDeviceCheck.process(12, "com.ex.alpha", ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND),
				BehindDeviceCheck.process(13, "com.ex.beta", ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND),
				BehindDeviceCheck.process(14, "com.android.phone", ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)));
		// pss is static and shared by every test class, so it is cleared before values are set; a
		// pid with no entry reports 0.
		ShadowProcessMemory.pss.clear();
		// Values are in kB: Alpha's 2048 kB appears in its row as formatFileSize(2048 * 1024)
		// bytes.
		ShadowProcessMemory.pss.put(11, 1024);
		ShadowProcessMemory.pss.put(12, 2048);
		ShadowProcessMemory.pss.put(13, 4096);
		// Also in kB: the header expects formatFileSize(300L * 1024 * 1024), that is 300 * 1024 kB
		// turned into bytes.
		BehindDeviceCheck.setAvailableMemory(300 * 1024);
	}

	private void open() {
		// The string picks which tab the screen opens on.
		screen = new BehindDeviceCheck("running_list");
		view = screen.activity.runningListView;
		screen.controller.start().resume();
		// Loading runs off the main thread, so this polls until the three visible apps (Home,
		// Alpha, Beta) are in the adapter.
		BehindDeviceCheck.idleUntil(() -> view.adapter.getCount() == 3);
		// RefreshThread posts the reload's end while it holds the lock.
		synchronized (view.lock) {
			// Entering the block waits until the refresh thread has released the lock; by then its
			// end message is queued, and idle() runs it before any test reads the list.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@After
	public void close() {
		// Tears the screen down in reverse order of open(): pause, stop, destroy.
		if (screen != null) screen.controller.pause().stop().destroy();
	}

	private View row(int position) {
		// A null convertView makes the adapter inflate a fresh row each call, with the list as
		// parent.
		return view.adapter.getView(position, null, view.mList);
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private List<String> labels() {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < view.adapter.getCount(); i++) labels.add(text(row(i), R.id.running_task_name));
		return labels;
	}

	private int positionOf(String label) {
		// Gives -1 when no row has that label.
		return labels().indexOf(label);
	}

	/**
	 * Builds the context menu as a long press at that row would: the menu info carries no target
	 * view, and the position doubles as the row id.
	 */
	private ContextMenuBuilder contextMenu(String label) {
		int position = positionOf(label);
		ContextMenuBuilder menu = new ContextMenuBuilder(screen.activity);
		AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, position);
		menu.setCurrentMenuInfo(info);
		screen.activity.onCreateContextMenu(menu, view.mList, info);
		return menu;
	}

	@Test
	public void listShowsRunningAppsWithTheirMemoryAndTheHeaderCountsThem() {
		open();
		assertEquals(Arrays.asList("Home", "Alpha", "Beta"), labels());
		// Row 1 is Alpha, pid 12, whose 2048 kB PSS is formatted as bytes.
		assertEquals("RAM: " + Formatter.formatFileSize(app, 2048 * 1024), text(row(1), R.id.running_task_memory));
		assertEquals(app.getString(R.string.filter_mode_all), text(row(1), R.id.running_task_type));
		assertEquals(app.getString(R.string.filter_mode_system), text(row(2), R.id.running_task_type));
		// The header joins free memory, formatted from kB to bytes, and the process count (3) on
		// two lines.
		assertEquals(app.getString(R.string.memory_label) + " " + Formatter.formatFileSize(app, 300L * 1024 * 1024) + "\n"
				+ app.getString(R.string.process_counts_label) + " 3 " + app.getString(R.string.process_unit),
				((TextView) view.findViewById(R.id.header_text)).getText().toString());
	}

	@Test
	public void filterDialogSavesTheModeAndKeepsForegroundOrBackgroundApps() {
		open();
		// Dialog items are chosen by index; the chosen index is the mode that loadFilterMode reads
		// back from the app's storage.
		for (int mode = 1; mode <= 2; mode++) {
			RoboMenu menu = new RoboMenu(screen.activity);
			screen.activity.onPrepareOptionsMenu(menu);
			// Item id 2 is the running-apps filter; SettingsTest checks its title and that only
			// this tab offers it.
			screen.activity.onOptionsItemSelected(menu.findItem(2));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			shadowOf(dialog).clickOnItem(mode);
			assertEquals(mode, CWRunningListView.loadFilterMode(app));
			assertEquals(mode == 1 ? Arrays.asList("Home", "Alpha") : Arrays.asList("Beta"), labels());
		}
		// Cancel leaves the mode as it is.
		RoboMenu menu = new RoboMenu(screen.activity);
		screen.activity.onPrepareOptionsMenu(menu);
		screen.activity.onOptionsItemSelected(menu.findItem(2));
		// The neutral button closes the dialog without saving, so mode 2 and its one-row list
		// stay.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		assertEquals(2, CWRunningListView.loadFilterMode(app));
		assertEquals(Arrays.asList("Beta"), labels());
	}

	@Test
	public void killButtonStopsThatAppAndTheListReloads() {
		open();
		// The force-stop also ends Beta's process, so the reload that follows drops its row.
		row(positionOf("Beta")).findViewById(R.id.running_task_kill).performClick();
		assertTrue(activityManager.isPackageForceStopped("com.ex.beta"));
		assertEquals("Beta " + app.getString(R.string.action_cancel), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Home", "Alpha"), labels());
	}

	@Test
	public void clearAllStopsEveryListedAppButTheTopOne() {
		open();
		// Stops every row but the top task, Home, and shows force_stop_caution.
		view.findViewById(R.id.clean_all).performClick();
		assertTrue(activityManager.isPackageForceStopped("com.ex.alpha"));
		assertTrue(activityManager.isPackageForceStopped("com.ex.beta"));
		assertFalse(activityManager.isPackageForceStopped("com.ex.home"));
		assertEquals(app.getString(R.string.force_stop_caution), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Home"), labels());
	}

	@Test
	public void contextMenuLaunchesOpensDetailsAndEditsTheIgnoreList() {
		open();
		ContextMenuBuilder menu = contextMenu("Alpha");
		// The menu's header icon must be the app icon scaled to the platform's app_icon_size in
		// both width and height.
		int iconSize = (int) app.getResources().getDimension(android.R.dimen.app_icon_size);
		assertEquals(iconSize, menu.getHeaderIcon().getIntrinsicWidth());
		assertEquals(iconSize, menu.getHeaderIcon().getIntrinsicHeight());
		// Item 0 launches the app's launcher activity registered in runApps.
		screen.activity.onContextItemSelected(menu.findItem(0));
		Intent launch = shadowOf(app).getNextStartedActivity();
		assertEquals(new ComponentName("com.ex.alpha", "com.ex.alpha.Main"), launch.getComponent());

		// Each action uses a freshly built menu, as a new long press would give.
		screen.activity.onContextItemSelected(contextMenu("Alpha").findItem(1));
		Intent details = shadowOf(app).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals(Uri.parse("package:com.ex.alpha"), details.getData());

		// Items 2 and 3 add Alpha to the ignore list and take it out again.
		screen.activity.onContextItemSelected(contextMenu("Alpha").findItem(2));
		assertTrue(IgnoreListPrefs.getIgnoredPackages(app).contains("com.ex.alpha"));
		screen.activity.onContextItemSelected(contextMenu("Alpha").findItem(3));
		assertFalse(IgnoreListPrefs.getIgnoredPackages(app).contains("com.ex.alpha"));

		// A refresh while the menu is open moves Beta; the menu still acts on Beta.
		ContextMenuBuilder betaMenu = contextMenu("Beta");
		// Beta moves from position 2 to position 0. The check below passes only if the menu keeps
		// the package it was built for, not the position.
		activityManager.setProcesses(Arrays.asList(
				BehindDeviceCheck.process(13, "com.ex.beta", ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND),
				BehindDeviceCheck.process(12, "com.ex.alpha", ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND)));
		// labels() idles the looper, so the reload's result is in place before it reads.
		view.reloadProcesses();
		assertEquals(Arrays.asList("Beta", "Alpha"), labels());
		screen.activity.onContextItemSelected(betaMenu.findItem(1));
		assertEquals(Uri.parse("package:com.ex.beta"), shadowOf(app).getNextStartedActivity().getData());
	}

	@Test
	public void addToIgnoreListIsDisabledAtThirtyEntries() {
		// The ignore list is filled to 30 before the screen opens, so the menu is built with the
		// list already full.
		for (int i = 0; i < 30; i++) IgnoreListPrefs.addIgnoredPackage(app, "com.ex.ignored" + i);
		open();
		assertFalse(contextMenu("Alpha").findItem(2).isEnabled());
	}

	@Test
	public void rowClickOpensThatAppsDetails() {
		open();
		int position = positionOf("Beta");
		// A plain click on a row, unlike the context menu, goes straight to that app's details
		// screen.
		view.mList.performItemClick(row(position), position, position);
		Intent details = shadowOf(app).getNextStartedActivity();
		assertEquals(Uri.parse("package:com.ex.beta"), details.getData());
	}
}
