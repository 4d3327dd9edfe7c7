// Stand-in for the SmartFoxServer 2X Java client's Room (sfs2x.client.entities): a room and its variables.
package sfs2x.client.entities;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sfs2x.client.entities.variables.RoomVariable;

public class Room {
    private final int mId;
    private final String mName;
    private final Map<String, RoomVariable> mVariables = new ConcurrentHashMap<>();

    public Room(int id, String name) {
        mId = id;
        mName = name;
    }

    public int getId() { return mId; }
    public String getName() { return mName; }
    public RoomVariable getVariable(String name) { return mVariables.get(name); }
    public void setVariable(RoomVariable variable) { mVariables.put(variable.getName(), variable); }

    @Override
    public String toString() { return "Room " + mId + " " + mName; }
}
