/*
 * A Service that hands its lifecycle to a lazily created zzjq helper, with every callback gated on
 * whether "com.google.firebase.analytics" is enabled. When enabled, each callback runs its safedk_
 * body between start and stop measurements keyed by the callback's descriptor, and that body calls
 * super where needed and forwards to the helper. When disabled, the callbacks fall back to bare
 * framework behavior, and onCreate, onStartCommand and onBind also call stopSelf. As a zzju it
 * stops itself by start id, completes a wakeful intent through AppMeasurementReceiver, and throws
 * for the JobParameters form.
 */
package com.google.android.gms.measurement;

import android.app.Service;
import android.app.job.JobParameters;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.gms.measurement.internal.zzjq;
import com.google.android.gms.measurement.internal.zzju;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public final class AppMeasurementService extends Service implements zzju {
    /**
     * Created on first use by zza() and otherwise read only through that accessor, so every
     * forwarding body sees the same instance.
     */
    private zzjq<AppMeasurementService> zza;

    /**
     * Lazy accessor with no locking; the helper is built with this service as its argument the
     * first time any enabled body asks for it.
     */
    private final zzjq<AppMeasurementService> zza() {
        if (this.zza == null) {
            this.zza = new zzjq<>(this);
        }
        return this.zza;
    }

    // Starts the SafeDK construction measurement; the public constructor stops it.
    private AppMeasurementService(StartTimeStats startTimeStats) {
        super();
        Logger.d("FirebaseAnalytics|SafeDK: Execution> Lcom/google/android/gms/measurement/AppMeasurementService;-><init>()V");
        // The boolean result is ignored here; the public constructor calls stopMeasure afterwards
        // regardless.
        DexBridge.startMeasureIfSDKEnabled("com.google.firebase.analytics|Lcom/google/android/gms/measurement/AppMeasurementService;-><init>()V");
    }

    public AppMeasurementService() {
        this(StartTimeStats.getInstance());
        Logger.d("FirebaseAnalytics|SafeDK: Execution> Lcom/google/android/gms/measurement/AppMeasurementService;-><init>()V");
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.stopMeasure("Lcom/google/android/gms/measurement/AppMeasurementService;-><init>()V");
    }

    @Override // com.google.android.gms.measurement.internal.zzju
    public final boolean zza(int startId) {
        // stopSelfResult stops the service only if startId is the most recent start id, and
        // returns whether it did.
        return stopSelfResult(startId);
    }

    @Override // com.google.android.gms.measurement.internal.zzju
    public final void zza(JobParameters jobParameters, boolean z) {
        // The JobParameters form is rejected outright: any caller gets
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override // com.google.android.gms.measurement.internal.zzju
    public final void zza(Intent intent) {
        // Hands the same intent to AppMeasurementReceiver.completeWakefulIntent; nothing else is
        // done with it here.
        AppMeasurementReceiver.completeWakefulIntent(intent);
    }

    @Override // android.app.Service
    public final void onCreate() {
        Logger.d("FirebaseAnalytics|SafeDK: Execution> Lcom/google/android/gms/measurement/AppMeasurementService;->onCreate()V");
        if (DexBridge.isSDKEnabled("com.google.firebase.analytics")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.google.firebase.analytics", "Lcom/google/android/gms/measurement/AppMeasurementService;->onCreate()V");
            safedk_AppMeasurementService_onCreate_02e9a93db9ecbb4bef6b6a4644666976();
            instance.stopMeasure("Lcom/google/android/gms/measurement/AppMeasurementService;->onCreate()V");
        } else {
            // When disabled, super.onCreate still runs as the Service contract requires, then
            // stopSelf asks the framework to end the instance; the helper is never created.
            super.onCreate();
            stopSelf();
        }
    }

    @Override // android.app.Service
    public final void onDestroy() {
        Logger.d("FirebaseAnalytics|SafeDK: Execution> Lcom/google/android/gms/measurement/AppMeasurementService;->onDestroy()V");
        if (DexBridge.isSDKEnabled("com.google.firebase.analytics")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.google.firebase.analytics", "Lcom/google/android/gms/measurement/AppMeasurementService;->onDestroy()V");
            safedk_AppMeasurementService_onDestroy_3598304bd6cb67939412d1a8ff033a0a();
            instance.stopMeasure("Lcom/google/android/gms/measurement/AppMeasurementService;->onDestroy()V");
        } else {
            // When disabled, only super.onDestroy runs, and zza() is not touched, so no helper is
            // created just to be torn down.
            super.onDestroy();
        }
    }

    @Override // android.app.Service
    public final void onRebind(Intent intent) {
        Logger.d("FirebaseAnalytics|SafeDK: Execution> Lcom/google/android/gms/measurement/AppMeasurementService;->onRebind(Landroid/content/Intent;)V");
        // There is no else branch: when disabled, onRebind does nothing at all, not even the base
        // call.
        if (DexBridge.isSDKEnabled("com.google.firebase.analytics")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.google.firebase.analytics", "Lcom/google/android/gms/measurement/AppMeasurementService;->onRebind(Landroid/content/Intent;)V");
            safedk_AppMeasurementService_onRebind_4c5b6d8e45ca1f5a3514cb7f857106e4(intent);
            instance.stopMeasure("Lcom/google/android/gms/measurement/AppMeasurementService;->onRebind(Landroid/content/Intent;)V");
        }
    }

    @Override // android.app.Service
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d("FirebaseAnalytics|SafeDK: Execution> Lcom/google/android/gms/measurement/AppMeasurementService;->onStartCommand(Landroid/content/Intent;II)I");
        if (DexBridge.isSDKEnabled("com.google.firebase.analytics")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.google.firebase.analytics", "Lcom/google/android/gms/measurement/AppMeasurementService;->onStartCommand(Landroid/content/Intent;II)I");
            int result = safedk_AppMeasurementService_onStartCommand_02b3775de99e9c0b5409ea401d6a38f0(intent, flags, startId);
            instance.stopMeasure("Lcom/google/android/gms/measurement/AppMeasurementService;->onStartCommand(Landroid/content/Intent;II)I");
            return result;
        }
        // Disabled path: the framework call still runs, then the service stops itself.
        super.onStartCommand(intent, flags, startId);
        stopSelf();
        // Returned as a fixed framework constant instead of a helper result, after the stop
        // request.
        return START_STICKY_COMPATIBILITY;
    }

    @Override // android.app.Service
    public final IBinder onBind(Intent intent) {
        Logger.d("FirebaseAnalytics|SafeDK: Execution> Lcom/google/android/gms/measurement/AppMeasurementService;->onBind(Landroid/content/Intent;)Landroid/os/IBinder;");
        if (DexBridge.isSDKEnabled("com.google.firebase.analytics")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.google.firebase.analytics", "Lcom/google/android/gms/measurement/AppMeasurementService;->onBind(Landroid/content/Intent;)Landroid/os/IBinder;");
            IBinder binder = safedk_AppMeasurementService_onBind_6616e8ae38db6ebd7a6e4394a312aa0f(intent);
            instance.stopMeasure("Lcom/google/android/gms/measurement/AppMeasurementService;->onBind(Landroid/content/Intent;)Landroid/os/IBinder;");
            return binder;
        }
        stopSelf();
        // A disabled bind requests a stop and returns a placeholder IBinder from
        // generateEmptyObject, not null.
        return (IBinder) DexBridge.generateEmptyObject("Landroid/os/IBinder;");
    }

    @Override // android.app.Service
    public final boolean onUnbind(Intent intent) {
        Logger.d("FirebaseAnalytics|SafeDK: Execution> Lcom/google/android/gms/measurement/AppMeasurementService;->onUnbind(Landroid/content/Intent;)Z");
        if (!DexBridge.isSDKEnabled("com.google.firebase.analytics")) {
            // Returning false tells the framework not to call onRebind when clients bind again
            // later.
            return false;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.firebase.analytics", "Lcom/google/android/gms/measurement/AppMeasurementService;->onUnbind(Landroid/content/Intent;)Z");
        boolean unbound = safedk_AppMeasurementService_onUnbind_0abded537ce69fc8665428d3c4c2709d(intent);
        instance.stopMeasure("Lcom/google/android/gms/measurement/AppMeasurementService;->onUnbind(Landroid/content/Intent;)Z");
        return unbound;
    }

    public void safedk_AppMeasurementService_onCreate_02e9a93db9ecbb4bef6b6a4644666976() {
        // Order matters: the base onCreate runs before the helper's zza(), and the destroy body
        // mirrors this by calling zzb() before super.onDestroy().
        super.onCreate();
        zza().zza();
    }

    public void safedk_AppMeasurementService_onDestroy_3598304bd6cb67939412d1a8ff033a0a() {
        zza().zzb();
        super.onDestroy();
    }

    public void safedk_AppMeasurementService_onRebind_4c5b6d8e45ca1f5a3514cb7f857106e4(Intent intent) {
        zza().zzc(intent);
    }

    public int safedk_AppMeasurementService_onStartCommand_02b3775de99e9c0b5409ea401d6a38f0(Intent intent, int flags, int startId) {
        // The helper's int becomes onStartCommand's return value, which sets how the framework
        // treats this start.
        return zza().zza(intent, flags, startId);
    }

    public IBinder safedk_AppMeasurementService_onBind_6616e8ae38db6ebd7a6e4394a312aa0f(Intent intent) {
        // Whatever binder the helper gives for this intent is returned unchanged to the framework.
        return zza().zza(intent);
    }

    public boolean safedk_AppMeasurementService_onUnbind_0abded537ce69fc8665428d3c4c2709d(Intent intent) {
        // The helper's boolean becomes the onUnbind result, and so decides whether onRebind is
        // called on a later bind.
        return zza().zzb(intent);
    }
}
