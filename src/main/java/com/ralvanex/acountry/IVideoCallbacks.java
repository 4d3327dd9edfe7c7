/*
 * A video view reports its end, close and error through these, and asks its owner for loading
 * texts by key.
 */
package com.ralvanex.acountry;

/**
 * What a video player view reports to its owner.
 */
public interface IVideoCallbacks {
    void onVideoEnded(boolean user_close, boolean error);

    void onVideoClosed();

    void onVideoError();

    // Returns the localized text for a loading key.
    String setLoadingText(String key);
}
