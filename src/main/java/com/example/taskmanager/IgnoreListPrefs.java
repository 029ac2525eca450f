/*
 * Stores ignored package names in private SharedPreferences as one string, with each entry ending
 * in ';', plus a separate count. Adding appends an entry and increments the count. Removing
 * deletes matching entries. Reading splits the string and rewrites the count whenever it disagrees
 * with the list.
 */
package com.example.taskmanager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class IgnoreListPrefs {

	public static final String PREFS = "IgnoreList.prefs";
	public static final String IGNORE_PACKAGE = "ignore_package";
	public static final String IGNORE_PACKAGE_COUNT = "ignore_count";

	public static boolean addIgnoredPackage(Context context, String pkg) {
		SharedPreferences sharedpreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		int count = sharedpreferences.getInt(IGNORE_PACKAGE_COUNT, 0);

		String data = sharedpreferences.getString(IGNORE_PACKAGE, "") + pkg + ";";
		// Allows at most 30 entries: with a stored count of 30 the new package is not saved and
		// false is returned. No duplicate check is made, so re-adding a package appends a second
		// entry.
		boolean flag = count + 1 <= 30;
		if (flag) {
			SharedPreferences.Editor editor = sharedpreferences.edit();
			editor.putString(IGNORE_PACKAGE, data);
			editor.putInt(IGNORE_PACKAGE_COUNT, count + 1);
			// commit writes synchronously, so the new values are saved by the time the method
			// returns.
			editor.commit();
		}

		return flag;
	}

	public static int getIgnoredCount(Context context) {
		SharedPreferences sharedpreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// A negative stored count reads as 0.
		return Math.max(0, sharedpreferences.getInt(IGNORE_PACKAGE_COUNT, 0));
	}

	public static boolean removeIgnoredPackage(Context context, String pkg) {
		SharedPreferences sharedpreferences = 
				context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String data = sharedpreferences.getString(IGNORE_PACKAGE, "");
		pkg = pkg + ";";

		boolean resp;
		// Matches "pkg;" as a whole entry, at the start or after a ';'. Replace drops every
		// occurrence while the count drops by one, floored at 0. getIgnoredPackages later
		// rewrites the count from the actual list.
		if (!(";" + data).contains(";" + pkg)) {
			resp = false;
		} else {
			String replaced = data.replaceAll("(?<=^|;)" + Pattern.quote(pkg), "");
			int count = sharedpreferences.getInt(IGNORE_PACKAGE_COUNT, 0);

			SharedPreferences.Editor editor = 
					sharedpreferences.edit();
			editor.putString(IGNORE_PACKAGE, replaced);
			editor.putInt(IGNORE_PACKAGE_COUNT, Math.max(0, count - 1));
			editor.commit();

			resp = true;
		}
		
		return resp;
	}

	public static ArrayList getIgnoredPackages(Context context) {
		SharedPreferences sharedpreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		int count = sharedpreferences.getInt(IGNORE_PACKAGE_COUNT, 0);
		ArrayList list = new ArrayList();

		String data = sharedpreferences.getString(IGNORE_PACKAGE, "");
		if (data != null) {
			// Splitting "a;;b;" gives "a", "", "b"; the length check drops the empty pieces, and
			// an empty stored string yields no entries.
			String allApps[] = data.split("[;]");
			if (allApps != null) {

				for (int i = 0; i < allApps.length; i++) {
					if (allApps[i] != null && allApps[i].length() > 0) {
						list.add(allApps[i]);
					}
				}
			}
		}

		// Keep the stored count in sync with the stored list
		if (list.size() != count) {
			SharedPreferences.Editor editor = sharedpreferences.edit();
			editor.putInt(IGNORE_PACKAGE_COUNT, list.size());
			editor.commit();
		}

		return list;
	}
}
