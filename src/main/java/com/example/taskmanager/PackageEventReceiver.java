package com.example.taskmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PackageEventReceiver extends BroadcastReceiver
{
	final CWTaskManagerService service;

	PackageEventReceiver(CWTaskManagerService service)
	{
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// The 5-second refresh runs only while the screen is on. Package events rebuild the home
		// list, since a home app may have come or gone.
		if (Intent.ACTION_SCREEN_OFF.equals(action))
		{
			service.mHandler.removeMessages(1);
		}
		else if (Intent.ACTION_SCREEN_ON.equals(action))
		{
			service.mHandler.removeMessages(1);
			service.mHandler.sendEmptyMessage(1);
		}
		else
		{
			service.loadHomePackageList(service.packageManager);
		}
	}
}
