// Stand-in for the Xiaomi XMS wearable SDK (not served; it talks to the band through the health
// app). Every context shares one state, which reset() clears between runs.
package com.xiaomi.xms.wearable;

import android.content.Context;

import com.xiaomi.xms.wearable.auth.AuthApi;
import com.xiaomi.xms.wearable.message.MessageApi;
import com.xiaomi.xms.wearable.node.NodeApi;
import com.xiaomi.xms.wearable.service.ServiceApi;

public final class Wearable {
    private Wearable() {
    }

    public static NodeApi getNodeApi(Context context) {
        return new NodeApi();
    }

    public static MessageApi getMessageApi(Context context) {
        return new MessageApi();
    }

    public static ServiceApi getServiceApi(Context context) {
        return new ServiceApi();
    }

    public static AuthApi getAuthApi(Context context) {
        return new AuthApi();
    }

    public static void reset() {
        synchronized (NodeApi.class) {
            NodeApi.connectedNodes.clear();
            NodeApi.launchedPages.clear();
        }
        synchronized (MessageApi.class) {
            MessageApi.listeners.clear();
            MessageApi.sentMessages.clear();
        }
        synchronized (ServiceApi.class) {
            ServiceApi.listeners.clear();
            ServiceApi.connected = false;
        }
        synchronized (AuthApi.class) {
            AuthApi.granted.clear();
        }
    }
}
