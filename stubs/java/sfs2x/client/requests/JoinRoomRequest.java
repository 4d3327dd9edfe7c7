// Stand-in for the SmartFoxServer 2X Java client's JoinRoomRequest (sfs2x.client.requests): id is a room name or id.
package sfs2x.client.requests;

public class JoinRoomRequest implements IRequest {
    public final Object id;
    public final String pass;

    public JoinRoomRequest(Object id, String pass) {
        this.id = id;
        this.pass = pass;
    }
}
