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
    final List<Object> calls = new ArrayList<>();

    final IMultiInstanceInvalidationService.a_2 service = new IMultiInstanceInvalidationService.a_2() {
        @Override public void c5(int clientId, String[] tables) { calls.add(clientId); calls.add(Arrays.asList(tables)); }
        @Override public int Z1(IMultiInstanceInvalidationCallback cb, String name) { calls.add(cb); calls.add(name); return 7; }
        @Override public void v5(IMultiInstanceInvalidationCallback cb, int clientId) { calls.add(cb); calls.add(clientId); }
    };
    final IMultiInstanceInvalidationCallback.a_2 callback = new IMultiInstanceInvalidationCallback.a_2() {
        @Override public void A1(String[] tables) { calls.add(Arrays.asList(tables)); }
    };

    /** A binder of "another process": no local interface, transactions handed to the stub. */
    static IBinder remote(Binder stub) {
        return new Binder() {
            @Override protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return stub.transact(code, data, reply, flags);
            }
        };
    }

    static Parcel foreign(String token) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(token);
        data.writeInt(1);
        data.writeStringArray(new String[] {"x"});
        data.setDataPosition(0);
        return data;
    }

    @Test public void proxiesReachStubsWithSameArguments() throws Exception {
        IMultiInstanceInvalidationService proxy = IMultiInstanceInvalidationService.a_2.k0(remote(service));
        assertNotSame(service, proxy);
        assertEquals(7, proxy.Z1(callback, "db"));
        proxy.v5(callback, 3);
        proxy.v5(null, 4);
        proxy.c5(5, new String[] {"a", "b"});
        IMultiInstanceInvalidationCallback.a_2.k0(remote(callback)).A1(new String[] {"t"});
        assertEquals(Arrays.asList(callback, "db", callback, 3, null, 4, 5, List.of("a", "b"), List.of("t")), calls);
    }

    @Test public void localAndNullBindersAndForeignToken() throws Exception {
        assertNull(IMultiInstanceInvalidationService.a_2.k0(null));
        assertNull(IMultiInstanceInvalidationCallback.a_2.k0(null));
        assertSame(service, IMultiInstanceInvalidationService.a_2.k0(service));
        assertSame(callback, IMultiInstanceInvalidationCallback.a_2.k0(callback));
        Parcel toService = foreign("androidx.room.IMultiInstanceInvalidationCallback");
        Parcel toCallback = foreign("androidx.room.IMultiInstanceInvalidationService");
        assertThrows(SecurityException.class, () -> service.onTransact(3, toService, null, 1));
        assertThrows(SecurityException.class, () -> callback.onTransact(1, toCallback, null, 1));
        assertTrue(calls.isEmpty());
    }
}
