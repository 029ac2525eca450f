/*
 * Sends release to a remote ITaskManagerService through the held binder, using the stub's
 * descriptor and code, and rethrows any exception written in the reply.
 */
package com.android.server;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class TaskManagerServiceProxy implements ITaskManagerService {
	private IBinder remote;

	TaskManagerServiceProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	@Override
	public void release() throws RemoteException {
		Parcel __data = Parcel.obtain();
		Parcel __reply = Parcel.obtain();
		try {
			__data.writeInterfaceToken(ITaskManagerServiceStub.DESCRIPTOR);
			remote.transact(ITaskManagerServiceStub.TRANSACTION_release, __data, __reply, 0);
			__reply.readException();
		} finally {
			// Both parcels are recycled even when the call throws.
			__reply.recycle();
			__data.recycle();
		}
	}
}
