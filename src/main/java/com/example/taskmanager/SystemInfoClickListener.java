/*
 * On click, asks the view's taskManager to refresh stats and ignores the clicked View.
 */
package com.example.taskmanager;

import android.view.View;

class SystemInfoClickListener implements View.OnClickListener
{
	final CWSystemInfoView view;
	
	SystemInfoClickListener(CWSystemInfoView view)
	{
		this.view = view;
	}

	@Override
	public void onClick(View v)
	{
		view.taskManager.refreshStats();
	}
}
