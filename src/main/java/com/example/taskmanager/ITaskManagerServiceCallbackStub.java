/*
 * Receiving side of a Binder callback interface: a callback object extends this stub, and the stub
 * unpacks incoming transactions into onStatsChanged calls. asInterface returns the local object
 * when it lives in the same process, and otherwise wraps the binder in TaskManagerCallbackProxy.
 */
package com.example.taskmanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ITaskManagerServiceCallbackStub
       extends Binder
       implements ITaskManagerServiceCallback {

    public static ITaskManagerServiceCallback
    asInterface(IBinder obj) {
        if (obj == null)
            return null;
        IInterface iin = obj.queryLocalInterface(
                "com.example.taskmanager.ITaskManagerServiceCallback");
        if ((iin != null)
                && (iin instanceof ITaskManagerServiceCallback))
            return (ITaskManagerServiceCallback) iin;
        else
            return new TaskManagerCallbackProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    public ITaskManagerServiceCallbackStub() {
        // Registers this object under the descriptor, so queryLocalInterface in asInterface finds
        // it within the same process.
        attachInterface(this, "com.example.taskmanager.ITaskManagerServiceCallback");
    }

    @Override
    public boolean onTransact(
            int code, Parcel data,
            Parcel reply, int flags)
    throws RemoteException {
        switch(code) {
        case INTERFACE_TRANSACTION:
            // Replies with the descriptor so a remote caller can check which interface this binder
            // implements.
            reply.writeString("com.example.taskmanager.ITaskManagerServiceCallback");
            return true;

        case FIRST_CALL_TRANSACTION: {
            // enforceInterface rejects a parcel written for another descriptor. The reads below
            // must keep the sender's int, int, long, float order.
            data.enforceInterface("com.example.taskmanager.ITaskManagerServiceCallback");
            int appCount = data.readInt();
            int runningCount = data.readInt();
            long availableMemory = data.readLong();
            float loadPercent = data.readFloat();
            onStatsChanged(appCount, runningCount, availableMemory, loadPercent);
            return true;
        }
        }

        return super.onTransact(code, data, reply, flags);

    }
}
