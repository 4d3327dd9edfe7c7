// Stand-in for Google Play Games (Games.Requests): keeps inbound and outbound game requests in memory. A test or a try adds them with addRequest; loads give the pending ones, accepting marks inbound ones accepted. Callbacks come on the main thread.
package com.google.android.gms.games.request;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Requests {
    private static final String TAG = "GmsGames";
    private final List<GameRequest> mInbound = new ArrayList<GameRequest>();
    private final List<GameRequest> mOutbound = new ArrayList<GameRequest>();
    private volatile OnRequestReceivedListener mListener;

    public Requests() {
    }

    // direction 0: the request arrives for the player (the registered listener hears of it); 1: the player sent it.
    public void addRequest(int direction, final GameRequest request) {
        synchronized (this) {
            (direction == 0 ? mInbound : mOutbound).add(request);
        }
        Log.i(TAG, "request " + request.getRequestId() + (direction == 0 ? " received" : " sent"));
        final OnRequestReceivedListener listener = mListener;
        if (direction == 0 && listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onRequestReceived(request));
        }
    }

    /**
     * The client and sortOrder are ignored; results come in the order the requests were added.
     */
    public synchronized PendingResult<LoadRequestsResult> loadRequests(GoogleApiClient client, int direction, int types, int sortOrder) {
        List<GameRequest> pending = new ArrayList<GameRequest>();
        for (GameRequest request : direction == 0 ? mInbound : mOutbound) {
            if (request.mStatus == 0 && (request.getType() & types) != 0) {
                pending.add(request);
            }
        }
        Log.i(TAG, "loadRequests direction " + direction + ": " + pending.size() + " pending");
        return new PendingResult<LoadRequestsResult>(new LoadRequestsResult(pending));
    }

    // Outcome 0 for each pending inbound request accepted, 1 for an id that is not one.
    public synchronized PendingResult<UpdateRequestsResult> acceptRequests(GoogleApiClient client, List<String> requestIds) {
        Map<String, Integer> outcomes = new LinkedHashMap<String, Integer>();
        for (String id : requestIds) {
            outcomes.put(id, 1);
            for (GameRequest request : mInbound) {
                if (request.getRequestId().equals(id) && request.mStatus == 0) {
                    request.mStatus = 1;
                    outcomes.put(id, 0);
                }
            }
        }
        Log.i(TAG, "acceptRequests " + outcomes);
        return new PendingResult<UpdateRequestsResult>(new UpdateRequestsResult(outcomes));
    }

    /**
     * onRequestRemoved is never called here; only arrivals reach the listener.
     */
    public void registerRequestListener(GoogleApiClient client, OnRequestReceivedListener listener) {
        mListener = listener;
    }

    public void unregisterRequestListener(GoogleApiClient client) {
        mListener = null;
    }

    // The stand-in's connection hints carry no requests.
    public ArrayList<GameRequest> getGameRequestsFromBundle(Bundle bundle) {
        return new ArrayList<GameRequest>();
    }

    public int getMaxPayloadSize(GoogleApiClient client) {
        return 2048;
    }

    public Intent getSendIntent(GoogleApiClient client, int type, byte[] data, int requestLifetimeDays, Bitmap icon, String description) {
        // The icon is not put in the intent, so the send screen never gets it.
        return new Intent("com.google.android.gms.games.SEND_REQUEST").putExtra("type", type).putExtra("data", data)
                .putExtra("lifetimeDays", requestLifetimeDays).putExtra("description", description);
    }

    public static final class LoadRequestsResult {
        private final List<GameRequest> mRequests;

        LoadRequestsResult(List<GameRequest> requests) {
            mRequests = requests;
        }

        public GameRequestBuffer getRequests(int type) {
            List<GameRequest> ofType = new ArrayList<GameRequest>();
            for (GameRequest request : mRequests) {
                if (request.getType() == type) {
                    ofType.add(request);
                }
            }
            return new GameRequestBuffer(ofType);
        }
    }

    public static final class UpdateRequestsResult {
        private final Map<String, Integer> mOutcomes;

        UpdateRequestsResult(Map<String, Integer> outcomes) {
            mOutcomes = outcomes;
        }

        public Set<String> getRequestIds() {
            return mOutcomes.keySet();
        }

        public int getRequestOutcome(String requestId) {
            return mOutcomes.get(requestId);
        }
    }
}
