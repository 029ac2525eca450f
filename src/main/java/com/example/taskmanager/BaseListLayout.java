/*
 * A LinearLayout whose lifecycle and statistics hooks are all empty, so subclasses override only
 * the calls they need. onUpdate receives app and running counts, available memory and load
 * percent.
 */
package com.example.taskmanager;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BaseListLayout extends LinearLayout {

	public BaseListLayout(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
	}

    public void setActivity(Activity act) {
    }

	public void onDestroy() {
	}
	public void onStart() {
	}
	public void onStop() {
	}
	public void onPause() {
	}

	public void onResume() {
	}

    public void onUpdate(int appCount, int runningCount, long availableMemory, float loadPercent) {
    }
}
