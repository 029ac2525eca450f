/*
 * Handles a row's kill button. It checks the stored position against the adapter's current items,
 * shows a toast naming the process, kills its package and asks the list view to reload. One Toast
 * is created on first use and then reused by changing its text.
 */
package com.example.taskmanager;

import android.view.View;
import android.widget.Toast;

class KillClickListener implements View.OnClickListener {
	final TaskListAdapter adapter;
	final int position;

	KillClickListener(TaskListAdapter adapter, int position) {
		super();
		this.adapter = adapter;
		this.position = position;
	}

	public void onClick(View v) {
		// The position was captured when the row was bound, so it is checked against the list as
		// it is now.
		if (position >= 0 && position < adapter.items.size()) {
			RunningProcessItem pi = (RunningProcessItem) adapter.items
					.get(position);
			if (pi != null) {
				synchronized (adapter.listView.lock) {
					String cancelMsg = pi.label + " "+adapter.listView.cancelLabel;
					if (adapter.listView.mToast == null) {
						adapter.listView.mToast = Toast.makeText(adapter.mContext, cancelMsg,
								Toast.LENGTH_SHORT);
					} else {
						adapter.listView.mToast.setText(cancelMsg);
					}
					adapter.listView.mToast.show();
					PackageUtils
							.killPackage(adapter.mContext, pi.packageName);
				}
				adapter.listView.reloadProcesses();
			}
		}
	}
}
