/*
 * Background loop that asks the running list view to reload its processes and then sleeps
 * REFRESH_IN_MS, until close is called. While refresh is disabled, the loop keeps sleeping without
 * reloading.
 */
package com.example.taskmanager;

class RefreshThread extends Thread {
	private boolean running = true;
	private boolean refreshEnabled = true;
	final CWRunningListView listView;

	public RefreshThread(CWRunningListView listView) {
		super();
		this.listView = listView;
	}

	public boolean isRefreshEnabled() {
		return refreshEnabled;
	}

	public void setRefreshEnabled(boolean v) {
		refreshEnabled = v;
	}

	/**
	 * Interrupting cuts the current sleep short, so join does not wait out the whole interval.
	 */
	public void close() {
		running = false;
		try {
			this.interrupt();
			this.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void run() {
		while (running) {
			if (refreshEnabled) {
				listView.reloadProcesses();
			}
			try {
				sleep(CWRunningListView.REFRESH_IN_MS);
			} catch (InterruptedException e) {
				// woken early, e.g. by close()
			}
		}
	}
}
