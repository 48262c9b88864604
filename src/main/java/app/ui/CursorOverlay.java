/*
 * Draws a small cursor view in an accessibility-overlay window on top of other apps and moves it
 * to a given point. The constructor builds the window parameters and attaches the view while it is
 * still invisible. The attached flag records whether that worked. moveTo positions and shows the
 * view only while the overlay is attached and the dragging flag is off.
 */
package app.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.quadalor.remotecontrol.AppControlService;

/**
 * 基于 TYPE_ACCESSIBILITY_OVERLAY 的光标视图，叠加在系统窗口之上。
 */
public final class CursorOverlay {
    public WindowManager windowManager;
    public View overlayView;
    public WindowManager.LayoutParams layoutParams;
    public final Handler handler;
    /**
     * Half-size of the cursor in pixels, used to center the view on a point: 15dp, e.g. 30 px at a
     * display density of 2.0.
     */
    public int offsetPx;
    public boolean dragging;
    /**
     * True only after addView succeeds; it is cleared when setup or a later layout update fails,
     * and moveTo then does nothing.
     */
    public boolean attached;

    public CursorOverlay(AppControlService service) {
        this.handler = new Handler(Looper.getMainLooper());
        this.dragging = false;
        this.attached = false;
        try {
            this.windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
            this.offsetPx = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 15.0f, service.getResources().getDisplayMetrics());
            // Not focusable and not touchable, so touches pass through to the apps below;
            // FLAG_LAYOUT_NO_LIMITS lets the view sit partly past the screen edge.
            this.layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    PixelFormat.TRANSLUCENT);
            // With TOP|START gravity, the x and y values in layoutParams are measured from the
            // top-left corner of the screen.
            this.layoutParams.gravity = Gravity.TOP | Gravity.START;

            this.overlayView = LayoutInflater.from(service).inflate(LayoutResources.cursor_overlay, null);
            if (overlayView == null) return;

            // The view is added invisible, so nothing shows until the first moveTo.
            this.overlayView.setVisibility(View.INVISIBLE);
            this.windowManager.addView(this.overlayView, this.layoutParams);
            this.attached = true;
        } catch (Exception e) {
            this.attached = false;
            Log.e("CursorOverlay", "Init failed", e);
        }
    }

    /**
     * 将光标移动到指定位置（按偏移量居中到触点上）并显示。
     */
    public final void moveTo(float x, float y) {
        if (this.dragging || this.overlayView == null || !this.attached) {
            return;
        }
        // Subtracts the offset so the view's center lands on the point: with offsetPx 30, (100,
        // 200) puts the view's corner at (70, 170).
        this.layoutParams.x = (int) (x - this.offsetPx);
        this.layoutParams.y = (int) (y - this.offsetPx);
        try {
            this.windowManager.updateViewLayout(this.overlayView, this.layoutParams);
            this.overlayView.setVisibility(View.VISIBLE);
        } catch (IllegalArgumentException e) {
            // The window manager rejects the update once the view is no longer attached; clearing
            // the flag makes every later moveTo return early.
            Log.e("CursorOverlay", "View was removed, re-init");
            this.attached = false;
        } catch (Exception e) {
            Log.e("CursorOverlay", "Show failed", e);
        }
    }

}
