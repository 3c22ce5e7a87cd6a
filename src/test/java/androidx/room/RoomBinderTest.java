/*
 * Tests the multi-instance invalidation service and callback stubs under Robolectric. Each stub
 * implementation appends the arguments it receives to one shared list. A wrapping binder with no
 * local interface makes asInterface build a proxy, so every call is marshalled through Parcels to
 * the stub. The second test checks asInterface on null and local binders. It also checks that a
 * parcel headed by the other interface's token is rejected with SecurityException before any stub
 * method runs.
 */
package androidx.room;

import static org.junit.Assert.*;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoomBinderTest {
    /**
     * Shared log of arguments in call order across both stubs, so one equality check verifies the
     * values and their order together.
     */
    final List<Object> calls = new ArrayList<>();

    final IMultiInstanceInvalidationService.Stub service = new IMultiInstanceInvalidationService.Stub() {
        @Override public void broadcastInvalidation(int clientId, String[] tables) { calls.add(clientId); calls.add(Arrays.asList(tables)); }
        // The fixed return value 7 shows that a result travels back through the reply parcel to
        // the proxy.
        @Override public int registerCallback(IMultiInstanceInvalidationCallback cb, String name) { calls.add(cb); calls.add(name); return 7; }
        @Override public void unregisterCallback(IMultiInstanceInvalidationCallback cb, int clientId) { calls.add(cb); calls.add(clientId); }
    };
    final IMultiInstanceInvalidationCallback.Stub callback = new IMultiInstanceInvalidationCallback.Stub() {
        @Override public void onInvalidation(String[] tables) { calls.add(Arrays.asList(tables)); }
    };

    /** A binder of "another process": no local interface, transactions handed to the stub. */
    static IBinder remote(Binder stub) {
        // A plain Binder has no attached interface, so queryLocalInterface yields null and
        // asInterface must wrap it in a proxy. onTransact hands the unread parcels straight to the
        // real stub.
        return new Binder() {
            @Override protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return stub.transact(code, data, reply, flags);
            }
        };
    }

    /**
     * Writing leaves the data position at the end, and onTransact reads from the current position,
     * so the parcel is rewound to 0 before it is returned.
     */
    static Parcel foreign(String token) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(token);
        data.writeInt(1);
        data.writeStringArray(new String[] {"x"});
        data.setDataPosition(0);
        return data;
    }

    @Test public void proxiesReachStubsWithSameArguments() throws Exception {
        IMultiInstanceInvalidationService proxy = IMultiInstanceInvalidationService.Stub.asInterface(remote(service));
        // Getting a proxy rather than the stub itself proves that the following calls cross the
        // parcel path.
        assertNotSame(service, proxy);
        assertEquals(7, proxy.registerCallback(callback, "db"));
        proxy.unregisterCallback(callback, 3);
        // A null callback must be written and read back as null; the expected list checks that it
        // arrives as null next to client id 4.
        proxy.unregisterCallback(null, 4);
        proxy.broadcastInvalidation(5, new String[] {"a", "b"});
        IMultiInstanceInvalidationCallback.Stub.asInterface(remote(callback)).onInvalidation(new String[] {"t"});
        // The callback comes back as the same object because, within one process, the binder read
        // back is the stub itself and asInterface returns it locally.
        assertEquals(Arrays.asList(callback, "db", callback, 3, null, 4, 5, List.of("a", "b"), List.of("t")), calls);
    }

    @Test public void localAndNullBindersAndForeignToken() throws Exception {
        assertNull(IMultiInstanceInvalidationService.Stub.asInterface(null));
        assertNull(IMultiInstanceInvalidationCallback.Stub.asInterface(null));
        // For a binder that is itself the stub, asInterface returns it unchanged instead of a
        // proxy.
        assertSame(service, IMultiInstanceInvalidationService.Stub.asInterface(service));
        assertSame(callback, IMultiInstanceInvalidationCallback.Stub.asInterface(callback));
        // Each parcel carries the other interface's descriptor, so the receiving stub's token
        // check fails.
        Parcel toService = foreign("androidx.room.IMultiInstanceInvalidationCallback");
        Parcel toCallback = foreign("androidx.room.IMultiInstanceInvalidationService");
        // Flag 1 is IBinder.FLAG_ONEWAY and there is no reply parcel, as for a one-way call.
        assertThrows(SecurityException.class, () -> service.onTransact(3, toService, null, 1));
        assertThrows(SecurityException.class, () -> callback.onTransact(1, toCallback, null, 1));
        // The empty log shows both parcels were rejected before any argument reached a stub
        // method.
        assertTrue(calls.isEmpty());
    }
}
