// Stand-in for the SmartFoxServer 2X Java client's RoomVariable (sfs2x.client.entities.variables).
package sfs2x.client.entities.variables;

public class RoomVariable {
    private final String mName, mValue;

    public RoomVariable(String name, String value) {
        mName = name;
        mValue = value;
    }

    public String getName() { return mName; }
    public String getStringValue() { return mValue; }
}
