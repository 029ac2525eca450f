/*
 * Drives a repeating refresh on this handler: each message with code 1 posts the next one, then
 * asks the service to refresh its status.
 */
package com.example.taskmanager;

import android.os.Handler;
import android.os.Message;

class PeriodicUpdateHandler extends Handler
{
	final CWTaskManagerService service;
	
    PeriodicUpdateHandler(CWTaskManagerService service)
    {
    	this.service = service;
    }

	@Override
	public void handleMessage(Message msg)
	{
		switch(msg.what)
		{
			case 1:
				// reschedule itself every 5 seconds
				sendMessageDelayed(obtainMessage(1), 5000L);
				service.refreshStatus();
				break;
	
			// Any other code goes to the base Handler.
			default:
				super.handleMessage(msg);
				break;
		}
	}
}
