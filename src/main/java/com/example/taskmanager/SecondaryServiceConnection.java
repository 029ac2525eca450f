/*
 * Links the binder connection to TaskManager. On connect, it stores the secondary service
 * interface in manager.secondaryService and registers manager.callback with it. On disconnect, it
 * clears that field.
 */
package com.example.taskmanager;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

class SecondaryServiceConnection implements ServiceConnection {
	final TaskManager manager;

	SecondaryServiceConnection(TaskManager manager) {		
		this.manager = manager;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		Log.d("TaskManager", "ServiceConnection mSecondaryConnection onServiceConnected");
		manager.secondaryService = TaskManagerSecondaryStub.asInterface(service);

		try {
			if(manager.secondaryService != null) {
				manager.secondaryService.registerCallback(manager.callback);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		manager.secondaryService = null;
	}
}
