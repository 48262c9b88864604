package app.ui.shared;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadalor.ui.dashboard.DashboardFragment;

import recycler.ScrollCallback;
import recycler.ScrollbarHelper;

/**
 * kind 0 expects a DashboardFragment target, any other kind a ScrollbarHelper.
 */
public final class ScrollListener extends ScrollCallback {
    public final int kind;
    public final Object target;

    public ScrollListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // recycler.ScrollCallback
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        switch (this.kind) {
            case 0:
                ListScrollTracker tracker = ((DashboardFragment) this.target).scrollTracker;
                // Only upward scrolls (negative dy) set the flag; it is never cleared here.
                if (dy < 0) {
                    // the list was scrolled up
                    tracker.scrolledUp = true;
                    LinearLayoutManager layoutManager = (LinearLayoutManager) tracker.layoutManager;
                    // -1 means no position was found, so no view is looked up.
                    int position = layoutManager.H0();
                    if (position != -1) {
                        View itemView = layoutManager.q(position);
                        if (itemView != null) {
                            itemView.getTop();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            default:
                int computeHorizontalScrollOffset = recyclerView.computeHorizontalScrollOffset();
                int computeVerticalScrollOffset = recyclerView.computeVerticalScrollOffset();
                ScrollbarHelper scrollbar = (ScrollbarHelper) this.target;
                int computeVerticalScrollRange = scrollbar.recyclerView.computeVerticalScrollRange();
                int height = scrollbar.height;
                int minimumRange = scrollbar.minimumRange;
                // A bar is needed only when content exceeds the view and the view is at least
                // minimumRange long.
                scrollbar.needVertical = computeVerticalScrollRange - height > 0 && height >= minimumRange;
                int computeHorizontalScrollRange = scrollbar.recyclerView.computeHorizontalScrollRange();
                int width = scrollbar.width;
                boolean needHorizontal = computeHorizontalScrollRange - width > 0 && width >= minimumRange;
                scrollbar.needHorizontal = needHorizontal;
                boolean needVertical = scrollbar.needVertical;
                if (needVertical || needHorizontal) {
                    if (needVertical) {
                        float f = height;
                        // Thumb center maps the viewport midpoint onto the track: height 500,
                        // range 2000, offset 500 gives (250+500)*500/2000 = 187.
                        scrollbar.verticalThumbCenter = (int) ((((f / 2.0f) + computeVerticalScrollOffset) * f) / computeVerticalScrollRange);
                        // Thumb length scales with the visible fraction, capped at the view size:
                        // 500*500/2000 = 125.
                        scrollbar.verticalThumbLength = Math.min(height, (height * height) / computeVerticalScrollRange);
                    }
                    if (scrollbar.needHorizontal) {
                        float f2 = width;
                        scrollbar.horizontalThumbCenter = (int) ((((f2 / 2.0f) + computeHorizontalScrollOffset) * f2) / computeHorizontalScrollRange);
                        scrollbar.horizontalThumbLength = Math.min(width, (width * width) / computeHorizontalScrollRange);
                    }
                    int state = scrollbar.state;
                    // Only states 0 and 1 move to 1; other states are left unchanged.
                    if (state == 0 || state == 1) {
                        scrollbar.setState(1);
                        return;
                    }
                    return;
                }
                // With no bar needed, a non-zero state is reset to 0.
                if (scrollbar.state != 0) {
                    scrollbar.setState(0);
                    return;
                }
                return;
        }
    }
}
