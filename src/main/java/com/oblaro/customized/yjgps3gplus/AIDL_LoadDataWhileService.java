/*
 * Defines a three-call Binder contract (start, stop, and setRefrashTime with an int) and both ends
 * of it. Stub is the receiving side: onTransact checks the interface token, dispatches on the
 * transaction code to the abstract methods and writes an empty reply with no exception.
 * asInterface gives callers the local object when the binder lives in the same process, and
 * otherwise a Proxy that packs each call into a Parcel and sends it with transact. When the remote
 * side reports a code as unhandled, Proxy falls back to the implementation registered once through
 * setDefaultImpl. Default is a no-op implementation with no binder.
 */
package com.oblaro.customized.yjgps3gplus;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AIDL_LoadDataWhileService extends IInterface {
    void setRefrashTime(int i) throws RemoteException;

    void start() throws RemoteException;

    void stop() throws RemoteException;

    public static abstract class Stub extends Binder implements AIDL_LoadDataWhileService {
        /**
         * Proxy writes this string as the interface token and onTransact checks it with
         * enforceInterface, so both processes must use the same string.
         */
        private static final String DESCRIPTOR = "com.oblaro.customized.yjgps3gplus.AIDL_LoadDataWhileService";
        /**
         * These codes are the wire contract.
         */
        static final int TRANSACTION_setRefrashTime = 3;
        static final int TRANSACTION_start = 1;
        static final int TRANSACTION_stop = 2;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // can find it, and same-process callers skip Parcel marshalling.
            attachInterface(this, DESCRIPTOR);
        }

        public static AIDL_LoadDataWhileService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A binder from another process returns null here, so its calls go through Proxy; a
            // local binder is cast and called directly.
            if (iin == null || !(iin instanceof AIDL_LoadDataWhileService)) {
                return new Proxy(obj);
            }
            return (AIDL_LoadDataWhileService) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_start) {
                data.enforceInterface(DESCRIPTOR);
                start();
                reply.writeNoException();
                return true;
            } else if (code == TRANSACTION_stop) {
                data.enforceInterface(DESCRIPTOR);
                stop();
                reply.writeNoException();
                return true;
            } else if (code == TRANSACTION_setRefrashTime) {
                data.enforceInterface(DESCRIPTOR);
                // The int is read right after the token, in the same order Proxy writes them.
                setRefrashTime(data.readInt());
                reply.writeNoException();
                return true;
            } else if (code != INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        private static class Proxy implements AIDL_LoadDataWhileService {
            /**
             * Static, so one fallback is shared by every Proxy instance; it stays null until
             * setDefaultImpl succeeds.
             */
            public static AIDL_LoadDataWhileService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public void start() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // transact returns false when the remote side did not handle the code. Only
                    // then, and only if a fallback is registered, does the call run locally;
                    // otherwise readException rethrows any exception the remote side wrote into
                    // the reply.
                    if (this.mRemote.transact(Stub.TRANSACTION_start, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().start();
                    }
                } finally {
                    // Both Parcels come from a pool and are handed back here even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void stop() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_stop, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().stop();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setRefrashTime(int time) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(time);
                    if (this.mRemote.transact(Stub.TRANSACTION_setRefrashTime, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().setRefrashTime(time);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public static boolean setDefaultImpl(AIDL_LoadDataWhileService impl) {
            // The already-set check runs before the null check, so once a fallback is set any
            // further call throws, even with null. A null argument on the first call changes
            // nothing and returns false.
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }

        public static AIDL_LoadDataWhileService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    class Default implements AIDL_LoadDataWhileService {
        public IBinder asBinder() {
            return null;
        }

        public void start() throws RemoteException {
        }

        public void stop() throws RemoteException {
        }

        public void setRefrashTime(int second) throws RemoteException {
        }
    }
}
