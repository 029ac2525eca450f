/*
 * Keeps AppEntry objects in a HashMap keyed by package name, so adding an entry whose name is
 * already present replaces the old one. Null entries, null names and null keys are ignored, and
 * getKeys returns the map's live key set.
 */
package com.example.taskmanager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class EntryStore {
	private Map /* String */entries;

	final CWManageApplicationsView view;

	EntryStore(CWManageApplicationsView view) {
		super();
		this.view = view;
		entries = new HashMap();
	}

	final Set getKeys() {
		return this.entries.keySet();
	}

	final AppEntry getEntry(String pkgName) {
		return (AppEntry) entries.get(pkgName);
	}

	final boolean isEmpty() {
		return entries.isEmpty();
	}

	public void addEntry(AppEntry ae) {
		if (ae != null && ae.packageName != null)
			entries.put(ae.packageName, ae);
	}

	public void clear() {
		entries.clear();
	}

	public void removeEntry(String pn) {
		if (pn != null)
			entries.remove(pn);
	}
}
