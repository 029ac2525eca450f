/*
 * Orders applications by the size in their cached entries, largest first; both packages must have
 * entries in entryCache.
 */
package com.example.taskmanager;

import android.content.pm.ApplicationInfo;

import java.util.Comparator;

/**
 * Orders applications by size, largest first.
 */
class SizeComparator implements Comparator<ApplicationInfo> {
	final CWManageApplicationsView view;
	SizeComparator(CWManageApplicationsView _view) {
		this.view = _view;
	}
    @Override
    public final int compare(ApplicationInfo a, ApplicationInfo b) {
    	AppEntry entry1 = view.entryCache.getEntry(a.packageName);
    	AppEntry entry2 = view.entryCache.getEntry(b.packageName);
        // A negative diff means a is smaller and sorts after b: sizes 10 and 30 give -20 and
        // return 1.
        long diff = entry1.size - entry2.size;
        if (diff < 0) return 1;
        if (diff == 0) return 0;
        return -1;
    }

}
