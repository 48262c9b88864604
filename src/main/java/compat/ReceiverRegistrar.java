package compat;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import androidx.annotation.DoNotInline;
import androidx.annotation.Nullable;
import androidx.core.content.PermissionChecker;

/**
 * Static helpers kept out of line so these newer-API calls stay in their own methods.
 */
public abstract class ReceiverRegistrar {

    @DoNotInline
    public static Intent registerReceiver(Context context,
            @Nullable BroadcastReceiver receiver, IntentFilter filter,
            @Nullable String broadcastPermission, @Nullable Handler scheduler, int flags) {
        // A not-exported receiver with no permission gets the app's own permission instead, and
        // registration throws unless that permission is held and allowed by app ops.
        if ((flags & Context.RECEIVER_NOT_EXPORTED) != 0 && broadcastPermission == null) {
            // Not-exported receivers are guarded by the app's own dynamic receiver permission
            String permission = context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
            if (ContextSupport.checkOpPermission(context, permission) != PermissionChecker.PERMISSION_GRANTED) {
                throw new RuntimeException(StringUtil.concat("Permission ", permission,
                        " is required by your application to receive broadcasts, please add it to your manifest"));
            }
            return context.registerReceiver(receiver, filter, permission, scheduler);
        }
        // Only the instant-apps visibility bit is passed on; all other flag bits are dropped.
        return context.registerReceiver(
                receiver, filter, broadcastPermission, scheduler, (flags & Context.RECEIVER_VISIBLE_TO_INSTANT_APPS));
    }

    @DoNotInline
    public static ComponentName startForegroundService(Context context, Intent service) {
        return context.startForegroundService(service);
    }
}
