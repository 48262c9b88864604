// Stand-in for the Xiaomi XMS wearable SDK (not served): the nodes linked through the health app.
// A run connects a node with connect(); launchWearApp records the pages it opens.
package com.xiaomi.xms.wearable.node;

import com.xiaomi.xms.wearable.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public final class NodeApi {
    public static final List<Node> connectedNodes = new ArrayList<>();
    /** Each launched page as {nodeId, uri}. */
    public static final List<String[]> launchedPages = new ArrayList<>();

    public static synchronized void connect(Node node) {
        connectedNodes.add(node);
    }

    public static synchronized Node find(String nodeId) {
        for (Node node : connectedNodes) {
            if (node.id.equals(nodeId)) {
                return node;
            }
        }
        return null;
    }

    public Task<List<Node>> getConnectedNodes() {
        synchronized (NodeApi.class) {
            return Task.forResult(new ArrayList<>(connectedNodes));
        }
    }

    public Task<Void> launchWearApp(String nodeId, String uri) {
        synchronized (NodeApi.class) {
            if (find(nodeId) == null) {
                return Task.forException(new IllegalStateException("node not connected: " + nodeId));
            }
            launchedPages.add(new String[]{nodeId, uri});
            return Task.forResult(null);
        }
    }
}
