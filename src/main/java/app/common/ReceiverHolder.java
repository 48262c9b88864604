/*
 * Serves one of two roles through the same fields. Built from an Activity, it wires a type 0
 * EventReceiver and a Handler, and release later drops pending posts and unregisters. Built from a
 * parent holder, pendingKey names the next key and handler becomes a LinkedHashMap, which
 * commitPending fills and addItem extends with a list.
 */
package app.common;

import android.app.Activity;
import android.os.Handler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class ReceiverHolder {

    public boolean registered = false;
    public final Object context;   // Activity, or the parent holder
    public Object items;   // callback, or list of added items
    public Object pendingKey;  // receiver, or key awaiting its value
    public Object handler;    // Handler, or map of committed values
    public boolean collect;    // when set, values for a repeated key are gathered into a list

    public ReceiverHolder(Activity context, Runnable items){
        registered = false;
        this.context = context;
        this.items = items;
        this.pendingKey = new EventReceiver(this, 0);
        this.handler = new Handler();
    }

    public ReceiverHolder(ReceiverHolder context){
        this.context = context;
        this.registered = false;
        this.collect = false;
    }

    public ReceiverHolder(ReceiverHolder context, boolean collect){
        this.context = context;
        this.registered = true;
        this.collect = collect;
    }

    /**
     * Repeated keys become lists: putValue(1, "a") then putValue(2, "a") leaves "a" -> [1, 2], and
     * putValue(3, "a") appends to give [1, 2, 3]. An old value that was already a List has the new
     * value appended, and a null old value is simply replaced.
     */
    public void putValue(Object value, String key) {
        LinkedHashMap<String, Object> mapTemp = (LinkedHashMap<String, Object>) this.handler;
        if (mapTemp == null) {
            mapTemp = new LinkedHashMap<>();
            this.handler = mapTemp;
            mapTemp.put(key, value);
            return;
        }

        Object oldVal = mapTemp.put(key, value);
        if (oldVal != null) {
            if (oldVal instanceof List) {
                ((List) oldVal).add(value);
                ((LinkedHashMap) handler).put(key, oldVal);
            } else {
                ArrayList<Object> list = new ArrayList<>();
                list.add(oldVal);
                list.add(value);
                ((LinkedHashMap) handler).put(key, list);
            }
        }
    }

    public void addItem(Object devicePublicInfo) {
        // items must be null or an ArrayList; on a holder built with a Runnable, this cast throws
        // ClassCastException.
        ArrayList<Object> temp = (ArrayList<Object>) this.items;
        if (temp == null) {
            temp = new ArrayList<>();
            this.items = temp;
        }
        temp.add(devicePublicInfo);
    }

    public void release() {
        Handler mainHandler = (Handler) handler;
        // Only valid on an Activity-built holder; clearing every callback first stops posted
        // battery runnables from running after release.
        mainHandler.removeCallbacksAndMessages(null);
        if (registered) {
            ((Activity) context).unregisterReceiver((EventReceiver) pendingKey);
            // Reset so that a second release skips unregistering, which the platform rejects with
            // IllegalArgumentException.
            registered = false;
        }

    }

    public void commitPending(Object value) {
        // pendingKey must hold a String; it is cleared before storing, so each key takes one value
        // and a second call without a new key throws NullPointerException.
        String key = Objects.requireNonNull((String) this.pendingKey);
        this.pendingKey = null;

        if (collect) {
            putValue(value, key);
        } else {
            if ((LinkedHashMap<String, Object>) handler == null) {
                handler = new LinkedHashMap<>();
            }
            ((LinkedHashMap<String, Object>) handler).put(key, value);
        }
    }


}
