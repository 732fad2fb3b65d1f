package com.bravavik.android.mcsservice;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The caller's side of a remote McsSdkService: sendBundle goes as transaction 1, the way
 * McsSdkServiceStub.onTransact reads it.
 */
class McsSdkServiceProxy implements McsSdkService {
    private static final String DESCRIPTOR = "com.mcs.aidl.IMcsSdkService";
    private final IBinder remote;

    McsSdkServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void sendBundle(Bundle values) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            if (values != null) {
                data.writeInt(1);
                values.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            remote.transact(McsSdkServiceStub.TRANSACTION_CODE, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
