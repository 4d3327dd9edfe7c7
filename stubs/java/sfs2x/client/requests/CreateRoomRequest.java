// Stand-in for the SmartFoxServer 2X Java client's CreateRoomRequest (sfs2x.client.requests).
package sfs2x.client.requests;

public class CreateRoomRequest implements IRequest {
    public final RoomSettings settings;
    public final boolean autoJoin;

    public CreateRoomRequest(RoomSettings settings, boolean autoJoin) {
        this.settings = settings;
        this.autoJoin = autoJoin;
    }
}
