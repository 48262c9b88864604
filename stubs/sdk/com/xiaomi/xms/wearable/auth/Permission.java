// Stand-in for the Xiaomi XMS wearable SDK (not served): permissions an app asks of a node.
package com.xiaomi.xms.wearable.auth;

public enum Permission {
    DEVICE_MANAGER, NOTIFY
}
