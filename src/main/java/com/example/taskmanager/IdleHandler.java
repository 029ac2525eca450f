/*
 * Handler tied to a running list view that passes every message to the default Handler handling.
 */
package com.example.taskmanager;

import android.os.Handler;
import android.os.Message;

class IdleHandler extends Handler {
	final CWRunningListView view;
	
	IdleHandler(CWRunningListView _view) {
		super();
		this.view = _view;
	}
	
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
