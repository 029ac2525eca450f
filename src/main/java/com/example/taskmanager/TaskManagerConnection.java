/*
 * Keeps TaskManager's taskService in step with the binding: on connect it stores the binder
 * wrapped as the service interface, and on disconnect it sets it to null.
 */
package com.example.taskmanager;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

class TaskManagerConnection implements ServiceConnection{
	final TaskManager taskManager;
	TaskManagerConnection(TaskManager t){
		taskManager = t;
	}
	public void onServiceConnected(ComponentName name, IBinder service) {
		Log.d("TaskManager", "ServiceConnection mConnection onServiceConnected");
        taskManager.taskService = com.android.server.ITaskManagerServiceStub.asInterface(service);
    }

    public void onServiceDisconnected(ComponentName name) {
    	Log.d("TaskManager", "onServiceDisconnected " );
    	taskManager.taskService = null;
    }
}
