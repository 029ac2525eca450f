/*
 * Lists installed apps in a ListView and keeps that list current. setActivity builds the views and
 * adapter, then calls onStart, which registers ManageAppsReceiver once and posts message 1.
 * initAppList gives every app a placeholder in entryCache and passes the filtered apps to the
 * adapter, while the loader threads run over the full appList. Menu choices and package broadcasts
 * reach the list only as handler messages. onDestroy cancels the threads, drops queued messages
 * and unregisters the receiver; onStop also empties the cache and drops the activity.
 */
package com.example.taskmanager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Installed applications with label, icon and size. Loading runs through ManageAppsHandler: message
 * 1 builds the list, message 9 drives SizeComputeThread and AppLoaderThread until both are done.
 */
public class CWManageApplicationsView extends BaseListLayout implements AdapterView.OnItemClickListener {

	static Drawable defaultIcon = null;

	/**
	 * Filter options 0 to 2 and sort orders 4 and 5 travel in arg1 of message 4. The menu item ids
	 * of the sort orders are the orders themselves; a filter's item id is the option plus 6.
	 */
	static final int FILTER_ALL = 0;
	static final int FILTER_DOWNLOADED = 1;
	static final int FILTER_SYSTEM = 2;
	static final int SORT_BY_NAME = 4;
	static final int SORT_BY_SIZE = 5;
	private static final int MENU_FILTER_BASE = 6;

	PackageManager packageManager;
	final ManageAppsHandler mHandler = new ManageAppsHandler(this);
	boolean localLOGV = false;

	/**
	 * Only finishLoading sets this false, in the same step that hides progressView.
	 */
	boolean justCreated = true;
	/**
	 * onPrepareOptionsMenu compares both to hide the current choices, and the adapter reads them
	 * when it filters and sorts.
	 */
	int filterOption = FILTER_ALL;
	int sortOrder = SORT_BY_NAME;
	boolean sizesReady = false;
	boolean resourcesReady = false;
	boolean computeSizesFirst = true;
	boolean needsListInit = true;
	boolean mFirst = false;
	/**
	 * Set by initAppList and cleared by applyPendingUpdate, marking a rebuilt list that is not yet
	 * sorted.
	 */
	boolean updatePending = false;
	boolean delayStatsResult = false;

	/**
	 * Package name to Boolean.TRUE (added) or Boolean.FALSE (removed), kept while loading.
	 */
	final Map pendingPackages = new HashMap();

	View progressView;
	ListView listView;
	AppListAdapter appAdapter;
	PackageSizeObserver sizeObserver;
	/**
	 * Keyed by package name and shared with the adapter, which reads each row's label, icon and
	 * size text from it.
	 */
	final EntryStore entryCache = new EntryStore(this);

	/**
	 * Every installed app, as the last message 1 read it. The loader threads run over it.
	 */
	List appList = new ArrayList();

	private Activity mParent;
	private SizeComputeThread sizeThread;
	private AppLoaderThread loaderThread;
	private BroadcastReceiver packageReceiver;
	/**
	 * Written by onCreateContextMenu for the row it opens on and read by onContextItemSelected, so
	 * the two must run in that order.
	 */
	private String launchActivity;

	public CWManageApplicationsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflates into this layout itself; the child views are looked up later, in setActivity.
		LayoutInflater.from(context).inflate(R.layout.manage_applications, this, true);
		packageManager = context.getPackageManager();
	}

	@Override
	public void setActivity(Activity activity) {
		// appAdapter, listView and progressView exist only after this runs, and it ends by calling
		// onStart, so the first load starts here.
		mParent = activity;
		defaultIcon = Resources.getSystem().getDrawable(android.R.drawable.sym_def_app_icon);
		progressView = findViewById(R.id.progress);
		listView = (ListView) findViewById(R.id.list);
		appAdapter = new AppListAdapter(this);
		sizeObserver = new PackageSizeObserver(this);
		listView.setOnItemClickListener(this);
		mParent.registerForContextMenu(listView);
		onStart();
	}

	/**
	 * Filter 0 gives every installed app, 1 the downloaded ones and 2 the system ones.
	 */
	List getInstalledApps(int filter) {
		List apps = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		List result = new ArrayList();
		for (Object o : apps) {
			if (matchesFilter((ApplicationInfo) o, filter)) result.add(o);
		}
		return result;
	}

	static boolean matchesFilter(ApplicationInfo info, int filter) {
		// An updated system app, with both FLAG_SYSTEM and FLAG_UPDATED_SYSTEM_APP set, is not
		// counted as system, so filter 1 keeps it and filter 2 drops it.
		boolean system = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0
				&& (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0;
		if (filter == FILTER_DOWNLOADED) return !system;
		if (filter == FILTER_SYSTEM) return system;
		return true;
	}

	/**
	 * Drops the cached entries of packages that are no longer installed.
	 */
	void prepareAppList(List apps) {
		List installed = new ArrayList();
		for (Object o : apps) installed.add(((ApplicationInfo) o).packageName);
		// Removal goes through the iterator, which lets keys be dropped while the key set is being
		// walked.
		for (Iterator it = entryCache.getKeys().iterator(); it.hasNext();) {
			if (!installed.contains(it.next())) it.remove();
		}
	}

	/**
	 * A null list is read from the package manager. Every app gets a cache entry, and the adapter
	 * shows those that pass the filter. Both loading stages start over.
	 */
	void initAppList(List apps, int filter) {
		// appList must hold every app because both loaders run over it, so a null list is read
		// with filter 0 whatever filter is asked.
		if (apps == null) apps = getInstalledApps(FILTER_ALL);
		appList = apps;
		sizesReady = false;
		resourcesReady = false;
		List filtered = new ArrayList();
		for (int i = 0; i < apps.size(); i++) {
			ApplicationInfo info = (ApplicationInfo) apps.get(i);
			// An existing entry keeps what was already loaded; a new one is a placeholder with the
			// package name as label, size -1 and empty size text, and i is its position in the
			// full list.
			if (entryCache.getEntry(info.packageName) == null) {
				entryCache.addEntry(new AppEntry(info.packageName, i, info.packageName, -1, ""));
			}
			if (matchesFilter(info, filter)) filtered.add(info);
		}
		appAdapter.setApps(filtered);
		updatePending = true;
	}

	void initListView() {
		listView.setAdapter(appAdapter);
		// With text filtering on, typed text reaches the adapter's getFilter, which narrows the
		// rows by prefix.
		listView.setTextFilterEnabled(true);
	}

	/**
	 * The list built by message 1 is sorted once it is shown.
	 */
	void applyPendingUpdate() {
		updatePending = false;
		appAdapter.sortList(sortOrder);
	}

	void finishLoading() {
		justCreated = false;
		sizeThread = null;
		loaderThread = null;
		progressView.setVisibility(View.GONE);
	}

	/**
	 * Added and removed packages reach the handler as messages 5 and 3.
	 */
	void updatePackageList(String action, String pkg) {
		int what;
		// Other actions are dropped; the package name travels in the message data under key p.
		if (Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(action)) {
			what = 5;
		} else if (Intent.ACTION_PACKAGE_REMOVED.equalsIgnoreCase(action)) {
			what = 3;
		} else {
			return;
		}
		Bundle data = new Bundle();
		data.putString("p", pkg);
		Message msg = mHandler.obtainMessage(what);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	void startSizeComputation() {
		sizeThread = new SizeComputeThread(this, appList);
	}

	void startResourceLoading() {
		loaderThread = new AppLoaderThread(this);
		loaderThread.loadApps(appList);
	}

	void sendMessageToHandler(int what, int arg1) {
		mHandler.sendMessage(mHandler.obtainMessage(what, arg1, 0));
	}

	long getTotalSize(PackageStats ps) {
		// A missing PackageStats gives -1, which getSizeStr shows as empty text; otherwise code,
		// data and cache sizes add up, e.g. 3,000,000 + 0 + 0 gives 3,000,000 bytes.
		if (ps == null) return -1;
		return ps.codeSize + ps.dataSize + ps.cacheSize;
	}

	CharSequence getSizeStr(long size) {
		if (size < 0) return "";
		return SizeUtils.formatSize(getContext(), size);
	}

	/**
	 * The row's action button asks the system to uninstall the package.
	 */
	void uninstallPackage(String pkg) {
		PackageUtils.uninstallPackage(mParent, pkg);
	}

	@Override
	public void onStart() {
		// The receiver is registered once however often onStart runs, but message 1 is posted
		// every time.
		if (packageReceiver == null) {
			packageReceiver = new ManageAppsReceiver(this);
			IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
			filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			// Package broadcasts carry a package: URI, and a filter without this scheme would not
			// match intents that have data.
			filter.addDataScheme("package");
			getContext().registerReceiver(packageReceiver, filter);
		}
		mHandler.sendEmptyMessage(1);
	}

	@Override
	public void onDestroy() {
		if (sizeThread != null) sizeThread.cancel();
		if (loaderThread != null) loaderThread.cancel();
		sizeThread = null;
		loaderThread = null;
		mHandler.removeCallbacksAndMessages(null);
		if (packageReceiver != null) {
			getContext().unregisterReceiver(packageReceiver);
			packageReceiver = null;
		}
	}

	@Override
	public void onStop() {
		onDestroy();
		// Beyond what onDestroy does, the cached entries are dropped, so the next initAppList
		// starts from placeholders.
		entryCache.clear();
		mParent = null;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, SORT_BY_NAME, Menu.NONE, R.string.sort_by_name);
		menu.add(Menu.NONE, SORT_BY_SIZE, Menu.NONE, R.string.sort_by_size);
		menu.add(Menu.NONE, MENU_FILTER_BASE + FILTER_ALL, Menu.NONE, R.string.show_all_apps);
		menu.add(Menu.NONE, MENU_FILTER_BASE + FILTER_DOWNLOADED, Menu.NONE, R.string.show_dlded_apps);
		menu.add(Menu.NONE, MENU_FILTER_BASE + FILTER_SYSTEM, Menu.NONE, R.string.show_system_apps);
		return true;
	}

	/**
	 * The current sort order and filter are not offered again.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		// For example, with sortOrder 5 and filterOption 1, item 4 stays visible while item 5 and
		// filter item 7 are hidden.
		menu.findItem(SORT_BY_NAME).setVisible(sortOrder != SORT_BY_NAME);
		menu.findItem(SORT_BY_SIZE).setVisible(sortOrder != SORT_BY_SIZE);
		menu.findItem(MENU_FILTER_BASE + filterOption).setVisible(false);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == SORT_BY_NAME || id == SORT_BY_SIZE) {
			// Item 7 becomes arg1 1; the ranges 0 to 2 and 4 to 5 do not overlap, so one message
			// code carries both.
			sendMessageToHandler(4, id);
		} else if (id >= MENU_FILTER_BASE && id <= MENU_FILTER_BASE + FILTER_SYSTEM) {
			sendMessageToHandler(4, id - MENU_FILTER_BASE);
		} else {
			// Unknown ids return false so the caller can handle them.
			return false;
		}
		return true;
	}

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if (!(menuInfo instanceof AdapterView.AdapterContextMenuInfo)) return;
		ApplicationInfo info = appAdapter.getItem(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
		AppEntry entry = entryCache.getEntry(info.packageName);
		menu.setHeaderTitle(entry != null ? entry.label : info.packageName);
		// Item 0 launches the first launchable activity, found here.
		List launchable = PackageUtils.getLaunchableActivities(packageManager, info.packageName);
		// Reset on every menu so a package without a launchable activity never reuses the previous
		// row's activity; item 1 is offered in any case.
		launchActivity = null;
		if (launchable.size() > 0) {
			launchActivity = ((ResolveInfo) launchable.get(0)).activityInfo.name;
			menu.add(0, 0, 0, R.string.open_app_details);
		}
		menu.add(0, 1, 0, R.string.open_app_details_settings);
	}

	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		if (info == null) return false;
		String pkg = appAdapter.getItem(info.position).packageName;
		// Item 0 works only after onCreateContextMenu found an activity for this row.
		if (item.getItemId() == 0 && launchActivity != null) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.setComponent(new ComponentName(pkg, launchActivity));
			getContext().startActivity(intent);
		} else if (item.getItemId() == 1) {
			PackageUtils.openAppDetails(getContext(), pkg);
		} else {
			return false;
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		PackageUtils.openAppDetails(getContext(), appAdapter.getItem(position).packageName);
	}
}
