// Stand-in for the SmartFoxServer 2X Java client's ExtensionRequest (sfs2x.client.requests).
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.SFSObject;

public class ExtensionRequest implements IRequest {
    public final String extCmd;
    public final SFSObject params;

    public ExtensionRequest(String extCmd, SFSObject params) {
        this.extCmd = extCmd;
        this.params = params;
    }
}
