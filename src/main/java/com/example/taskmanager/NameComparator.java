package com.example.taskmanager;

import android.content.pm.ApplicationInfo;

import java.text.Collator;
import java.util.Comparator;

/**
 * Perform alphabetical comparison of application entry objects.
 */
class NameComparator implements Comparator<ApplicationInfo> {
	final CWManageApplicationsView view;
	/**
	 * Uses the default locale, taken when the comparator is created.
	 */
	private final Collator  sCollator = Collator.getInstance();

	NameComparator(CWManageApplicationsView _view) {
		this.view = _view;
	}
	
    @Override
    public final int compare(ApplicationInfo a, ApplicationInfo b) {
    	AppEntry aapp = view.entryCache.getEntry(a.packageName);
    	AppEntry bapp = view.entryCache.getEntry(b.packageName);
        // A missing entry or label sorts first. If both are missing, they compare as equal.
        if (aapp == null || aapp.label == null) return (bapp == null || bapp.label == null) ? 0 : -1;
        if (bapp == null || bapp.label == null) return 1;
        return sCollator.compare(aapp.label.toString(), bapp.label.toString());
    }

}
