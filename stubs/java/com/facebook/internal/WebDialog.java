// Stand-in for the Facebook SDK (com.facebook.internal.WebDialog): show() completes through the listener with the parameters it was given.
package com.facebook.internal;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;

public class WebDialog {
    private final String mAction;
    private final Bundle mParameters;
    private final OnCompleteListener mListener;

    private WebDialog(String action, Bundle parameters, OnCompleteListener listener) {
        mAction = action;
        mParameters = parameters;
        mListener = listener;
    }

    public static WebDialog newInstance(Context context, String action, Bundle parameters, int theme, OnCompleteListener listener) {
        // The context and theme are ignored; no dialog window is built.
        return new WebDialog(action, parameters, listener);
    }

    // The stand-in is never cancelled.
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
    }

    public void show() {
        Log.i("FacebookSdk", "WebDialog " + mAction + " completes");
        if (mListener != null) {
            mListener.onComplete(new Bundle(mParameters), null);
        }
    }

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }
}
