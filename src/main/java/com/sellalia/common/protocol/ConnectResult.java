package com.sellalia.common.protocol;

import java.nio.channels.SocketChannel;

/**
 * Outcome of SocketConnector.connect: the connected channel (null on failure), the index of its
 * address in the list, and that address entry as given (on failure the last one tried).
 */
public class ConnectResult {
    public SocketChannel channel;
    public int label = -1;
    public String address = "";
}
