/*
 * Receives stats from the service, stores them on the TaskManager, then pushes the stored values
 * to whichever of its two views exists.
 */
package com.example.taskmanager;

class StatsCallback extends ITaskManagerServiceCallbackStub
{
	final TaskManager manager;
	
	StatsCallback(TaskManager manager)
	{
		this.manager = manager;
	}

	@Override
	public void onStatsChanged(int appCount, int runningCount, long availableMemory, float loadPercent)
	{
		manager.appCount = appCount;
		manager.runningCount = runningCount;
		manager.availableMemory = availableMemory;
		manager.loadPercent = loadPercent;
		// Each view is checked for null separately, so a missing view never blocks the other from
		// updating.
		if (manager.runningListView != null)
			manager.runningListView.onUpdate(manager.appCount, manager.runningCount, manager.availableMemory, manager.loadPercent);
		if (manager.systemInfoView != null)
			manager.systemInfoView.onUpdate(manager.appCount, manager.runningCount, manager.availableMemory, manager.loadPercent);
	}
}
