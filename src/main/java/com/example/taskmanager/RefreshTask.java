/*
 * Reloads the activity's applications, then sends code 1 so the list and title refresh only after
 * loading ends.
 */
package com.example.taskmanager;

class RefreshTask implements Runnable
{
	final CWIgnoreListActivity activity;
	
	RefreshTask(CWIgnoreListActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		activity.loadApplications(true);
		activity.mHandler.sendEmptyMessage(1);
	}
}
