package com.example.taskmanager;

class StatsCallback extends ITaskManagerServiceCallbackStub
{
	final TaskManager manager;
	
	StatsCallback(TaskManager manager)
	{
		this.manager = manager;
	}

	@Override
	public void onStatsChanged(int i, int j, long l, float f)
	{
		manager.updateCount = i;
		manager.updateInterval = j;
		manager.totalMemory = l;
		manager.cpuLoad = f;
		// Values are kept on the manager first, so views created later can read them; existing
		// views get them now.
		if (manager.runningListView != null)
			manager.runningListView.onUpdate(manager.updateCount, manager.updateInterval, manager.totalMemory, manager.cpuLoad);
		if (manager.systemInfoView != null)
			manager.systemInfoView.onUpdate(manager.updateCount, manager.updateInterval, manager.totalMemory, manager.cpuLoad);
	}
}
