// Stand-in for the Xiaomi XMS wearable SDK (not served): failure callback of a Task.
package com.xiaomi.xms.wearable.tasks;

public interface OnFailureListener {
    void onFailure(Exception exception);
}
