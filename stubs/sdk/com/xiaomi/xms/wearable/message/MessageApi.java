// Stand-in for the Xiaomi XMS wearable SDK (not served): messages between the app and a node.
// It keeps the listener registered per node and the messages sent; deliver() hands a message to
// the app as the band would.
package com.xiaomi.xms.wearable.message;

import com.xiaomi.xms.wearable.node.NodeApi;
import com.xiaomi.xms.wearable.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MessageApi {
    public static final Map<String, OnMessageReceivedListener> listeners = new HashMap<>();
    /** Each message sent as {nodeId, UTF-8 text}. */
    public static final List<String[]> sentMessages = new ArrayList<>();

    /** Delivers data from the node to the listener the app registered; false when there is none. */
    public static boolean deliver(String nodeId, byte[] data) {
        OnMessageReceivedListener listener;
        synchronized (MessageApi.class) {
            listener = listeners.get(nodeId);
        }
        if (listener == null) {
            return false;
        }
        listener.onMessageReceived(nodeId, data);
        return true;
    }

    public Task<Void> addListener(String nodeId, OnMessageReceivedListener listener) {
        if (NodeApi.find(nodeId) == null) {
            return Task.forException(new IllegalStateException("node not connected: " + nodeId));
        }
        synchronized (MessageApi.class) {
            listeners.put(nodeId, listener);
        }
        return Task.forResult(null);
    }

    public Task<Void> removeListener(String nodeId) {
        synchronized (MessageApi.class) {
            if (listeners.remove(nodeId) == null) {
                return Task.forException(new IllegalStateException("no listener for node: " + nodeId));
            }
        }
        return Task.forResult(null);
    }

    public Task<Void> sendMessage(String nodeId, byte[] data) {
        if (NodeApi.find(nodeId) == null) {
            return Task.forException(new IllegalStateException("node not connected: " + nodeId));
        }
        synchronized (MessageApi.class) {
            sentMessages.add(new String[]{nodeId, new String(data, StandardCharsets.UTF_8)});
        }
        return Task.forResult(null);
    }
}
