package com.ea.nimble;

/**
 * Network connection that is not cancelled when the app is suspended.
 */
public class BackgroundNetworkConnection extends NetworkConnection {

    /**
     * Takes the same arguments as NetworkConnection; only the suspend behaviour differs.
     */
    public BackgroundNetworkConnection(NetworkHost networkHost, HttpRequest httpRequest, IOperationalTelemetryDispatch dispatch) {
        super(networkHost, httpRequest, dispatch);
    }

    /**
     * Does nothing, so the connection keeps running while the app is suspended.
     */
    @Override
    void cancelForAppSuspend() {
    }
}
