package app.common;

import android.os.Handler;

/**
 * Posted by a type 0 EventReceiver when the power state changes (kind 1): while its ReceiverHolder
 * is registered, the inactivity callback is restarted, and it runs after five minutes on battery.
 */
public final class PowerStateRunnable implements Runnable {
    public final int kind;
    public final EventReceiver receiver;
    public final boolean onBattery;

    public PowerStateRunnable(int kind, EventReceiver receiver, boolean onBattery) {
        this.kind = kind;
        this.receiver = receiver;
        this.onBattery = onBattery;
    }

    @Override
    public void run() {
        ReceiverHolder holder = (ReceiverHolder) this.receiver.owner;
        if (holder.registered) {
            Handler handler = (Handler) holder.handler;
            handler.removeCallbacksAndMessages(null);
            if (this.onBattery) {
                handler.postDelayed((Runnable) holder.items, 5 * 60 * 1000L);
            }
        }
    }
}
