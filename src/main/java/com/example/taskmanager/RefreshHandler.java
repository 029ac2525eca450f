/*
 * Handles code 1, which RefreshTask sends after loading: it redraws the adapter's list, updates
 * the title and closes dialog 1.
 */
package com.example.taskmanager;

import android.os.Handler;
import android.os.Message;

class RefreshHandler extends Handler
{
	final CWIgnoreListActivity activity;
	
    RefreshHandler(CWIgnoreListActivity activity)
    {
    	this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
        case 1:
        	activity.adapter.notifyDataSetChanged();
        	activity.updateTitle();
        	activity.dismissDialog(1);
            break;
        default:
            break;
        }
        // This runs for every code, including 1, after the switch.
        super.handleMessage(msg);
    }
}
