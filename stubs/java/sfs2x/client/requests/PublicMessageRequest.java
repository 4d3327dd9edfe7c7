// Stand-in for the SmartFoxServer 2X Java client's PublicMessageRequest (sfs2x.client.requests).
package sfs2x.client.requests;

public class PublicMessageRequest implements IRequest {
    public final String message;

    public PublicMessageRequest(String message) { this.message = message; }
}
