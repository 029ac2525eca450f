/*
 * Server side of the binder interface. Incoming transactions are matched by code and checked
 * against the interface descriptor. They are then unpacked and passed to the abstract
 * registerCallback, unregisterCallback and getProgress, with a no-exception marker and any result
 * written to the reply. asInterface gives local callers the object itself and remote callers a
 * proxy.
 */
package com.example.taskmanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class TaskManagerSecondaryStub extends Binder implements
		ITaskManagerSecondary {
	/**
	 * Callers must send these same codes. Each one maps to one case in onTransact.
	 */
	static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION;
	static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
	static final int TRANSACTION_getProgress = IBinder.FIRST_CALL_TRANSACTION + 2;

	public TaskManagerSecondaryStub() {
		super();
		this.attachInterface(this, "com.example.taskmanager.ITaskManagerSecondary");
	}

	public static ITaskManagerSecondary
			asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface("com.example.taskmanager.ITaskManagerSecondary");
		// A local interface means the binder lives in this process, so calls go direct without
		// marshalling.
		if (iin != null && iin instanceof ITaskManagerSecondary) {
			return (ITaskManagerSecondary) iin;
		}
		return new TaskManagerSecondaryProxy(obj);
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
			reply.writeString("com.example.taskmanager.ITaskManagerSecondary");
			return true;
		}

		case TRANSACTION_registerCallback: {
			data.enforceInterface("com.example.taskmanager.ITaskManagerSecondary");
			// The incoming binder is wrapped as a callback interface before it is passed on.
			this.registerCallback(ITaskManagerServiceCallbackStub.asInterface(data.readStrongBinder()));
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_unregisterCallback: {
			data.enforceInterface("com.example.taskmanager.ITaskManagerSecondary");
			this.unregisterCallback(ITaskManagerServiceCallbackStub.asInterface(data.readStrongBinder()));
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_getProgress: {
			data.enforceInterface("com.example.taskmanager.ITaskManagerSecondary");
			float _result = this.getProgress();
			reply.writeNoException();
			reply.writeFloat(_result);
			return true;
		}

		default:
			break;
		}
		// Unknown codes fall through to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}
}
