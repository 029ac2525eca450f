/*
 * Holds one application row: package name, list index, label, icon, byte size and a formatted size
 * summary. The setters ignore null, so an existing label or icon stays.
 */
package com.example.taskmanager;

import android.graphics.drawable.Drawable;

class AppEntry2 {
	int index;
	public String packageName;
	public CharSequence label;
	public Drawable icon;

	long size;
    public CharSequence summary;

	public AppEntry2(String pkgName, int idx, CharSequence lbl, long size, CharSequence prettySize) {
		// Starts with the shared default icon until setIcon supplies a loaded one.
		this(pkgName, idx, lbl, CWIgnoreListActivity.defaultIcon, size, prettySize);
	}

	public AppEntry2(String pkgName, int idx, CharSequence lbl, Drawable icon,long size, CharSequence prettySize) {
		index = idx;
		packageName = pkgName;
		label = lbl;
		this.icon = icon;
		this.size = size;
		summary = prettySize;
	}

    public void setIcon(Drawable icon) {
        if(icon != null ) {
            this.icon = icon;
        }
    }

    public void setLabel(CharSequence label) {
        if(label!=null) this.label = label;
    }
}
