package com.example.taskmanager;

/**
 * Holds the widget's counts, last update time and CPU load.
 */
class WidgetState
{
	final CWTaskManagerWidget widget;
	
	@SuppressWarnings("UnusedDeclaration")
		int appCount;
	@SuppressWarnings("UnusedDeclaration")
		int runningCount;
	@SuppressWarnings("UnusedDeclaration")
		long lastUpdateTime;
	@SuppressWarnings("UnusedDeclaration")
		float cpuLoad;
		
	public WidgetState(CWTaskManagerWidget widget)
	{
		this.widget = widget;
	}
}
