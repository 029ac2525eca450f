/*
 * Computes each listed application's stored size on a thread that the constructor starts. Packages
 * are queried one at a time through one observer and a fresh latch each. Results go to the view's
 * handler in batches of eight, as a Bundle of names, sizes and size texts, and message 10 follows
 * the last batch. cancel stops further queries and waits for the thread to end.
 */
package com.example.taskmanager;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageStats;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CountDownLatch;

class SizeComputeThread extends Thread {
	final CWManageApplicationsView view;
	private List apps;
	volatile boolean cancelled = false;
	private PackageSizeObserver2 sizeObserver;

	SizeComputeThread(CWManageApplicationsView view, List apps) {
		super();
		this.view = view;
		this.apps = apps;
		sizeObserver = new PackageSizeObserver2(view);
		start();
	}

	public void cancel() {
		cancelled = true;
		try {
			this.interrupt();
			this.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		int total = apps.size();
		int end = 0;
		// Sizes are reported to the handler in batches of 8 packages
		for (int i = 0; i < total; i += 8) {
			// Example with 20 apps: batches cover 0-7, 8-15 and 16-19, with end clamped from 24 to
			// 20.
			end += 8;
			if (end > total) {
				end = total;
			}

			long[] sizes = new long[end - i];
			String[] sizes_str = new String[end - i];
			String[] package_names = new String[end - i];
			// After cancel, the rest of each batch keeps its defaults (size 0, null strings), but
			// the batch is still sent.
			for (int j = i; j < end && !cancelled; j++) {
				CountDownLatch latch = new CountDownLatch(1);
				String pkgName = ((ApplicationInfo) apps.get(j)).packageName;
				sizeObserver.requestSize(pkgName, latch);
				try {
					latch.await();
				} catch (InterruptedException e) {
					Log.i("CWManageApplicationsView",
							"Failed computing size for pkg : " + pkgName);
				}
				PackageStats stats = sizeObserver.stats;
				// -1 stands for a failed or missing result and is what gets formatted into the
				// size text.
				long size = -1;
				if (sizeObserver.succeeded && stats != null) {
					size = view.getTotalSize(stats);
				}
				sizes[j - i] = size;
				sizes_str[j - i] = view.getSizeStr(size).toString();
				package_names[j - i] = pkgName;
			}
			Bundle data = new Bundle();
			data.putStringArray("ps", package_names);
			data.putLongArray("ss", sizes);
			data.putStringArray("fs", sizes_str);
			Message msg = view.mHandler.obtainMessage(
					2, data);
			msg.setData(data);
			view.mHandler.sendMessage(msg);
		}
		view.mHandler
				.sendEmptyMessage(10);
	}
}
