/*
 * Service-side binder that decodes incoming transactions and hands their Bundle to the subclass's
 * sendBundle; asInterface returns the local object or wraps the binder in McsSdkServiceProxy.
 */
package com.bravavik.android.mcsservice;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class McsSdkServiceStub extends Binder implements McsSdkService {
    private static final String DESCRIPTOR = "com.mcs.aidl.IMcsSdkService";
    public static final int TRANSACTION_CODE = 1;

    @Override
    public IBinder asBinder() {
        return this;
    }

    public McsSdkServiceStub() {
        // Registers under the descriptor so queryLocalInterface finds this object in the same
        // process.
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Code 1 is sendBundle; the interface query is answered with the descriptor, and other
        // codes go to Binder.
        if (code != 1) {
            if (code != INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }

            reply.writeString(DESCRIPTOR);
            return true;
        }
        data.enforceInterface(DESCRIPTOR);
        Bundle bundle = null;
        // A leading int marks whether a Bundle follows; 0 means null reaches sendBundle.
        if (data.readInt() != 0) {
            bundle = Bundle.CREATOR.createFromParcel(data);
        }
        sendBundle(bundle);
        reply.writeNoException();
        return true;

    }

    public static McsSdkService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }

        IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
        if (iface != null && iface instanceof McsSdkService)
            return (McsSdkService) iface;

        return new McsSdkServiceProxy(binder);
    }
}
