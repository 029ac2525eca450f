/*
 * Shows the installed packages that are on the saved ignore list. onCreate caches the package
 * manager, default icon and title, then init attaches an IgnoreListAdapter, shows progress dialog
 * 1 and starts the loader on a new thread. loadApplications fills appEntries and sets packageNames
 * and count, which the adapter reads directly. refresh reloads, notifies the adapter and retitles.
 * onDestroy drops pending message 1 and releases the held references.
 */
package com.example.taskmanager;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CWIgnoreListActivity extends ListActivity {

	LayoutInflater mInflater;

	public int count = 0;

	IgnoreListAdapter adapter;
	ArrayList packageNames = null;

	Handler mHandler = null;
	/**
	 * Maps a package name to its AppEntry2. Only ignored packages that are installed get an entry,
	 * so lookups can miss.
	 */
	HashMap appEntries = new HashMap();	

	private String title;

	static Drawable defaultIcon = null;
	private PackageManager packageManager;

	Context mContext;

	final void loadApplications(boolean sort) {
		// Sorting by label is switched off; the argument is not used
		final boolean sortByLabel = false;
		final List<String> ignoredList = IgnoreListPrefs.getIgnoredPackages(mContext);
		// GET_UNINSTALLED_PACKAGES widens the query beyond fully installed apps. The loop below
		// keeps only those that pass the ignore-list check.
		List<ApplicationInfo> applications = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);

		// With no application list, the previous packageNames and count stay as they were.
		if (applications == null) {
			return;
		}

		final ArrayList<AppEntry2> entryList = new ArrayList<AppEntry2>();
		int idx = 0;	
		
		for (ApplicationInfo app : applications) {
			if (PackageUtils.containsIgnoreCase(ignoredList, app.packageName)) {
				// idx counts matched apps only, so the third ignored app found gets index 2.
				final AppEntry2 appEntry = new AppEntry2(app.packageName, idx,
						app.packageName, -1L, "");

				appEntry.setLabel(app.loadLabel(packageManager));
				appEntry.setIcon(app.loadIcon(packageManager));				
				appEntries.put(app.packageName, appEntry);
				if (sortByLabel) {
					entryList.add(appEntry);
				}
				idx++;
			}
		}

		final ArrayList<String> sortedNames = new ArrayList<String>();
		if (sortByLabel) {
			Collections.sort(entryList, new ActivityLabelComparator(this));
			for (Iterator it = entryList.iterator(); it.hasNext();) {
				AppEntry2 appEntry = (AppEntry2) it.next();
				sortedNames.add(appEntry.packageName);
			}
		}
		// Keeps the old list so it can be emptied after packageNames is replaced.
		final ArrayList<String> pNames = packageNames;
		if (sortByLabel) {
			count = sortedNames.size();
			packageNames = sortedNames;
		} else {
			// count comes from the saved ignore list, not from the matched apps, so an ignored
			// package that is not installed still gets a row. With three saved names and one
			// installed app, count is 3 while appEntries holds a single entry.
			count = ignoredList.size();
			packageNames = (ArrayList<String>) ignoredList;
		}
		if (pNames != null) {
			pNames.clear();
		}
	}

	final void refresh() {
		loadApplications(false);
		adapter.notifyDataSetChanged();
		updateTitle();
	}

	final void updateTitle() {
		// With a title of X and a count of 30, this gives "X : 30 (full)". Any other count omits
		// the suffix.
		setTitle(title + " : " + count + ( (count == 30) ? " (full)" : "") );
	}

	private void init() {
		mHandler = new RefreshHandler(this);

		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		adapter = new IgnoreListAdapter(this, mContext);
		this.getListView().setAdapter(adapter);

		// Load data on a background thread
		showDialog(1);
		
		new Thread(loader).start();
	}

	/**
	 * The field initializer runs when the object is constructed, so loader already exists when
	 * onCreate calls init.
	 */
	Runnable loader = new RefreshTask(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		packageManager = getPackageManager();
		// defaultIcon is static and shared by all instances. The adapter reads it for rows that
		// have no icon.
		defaultIcon = Resources.getSystem().getDrawable(android.R.drawable.sym_def_app_icon);
		title = getResources().getString(R.string.menu_item_edit_ignore);
		init();
	}

	@Override
	public Dialog onCreateDialog(int id) {
		if (id == 1) {
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage(getText(R.string.loading_applications));
			dialog.setIndeterminate(true);
			return dialog;
		}
		return null;
	}

	@Override
	protected void onDestroy() {
		// Removes pending messages with what 1 before the handler reference is dropped.
		mHandler.removeMessages(1);
		mHandler = null;

		adapter = null;
		mInflater = null;
		appEntries.clear();
		appEntries = null;
		defaultIcon = null;

		title = null;

		if (packageNames != null) {
			packageNames.clear();
		}
		packageNames = null;

		packageManager = null;
		loader = null;
		mContext = null;

		super.onDestroy();
	}

}
