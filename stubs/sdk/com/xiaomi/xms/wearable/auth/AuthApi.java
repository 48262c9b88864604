// Stand-in for the Xiaomi XMS wearable SDK (not served): the permissions a node has granted the
// app. A request is granted as the band's user would accept it.
package com.xiaomi.xms.wearable.auth;

import com.xiaomi.xms.wearable.node.NodeApi;
import com.xiaomi.xms.wearable.tasks.Task;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class AuthApi {
    public static final Map<String, Set<Permission>> granted = new HashMap<>();

    public Task<Boolean[]> checkPermissions(String nodeId, Permission[] permissions) {
        if (NodeApi.find(nodeId) == null) {
            return Task.forException(new IllegalStateException("node not connected: " + nodeId));
        }
        Boolean[] result = new Boolean[permissions.length];
        synchronized (AuthApi.class) {
            Set<Permission> set = granted.get(nodeId);
            for (int i = 0; i < permissions.length; i++) {
                result[i] = set != null && set.contains(permissions[i]);
            }
        }
        return Task.forResult(result);
    }

    public Task<Permission[]> requestPermission(String nodeId, Permission... permissions) {
        if (NodeApi.find(nodeId) == null) {
            return Task.forException(new IllegalStateException("node not connected: " + nodeId));
        }
        synchronized (AuthApi.class) {
            Set<Permission> set = granted.get(nodeId);
            if (set == null) {
                set = EnumSet.noneOf(Permission.class);
                granted.put(nodeId, set);
            }
            for (Permission permission : permissions) {
                set.add(permission);
            }
        }
        return Task.forResult(permissions);
    }
}
