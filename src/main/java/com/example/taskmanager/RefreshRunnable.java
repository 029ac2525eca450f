package com.example.taskmanager;

/**
 * Refreshes the header and redraws the running list.
 */
class RefreshRunnable implements Runnable {
	final CWRunningListView view;
	
	RefreshRunnable(CWRunningListView _view) {
		this.view = _view;
	}
	
    /**
     * Calls invalidate, so it must run on the UI thread.
     */
    @Override
    public void run() {
        view.refreshHeader();
        view.mList.invalidate();
    }
}
