/*
 * Defines a Binder interface for asking a service about a package's signature, as a hex string or
 * an int hash, plus the last error code, and the two sides that carry those calls between
 * processes. A client passes an IBinder to Stub.asInterface, which returns the local object when
 * it lives in the same process and otherwise wraps the binder in Proxy. Proxy writes the interface
 * token and arguments into a Parcel and calls transact with a numeric code; on the service side
 * Stub.onTransact checks the token, dispatches on that code to the concrete implementation and
 * writes the result back. When transact reports a code as unhandled, Proxy falls back to a
 * process-wide default implementation, which can be set only once through setDefaultImpl. Default
 * answers every call with null or 0.
 */
package com.mediatek.magt;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISignatureService extends IInterface {

    int getLastErrorCode() throws RemoteException;

    int getPackageSignatureHash(String pkgName) throws RemoteException;

    String getPackageSignatureHex(String pkgName) throws RemoteException;

    public abstract static class Stub extends android.os.Binder implements ISignatureService {

        /**
         * Proxy writes this string as the interface token and onTransact checks it with
         * enforceInterface, so both ends must use the same string or the call is rejected.
         */
        private static final String DESCRIPTOR = "com.mediatek.magt.ISignatureService";

        /**
         * Transaction codes shared by Proxy and onTransact; a call reaches the right method only
         * if both sides agree on each number, so changing one breaks clients built against the
         * other.
         */
        static final int TRANSACTION_getLastErrorCode = 3;
        static final int TRANSACTION_getPackageSignatureHash = 2;
        static final int TRANSACTION_getPackageSignatureHex = 1;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it when the caller is in the same process, and calls skip parceling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
        * Cast an IBinder object into an com.mediatek.magt.ISignatureService interface,
        * generating a proxy if needed.
        */
        public static ISignatureService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null result means the binder is a local Stub and calls can go straight to it;
            // a remote binder yields null and gets wrapped in a Proxy.
            android.os.IInterface iin = (android.os.IInterface)obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof ISignatureService))) {
                return ((ISignatureService)iin);
            }
            return new Proxy(obj);
        }

        public static ISignatureService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Succeeds at most once per process: once a non-null impl is stored, any later call
         * throws, while passing null stores nothing and returns false, so a later call can still
         * set one.
         */
        public static boolean setDefaultImpl(ISignatureService impl) {
            if ((Proxy.sDefaultImpl != null)) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (((impl!=null))) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                // Answers the framework's request for the interface name without reading any data,
                // so no token check is done here.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_getPackageSignatureHex:
                {
                    // Arguments are read in the exact order Proxy wrote them: the token first,
                    // then the package name string.
                    data.enforceInterface(descriptor);
                    String _arg0;
                    _arg0 = data.readString();
                    String _result = this.getPackageSignatureHex(_arg0);
                    // The reply holds a no-exception marker before the result, and Proxy's
                    // readException consumes it before reading the value, so the two must stay in
                    // this order.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getPackageSignatureHash:
                {
                    data.enforceInterface(descriptor);
                    String _arg0;
                    _arg0 = data.readString();
                    int _result = this.getPackageSignatureHash(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getLastErrorCode:
                {
                    data.enforceInterface(descriptor);
                    int _result = this.getLastErrorCode();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                default:
                {
                    // Unknown codes go to Binder's own handling, which returns false for them;
                    // that false status is what lets Proxy switch to the default implementation.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements ISignatureService {
            /**
             * Remote binder handed to asInterface; every proxied call goes through it.
             */
            private IBinder mRemote;
            /**
             * Process-wide fallback stored on Proxy and reached through Stub's getDefaultImpl and
             * setDefaultImpl.
             */
            public static ISignatureService sDefaultImpl;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public String getPackageSignatureHex(String pkgName) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pkgName);
                    // Flag 0 makes this a blocking two-way call; a false status means the remote
                    // side did not handle the code.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getPackageSignatureHex, _data, _reply, 0);
                    // Only in that case, and only when a default is set, the call is repeated on
                    // the default instead of reading the reply; otherwise readException below
                    // rethrows any exception the service wrote.
                    if (!_status && ISignatureService.Stub.getDefaultImpl() != null) {
                        return ISignatureService.Stub.getDefaultImpl().getPackageSignatureHex(pkgName);
                    }
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    // Both parcels go back to the pool on every path, including the early fallback
                    // return and thrown exceptions.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public int getPackageSignatureHash(String pkgName) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pkgName);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getPackageSignatureHash, _data, _reply, 0);
                    if (!_status && ISignatureService.Stub.getDefaultImpl() != null) {
                        return ISignatureService.Stub.getDefaultImpl().getPackageSignatureHash(pkgName);
                    }
                    _reply.readException();
                    // Reads an int where the hex method reads a String, matching the writeInt in
                    // onTransact's hash case.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public int getLastErrorCode() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent, since this call has no arguments.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getLastErrorCode, _data, _reply, 0);
                    if (!_status && ISignatureService.Stub.getDefaultImpl() != null) {
                        return ISignatureService.Stub.getDefaultImpl().getLastErrorCode();
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    /**
     * Returns null or 0 from every method and has no binder; being non-null, it is accepted by
     * setDefaultImpl as a do-nothing fallback.
     */
    class Default implements ISignatureService {

        public IBinder asBinder() {
            return null;
        }

        public String getPackageSignatureHex(String pkgName) throws RemoteException {
            return null;
        }

        public int getPackageSignatureHash(String pkgName) throws RemoteException {
            return 0;
        }

        public int getLastErrorCode() throws RemoteException {
            return 0;
        }
    }
}
