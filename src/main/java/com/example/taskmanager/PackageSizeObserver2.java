/*
 * Turns the asynchronous package size query into a blocking one. requestSize stores the latch and
 * starts the query. The callback saves the stats and success flag, then releases the latch.
 * Results sit in shared fields, so requests must run one at a time.
 */
package com.example.taskmanager;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;

import java.util.concurrent.CountDownLatch;

class PackageSizeObserver2 extends IPackageStatsObserver.Stub {
	final CWManageApplicationsView view;

	boolean succeeded;
	PackageStats stats;

	PackageSizeObserver2(CWManageApplicationsView view) {
		super();
		this.view = view;
	}

	private CountDownLatch latch;

	public void requestSize(String packageName, CountDownLatch latch_) {
		latch = latch_;
		view.packageManager.getPackageSizeInfo(packageName, this);
	}

	@Override
	public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
		this.succeeded = succeeded;
		stats = pStats;
		latch.countDown();
	}
}
