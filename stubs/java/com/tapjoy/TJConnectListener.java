// Stand-in for the Tapjoy SDK (com.tapjoy): result of connect.
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
