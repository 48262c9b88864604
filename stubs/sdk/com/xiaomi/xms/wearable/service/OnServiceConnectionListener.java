// Stand-in for the Xiaomi XMS wearable SDK (not served): the health app's service link.
package com.xiaomi.xms.wearable.service;

public interface OnServiceConnectionListener {
    void onServiceConnected();

    void onServiceDisconnected();
}
