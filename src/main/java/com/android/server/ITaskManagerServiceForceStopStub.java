/*
 * Server side of the force-stop Binder interface: onTransact answers the interface query with the
 * descriptor and, for the one call code, checks the interface token, reads a package name and
 * hands it to the subclass's forceStopPackage.
 */
package com.android.server;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder stub of ITaskManagerServiceForceStop.
 */
public abstract class ITaskManagerServiceForceStopStub extends Binder implements ITaskManagerServiceForceStop {
	static final String DESCRIPTOR = "com.android.server.ITaskManagerServiceForceStop";
	static final int TRANSACTION_forceStopPackage = IBinder.FIRST_CALL_TRANSACTION;

	public ITaskManagerServiceForceStopStub() {
		super();
		this.attachInterface(this, DESCRIPTOR);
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
		case TRANSACTION_forceStopPackage: {
			data.enforceInterface(DESCRIPTOR);
			this.forceStopPackage(data.readString());
			reply.writeNoException();
			return true;
		}
		default:
			break;
		}
		// Any other code goes to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}
}
