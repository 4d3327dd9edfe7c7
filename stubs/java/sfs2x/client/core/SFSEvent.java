// Stand-in for the SmartFoxServer 2X Java client's SFSEvent (sfs2x.client.core): the event types.
package sfs2x.client.core;

import java.util.Map;

/**
 * Defines only some event types; the library's SFSEvent also has USER_ENTER_ROOM,
 * ROOM_VARIABLES_UPDATE and others.
 */
public class SFSEvent extends BaseEvent {
    public static final String CONNECTION = "connection";
    public static final String CONNECTION_LOST = "connectionLost";
    public static final String CONNECTION_RETRY = "connectionRetry";
    public static final String CONNECTION_RESUME = "connectionResume";
    public static final String LOGIN = "login";
    public static final String LOGIN_ERROR = "loginError";
    public static final String LOGOUT = "logout";
    public static final String ROOM_JOIN = "roomJoin";
    public static final String ROOM_JOIN_ERROR = "roomJoinError";
    public static final String ROOM_ADD = "roomAdd";
    public static final String ROOM_CREATION_ERROR = "roomCreationError";
    public static final String PUBLIC_MESSAGE = "publicMessage";
    public static final String EXTENSION_RESPONSE = "extensionResponse";
    public static final String PING_PONG = "pingPong";

    public SFSEvent(String type, Map<String, Object> arguments) { super(type, arguments); }
}
