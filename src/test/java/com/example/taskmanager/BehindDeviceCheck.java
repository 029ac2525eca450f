package com.example.taskmanager;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * Test helper: TaskManager with one tab, built as its onCreate builds the tabs once the device
 * check has passed (the check itself always refuses here), and the installed apps the tests set.
 * The tab's content is created when it is added, through TaskManager.createTabContent.
 */
final class BehindDeviceCheck {
	final ActivityController<TaskManager> controller;
	final TaskManager activity;

	BehindDeviceCheck(String tag) {
		controller = Robolectric.buildActivity(TaskManager.class).create();
		activity = controller.get();
		// The host's tab host has no content frame of its own: it holds the tab views itself.
		TabHost tabHost = activity.getTabHost();
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(tabHost);
		LayoutInflater.from(activity).inflate(R.layout.tasklist, tabHost, true);
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(tag).setContent(activity));
	}

	/**
	 * Runs the main looper until the condition holds, while background threads post to it.
	 */
	static void idleUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static void install(String pkg, String label, boolean system, long size) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.enabled = true;
		info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED | (system ? ApplicationInfo.FLAG_SYSTEM : 0);
		PackageStats stats = new PackageStats(pkg);
		stats.codeSize = size;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(info, stats);
	}
}
