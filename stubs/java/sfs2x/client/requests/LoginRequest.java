// Stand-in for the SmartFoxServer 2X Java client's LoginRequest (sfs2x.client.requests).
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.SFSObject;

public class LoginRequest implements IRequest {
    public final String userName, password, zoneName;
    public final SFSObject params;

    public LoginRequest(String userName, String password, String zoneName, SFSObject params) {
        this.userName = userName;
        this.password = password;
        this.zoneName = zoneName;
        this.params = params;
    }
}
