/*
 * Holds the data for one running-process row: icon, label, package, pid and display fields, plus
 * the view whose context is used to format the size.
 */
package com.example.taskmanager;

import android.graphics.drawable.Drawable;

class RunningProcessItem {
	final CWRunningListView view;
	
    Drawable icon;
    CharSequence label;
    String packageName;
    String sizeText;
    String launchActivity;
    boolean foreground;
    int pid;

    RunningProcessItem(CWRunningListView _view, Drawable _icon, CharSequence _label, String _packageName, int _pid) {
    	this.view = _view;
        icon = _icon;
        label = _label;
        packageName = _packageName;
        pid = _pid;
    }

    public void setSizeKb(int size) {
        // Multiplying by 1024L gives bytes as a long, so 2048 KB becomes 2097152 bytes without int
        // overflow.
        sizeText = SizeUtils.formatSize(view.mContext, size * 1024L);
    }
}
