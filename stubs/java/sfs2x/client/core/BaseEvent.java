// Stand-in for the SmartFoxServer 2X Java client's BaseEvent (sfs2x.client.core): an event type and its arguments.
package sfs2x.client.core;

import java.util.Map;

public class BaseEvent {
    private final String mType;
    private final Map<String, Object> mArguments;

    public BaseEvent(String type, Map<String, Object> arguments) {
        mType = type;
        mArguments = arguments;
    }

    public String getType() { return mType; }
    public Map<String, Object> getArguments() { return mArguments; }

    @Override
    public String toString() { return mType + " " + mArguments; }
}
