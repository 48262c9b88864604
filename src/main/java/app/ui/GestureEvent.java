package app.ui;

/**
 * One live-pointer sample from the watch: the sender's screen size, the point on it, whether the
 * finger is still down, and the time the move to this point takes in ms.
 */
public final class GestureEvent {
    public final float w;
    public final float h;
    public final float x;
    public final float y;
    public final boolean down;
    public final long time;

    public GestureEvent(float w, float h, float x, float y, boolean down, long time) {
        this.w = w;
        this.h = h;
        this.x = x;
        this.y = y;
        this.down = down;
        this.time = time;
    }
}
