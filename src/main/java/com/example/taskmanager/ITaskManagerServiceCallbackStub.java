package com.example.taskmanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receiving side of the callback interface. The descriptor string must be identical in
 * asInterface, the constructor and every transaction.
 */
public abstract class ITaskManagerServiceCallbackStub
       extends Binder
       implements ITaskManagerServiceCallback {

    public static ITaskManagerServiceCallback
    asInterface(IBinder paramIBinder) {
        if (paramIBinder == null)
            return null;
        IInterface iinterface = paramIBinder.queryLocalInterface(
                "com.example.taskmanager.ITaskManagerServiceCallback");
        // Callers in the same process get the local object directly. Other callers go through a
        // proxy over the binder.
        if ((iinterface != null)
                && (iinterface instanceof ITaskManagerServiceCallback))
            return (ITaskManagerServiceCallback) iinterface;
        else
            return new TaskManagerCallbackProxy(paramIBinder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    public ITaskManagerServiceCallbackStub() {
        attachInterface(this, "com.example.taskmanager.ITaskManagerServiceCallback");
    }

    @Override
    public boolean onTransact(
            int paramInt1, Parcel paramParcel1,
            Parcel paramParcel2, int paramInt2)
    throws RemoteException {
        switch(paramInt1) {
        // Binder's interface-descriptor query, answered with the descriptor.
        case INTERFACE_TRANSACTION:
            paramParcel2.writeString("com.example.taskmanager.ITaskManagerServiceCallback");
            return true;

        case FIRST_CALL_TRANSACTION: {
            paramParcel1.enforceInterface("com.example.taskmanager.ITaskManagerServiceCallback");
            // Arguments are read in this exact order, so the sender must write int, int, long,
            // float in that order. No reply is written.
            int i = paramParcel1.readInt();
            int j = paramParcel1.readInt();
            long l = paramParcel1.readLong();
            float f = paramParcel1.readFloat();
            onStatsChanged(i, j, l, f);
            return true;
        }
        }

        return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);

    }
}
