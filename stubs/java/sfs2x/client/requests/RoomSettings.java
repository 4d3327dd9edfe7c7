// Stand-in for the SmartFoxServer 2X Java client's RoomSettings (sfs2x.client.requests).
package sfs2x.client.requests;

public class RoomSettings {
    public final String name;

    public RoomSettings(String name) { this.name = name; }
}
