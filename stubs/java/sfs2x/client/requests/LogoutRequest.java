// Stand-in for the SmartFoxServer 2X Java client's LogoutRequest (sfs2x.client.requests).
package sfs2x.client.requests;

public class LogoutRequest implements IRequest {
}
