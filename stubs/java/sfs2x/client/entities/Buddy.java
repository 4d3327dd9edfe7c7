// Stand-in for the SmartFoxServer 2X Java client's Buddy (sfs2x.client.entities): a buddy and its variables.
package sfs2x.client.entities;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import sfs2x.client.entities.variables.BuddyVariable;

public class Buddy {
    private final List<BuddyVariable> mVariables = new CopyOnWriteArrayList<>();

    public List<BuddyVariable> getVariables() { return mVariables; }
}
