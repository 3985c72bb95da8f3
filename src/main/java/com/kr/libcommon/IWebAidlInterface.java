package com.kr.libcommon;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The web process's line to the main process (served by com.kr.sdk.web.service.WebAidlService).
 * One call: callFunction(name, params) runs the named function in the main process and answers a
 * string (null when the function is unknown or has no answer). Written in the shape the aidl tool
 * gives: Stub is the service side, Stub.asInterface gives the caller side (the Stub itself in the
 * same process, else a Proxy that marshals through transact).
 */
public interface IWebAidlInterface extends IInterface {

    String callFunction(String name, String params) throws RemoteException;

    abstract class Stub extends Binder implements IWebAidlInterface {
        public static final String DESCRIPTOR = "com.kr.libcommon.IWebAidlInterface";
        static final int TRANSACTION_callFunction = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The interface for a binder from onServiceConnected; null for a null binder.
         */
        public static IWebAidlInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IWebAidlInterface) {
                return (IWebAidlInterface) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_callFunction: {
                    data.enforceInterface(DESCRIPTOR);
                    String name = data.readString();
                    String params = data.readString();
                    String result = callFunction(name, params);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IWebAidlInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public String callFunction(String name, String params) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(name);
                    data.writeString(params);
                    remote.transact(TRANSACTION_callFunction, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
