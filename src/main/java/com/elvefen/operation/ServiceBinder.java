/*
 * Binder returned by OpService.onBind. It keeps the service instance and passes every transaction
 * unchanged to the default Binder handling.
 */
package com.elvefen.operation;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

class ServiceBinder extends Binder {
    final OpService service;
    
    ServiceBinder(OpService service) {
        this.service = service;
    }
    
    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply,
                                 int flags) throws RemoteException {
        return super.onTransact(code, data, reply, flags);
    }
}
