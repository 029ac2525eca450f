/*
 * Client-side Binder proxy for the secondary task manager interface. Each method writes the
 * interface token and its arguments into a fresh parcel and sends a blocking transaction with a
 * code from TaskManagerSecondaryStub. It then rethrows any exception the remote side reported and
 * recycles both parcels in finally, even when the call fails.
 */
package com.example.taskmanager;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class TaskManagerSecondaryProxy implements ITaskManagerSecondary {
	private IBinder remote;
	
	TaskManagerSecondaryProxy(IBinder remote) {
		this.remote = remote;
	}
	
	@Override
	public IBinder asBinder() {
		return remote;
	}

	@Override
	public void registerCallback(ITaskManagerServiceCallback cb)
			throws RemoteException {
		Parcel __data = Parcel.obtain();
		Parcel __reply = Parcel.obtain();
		try {
			// The token and transaction codes must match the receiving side exactly, or the call is
			// rejected or dispatched wrongly.
			__data.writeInterfaceToken("com.example.taskmanager.ITaskManagerSecondary");
			// A null callback is sent as a null binder rather than failing here.
			__data.writeStrongBinder(((cb != null) ? cb.asBinder() : null));
			remote.transact(TaskManagerSecondaryStub.TRANSACTION_registerCallback, __data, __reply, 0);
			// readException rethrows an exception that the remote side wrote into the reply.
			__reply.readException();
		} finally {
			__reply.recycle();
			__data.recycle();
		}
	}

	@Override
	public void unregisterCallback(ITaskManagerServiceCallback cb)
			throws RemoteException {
		Parcel __data = Parcel.obtain();
		Parcel __reply = Parcel.obtain();
		try {
			__data.writeInterfaceToken("com.example.taskmanager.ITaskManagerSecondary");
			// The same callback object has to be passed as at registration, so the same binder is
			// sent.
			__data.writeStrongBinder(((cb != null) ? cb.asBinder() : null));
			remote.transact(TaskManagerSecondaryStub.TRANSACTION_unregisterCallback, __data, __reply, 0);
			__reply.readException();
		} finally {
			__reply.recycle();
			__data.recycle();
		}
	}

	@Override
	public float getProgress() throws RemoteException {
		Parcel __data = Parcel.obtain();
		Parcel __reply = Parcel.obtain();
		float _result;
		try {
			__data.writeInterfaceToken("com.example.taskmanager.ITaskManagerSecondary");
			remote.transact(TaskManagerSecondaryStub.TRANSACTION_getProgress, __data, __reply, 0);
			__reply.readException();
			// The float is read only after readException, because the reply begins with the
			// exception status.
			_result = __reply.readFloat();
		} finally {
			__reply.recycle();
			__data.recycle();
		}
		return _result;
	}

}
