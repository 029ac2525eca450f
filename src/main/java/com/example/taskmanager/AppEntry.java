/*
 * Holds one package's row data: name, index, label, icon, byte size with its display text, and a
 * process name. The setters ignore null, so an existing label or icon is kept, and updateSize
 * reports whether anything changed.
 */
package com.example.taskmanager;

import android.graphics.drawable.Drawable;

class AppEntry {
	int index;
	public String packageName;
	public CharSequence label;
	long size;
	public String processName;
	public Drawable icon;
	public CharSequence sizeText;

	public AppEntry(String packageName, int index,
			CharSequence applicationLabel, long size, CharSequence sizeStr) {
		// With no icon given, the view's shared defaultIcon is used.
		this(packageName, index, applicationLabel, CWManageApplicationsView.defaultIcon,
				size, sizeStr);
	}

	public AppEntry(String packageName, int index,
			CharSequence applicationLabel, Drawable icon, long size,
			CharSequence sizeStr) {
		super();
		this.index = index;
		this.packageName = packageName;
		this.label = applicationLabel;
		this.icon = icon;
		this.size = size;
		this.sizeText = sizeStr;
	}

	public void setIcon(Drawable icon) {
		if (icon != null)
			this.icon = icon;
	}

	public void setLabel(CharSequence label_) {
		if (label_ != null) {
			label = label_;
		}
	}

	/**
	 * Returns true only when the byte size differs. The text is replaced only then, so a new
	 * string for an unchanged size is dropped.
	 */
	public boolean updateSize(long newSize, String newSizeStr) {
		if (size != newSize) {
			size = newSize;
			sizeText = newSizeStr;
			return true;
		}
		return false;
	}
}
