/*
 * Obtains advertising ID info, first from DeviceInfo and, if that gives null or an empty ID,
 * directly from the Google Play services advertising ID service over Binder. The fallback binds to
 * the service and blocks until the connection callback hands over the binder through a queue. It
 * then makes two raw transactions through a hand-written proxy and unbinds. Every failure on the
 * fallback path is swallowed and yields null.
 */
package app.support;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import com.nordanix.plugins.gluanalytics.DeviceInfo;

public class AdvertisingIdClient2 {

    /**
     * Hands the binder from the connection callback to the thread waiting in takeBinder, and is
     * meant for a single bind.
     */
    private static class ServiceConnectionHolder implements ServiceConnection {
        private final BlockingQueue<IBinder> binderQueue;
        /**
         * Set by the first takeBinder call, so a second call throws IllegalStateException.
         */
        boolean connected = false;

        ServiceConnectionHolder() {
            this.binderQueue = new LinkedBlockingQueue<>();
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            try {
                // The queue is unbounded, so put never waits.
                this.binderQueue.put(iBinder);

            } catch (Throwable ex) {
                // NOP
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }

        /**
         * Blocks until onServiceConnected delivers a binder; connection callbacks arrive on the
         * main thread, so calling this from the main thread would wait forever.
         */
        IBinder takeBinder() throws InterruptedException {
            // If already connected, reject.
            if (connected) throw new IllegalStateException();
            // In a legitimate case, we'll be in the connected state only once.
            connected = true;
            // The call below will block until the binder is received.
            return binderQueue.take();
        }
    }

    /**
     * Client side of the remote interface, identified by the descriptor string that each call
     * writes as its interface token.
     */
    private static interface IAdvertisingIdService extends IInterface {
        String getId() throws RemoteException;
        boolean getEnabled(boolean trackLimit) throws RemoteException;

        abstract class Stub extends Binder implements IAdvertisingIdService {

            /**
             * Returns the local implementation when the binder lives in this process, otherwise a
             * proxy that marshals each call; a null binder gives null.
             */
            public static IAdvertisingIdService asInterface(IBinder iBinder) {
                if (iBinder == null)
                    return null;

                IInterface iInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                if (iInterface instanceof IAdvertisingIdService)
                    return (IAdvertisingIdService)iInterface;

                return new Proxy2(iBinder);
            }

            private static class Proxy2 implements IAdvertisingIdService {
                private final IBinder remote;

                Proxy2(IBinder iBinder) {
                    this.remote = iBinder;
                }

                @Override
                public IBinder asBinder() {
                    return this.remote;
                }

                @Override
                public boolean getEnabled(boolean trackLimit) throws RemoteException {
                    // Sends transaction 2 with the flag written as 1 or 0; any nonzero int in the
                    // reply means true.
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                        data.writeInt(trackLimit ? 1 : 0);

                        this.remote.transact(2, data, reply, 0);

                        // Rethrows any exception the remote side wrote into the reply, before the
                        // result is read.
                        reply.readException();
                        return 0 != reply.readInt();

                    } finally {
                        // Both parcels come from a pool and are returned to it even when the call
                        // throws.
                        reply.recycle();
                        data.recycle();
                    }
                }

                @Override
                public String getId() throws RemoteException {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                        // Transaction 1 carries only the interface token, and the reply holds the
                        // ID string.
                        this.remote.transact(1, data, reply, 0);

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


    private static DeviceInfo.AdvertisingIdInfo queryService(Context context) {
        try {
            return fetchGoogleAdvertisingIdInfo(context);
        } catch (Throwable ex) {
            return null;
        }
    }

    /**
     * Returns null when both sources fail.
     */
    public static DeviceInfo.AdvertisingIdInfo getAdvertisingInfo(Context context) {
        DeviceInfo.AdvertisingIdInfo advertisingInfo = DeviceInfo.fetchAdvertisingIdInfo(context);
        if ((advertisingInfo == null) || isEmptyId(advertisingInfo))
            advertisingInfo = queryService(context);

        return advertisingInfo;
    }

    /**
     * A null info does not count as empty; getAdvertisingInfo tests for null separately.
     */
    private static boolean isEmptyId(DeviceInfo.AdvertisingIdInfo advertisingIdInfo) {
        return (advertisingIdInfo != null) && TextUtils.isEmpty(advertisingIdInfo.advertisingId);
    }

    /**
     * Returns null if binding throws or is refused, or if either call fails; whenever binding
     * succeeded, the service is unbound before returning.
     */
    private static DeviceInfo.AdvertisingIdInfo fetchGoogleAdvertisingIdInfo(Context context) {
        ServiceConnectionHolder conn = new ServiceConnectionHolder();

        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");

        boolean bound = false;
        boolean success = true;
        try {
            bound = context.bindService(intent, conn, Context.BIND_AUTO_CREATE);

        } catch (Throwable t) {
            // NOP
            success = false;

        }
        if (success && bound) {
            try {
                // Waits here for the connection, so the caller's thread stays blocked until the
                // service connects.
                IAdvertisingIdService service = IAdvertisingIdService.Stub.asInterface(conn.takeBinder());
                return new DeviceInfo.AdvertisingIdInfo(service.getId(), service.getEnabled(true));

            } catch (Throwable ex) {
                // NOP

            } finally {
                if (bound) context.unbindService(conn);
            }
        } else if (bound) {
            context.unbindService(conn);
        }

        return null;
    }
}
