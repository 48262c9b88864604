package compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import androidx.annotation.DoNotInline;
import androidx.annotation.Nullable;

public abstract class ReceiverRegistrarBase {

    /**
     * Passes every flag bit to the framework unchanged and adds no permission of its own.
     */
    @DoNotInline
    public static Intent registerReceiver(
            Context context,
            @Nullable BroadcastReceiver receiver,
            IntentFilter filter,
            @Nullable String broadcastPermission,
            @Nullable Handler scheduler,
            int flags) {
        return context.registerReceiver(receiver, filter, broadcastPermission, scheduler, flags);
    }
}
