// Stand-in for the Tapjoy SDK (com.tapjoy): a purchase or reward request from content.
package com.tapjoy;

/**
 * Has none of Tapjoy's request id, token, completed or cancelled methods.
 */
public interface TJActionRequest {
}
