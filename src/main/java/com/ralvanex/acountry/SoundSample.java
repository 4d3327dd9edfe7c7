/*
 * Holds one pool sample's name and id, its load state, and a flag for a play that was asked for
 * before loading finished.
 */
package com.ralvanex.acountry;

/**
 * A sample loaded into the SoundManager's SoundPool.
 */
public class SoundSample {
    final String mName;
    final int mId;
    boolean mLoaded = false;
    // Asked to play before the pool finished loading it.
    boolean mPlayPending = false;

    SoundSample(String name, int id) {
        mName = name;
        mId = id;
    }
}
