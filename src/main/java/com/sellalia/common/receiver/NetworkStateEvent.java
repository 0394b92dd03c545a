/*
 * Carries a single connected flag as the EventBus payload posted by the network receiver.
 */
package com.sellalia.common.receiver;

public class NetworkStateEvent {
    private boolean connected = false;

    public NetworkStateEvent(boolean connected) {
        this.connected = connected;
    }

    public boolean getConnected() {
        return connected;
    }
}
