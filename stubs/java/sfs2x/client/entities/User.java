// Stand-in for the SmartFoxServer 2X Java client's User (sfs2x.client.entities): a logged-in user.
package sfs2x.client.entities;

public class User {
    private final int mId;
    private final String mName;

    public User(int id, String name) {
        mId = id;
        mName = name;
    }

    public int getId() { return mId; }
    public String getName() { return mName; }

    @Override
    public String toString() { return "User " + mId + " " + mName; }
}
