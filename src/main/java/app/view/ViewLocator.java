package app.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * Locates views for the guide overlay, which is added to the activity's decor view.
 */
public final class ViewLocator {
    /**
     * The view's bounds in the decor view's coordinates, where the overlay places its highlight.
     */
    public static Rect getViewRect(Activity activity, View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int[] origin = new int[2];
        activity.getWindow().getDecorView().getLocationInWindow(origin);
        int left = location[0] - origin[0];
        int top = location[1] - origin[1];
        return new Rect(left, top, left + view.getWidth(), top + view.getHeight());
    }
}
