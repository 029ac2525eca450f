package com.example.taskmanager;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Rows of the installed apps that pass the view's filter option, narrowed by the typed prefix.
 * Labels, icons and sizes are read from the view's entry cache.
 */
class AppListAdapter extends BaseAdapter implements Filterable {
	final CWManageApplicationsView applicationsView;

	/**
	 * Guards appLabelMap, which AppListFilter reads on its own thread.
	 */
	final Object filterLock = new Object();
	/**
	 * Package name to label String.
	 */
	Map appLabelMap = new HashMap();
	/**
	 * The typed-prefix result, keyed by package name. Null shows every app of the filter option.
	 */
	Map filteredMap = null;

	private List apps = new ArrayList();
	private List shownApps = new ArrayList();
	private AppListFilter filter;
	private final LayoutInflater inflater;

	AppListAdapter(CWManageApplicationsView view) {
		applicationsView = view;
		inflater = LayoutInflater.from(view.getContext());
	}

	void setApps(List list) {
		apps = list;
		synchronized (filterLock) {
			for (Object o : list) {
				AppEntry entry = applicationsView.entryCache.getEntry(((ApplicationInfo) o).packageName);
				if (entry != null) appLabelMap.put(entry.packageName, entry.label.toString());
			}
		}
		refreshFilteredList();
		notifyDataSetChanged();
	}

	void refreshFilteredList() {
		List shown = new ArrayList();
		for (Object o : apps) {
			if (filteredMap == null || filteredMap.containsKey(((ApplicationInfo) o).packageName)) shown.add(o);
		}
		shownApps = shown;
	}

	boolean containsPackage(String pkg) {
		for (Object o : apps) {
			if (((ApplicationInfo) o).packageName.equals(pkg)) return true;
		}
		return false;
	}

	/**
	 * A newly installed package gets its entry, and a row if it passes the filter option.
	 */
	void addToList(String pkg, long size, String sizeStr) {
		PackageManager pm = applicationsView.packageManager;
		ApplicationInfo info;
		try {
			info = pm.getApplicationInfo(pkg, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		AppEntry entry = new AppEntry(pkg, apps.size(), info.loadLabel(pm), info.loadIcon(pm), size, sizeStr);
		applicationsView.entryCache.addEntry(entry);
		synchronized (filterLock) {
			appLabelMap.put(pkg, entry.label.toString());
		}
		// A held prefix result is filtered again, so that it takes the new app where it matches the text now typed.
		if (filteredMap != null) getFilter().filter(applicationsView.listView.getTextFilter());
		if (CWManageApplicationsView.matchesFilter(info, applicationsView.filterOption)) {
			apps.add(info);
			sortList(applicationsView.sortOrder);
		}
	}

	void updatePackage(String pkg, long size, String sizeStr) {
		AppEntry entry = applicationsView.entryCache.getEntry(pkg);
		if (entry != null && entry.updateSize(size, sizeStr)) changed(CWManageApplicationsView.SORT_BY_SIZE);
	}

	void bulkUpdateSizes(String[] pkgs, long[] sizes, String[] sizeStrs) {
		boolean updated = false;
		for (int i = 0; i < pkgs.length; i++) {
			// A name is null where the size thread was cancelled.
			if (pkgs[i] == null) continue;
			AppEntry entry = applicationsView.entryCache.getEntry(pkgs[i]);
			if (entry != null && entry.updateSize(sizes[i], sizeStrs[i])) updated = true;
		}
		if (updated) changed(CWManageApplicationsView.SORT_BY_SIZE);
	}

	void bulkUpdateLabels(Map labels) {
		for (Iterator it = labels.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			AppEntry entry = applicationsView.entryCache.getEntry((String) e.getKey());
			if (entry == null) continue;
			entry.setLabel((CharSequence) e.getValue());
			synchronized (filterLock) {
				appLabelMap.put(entry.packageName, entry.label.toString());
			}
		}
		changed(CWManageApplicationsView.SORT_BY_NAME);
	}

	void bulkUpdateIcons(Map icons) {
		for (Iterator it = icons.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			AppEntry entry = applicationsView.entryCache.getEntry((String) e.getKey());
			if (entry != null) entry.setIcon((Drawable) e.getValue());
		}
		notifyDataSetChanged();
	}

	void removeFromList(List pkgs) {
		for (Object o : pkgs) {
			String pkg = (String) o;
			for (Iterator it = apps.iterator(); it.hasNext();) {
				if (((ApplicationInfo) it.next()).packageName.equals(pkg)) it.remove();
			}
			applicationsView.entryCache.removeEntry(pkg);
			synchronized (filterLock) {
				appLabelMap.remove(pkg);
			}
		}
		refreshFilteredList();
		notifyDataSetChanged();
	}

	/**
	 * The list is re-sorted only when the changed value is the one it is sorted by.
	 */
	private void changed(int order) {
		if (applicationsView.sortOrder == order) {
			sortList(order);
		} else {
			notifyDataSetChanged();
		}
	}

	void sortList(int order) {
		Collections.sort(apps, order == CWManageApplicationsView.SORT_BY_SIZE
				? new SizeComparator(applicationsView) : new NameComparator(applicationsView));
		refreshFilteredList();
		notifyDataSetChanged();
	}

	/**
	 * Returns false when an app of the new filter option has no cached entry yet.
	 */
	boolean applyFilter(int filterOption) {
		List filtered = applicationsView.getInstalledApps(filterOption);
		for (Object o : filtered) {
			if (applicationsView.entryCache.getEntry(((ApplicationInfo) o).packageName) == null) return false;
		}
		setApps(filtered);
		sortList(applicationsView.sortOrder);
		return true;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) filter = new AppListFilter(this);
		return filter;
	}

	@Override
	public int getCount() {
		return shownApps.size();
	}

	@Override
	public ApplicationInfo getItem(int position) {
		return (ApplicationInfo) shownApps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.manage_applications_item, null);
			holder = new AppViewHolder();
			holder.iconView = (ImageView) convertView.findViewById(R.id.app_icon);
			holder.nameView = (TextView) convertView.findViewById(R.id.app_name);
			holder.sizeView = (TextView) convertView.findViewById(R.id.app_size);
			holder.stateIcon = (ImageView) convertView.findViewById(R.id.app_state);
			holder.actionButton = (Button) convertView.findViewById(R.id.action_button);
			holder.actionButton.setOnClickListener(new TagClickListener(this));
			convertView.setTag(holder);
		} else {
			holder = (AppViewHolder) convertView.getTag();
		}
		ApplicationInfo info = getItem(position);
		AppEntry entry = applicationsView.entryCache.getEntry(info.packageName);
		if (entry != null) {
			holder.iconView.setImageDrawable(entry.icon);
			holder.nameView.setText(entry.label);
			holder.sizeView.setText(entry.sizeText);
		}
		// A disabled app is marked by the state icon.
		holder.stateIcon.setImageResource(android.R.drawable.presence_offline);
		holder.stateIcon.setVisibility(info.enabled ? View.GONE : View.VISIBLE);
		holder.actionButton.setTag(info.packageName);
		return convertView;
	}
}
