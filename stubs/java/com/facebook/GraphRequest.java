// Stand-in for the Facebook SDK (com.facebook.GraphRequest): answers from an in-memory graph that a test or a try fills per path (setGraphResponse); an unknown path answers an error of category OTHER, an expired token one of category LOGIN_RECOVERABLE. POST and DELETE are recorded (getRecorded).
package com.facebook;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GraphRequest {
    private static final Map<String, String> sGraph = new HashMap<String, String>();
    private static final List<String> sRecorded = new ArrayList<String>();

    private final AccessToken mAccessToken;
    private final String mGraphPath;
    private final Bundle mParameters;
    private final HttpMethod mMethod;
    private Callback mCallback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        mAccessToken = accessToken;
        mGraphPath = graphPath;
        mParameters = parameters != null ? parameters : new Bundle();
        mMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        mCallback = callback;
    }

    // The JSON object that the graph holds at a path ("me", "me/friends", a paging.next value, an id, ...); null removes it.
    public static synchronized void setGraphResponse(String graphPath, String json) {
        if (json == null) {
            sGraph.remove(graphPath);
        } else {
            sGraph.put(graphPath, json);
        }
    }

    // "METHOD path params" of each POST and DELETE, in order.
    public static synchronized List<String> getRecorded() {
        return sRecorded;
    }

    public static GraphRequest newCustomAudienceThirdPartyIdRequest(AccessToken accessToken, Context context, Callback callback) {
        return new GraphRequest(accessToken, FacebookSdk.getApplicationId() + "/custom_audience_third_party_id", null, null, callback);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    // The response comes on the main thread.
    public void executeAsync() {
        // Returns nothing, where the SDK returns a GraphRequestAsyncTask and runs the request on a
        // background thread; here the whole request runs on the main looper.
        new Handler(Looper.getMainLooper()).post(this::executeAndWait);
    }

    public GraphResponse executeAndWait() {
        GraphResponse response = answer();
        Log.i(FacebookSdk.TAG, "graph " + mMethod + " " + mGraphPath + " " + mParameters.getString("fields", "") + " -> " + response);
        if (mCallback != null) {
            mCallback.onCompleted(response);
        }
        return response;
    }

    GraphRequest forPath(String graphPath) {
        return new GraphRequest(mAccessToken, graphPath, null, null, null);
    }

    private GraphResponse answer() {
        if (mAccessToken != null && mAccessToken.isExpired()) {
            return new GraphResponse(this, null, new FacebookRequestError(FacebookRequestError.Category.LOGIN_RECOVERABLE, 190, "Access token has expired"));
        }
        synchronized (GraphRequest.class) {
            String json = sGraph.get(mGraphPath);
            try {
                if (mMethod != HttpMethod.GET) {
                    sRecorded.add(mMethod + " " + mGraphPath + " " + mParameters);
                    if (mMethod == HttpMethod.DELETE) {
                        json = sGraph.remove(mGraphPath) != null ? "{\"success\":true}" : null;
                    } else if (json == null) {
                        // No server assigns ids: a POST to a path with no node gets the path plus
                        // the recorded count, so a third recorded call to "me/feed" answers id
                        // "me/feed_3".
                        json = new JSONObject().put("id", mGraphPath + "_" + sRecorded.size()).toString();
                    }
                } else if ("".equals(mGraphPath) && mParameters.getString("ids") != null) {
                    // ?ids=a,b answers one object keyed by each id, from the nodes at those ids.
                    JSONObject byId = new JSONObject();
                    for (String id : mParameters.getString("ids").split(",")) {
                        if (!sGraph.containsKey(id)) {
                            byId = null;
                            break;
                        }
                        byId.put(id, new JSONObject(sGraph.get(id)));
                    }
                    json = byId == null ? null : byId.toString();
                }
                if (json != null) {
                    return new GraphResponse(this, new JSONObject(json), null);
                }
            } catch (JSONException e) {
                return new GraphResponse(this, null, new FacebookRequestError(FacebookRequestError.Category.OTHER, 1, e.getMessage()));
            }
            return new GraphResponse(this, null, new FacebookRequestError(FacebookRequestError.Category.OTHER, 803, "No node at path: " + mGraphPath));
        }
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
