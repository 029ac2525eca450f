/*
 * Declares the binder callback that receives app and running counts, available memory and load.
 */
package com.example.taskmanager;

import android.os.IInterface;
import android.os.RemoteException;

public interface ITaskManagerServiceCallback extends IInterface {
	void onStatsChanged(int appCount, int runningCount, long availableMemory, float loadPercent)
			throws RemoteException;
}
