/*
 * Handles clicks on the accelerometer chart screen, with behaviour chosen by a mode fixed at
 * construction. Mode 0 acts only when the activity already holds a connected node. It asks the
 * wearable auth API to check two permissions for that node and registers the activity's connection
 * listener with the message API, attaching result callbacks to both tasks. Any other mode calls
 * the activity's removeNodeListener.
 */
package app.ui;

import android.view.View;

import permission.PermissionCheckCallback;
import app.listeners.CallbackAdapter;
import com.quadalor.remotecontrol.AccelChartActivity;
import com.xiaomi.xms.wearable.Wearable;
import com.xiaomi.xms.wearable.auth.AuthApi;
import com.xiaomi.xms.wearable.auth.Permission;
import com.xiaomi.xms.wearable.node.Node;
import app.listeners.IntTaskListener;

public final class AccelChartClickListener implements View.OnClickListener {
    public final int mode;
    public final AccelChartActivity activity;

    public AccelChartClickListener(AccelChartActivity accelChartActivity, int mode) {
        this.mode = mode;
        this.activity = accelChartActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                Node node = this.activity.connectedNode;
                // Without a connected node, mode 0 does nothing, since both the permission check
                // and the listener registration need the node id.
                if (node != null) {
                    AuthApi authApi = Wearable.getAuthApi(this.activity);
                    Permission[] permissions = {Permission.DEVICE_MANAGER, Permission.NOTIFY};
                    authApi.checkPermissions(node.id, permissions).addOnSuccessListener(new PermissionCheckCallback(this.activity, node, permissions, 25)).addOnFailureListener(new IntTaskListener(23));
                    // This registration is issued right after the permission check, without
                    // waiting for that task's result, so the two tasks complete independently.
                    this.activity.messageApi.addListener(this.activity.connectedNode.id, this.activity.connectionListener).addOnSuccessListener(new IntTaskListener(27)).addOnFailureListener(new CallbackAdapter(this, 20));
                    return;
                }
                return;
            default:
                this.activity.removeNodeListener();
                return;
        }
    }
}
