/*
 * Reads a network's keys from the engine under a key name and splits the value into key_0 and
 * key_1. Callers check an entry with verifyKeys or ask hasEnabled; the engine is reached through
 * GameMain.instance() unless one is passed in.
 */
package com.ralvanex.acountry.advertising;

import com.ralvanex.acountry.GameMain;

/**
 * Keys of an ad or statistics network, read from the engine. The engine's value holds key_0 and,
 * after a ';', key_1.
 */
public class AdvertisingKeys {
    public static class Entry {
        public String key_0 = "";
        public String key_1 = "";
    }

    public static Entry getKeys(String network) {
        // "init" is the key name used when none is given.
        return getKeys(network, "init");
    }

    public static Entry getKeys(String network, String keyName) {
        return getKeys(GameMain.instance(), network, keyName);
    }

    /** Returns null when the engine has no value for the key. */
    public static Entry getKeys(GameMain game, String network, String keyName) {
        if (!game.isExistsAdvestingKeys(network, keyName))
            return null;
        // The limit of 2 splits only at the first ';', so "a;b;c" gives key_0 "a" and key_1 "b;c";
        // a value with no ';' leaves key_1 "".
        String[] parts = game.getAdvestingKeys(network, keyName).split(";", 2);
        Entry e = new Entry();
        e.key_0 = parts[0];
        if (parts.length > 1)
            e.key_1 = parts[1];
        return e;
    }

    public static void verifyKeys(Entry e) throws Exception {
        // Throws for a missing entry and for an empty key_0 alike.
        if (e == null || e.key_0.isEmpty())
            throw new Exception("advertising keys are not provided");
    }

    /** True when the key exists and its key_0 is neither empty nor "disabled". */
    public static boolean hasEnabled(String network, String keyName) {
        Entry e = getKeys(network, keyName);
        return e != null && !e.key_0.isEmpty() && !e.key_0.equals("disabled");
    }
}
