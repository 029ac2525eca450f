/*
 * Forwards package broadcasts to the view's updatePackageList as action plus package name.
 */
package com.example.taskmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands package added and removed broadcasts to the manage-apps view.
 */
class ManageAppsReceiver extends BroadcastReceiver {
	final CWManageApplicationsView view;

	ManageAppsReceiver(CWManageApplicationsView view) {
		this.view = view;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The package name is the scheme-specific part of the package: URI; broadcasts without
		// data are ignored.
		if (intent.getData() != null) {
			view.updatePackageList(intent.getAction(), intent.getData().getSchemeSpecificPart());
		}
	}
}
