// Stand-in for the Xiaomi XMS wearable SDK (not served): receives the messages a node sends.
package com.xiaomi.xms.wearable.message;

public interface OnMessageReceivedListener {
    void onMessageReceived(String nodeId, byte[] data);
}
