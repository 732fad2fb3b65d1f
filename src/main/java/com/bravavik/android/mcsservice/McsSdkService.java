/*
 * Binder interface with one call that delivers a Bundle.
 */
package com.bravavik.android.mcsservice;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface McsSdkService extends IInterface {

    void sendBundle(Bundle values) throws RemoteException;
}
