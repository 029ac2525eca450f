/*
 * Declares a binder interface whose single call releases the remote service.
 */
package com.android.server;

import android.os.IInterface;
import android.os.RemoteException;

public interface ITaskManagerService extends IInterface {
	public void release() throws RemoteException;
}
