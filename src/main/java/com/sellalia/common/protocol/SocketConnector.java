/*
 * Opens one non-blocking TCP channel to whichever listed address connects first, within a time
 * limit. Callers call setAddresses, then connect, then close: connect starts every parseable
 * attempt and keeps each channel in pending until one finishes, and close then shuts the selector
 * and every channel that did not win. The winner is handed over through a ConnectResult and left
 * open, so the caller owns it.
 */
package com.sellalia.common.protocol;

import com.sellalia.utils.LogUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.channels.UnresolvedAddressException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Opens a TCP connection to the first of several "host:port" addresses (optionally followed by
 * "|label") that answers. All are tried at once; the first one connected wins and the others are
 * dropped. The channel handed out is non-blocking, as the clients' read loops expect.
 */
public class SocketConnector {
    private static final String TAG = SocketConnector.class.getSimpleName();

    private String[] addresses = new String[0];
    private int count;
    private Selector selector;
    private final List<SocketChannel> pending = new ArrayList<>();

    /**
     * count is capped at the array's length; a zero or negative count leaves nothing for connect
     * to try.
     */
    public void setAddresses(String[] addresses, int count) {
        this.addresses = addresses;
        this.count = Math.min(count, addresses.length);
    }

    /**
     * Connects within timeoutMillis. Returns true with result.channel set on success; result.label
     * and result.address name the address used, or the last one tried on failure.
     */
    public boolean connect(ConnectResult result, int timeoutMillis) {
        try {
            selector = Selector.open();
            for (int i = 0; i < count; i++) {
                InetSocketAddress address = parse(addresses[i]);
                if (address == null) {
                    continue;
                }
                // Set before each attempt, so on failure the result names the last address that
                // parsed, not necessarily the last entry.
                result.label = i;
                result.address = addresses[i];
                try {
                    SocketChannel channel = SocketChannel.open();
                    channel.configureBlocking(false);
                    // Tracked before connecting so that close() also shuts channels whose attempt
                    // failed or never finished.
                    pending.add(channel);
                    if (channel.connect(address)) {
                        return win(channel, i, result);
                    }
                    // The address index rides on the key as its attachment; this is how the select
                    // loop below learns which entry answered.
                    channel.register(selector, SelectionKey.OP_CONNECT, i);
                } catch (IOException | UnresolvedAddressException e) {
                    LogUtils.error(TAG, addresses[i] + ": " + e);
                }
            }

            long deadline = System.currentTimeMillis() + timeoutMillis;
            while (hasLiveKeys()) {
                long left = deadline - System.currentTimeMillis();
                // The left <= 0 check must come first, because select(0) would block with no time
                // limit; a zero from select before the deadline just loops again.
                if (left <= 0 || selector.select(left) == 0 && System.currentTimeMillis() >= deadline) {
                    break;
                }
                Iterator<SelectionKey> it = selector.selectedKeys().iterator();
                while (it.hasNext()) {
                    SelectionKey key = it.next();
                    // The selector never clears its selected-key set itself, so without this
                    // removal a handled key would be processed again on the next pass.
                    it.remove();
                    SocketChannel channel = (SocketChannel) key.channel();
                    int index = (Integer) key.attachment();
                    try {
                        if (channel.finishConnect()) {
                            // Detaches the winning channel from the selector, which close() will
                            // shut.
                            key.cancel();
                            return win(channel, index, result);
                        }
                    } catch (IOException e) {
                        // One failed address only drops its own key; the other attempts keep
                        // running until they fail or time out.
                        LogUtils.error(TAG, addresses[index] + ": " + e);
                        key.cancel();
                        channel.close();
                    }
                }
            }
        } catch (IOException e) {
            LogUtils.error(TAG, e.toString());
        }
        return false;
    }

    /** Closes the selector and every channel that did not win. */
    public void close() {
        try {
            if (selector != null) {
                selector.close();
                selector = null;
            }
        } catch (IOException e) {
            LogUtils.error(TAG, e.toString());
        }
        for (SocketChannel channel : pending) {
            try {
                channel.close();
            } catch (IOException e) {
                LogUtils.error(TAG, e.toString());
            }
        }
        pending.clear();
    }

    /**
     * Cancelled keys can stay in keys() until the next select, so validity is checked; when every
     * attempt has failed the loop ends before the deadline.
     */
    private boolean hasLiveKeys() {
        for (SelectionKey key : selector.keys()) {
            if (key.isValid()) {
                return true;
            }
        }
        return false;
    }

    private boolean win(SocketChannel channel, int index, ConnectResult result) throws IOException {
        // Taken out of pending so that close() leaves the winning channel open for the caller.
        pending.remove(channel);
        result.channel = channel;
        result.label = index;
        result.address = addresses[index];
        return true;
    }

    private static InetSocketAddress parse(String address) {
        if (address == null) {
            return null;
        }
        // An entry may carry a label after '|': "127.0.0.1:7001|name".
        int bar = address.indexOf('|');
        if (bar >= 0) {
            address = address.substring(0, bar);
        }
        int colon = address.lastIndexOf(':');
        if (colon <= 0) {
            return null;
        }
        try {
            return new InetSocketAddress(address.substring(0, colon).trim(),
                    Integer.parseInt(address.substring(colon + 1).trim()));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
