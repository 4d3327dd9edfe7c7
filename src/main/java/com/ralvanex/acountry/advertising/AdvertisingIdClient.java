/*
 * Asks the Play services identifier service for the advertising id by binding to it and making one
 * raw Binder call, with no client library. The binder arrives on the main thread through
 * ServiceConnection and is handed to the calling thread through a queue, which waits up to ten
 * seconds. The caller must be on a background thread; on the main thread, or when the service
 * cannot be resolved or bound, no call is made. Every failure, thrown or not, ends in an AdInfo
 * with an empty id, never null.
 */
package com.ralvanex.acountry.advertising;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.ralvanex.acountry.Logger;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising id from Google Play services' identifier service over its Binder
 * interface. The id is "" when the service is absent, does not answer in time, or is asked on the
 * main thread (where its connection would never be delivered while we wait).
 */
public class AdvertisingIdClient {
    /**
     * Written as the interface token; the remote side checks it before answering the call.
     */
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    public static class AdInfo {
        private final String id;

        AdInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    public static AdInfo getAdvertisingIdInfo(Context context) {
        String id = null;
        try {
            Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
            // The main-thread test comes first so no package lookup is made there; resolveService
            // returns null when no such service is installed.
            if (Looper.myLooper() != Looper.getMainLooper() && context.getPackageManager().resolveService(intent, 0) != null) {
                // The callback runs on the main looper while this thread blocks in poll, so the
                // queue carries the binder across threads.
                final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>();
                ServiceConnection connection = new ServiceConnection() {
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        // A null binder is not queued, which leaves the poll to time out and the
                        // id empty.
                        if (service != null)
                            binders.offer(service);
                    }

                    public void onServiceDisconnected(ComponentName name) {}
                };
                // When binding fails there is nothing to unbind, so the unbind sits inside this
                // branch.
                if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                    try {
                        // Null after ten seconds without a connection, and the id stays null.
                        IBinder binder = binders.poll(10, TimeUnit.SECONDS);
                        if (binder != null) {
                            Parcel data = Parcel.obtain();
                            Parcel reply = Parcel.obtain();
                            data.writeInterfaceToken(DESCRIPTOR);
                            // The request carries only the token; the reply is read as an
                            // exception header followed by the id string.
                            binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                            // Rethrows an exception the remote side wrote into the reply; it ends
                            // in the catch below with the id still null.
                            reply.readException();
                            id = reply.readString();
                            reply.recycle();
                            data.recycle();
                        }
                    } finally {
                        // Runs after a timeout or a failed transaction as well, so the service
                        // connection is never left bound.
                        context.unbindService(connection);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("[AdvertisingIdClient] getAdvertisingIdInfo: exception " + e.toString());
        }
        // A null id from any failed path becomes "".
        return new AdInfo(id != null ? id : "");
    }
}
