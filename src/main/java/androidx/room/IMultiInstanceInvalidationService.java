/*
 * Binder interface through which a client registers an invalidation callback under a name and gets
 * an int id back. The client can also unregister it by callback and id, and broadcast invalidated
 * table names tagged with its id. asInterface gives in-process callers the local Stub and others a
 * Proxy that marshals arguments into a Parcel and transacts. Stub.onTransact reads them back in
 * the same order, turns callback binders into callback interfaces and calls the implementation.
 * Register and unregister wait for a reply and rethrow remote exceptions; broadcast is one-way and
 * returns before the service handles it.
 */
package androidx.room;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Transaction codes: 1 is registerCallback, 2 is unregisterCallback, 3 is broadcastInvalidation.
 * Proxy and onTransact must agree on these codes and on argument order.
 */
public interface IMultiInstanceInvalidationService extends IInterface {
    void broadcastInvalidation(int clientId, String[] tables) throws RemoteException;

    int registerCallback(IMultiInstanceInvalidationCallback callback, String name) throws RemoteException;

    void unregisterCallback(IMultiInstanceInvalidationCallback callback, int clientId) throws RemoteException;

    public static abstract class Stub extends Binder implements IMultiInstanceInvalidationService {

        private static class Proxy implements IMultiInstanceInvalidationService {
            /**
             * Binder of the remote service; each method transacts on it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public int registerCallback(IMultiInstanceInvalidationCallback callback, String name) throws RemoteException {
                int _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("androidx.room.IMultiInstanceInvalidationService");
                    // A null callback is sent as a null binder, and asInterface turns it back into
                    // null on the receiving side.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    _data.writeString(name);
                    // Flags 0 make this a blocking call that returns once the service's onTransact
                    // has filled _reply.
                    this.mRemote.transact(1, _data, _reply, 0);
                    // readException must come before readInt, because the service writes its
                    // exception header ahead of the result; it rethrows an exception reported by
                    // the service.
                    _reply.readException();
                    _result = _reply.readInt();
                    return _result;
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCallback(IMultiInstanceInvalidationCallback callback, int clientId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("androidx.room.IMultiInstanceInvalidationService");
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // The binder is written before clientId, the order in which onTransact reads
                    // them for code 2.
                    _data.writeInt(clientId);
                    this.mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void broadcastInvalidation(int clientId, String[] tables) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("androidx.room.IMultiInstanceInvalidationService");
                    _data.writeInt(clientId);
                    _data.writeStringArray(tables);
                    // One-way: there is no reply parcel, so the caller neither waits nor receives
                    // remote exceptions.
                    this.mRemote.transact(3, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }

        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object for
            // in-process callers.
            attachInterface(this, "androidx.room.IMultiInstanceInvalidationService");
        }

        public static IMultiInstanceInvalidationService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A null result means obj is not a local object with this descriptor, so calls must be
            // marshalled through a Proxy.
            IInterface iin = obj.queryLocalInterface("androidx.room.IMultiInstanceInvalidationService");
            if (iin == null || !(iin instanceof IMultiInstanceInvalidationService)) {
                return new Proxy(obj);
            }
            return (IMultiInstanceInvalidationService) iin;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == 1) {
                data.enforceInterface("androidx.room.IMultiInstanceInvalidationService");
                // Arguments are read in the Proxy's write order, binder then name; a null binder
                // becomes a null callback.
                int _result = registerCallback(IMultiInstanceInvalidationCallback.Stub.asInterface(data.readStrongBinder()), data.readString());
                // The no-exception header precedes the result so that the Proxy's readException
                // and readInt line up.
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            } else if (code == 2) {
                data.enforceInterface("androidx.room.IMultiInstanceInvalidationService");
                unregisterCallback(IMultiInstanceInvalidationCallback.Stub.asInterface(data.readStrongBinder()), data.readInt());
                reply.writeNoException();
                return true;
            } else if (code == 3) {
                data.enforceInterface("androidx.room.IMultiInstanceInvalidationService");
                // Nothing is written to reply, since a one-way call has none.
                broadcastInvalidation(data.readInt(), data.createStringArray());
                return true;
            } else if (code != INTERFACE_TRANSACTION) {
                // Codes this interface does not define go to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
            } else {
                // Interface descriptor query
                reply.writeString("androidx.room.IMultiInstanceInvalidationService");
                return true;
            }
        }
    }
}
