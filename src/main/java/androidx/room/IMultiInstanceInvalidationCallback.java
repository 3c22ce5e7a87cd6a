/*
 * Binder interface with a single one-way call that delivers an array of table names. asInterface
 * hands callers the local Stub when the binder lives in the same process. Otherwise it returns a
 * Proxy that writes the interface token and the array into a Parcel and transacts it. On the
 * receiving side Stub.onTransact checks the token, reads the array back and calls the subclass's
 * onInvalidation.
 */
package androidx.room;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMultiInstanceInvalidationCallback extends IInterface {
    void onInvalidation(String[] tables) throws RemoteException;

    public static abstract class Stub extends Binder implements IMultiInstanceInvalidationCallback {

        private static class Proxy implements IMultiInstanceInvalidationCallback {
            /**
             * Binder of the remote object; every call is sent through it.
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
            public void onInvalidation(String[] tables) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("androidx.room.IMultiInstanceInvalidationCallback");
                    _data.writeStringArray(tables);
                    // Code 1 must match onTransact. FLAG_ONEWAY makes the call one-way, so no reply
                    // parcel is used and the caller neither waits nor sees remote exceptions.
                    this.mRemote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws.
                    _data.recycle();
                }
            }
        }

        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object, so
            // in-process callers skip marshalling.
            attachInterface(this, "androidx.room.IMultiInstanceInvalidationCallback");
        }

        public static IMultiInstanceInvalidationCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("androidx.room.IMultiInstanceInvalidationCallback");
            // Any binder without a matching local interface, such as one from another process, is
            // wrapped in a Proxy.
            if (iin == null || !(iin instanceof IMultiInstanceInvalidationCallback)) {
                return new Proxy(obj);
            }
            return (IMultiInstanceInvalidationCallback) iin;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                // Interface descriptor query
                if (code != INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString("androidx.room.IMultiInstanceInvalidationCallback");
                return true;
            }
            // enforceInterface reads the token the Proxy wrote and rejects a transaction carrying
            // a different descriptor.
            data.enforceInterface("androidx.room.IMultiInstanceInvalidationCallback");
            onInvalidation(data.createStringArray());
            return true;
        }
    }
}
