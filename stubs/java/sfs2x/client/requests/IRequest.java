// Stand-in for the SmartFoxServer 2X Java client's IRequest (sfs2x.client.requests): what SmartFox.send takes.
package sfs2x.client.requests;

public interface IRequest {
}
