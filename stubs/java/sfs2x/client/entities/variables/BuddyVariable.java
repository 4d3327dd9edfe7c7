// Stand-in for the SmartFoxServer 2X Java client's BuddyVariable (sfs2x.client.entities.variables).
package sfs2x.client.entities.variables;

public class BuddyVariable {
    private final String mName;
    private final Object mValue;

    public BuddyVariable(String name, Object value) {
        mName = name;
        mValue = value;
    }

    public String getName() { return mName; }
    public Object getValue() { return mValue; }
}
