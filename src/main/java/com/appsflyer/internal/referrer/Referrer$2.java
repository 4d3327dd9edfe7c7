/*
 * Records once how long after a referrer-held start time the app first resumes an activity. It is
 * an activity lifecycle callback holding a Referrer and the Application. Each framework callback
 * logs its call and returns early unless the gate reports "com.appsflyer" enabled. When enabled,
 * it runs its matching safedk_ body between a start and a stop measurement keyed by that
 * callback's descriptor string. Only the resume body does work: it writes elapsed milliseconds
 * into the referrer's map under "latency_foreground", then unregisters this object from the
 * Application so later resumes are ignored.
 */
package com.appsflyer.internal.referrer;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * The referrer's map and startTime are the shared state here: startTime is read and map is written
 * on resume, by the object passed in at construction.
 */
final class Referrer$2 implements Application.ActivityLifecycleCallbacks {

    /**
     * The Application this callback removes itself from after the first recorded resume;
     * unregistering only has an effect if this is the same Application it was registered on.
     */
    private Application application;

    /**
     * Supplies startTime and the map that receives latency_foreground; it is dereferenced in the
     * resume body, so it must be non-null by the first enabled resume.
     */
    private Referrer referrer;

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        Logger.d("AppsFlyer|SafeDK: Execution> Lcom/appsflyer/internal/referrer/Referrer$2;->onActivityCreated(Landroid/app/Activity;Landroid/os/Bundle;)V");
        // When the gate reports the SDK disabled, the callback returns before any measurement
        // starts and the body is skipped.
        if (!DexBridge.isSDKEnabled("com.appsflyer")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        // Start and stop use the identical descriptor string, which is how the two calls pair up
        // around the body.
        instance.startMeasure("com.appsflyer",
                "Lcom/appsflyer/internal/referrer/Referrer$2;->onActivityCreated(Landroid/app/Activity;Landroid/os/Bundle;)V");
        safedk_Referrer$2_onActivityCreated_74ab43415ea9a31e39decbb70dd46c94(activity, bundle);
        instance.stopMeasure("Lcom/appsflyer/internal/referrer/Referrer$2;->onActivityCreated(Landroid/app/Activity;Landroid/os/Bundle;)V");
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityDestroyed(Activity activity) {
        Logger.d("AppsFlyer|SafeDK: Execution> Lcom/appsflyer/internal/referrer/Referrer$2;->onActivityDestroyed(Landroid/app/Activity;)V");
        if (!DexBridge.isSDKEnabled("com.appsflyer")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.appsflyer",
                "Lcom/appsflyer/internal/referrer/Referrer$2;->onActivityDestroyed(Landroid/app/Activity;)V");
        safedk_Referrer$2_onActivityDestroyed_57cc714934df17805272a8201d93602b(activity);
        instance.stopMeasure("Lcom/appsflyer/internal/referrer/Referrer$2;->onActivityDestroyed(Landroid/app/Activity;)V");
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityPaused(Activity activity) {
        Logger.d("AppsFlyer|SafeDK: Execution> Lcom/appsflyer/internal/referrer/Referrer$2;->onActivityPaused(Landroid/app/Activity;)V");
        if (!DexBridge.isSDKEnabled("com.appsflyer")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.appsflyer",
                "Lcom/appsflyer/internal/referrer/Referrer$2;->onActivityPaused(Landroid/app/Activity;)V");
        safedk_Referrer$2_onActivityPaused_2afe56c8d7d52569eea521c170e2d22a(activity);
        instance.stopMeasure("Lcom/appsflyer/internal/referrer/Referrer$2;->onActivityPaused(Landroid/app/Activity;)V");
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityResumed(Activity activity) {
        Logger.d("AppsFlyer|SafeDK: Execution> Lcom/appsflyer/internal/referrer/Referrer$2;->onActivityResumed(Landroid/app/Activity;)V");
        // A disabled gate matters most here: the resume body never runs, so no latency is written
        // and this callback stays registered, to be checked again on the next resume.
        if (!DexBridge.isSDKEnabled("com.appsflyer")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.appsflyer",
                "Lcom/appsflyer/internal/referrer/Referrer$2;->onActivityResumed(Landroid/app/Activity;)V");
        safedk_Referrer$2_onActivityResumed_5d613cc2e3c1f9599ec53b69e73867e9(activity);
        instance.stopMeasure("Lcom/appsflyer/internal/referrer/Referrer$2;->onActivityResumed(Landroid/app/Activity;)V");
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        Logger.d("AppsFlyer|SafeDK: Execution> Lcom/appsflyer/internal/referrer/Referrer$2;->onActivitySaveInstanceState(Landroid/app/Activity;Landroid/os/Bundle;)V");
        if (!DexBridge.isSDKEnabled("com.appsflyer")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.appsflyer",
                "Lcom/appsflyer/internal/referrer/Referrer$2;->onActivitySaveInstanceState(Landroid/app/Activity;Landroid/os/Bundle;)V");
        safedk_Referrer$2_onActivitySaveInstanceState_6a81e7350e7042d9d96ce8025cc68d3c(activity, bundle);
        instance.stopMeasure("Lcom/appsflyer/internal/referrer/Referrer$2;->onActivitySaveInstanceState(Landroid/app/Activity;Landroid/os/Bundle;)V");
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityStarted(Activity activity) {
        Logger.d("AppsFlyer|SafeDK: Execution> Lcom/appsflyer/internal/referrer/Referrer$2;->onActivityStarted(Landroid/app/Activity;)V");
        if (!DexBridge.isSDKEnabled("com.appsflyer")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.appsflyer",
                "Lcom/appsflyer/internal/referrer/Referrer$2;->onActivityStarted(Landroid/app/Activity;)V");
        safedk_Referrer$2_onActivityStarted_7fa83a987901f968f5a795f588a90599(activity);
        instance.stopMeasure("Lcom/appsflyer/internal/referrer/Referrer$2;->onActivityStarted(Landroid/app/Activity;)V");
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public final void onActivityStopped(Activity activity) {
        Logger.d("AppsFlyer|SafeDK: Execution> Lcom/appsflyer/internal/referrer/Referrer$2;->onActivityStopped(Landroid/app/Activity;)V");
        if (!DexBridge.isSDKEnabled("com.appsflyer")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.appsflyer",
                "Lcom/appsflyer/internal/referrer/Referrer$2;->onActivityStopped(Landroid/app/Activity;)V");
        safedk_Referrer$2_onActivityStopped_b774cac653d02b3e40a8ab676e35c5df(activity);
        instance.stopMeasure("Lcom/appsflyer/internal/referrer/Referrer$2;->onActivityStopped(Landroid/app/Activity;)V");
    }

    // Starts the SafeDK construction measurement; the public constructor stops it.
    private Referrer$2(Referrer referrer, Application application, StartTimeStats startTimeStats) {
        Logger.d("AppsFlyer|SafeDK: Execution> Lcom/appsflyer/internal/referrer/Referrer$2;-><init>(Lcom/appsflyer/internal/referrer/Referrer;Landroid/app/Application;)V");
        // The SDK key and the descriptor are joined with "|" into one argument. The boolean result
        // only picks which branch returns: both branches store the same two fields, so the object
        // is fully set up whether or not the SDK is enabled.
        if (!DexBridge.startMeasureIfSDKEnabled("com.appsflyer|Lcom/appsflyer/internal/referrer/Referrer$2;-><init>(Lcom/appsflyer/internal/referrer/Referrer;Landroid/app/Application;)V")) {
            this.referrer = referrer;
            this.application = application;
            return;
        }
        this.referrer = referrer;
        this.application = application;
    }

    /**
     * Delegates to the private constructor, which may start the construction measurement, then
     * logs and calls stopMeasure with the same descriptor, whatever the gate returned.
     */
    Referrer$2(Referrer referrer, Application application) {
        this(referrer, application, StartTimeStats.getInstance());
        Logger.d("AppsFlyer|SafeDK: Execution> Lcom/appsflyer/internal/referrer/Referrer$2;-><init>(Lcom/appsflyer/internal/referrer/Referrer;Landroid/app/Application;)V");
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.stopMeasure("Lcom/appsflyer/internal/referrer/Referrer$2;-><init>(Lcom/appsflyer/internal/referrer/Referrer;Landroid/app/Application;)V");
    }

    public void safedk_Referrer$2_onActivityResumed_5d613cc2e3c1f9599ec53b69e73867e9(Activity activity) {
        // Elapsed time is wall-clock milliseconds since the referrer's startTime; for example,
        // startTime 1000 and currentTimeMillis 1450 store 450, boxed as a Long by put.
        this.referrer.map.put("latency_foreground", System.currentTimeMillis() - this.referrer.startTime);
        // Unregistering right after the first write makes latency_foreground a one-shot value:
        // later resumes, including returns from background, cannot overwrite it through this
        // object.
        this.application.unregisterActivityLifecycleCallbacks(this);
    }

    /**
     * The remaining lifecycle bodies are empty; their wrappers still log, check the gate and
     * measure each call.
     */
    public void safedk_Referrer$2_onActivityCreated_74ab43415ea9a31e39decbb70dd46c94(Activity activity, Bundle bundle) {
    }

    public void safedk_Referrer$2_onActivityDestroyed_57cc714934df17805272a8201d93602b(Activity activity) {
    }

    public void safedk_Referrer$2_onActivityPaused_2afe56c8d7d52569eea521c170e2d22a(Activity activity) {
    }

    public void safedk_Referrer$2_onActivitySaveInstanceState_6a81e7350e7042d9d96ce8025cc68d3c(Activity activity, Bundle bundle) {
    }

    public void safedk_Referrer$2_onActivityStarted_7fa83a987901f968f5a795f588a90599(Activity activity) {
    }

    public void safedk_Referrer$2_onActivityStopped_b774cac653d02b3e40a8ab676e35c5df(Activity activity) {
    }
}
