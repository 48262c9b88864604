// Stand-in for the Xiaomi XMS wearable SDK (not served): success callback of a Task.
package com.xiaomi.xms.wearable.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
