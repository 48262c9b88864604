/*
 * Callback for two wearable tasks started by GestureStartupTask, chosen by mode. Mode 0 and mode 1
 * handle success and failure of registering the message listener: they update GestureService's
 * listener-registered flag and send status logs. Mode 2 on success and any mode other than 1 on
 * failure handle getConnectedNodes. There, a non-empty list makes the first node the service's
 * wearNode and publishes its name in the static connectedNodeName. Setting wearNode ends the
 * waiting loops in GestureStartupTask's other modes.
 */
package app.ui;

import android.util.Log;

import com.quadalor.remotecontrol.GestureService;
import com.xiaomi.xms.wearable.node.Node;
import com.xiaomi.xms.wearable.tasks.OnFailureListener;
import com.xiaomi.xms.wearable.tasks.OnSuccessListener;

import java.util.List;

public final class WearableTaskListener implements OnSuccessListener, OnFailureListener {
    public final int mode;
    public final GestureService service;

    public WearableTaskListener(GestureService gestureService, int mode) {
        this.mode = mode;
        this.service = gestureService;
    }

    @Override
    public void onFailure(Exception exception) {
        switch (this.mode) {
            case 1:
                GestureService service = this.service;
                service.getClass();

                // A failure whose text mentions "app not installed" is reported with log 102 and
                // any other failure with 301; both paths then clear the registered flag.
                if (exception.getMessage() != null && exception.getMessage().contains("app not installed")) {
                    service.sendLog(102, "检测到未安装手环端应用");
                } else {
                    service.sendLog(301, "注册消息接口失败");
                }
                Log.e("Gesture Service", "Failed to register receiver listener.", exception);
                GestureService.setListenerRegistered(false);
                return;
            default:
                GestureService service2 = this.service;
                service2.getClass();
                service2.sendLog(203, "手环或手表");
                Log.e("Gesture Service", "Failed to get connected nodes", exception);
        }
    }

    @Override
    public void onSuccess(Object obj) {
        switch (this.mode) {
            case 0: {
                Void r = (Void) obj;
                GestureService service = this.service;
                service.getClass();
                service.sendLog(300, "注册消息接口成功");
                Log.d("Gesture Service", "Success to register receiver listener.");
                GestureService.setListenerRegistered(true);
                // Once registration succeeds, a second log reports that the service is waiting for
                // commands.
                service.sendLog(304, "等待接收命令...");
                return;
            }
            default:
                List list = (List) obj;
                GestureService service2 = this.service;

                // Only the first node is used; an empty list sends log 202 and leaves wearNode
                // unchanged.
                if (!list.isEmpty()) {
                    Node node = (Node) list.get(0);
                    service2.wearNode = node;
                    if (node != null) {
                        service2.sendLog(200, node.name);
                        String nodeName = service2.wearNode.name;
                        // Locking on the class object guards the write to the static
                        // connectedNodeName, which is shared across threads.
                        synchronized (GestureService.class) {
                            GestureService.connectedNodeName = nodeName;
                        }
                        Log.d("Gesture Service", "Connected node: " + service2.wearNode);
                        return;
                    }
                    return;
                }

                service2.sendLog(202, "手环或手表");
        }
    }
}
