/*
 * Client-side Binder proxy for the stats callback. onStatsChanged writes the interface token and
 * then the four stats as int, int, long and float, the order the receiver must read them in. It
 * sends them as a one-way FIRST_CALL_TRANSACTION with no reply parcel, so the caller does not wait
 * and sees no remote exception.
 */
package com.example.taskmanager;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class TaskManagerCallbackProxy implements ITaskManagerServiceCallback {
	private IBinder remote;
	
	TaskManagerCallbackProxy(IBinder remote) {
		this.remote = remote;
	}
	
	@Override
	public IBinder asBinder() {
		return remote;
	}

	@Override
	public void onStatsChanged(int appCount, int runningCount,
			long availableMemory, float loadPercent) throws RemoteException {
		Parcel __data = Parcel.obtain();
		try {
			__data.writeInterfaceToken("com.example.taskmanager.ITaskManagerServiceCallback");
			__data.writeInt(appCount);
			__data.writeInt(runningCount);
			__data.writeLong(availableMemory);
			__data.writeFloat(loadPercent);
			remote.transact(IBinder.FIRST_CALL_TRANSACTION, __data, null, IBinder.FLAG_ONEWAY);
		} finally {
			// Recycled in finally so the pooled parcel is returned even when transact throws.
			__data.recycle();
		}
	}
}
