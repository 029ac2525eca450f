/*
 * Static helpers around ActivityManager and PackageManager. They cover fixed package lists and
 * case-insensitive lookups in them, queries for home and launcher activities and for running tasks
 * or processes, intents that open settings screens, and actions that kill or uninstall a package.
 * Version checks choose between calls for older and newer releases. readTotalMemory runs a shell
 * to read /proc/meminfo. No state is kept between calls, and each method takes what it needs as
 * arguments.
 */
package com.example.taskmanager;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class PackageUtils {
	/**
	 * Searched case-insensitively by isSystemPackage. It overlaps PROTECTED_PACKAGES, but each
	 * list has entries the other lacks.
	 */
	private static final String[] SYSTEM_PACKAGES = {
			"com.android.inputmethod.latin",
			"com.android.providers.telephony",
			"com.android.phone",
			"android",
			"com.android.providers.settings",
			"com.android.bluetooth",
			"com.android.deskclock",
			"com.android.providers.calendar",
			"com.android.calendar",
			"com.android.mms",
			"com.android.providers.drm",
			"com.android.providers.downloads",
			"com.android.providers.media",
			"com.android.globalsearch",
			"com.android.googlesearch",
			"com.android.providers.applications",
			"com.android.providers.userdictionary",
			"com.android.providers.contacts",
			"com.android.settings",
			"com.svox.pico",
			"com.example.taskmanager",
			"com.cowon.inputmethod.kr",
			"com.cowon.timewidget",
			"com.cowon.mainclock",
			"com.cowon.dayclock",
			"com.cowon.analogclockappwidget",
			"com.cowon.externalpackageinstaller",
			"com.cowon.bluetooth",
			"com.cowon.mmsprovider",
			"jp.co.omronsoft.openwnn",
			"com.android.systemui",
			"com.android.inputmethod.pinyin",
			"com.cowon.wallpaper"
	};
	
	public static final String[] PROTECTED_PACKAGES = {
		"com.android.inputmethod.latin",
		"android",
		"com.android.providers.settings",
		"com.android.bluetooth",
		"com.android.deskclock",
		"com.android.providers.calendar",
		"com.android.providers.drm",
		"com.android.providers.downloads",
		"com.android.providers.media",
		"com.android.globalsearch",
		"com.android.googlesearch",
		"com.android.providers.applications",
		"com.android.providers.userdictionary",
		"com.android.providers.contacts",
		"com.android.settings",
		"com.svox.pico",
		"com.example.taskmanager",
		"com.cowon.home2d",
		"com.cowon.inputmethod.kr",
		"com.cowon.timewidget",
		"com.cowon.mainclock",
		"com.cowon.dayclock",
		"com.cowon.analogclockappwidget",
		"com.cowon.externalpackageinstaller",
		"com.cowon.bluetooth",
		"com.cowon.mmsprovider",
		"com.android.gallery",
		"jp.co.omronsoft.openwnn",
		"com.android.systemui",
		"com.android.inputmethod.pinyin"
	};

	public static final String[] DEFAULT_PACKAGES = {
		"com.cowon.musicplayer",
		"com.cowon.home2d",
		"com.android.email",
		"com.android.browser",
		"com.cowon.wallpaper"
	};
	
	/**
	 * killPackage stops these packages with killBackgroundProcesses instead of forceStopPackage.
	 */
	public static final String[] GALLERY_PACKAGES = {
		"com.cooliris.media",
		"com.android.gallery"
	};

	public static boolean isSystemPackage(String packageName) {
		final int length = SYSTEM_PACKAGES.length;
		for (int i = 0; i < length; i++) {
			// A null packageName throws NullPointerException here. Matching ignores case, e.g.
			// "Android" matches "android".
			if (packageName.equalsIgnoreCase(SYSTEM_PACKAGES[i])) {
				return true;
			}
		}
		return false;
	}

	public static boolean isProtectedPackage(String packageName) {
		final int length = PROTECTED_PACKAGES.length;
		for (int i = 0; i < length; i++) {
			if (packageName.equalsIgnoreCase(PROTECTED_PACKAGES[i])) {
				return true;
			}
		}
		return false;
	}
	
	public static ArrayList getHomePackages(PackageManager packageManager) {
		// Resolves each activity that handles MAIN with category HOME. A package is added once per
		// matching activity, so it can appear more than once.
		Intent localIntent = new Intent("android.intent.action.MAIN", null);
		localIntent.addCategory("android.intent.category.HOME");
		List activities = packageManager.queryIntentActivities(localIntent, 0);
		ArrayList packages = new ArrayList();
		if (activities != null) {
			int i = activities.size();
			for (int j = 0; j < i; j++) {
				// The raw List needs the cast to ResolveInfo.
				packages.add(((ResolveInfo) activities.get(j)).activityInfo.packageName);
			}
		}
		return packages;
	}

	public static List getLaunchableActivities(PackageManager packageManager, String packageName) {
		Intent localIntent = new Intent("android.intent.action.MAIN", null);
		localIntent.addCategory("android.intent.category.LAUNCHER");
		// Queries all launcher activities and keeps those of packageName, compared
		// case-sensitively, unlike the other lookups here.
		List activities = packageManager.queryIntentActivities(localIntent, 0);
		List launchable = new ArrayList();
		if (activities != null) {
			int i = activities.size();
			for (int j = 0; j < i; j++) {
				ResolveInfo localResolveInfo = (ResolveInfo) activities.get(j);
				if (!packageName.equals(localResolveInfo.activityInfo.packageName)) {
					continue;
				}
				launchable.add(localResolveInfo);
			}
		}
		return launchable;
	}
	
	public static boolean containsIgnoreCase(List collection, String checkString) {
		// A null list or string gives false; a null item never matches, since
		// equalsIgnoreCase(null) is false.
		if (collection != null && checkString != null) {
			int size = collection.size();
			for (int i=0; i < size; i++) {
				String item = (String) collection.get(i);
				if (checkString.equalsIgnoreCase(item)) {
					return true;
				}
			}
		}
		
		return false;
	}

	public static boolean arrayContainsIgnoreCase(String[] collection, String checkString) {
		if (collection != null && checkString != null) {
			// Same test as containsIgnoreCase, for an array; killPackage uses it with
			// GALLERY_PACKAGES.
			for (String item : collection) {
				if (checkString.equalsIgnoreCase(item)) {
					return true;
				}
			}
		}

		return false;
	}
	
	public static void openAppDetails(Context context, String packageName) {
		// Both branches target an explicit settings activity. Gingerbread and later use the
		// details action with a package: URI, e.g. package:com.example.taskmanager, while older
		// releases pass the name under two extra keys.
		if (isGingerbreadOrLater()) {
			Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.applications.InstalledAppDetails"));
			intent.setData(Uri.parse("package:" + packageName));
			context.startActivity(intent);
		} else {
			Intent localIntent = new Intent("android.intent.action.VIEW");
			localIntent.setComponent(new ComponentName("com.android.settings", "com.android.settings.InstalledAppDetails"));
			localIntent.putExtra("com.android.settings.ApplicationPkgName", packageName);
			localIntent.putExtra("pkg", packageName);
			context.startActivity(localIntent);
		}
	}

	public static void uninstallPackage(Context context, String packageName) {
		// Starts the system uninstall flow, which asks the user to confirm.
		context.startActivity(new Intent("android.intent.action.DELETE", Uri.parse("package:" + packageName)));
	}
	
	public static List getRunningAppProcesses(Context context) {
		if (context == null) {
			return null;
		}

		// Returns an empty list rather than null when the system reports none, so only a null
		// context gives null.
		ActivityManager mActMan = (ActivityManager) context.getSystemService("activity");
		List list = mActMan.getRunningAppProcesses();

		if (list == null) {
			list = new ArrayList();
		}
		
		return list;
	}
	
	public static List getRunningTasks(Context context) {
		if (context == null) {
			return null;
		}

		ActivityManager mActMan = (ActivityManager) context.getSystemService("activity");
		// 1024 caps the number of tasks returned; the system lists the most recent first.
		return mActMan.getRunningTasks(1024);
	}

	public static String getForegroundPackage(Context context) {
		if (context == null) {
			return null;
		}

		// get home packages
		ArrayList homePackages = PackageUtils.getHomePackages(context.getPackageManager());

		ActivityManager mActMan = (ActivityManager) context.getSystemService("activity");
		List tasks = mActMan.getRunningTasks(1024);
		
		// Returns the package of the first task whose base activity belongs to a home app,
		// skipping null tasks and null base activities. If no task matches, the result is null.
		for (Object o : tasks) {
			ActivityManager.RunningTaskInfo taskInfo = (ActivityManager.RunningTaskInfo) o;
			if (taskInfo == null) {
				continue;
			} else if (taskInfo.baseActivity == null) {
				continue;
			}
			
			String pkgName = taskInfo.baseActivity.getPackageName();
			if (PackageUtils.containsIgnoreCase(homePackages, pkgName)) {
				return pkgName;
			}
		}
		
		return null;
	}
	
	public static boolean isTaskRunning(Context context, List tasks, String packageName) {
		if (tasks == null) {
			return false;
		}
		
		for (Object o : tasks) {
			ActivityManager.RunningTaskInfo taskInfo = (ActivityManager.RunningTaskInfo) o;
			
			if (taskInfo == null || taskInfo.baseActivity == null) {
				continue;
			}
			
			String pkgName = taskInfo.baseActivity.getPackageName();
			// A zero from compareToIgnoreCase means a case-insensitive match. A null task list
			// gives false, and a null packageName throws once a task is examined.
			if (pkgName.compareToIgnoreCase(packageName) == 0) {
				return true;
			}
		}
		
		return false;
	}

	public static void killPackage(Context context, String packageName) {
		if (context != null) {
			ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
			// On Froyo and later, gallery packages only have background processes killed while
			// others are force-stopped; earlier releases use restartPackage. A null context does
			// nothing.
			if (isFroyoOrLater()) {
				if (arrayContainsIgnoreCase(GALLERY_PACKAGES, packageName)) {
					activityManager.killBackgroundProcesses(packageName);
				} else {
					activityManager.forceStopPackage(packageName);
				}
			} else {
				activityManager.restartPackage(packageName);
			}
		}
	}
	
	public static void forceStopPackage(Context context, String packageName) {
		// Unlike killPackage, this has no null check and calls forceStopPackage whatever the
		// release.
		ActivityManager mActMan = (ActivityManager) context.getSystemService("activity");
		mActMan.forceStopPackage(packageName);
	}

	public static long getAvailableMemory(Context context) {
		if (context == null)
			return 0;

		ActivityManager mActMan = (ActivityManager) context.getSystemService("activity");
		// getMemoryInfo fills in the MemoryInfo passed to it.
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		mActMan.getMemoryInfo(memInfo);
		// availMem is in bytes; a null context gives 0.
		return memInfo.availMem;
	}

	public static boolean isFroyoOrLater() {
		// SDK level 8 and up; isGingerbreadOrLater below requires level 9.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	public static boolean isGingerbreadOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	public static Intent openRunningServices() {
		// These open methods only build intents naming an explicit settings component; the caller
		// must start them.
		Intent localIntent = new Intent("android.intent.action.MAIN");
		localIntent.setComponent(new ComponentName("com.android.settings", "com.android.settings.RunningServices"));

		return localIntent;
	}

	public static Intent openMemoryInfo() {
		Intent localIntent = new Intent("android.intent.action.MAIN");
		localIntent.setComponent(new ComponentName("com.android.settings", "com.android.settings.deviceinfo.Memory"));

		return localIntent;
	}

	public static Intent openPrivacySettings() {
		Intent localIntent = new Intent("android.intent.action.MAIN");
		localIntent.setComponent(new ComponentName("com.android.settings", "com.android.settings.PrivacySettings"));
		return localIntent;
	}

	public static Intent openDeviceInfo() {
		Intent localIntent = new Intent("android.intent.action.MAIN");
		localIntent.setComponent(new ComponentName("com.android.settings", "com.android.settings.DeviceInfoSettings"));

		return localIntent;
	}

	// Reads the total memory from the first line of /proc/meminfo, in bytes
	public static long readTotalMemory() {
		String[] command = new String[] {"/system/bin/sh", "-c", "cat /proc/meminfo"};
		Runtime runTime = Runtime.getRuntime();
		InputStream inputStream;
		InputStreamReader inputStreamReader;
		BufferedReader bufferReader;
		String line;
		String config[];
		
		long totalMem = 0;
		Process process = null;
		
		try {
			// An IOException leaves totalMem at 0, as does a first line whose second field is not
			// a number.
			process = runTime.exec(command);
			inputStream = process.getInputStream();
			inputStreamReader = new InputStreamReader(inputStream);
			bufferReader = new BufferedReader(inputStreamReader, 1024);
			
			// Only the first line is read; the rest of the output is discarded when the streams
			// close.
			if ((line = bufferReader.readLine()) != null) {
				// Splitting on runs of spaces leaves the number at index 1, whatever its width and
				// padding. The value is in kB, e.g. 512000 * 1024 = 524288000 bytes.
				config = line.split("[ ]+");
				if (config != null) {
					try {
						// A line with no second field leaves totalMem at 0.
						if (config.length > 1 && config[1].length() > 0) {
							totalMem = Long.parseLong(config[1]) * 1024;
						}
					} catch (NumberFormatException nfe) {
						nfe.printStackTrace();
					}
				}
			}
			
			bufferReader.close();
			inputStreamReader.close();
			inputStream.close();
		} catch (IOException ioedx) {
			ioedx.printStackTrace();
		} finally {
			// Ends the shell and closes its streams, also after an error.
			if (process != null) process.destroy();
		}

		return totalMem;
	}
	
}
