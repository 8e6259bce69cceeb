// Stand-in for Tapjoy's listener of the SDK's connection.
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
