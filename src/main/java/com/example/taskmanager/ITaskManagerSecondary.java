/*
 * Declares the binder interface through which clients read a progress value and register or
 * unregister stats callbacks.
 */
package com.example.taskmanager;

import android.os.IInterface;
import android.os.RemoteException;

public interface ITaskManagerSecondary extends IInterface {
	float getProgress() throws RemoteException;

	void registerCallback(ITaskManagerServiceCallback callback)
			throws RemoteException;

	void unregisterCallback(ITaskManagerServiceCallback callback)
			throws RemoteException;
}
