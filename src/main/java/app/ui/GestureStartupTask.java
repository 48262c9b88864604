/*
 * Runs one of three background start-up loops for the gesture service, chosen by mode. Each loop
 * polls shared service flags with pauseBriefly until its precondition holds or the service's
 * destroyed flag is set. Mode 0 waits for the static wearReady flag and then asks for connected
 * nodes. Mode 1 waits for wearNode, checks two wearable permissions, waits for retryFlag, and then
 * requests the permissions if pendingFlag is still false. The default mode waits for both wearNode
 * and pendingFlag before registering the message listener. Callback classes such as
 * WearableTaskListener and WearableMessageHandler set these flags, so each loop blocks its thread
 * until they run.
 */
package app.ui;

import android.util.Log;

import permission.PermissionCheckCallback;
import com.quadalor.remotecontrol.GestureService;
import com.xiaomi.xms.wearable.Wearable;
import com.xiaomi.xms.wearable.auth.AuthApi;
import com.xiaomi.xms.wearable.auth.Permission;
import com.xiaomi.xms.wearable.node.Node;

public final class GestureStartupTask implements Runnable {
    public final int mode;
    public final GestureService service;
    public GestureStartupTask(GestureService gestureService, int mode) {
        this.mode = mode;
        this.service = gestureService;
    }

    @Override
    public final void run() {
        int waitCount = 0;
        switch (this.mode) {
            case 0:
                GestureService service = this.service;
                Log.d("Gesture Service", "Entering node obtaining loop...");

                // Loop until watch readiness or destruction
                while (!GestureService.wearReady) {
                    // When waitCount reaches 5, on the sixth pass, log 101 is sent exactly once,
                    // because the counter only grows.
                    if (waitCount == 5) {
                        service.sendLog(101, "小米运动健康");
                    }
                    waitCount++;
                    // Breaking on destroyed still falls through to the getConnectedNodes call
                    // below.
                    if (service.destroyed.get()) {
                        break;
                    }
                    GestureService.pauseBriefly();
                }

                // Obtain connected nodes
                service.nodeApi.getConnectedNodes()
                        .addOnSuccessListener(new WearableTaskListener(service, 2)).
                        addOnFailureListener(new WearableTaskListener(service, 3));
                return;
            case 1:
                GestureService service2 = this.service;
                Log.d("Gesture Service", "Entering permission obtaining loop...");

                // Wait for node availability
                while (service2.wearNode == null && !service2.destroyed.get()) {
                    GestureService.pauseBriefly();
                }

                Node availableNode;
                // Permissions are checked only when the wait ended with a node; if destroyed ended
                // it, this block is skipped.
                if ((availableNode = service2.wearNode) != null){
                    AuthApi authApi = Wearable.getAuthApi(this.service);
                    Node node = availableNode;
                    Permission[] permissions = new Permission[]{Permission.DEVICE_MANAGER, Permission.NOTIFY};
                    authApi.checkPermissions(node.id, permissions)
                            .addOnSuccessListener(new PermissionCheckCallback(service2, node, permissions, 26))
                            .addOnFailureListener(new WearableMessageHandler(service2, 3));
                    // This waits for retryFlag, which WearableMessageHandler mode 3, the failure
                    // handler attached above, sets when the check fails.
                    while (!service2.retryFlag && !service2.destroyed.get()) {
                        GestureService.pauseBriefly();
                    }

                }
                // pendingFlag is set true only by WearableMessageHandler's permission-request
                // success path, so permissions are requested only while it is false and a node
                // exists.
                if ((!service2.pendingFlag) && (availableNode = service2.wearNode) != null) {
                    Log.d("Gesture Service", "Wearable perm is not authed ,  request perms");
                    Node node = service2.wearNode;
                    Permission[] permissions = new Permission[]{Permission.DEVICE_MANAGER, Permission.NOTIFY};
                    Wearable.getAuthApi(service2).requestPermission(node.id, permissions)
                            .addOnSuccessListener(new WearableMessageHandler(service2, 5))
                            .addOnFailureListener(new WearableMessageHandler(service2, 4));
                }
                return;
            default:
                GestureService service3 = this.service;
                Log.d("Gesture Service", "Entering message API obtaining loop...");
                // Both conditions are needed because registration uses the node id and follows a
                // granted permission request. The check after the loop repeats them because the
                // loop can also end on destroyed.
                while ((service3.wearNode == null || !service3.pendingFlag) && !service3.destroyed.get()) {
                    GestureService.pauseBriefly();
                }
                Node node = service3.wearNode;
                if (node != null && service3.pendingFlag) {
                    service3.messageApi.addListener(node.id, service3.messageListener)
                            .addOnSuccessListener(new WearableTaskListener(service3, 0))
                            .addOnFailureListener(new WearableTaskListener(service3, 1));
                }
        }
    }
}
