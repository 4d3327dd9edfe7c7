// Stand-in for the Facebook SDK (com.facebook.GraphResponse): a Graph answer; the next page follows the answer's "paging.next".
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    public enum PagingDirection { NEXT }

    private final GraphRequest mRequest;
    private final JSONObject mJSONObject;
    private final FacebookRequestError mError;

    GraphResponse(GraphRequest request, JSONObject jsonObject, FacebookRequestError error) {
        mRequest = request;
        mJSONObject = jsonObject;
        mError = error;
    }

    public JSONObject getJSONObject() {
        return mJSONObject;
    }

    public FacebookRequestError getError() {
        return mError;
    }

    public GraphRequest getRequestForPagedResults(PagingDirection direction) {
        JSONObject paging = mJSONObject == null ? null : mJSONObject.optJSONObject("paging");
        String next = paging == null ? "" : paging.optString("next");
        // The direction is ignored, and the next value is used as a graph path, not as a URL, so
        // the graph must hold that exact string as a key.
        return next.isEmpty() ? null : mRequest.forPath(next);
    }

    @Override
    public String toString() {
        return "{Response: graphObject " + mJSONObject + ", error " + mError + "}";
    }
}
