/*
 * Dispatches binder calls for the task manager service. The constructor registers this object
 * under the descriptor, so asInterface hands it back directly inside the same process and wraps
 * any other binder in a proxy. onTransact answers the interface query with the descriptor and, for
 * the release code, calls release; other codes fall through to Binder.
 */
package com.android.server;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder stub of ITaskManagerService. The proxy side must send the same descriptor and code.
 */
public abstract class ITaskManagerServiceStub extends Binder implements ITaskManagerService {
	static final String DESCRIPTOR = "com.android.server.ITaskManagerService";
	static final int TRANSACTION_release = IBinder.FIRST_CALL_TRANSACTION;

	public ITaskManagerServiceStub() {
		super();
		this.attachInterface(this, DESCRIPTOR);
	}

	public static ITaskManagerService asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (iin != null && iin instanceof ITaskManagerService) {
			return (ITaskManagerService) iin;
		}
		return new TaskManagerServiceProxy(obj);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION: {
			reply.writeString(DESCRIPTOR);
			return true;
		}
		case TRANSACTION_release: {
			// The caller's interface token must equal the descriptor, or the parcel check throws
			// before release runs.
			data.enforceInterface(DESCRIPTOR);
			this.release();
			reply.writeNoException();
			return true;
		}
		default:
			break;
		}
		return super.onTransact(code, data, reply, flags);
	}
}
