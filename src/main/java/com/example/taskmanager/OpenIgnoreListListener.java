/*
 * When clicked, builds an Intent for CWIgnoreListActivity from the view's taskManager and starts
 * it through the view's mContext.
 */
package com.example.taskmanager;

import android.content.Intent;
import android.view.View;

class OpenIgnoreListListener implements View.OnClickListener
{
	final CWSystemInfoView view;
	
	OpenIgnoreListListener(CWSystemInfoView view)
	{
		this.view = view;
	}

	@Override
	public void onClick(View v)
	{
		Intent intent = new Intent(view.taskManager, CWIgnoreListActivity.class);
		view.mContext.startActivity(intent);
	}
}
