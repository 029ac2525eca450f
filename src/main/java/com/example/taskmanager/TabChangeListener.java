/*
 * Moves tab updates to the newly selected tab.
 */
package com.example.taskmanager;

import android.widget.TabHost;

class TabChangeListener implements TabHost.OnTabChangeListener
{
	final TaskManager manager;
	
	TabChangeListener(TaskManager manager)
	{
		this.manager = manager;
	}

	@Override
	public void onTabChanged(String tabId)
	{
		// Updates switch only while started, but defaultTab is always recorded, so the next switch
		// stops the right tab.
		if (manager.started)
		{
			manager.stopTabUpdates(manager.defaultTab);
			manager.startTabUpdates(tabId);
		}
		manager.defaultTab = tabId;
	}
}
