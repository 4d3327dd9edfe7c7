/*
 * Loads and plays the game's sound effects and looping music from the assets, under three shared
 * flags: music wanted, sleep mode and reduced volume. Every public change sets its flag and calls
 * updateMusic(), which reapplies the volume and play or pause, so the MediaPlayer follows the
 * flags after each change. Samples are cached by name. A play requested before SoundPool finishes
 * loading is marked pending and fired from the load callback. Methods that touch the flags, the
 * cache or the players are synchronized on this object.
 */
package com.ralvanex.acountry;

import android.app.KeyguardManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.PowerManager;

import java.io.IOException;
import java.util.HashMap;

/**
 * The game's sound from the assets, on the music stream. A sample "name" is the asset
 * "sounds/name.ogg", played through a SoundPool; the music is "sounds/music.ogg", looped through
 * a MediaPlayer. A missing asset is logged and stays silent. Sleep mode pauses both; while
 * another app holds the audio focus the music plays at a reduced volume.
 */
public class SoundManager {
    private static final String SOUNDS_DIR = "sounds/";
    private static final String SOUND_EXT = ".ogg";
    private static final String MUSIC_NAME = "music";
    /**
     * The music volume while reduced, as a fraction of full volume (1.0).
     */
    private static final float REDUCED_MUSIC_VOLUME = 0.2f;

    private final AssetManager mAssets;
    private PowerManager mPowerManager;
    private KeyguardManager mKeyguardManager;
    private final SoundPool mSoundPool;
    /**
     * Sample cache by name. A name whose asset is missing is not stored, so each request for it
     * retries the load.
     */
    private final HashMap<String, SoundSample> mSamples = new HashMap<String, SoundSample>();
    private MediaPlayer mMusic;
    private boolean mMusicOn = false;
    private boolean mSleepMode = false;
    private boolean mMusicVolumeReduced = false;

    // The audio focus goes through the activity's listener (requestAudioFocus), so the
    // AudioManager is not kept.
    public SoundManager(AssetManager assets, AudioManager audioManager) {
        mAssets = assets;
        mSoundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                onSampleLoaded(sampleId, status);
            }
        });
    }

    public void setPowerManager(PowerManager pm) {
        mPowerManager = pm;
    }

    public void setKeyguardManager(KeyguardManager km) {
        mKeyguardManager = km;
    }

    // True while the screen is off or the keyguard is shown.
    public boolean checkLockedScreen() {
        boolean locked = mKeyguardManager != null && mKeyguardManager.isKeyguardLocked();
        // A null manager counts as unlocked or screen on, so with neither manager set this returns
        // false.
        boolean screenOff = mPowerManager != null && !mPowerManager.isInteractive();
        return locked || screenOff;
    }

    public synchronized void setSleepMode(boolean sleep) {
        Logger.info("[SoundManager] setSleepMode " + sleep);
        mSleepMode = sleep;
        // autoPause and autoResume act on all active streams, so sample sounds stop and continue
        // along with the music.
        if (sleep)
            mSoundPool.autoPause();
        else
            mSoundPool.autoResume();
        updateMusic();
    }

    // Starts (true) or pauses (false) the music; it sounds only while not in sleep mode.
    public synchronized void playMusic(boolean play) {
        Logger.info("[SoundManager] playMusic " + play);
        mMusicOn = play;
        // The player is opened on the first play. If the asset is missing, mMusic stays null and
        // later play calls retry.
        if (play && mMusic == null)
            mMusic = openMusic();
        updateMusic();
    }

    public synchronized boolean isMusicVolumeReduced() {
        return mMusicVolumeReduced;
    }

    public synchronized void reduceMusicVolume() {
        mMusicVolumeReduced = true;
        updateMusic();
    }

    public synchronized void restoreMusicVolume() {
        mMusicVolumeReduced = false;
        updateMusic();
    }

    // True while the game's sound is awake, i.e. while the game should hold the audio focus.
    public synchronized boolean chekIsSoundFocusGranted() {
        return !mSleepMode;
    }

    // Asks for the focus again through the activity's focus listener, so that the game keeps one
    // focus owner; the music volume comes back if the focus is granted.
    public void requestAudioFocus() {
        ACountry country = ACountry.Instance();
        if (country != null)
            country.restoreAudioFocus();
    }

    // Returns null if the asset "sounds/<name>.ogg" is missing.
    public synchronized SoundSample loadSample(String name) {
        SoundSample sample = mSamples.get(name);
        if (sample != null)
            return sample;
        try {
            AssetFileDescriptor afd = mAssets.openFd(SOUNDS_DIR + name + SOUND_EXT);
            // load returns at once, and the sample becomes playable only when onSampleLoaded marks
            // it, so playSample may find it unloaded.
            sample = new SoundSample(name, mSoundPool.load(afd, 1));
            afd.close();
        } catch (IOException e) {
            Logger.error("[SoundManager] can't load sample " + name + ": " + e.getMessage());
            return null;
        }
        mSamples.put(name, sample);
        return sample;
    }

    public synchronized void playSample(SoundSample sample) {
        // Sounds requested in sleep mode are dropped, not queued for later.
        if (mSleepMode)
            return;
        if (sample.mLoaded)
            mSoundPool.play(sample.mId, 1.0f, 1.0f, 1, 0, 1.0f);
        else
            sample.mPlayPending = true;
    }

    private synchronized void onSampleLoaded(int sampleId, int status) {
        // Searches the cache for the SoundPool id; an id not in the cache is ignored.
        for (SoundSample sample : mSamples.values()) {
            if (sample.mId != sampleId)
                continue;
            // A non-zero status means failure: the sample stays unloaded and keeps any pending
            // flag.
            if (status != 0) {
                Logger.error("[SoundManager] sample " + sample.mName + " failed to load: " + status);
                return;
            }
            sample.mLoaded = true;
            if (sample.mPlayPending) {
                sample.mPlayPending = false;
                // Going through playSample rechecks sleep mode, so a pending sound is dropped if
                // sleep began during loading; the lock is reentrant, so this nested call is
                // allowed.
                playSample(sample);
            }
            return;
        }
    }

    private MediaPlayer openMusic() {
        try {
            AssetFileDescriptor afd = mAssets.openFd(SOUNDS_DIR + MUSIC_NAME + SOUND_EXT);
            MediaPlayer player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            player.setLooping(true);
            player.prepare();
            return player;
        } catch (IOException e) {
            Logger.error("[SoundManager] can't open music: " + e.getMessage());
            return null;
        }
    }

    private void updateMusic() {
        if (mMusic == null)
            return;
        // The volume is set on every call, so a reduce or restore takes effect even when the play
        // state does not change.
        float volume = mMusicVolumeReduced ? REDUCED_MUSIC_VOLUME : 1.0f;
        mMusic.setVolume(volume, volume);
        // The music plays only when it is wanted and not asleep; start and pause are each skipped
        // when the player is already in that state.
        if (mMusicOn && !mSleepMode) {
            if (!mMusic.isPlaying())
                mMusic.start();
        } else if (mMusic.isPlaying()) {
            mMusic.pause();
        }
    }
}
