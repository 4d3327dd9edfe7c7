// Stand-in for the SmartFoxServer 2X API's SFSObject (com.smartfoxserver.v2.entities.data): typed key/value data.
package com.smartfoxserver.v2.entities.data;

import java.util.LinkedHashMap;
import java.util.Map;

public class SFSObject {
    private final Map<String, Object> mData = new LinkedHashMap<>();

    public void putUtfString(String key, String value) { mData.put(key, value); }
    public void putLong(String key, long value) { mData.put(key, value); }
    public boolean containsKey(String key) { return mData.containsKey(key); }
    public Long getLong(String key) { return (Long) mData.get(key); }
    /**
     * A plain map dump, without the type names SmartFox's getDump shows.
     */
    public String getDump() { return mData.toString(); }

    @Override
    public String toString() { return getDump(); }
}
