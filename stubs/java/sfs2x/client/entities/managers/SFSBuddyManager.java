// Stand-in for the SmartFoxServer 2X Java client's buddy manager (sfs2x.client.entities.managers): buddies given through setBuddyVariable.
package sfs2x.client.entities.managers;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sfs2x.client.entities.Buddy;
import sfs2x.client.entities.variables.BuddyVariable;

public class SFSBuddyManager {
    /**
     * Static, so all instances share it; the library keeps buddies per client.
     */
    private static final Map<String, Buddy> sBuddies = new ConcurrentHashMap<>();

    public static void setBuddyVariable(String buddyName, String name, Object value) {
        Buddy buddy = sBuddies.computeIfAbsent(buddyName, k -> new Buddy());
        buddy.getVariables().removeIf(v -> v.getName().equals(name));
        buddy.getVariables().add(new BuddyVariable(name, value));
        Log.i("SmartFox", "buddy " + buddyName + " variable " + name + "=" + value);
    }

    public Buddy getBuddyByName(String name) { return sBuddies.get(name); }
}
