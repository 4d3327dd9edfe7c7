/*
 * Keeps a payment system number and a started flag, logging each lifecycle call and activity
 * result. Nothing here talks to a store.
 */
package com.ralvanex.acountry.iap;

import android.content.Intent;

import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.Logger;
import com.ralvanex.acountry.Preferences;

/**
 * Front of the in-app billing. No billing library is part of this build: it keeps and logs its
 * state only, and no purchase is ever made or granted through it.
 */
public class InAppPurchase
{
    private final int mPaymentSystem;
    /**
     * Read only to mark log lines for results that arrive while stopped.
     */
    private boolean mStarted = false;

    public InAppPurchase(ACountry activity, Preferences prefs, int paymentSystem)
    {
        mPaymentSystem = paymentSystem;
        Logger.info("[IAP] created, payment system: " + paymentSystem);
    }

    public String getPrimaryPaymentSystemAsString()
    {
        // The number alone, e.g. "payment system 2".
        return "payment system " + mPaymentSystem;
    }

    public void start()
    {
        mStarted = true;
        Logger.info("[IAP] start");
    }

    public void stop()
    {
        mStarted = false;
        Logger.info("[IAP] stop");
    }

    public void destroy()
    {
        mStarted = false;
        Logger.info("[IAP] destroy");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Logs as "[IAP] onActivityResult: 7 -1" for request 7 with RESULT_OK while started,
        // adding " (stopped)" otherwise; GameLifecycleTest looks for this text.
        Logger.info("[IAP] onActivityResult: " + requestCode + " " + resultCode + (mStarted ? "" : " (stopped)"));
    }
}
