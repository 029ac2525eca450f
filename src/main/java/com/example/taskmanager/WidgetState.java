package com.example.taskmanager;

/**
 * Holds the widget's counts, available memory and CPU load.
 */
class WidgetState
{
	final CWTaskManagerWidget widget;
	
	@SuppressWarnings("UnusedDeclaration")
		int appCount;
	@SuppressWarnings("UnusedDeclaration")
		int runningCount;
	@SuppressWarnings("UnusedDeclaration")
		long availableMemory;
	@SuppressWarnings("UnusedDeclaration")
		float cpuLoad;
		
	public WidgetState(CWTaskManagerWidget widget)
	{
		this.widget = widget;
	}
}
