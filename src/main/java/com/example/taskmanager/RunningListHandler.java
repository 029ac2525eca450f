/*
 * Handler that, on the reload-finish message, refreshes the list adapter, rebuilds and refreshes
 * the header and redraws the list; other messages go to the default handling.
 */
package com.example.taskmanager;

import android.os.Handler;
import android.os.Message;

class RunningListHandler extends Handler {
	final CWRunningListView view;
	
	/**
	 * The no-argument Handler constructor binds to the Looper of the creating thread, so messages
	 * are handled on that thread.
	 */
	RunningListHandler(CWRunningListView _view) {
		super();
		this.view = _view;
	}
	
    @Override
    public void handleMessage(Message msg) {
        switch(msg.what) {
	        // Only MSG_RELOAD_FINISH is handled. It does nothing once the adapter is gone.
	        case CWRunningListView.MSG_RELOAD_FINISH: {
	            if(view.adapter != null) {
	                view.adapter.notifyDataSetChanged();
	                view.buildHeaderText();
	                view.refreshHeader();
	                view.mList.invalidate();
	            }
	            break;
	        } default: {
	            super.handleMessage(msg);        
	            break;
	        }
        }
    }
}
