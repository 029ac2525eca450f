package com.example.taskmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.function.BooleanSupplier;

/**
 * Test helper: TaskManager with one tab, built as its onCreate builds the tabs once the device
 * check has passed (the check itself always refuses here), and the device state the tests set:
 * installed apps, home apps, processes, tasks and available memory.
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

	static ShadowActivityManager activityManager() {
		return shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE));
	}

	static ResolveInfo activity(String pkg, String name) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = pkg;
		info.activityInfo.name = name;
		return info;
	}

	static void addHome(String pkg) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), activity(pkg, pkg + ".Main"));
	}

	static ActivityManager.RunningAppProcessInfo process(int pid, String pkg, int importance) {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(pkg, pid, new String[] { pkg });
		process.importance = importance;
		return process;
	}

	static ActivityManager.RunningTaskInfo task(String pkg) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = task.topActivity = new ComponentName(pkg, pkg + ".Main");
		return task;
	}

	static void setAvailableMemory(long kb) {
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = kb * 1024;
		activityManager().setMemoryInfo(memory);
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
