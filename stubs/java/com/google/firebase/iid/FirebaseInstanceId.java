// Stand-in for Firebase Instance ID (com.google.firebase.iid.FirebaseInstanceId): the token is a random UUID made once per install and kept in the app's SharedPreferences ("firebase_iid", key "token").
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return sInstance;
    }

    /**
     * Reads and may write the preferences on the calling thread, and the task never fails, unlike
     * the library's fetch over the network.
     */
    public synchronized Task<InstanceIdResult> getInstanceId() {
        SharedPreferences prefs = ActivityThread.currentApplication().getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).commit();
        }
        Log.i("Firebase", "instance id token " + token);
        return new Task<InstanceIdResult>(new InstanceIdResult(token), null);
    }
}
