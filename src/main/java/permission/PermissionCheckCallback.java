package permission;

import android.content.Context;
import android.util.Log;

import com.quadalor.remotecontrol.GestureService;
import com.xiaomi.xms.wearable.Wearable;
import com.xiaomi.xms.wearable.auth.Permission;
import com.xiaomi.xms.wearable.node.Node;
import com.xiaomi.xms.wearable.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a wearable permission check, handled by kind: 26 tells the gesture service whether the
 * permissions are already granted and releases its wait; 25 (the accelerometer screen) requests
 * the permissions that are missing.
 */
public final class PermissionCheckCallback implements OnSuccessListener<Boolean[]> {
    public final Object target;
    public final Node node;
    public final Permission[] permissions;
    public final int kind;

    /**
     * target must be the GestureService for kind 26 and a Context for kind 25.
     */
    public PermissionCheckCallback(Object target, Node node, Permission[] permissions, int kind) {
        this.target = target;
        this.node = node;
        this.permissions = permissions;
        this.kind = kind;
    }

    @Override
    public void onSuccess(Boolean[] granted) {
        boolean all = true;
        List<Permission> missing = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // Only Boolean.TRUE counts as granted; a null or short result marks every unanswered
            // permission as missing.
            if (granted == null || i >= granted.length || !Boolean.TRUE.equals(granted[i])) {
                all = false;
                missing.add(permissions[i]);
            }
        }
        switch (kind) {
            case 26:
                GestureService service = (GestureService) target;
                // Granted permissions skip the request; either way the startup wait ends.
                if (all) {
                    service.pendingFlag = true;
                }
                service.retryFlag = true;
                Log.d("Gesture Service", "Wearable permissions granted: " + all);
                break;
            case 25:
                if (!missing.isEmpty()) {
                    // Only the missing permissions are requested.
                    Wearable.getAuthApi((Context) target).requestPermission(node.id, missing.toArray(new Permission[0]));
                }
                break;
            default:
                break;
        }
    }
}
