/*
 * Scroll listener dispatched on kind. For kind 0 it records upward scrolling on a dashboard
 * fragment's scroller by setting its pending flag and looking up the first visible row.
 */
package app.ui.shared;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quadalor.ui.dashboard.DashboardFragment;


/**
 * kind 0 expects a DashboardFragment target.
 */
public final class ScrollListener extends RecyclerView.OnScrollListener {
    public final int kind;
    public final Object target;

    public ScrollListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // RecyclerView.OnScrollListener
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        switch (this.kind) {
            case 0:
                RecyclerScroller tracker = ((DashboardFragment) this.target).scroller;
                if (dy < 0) {
                    // the list was scrolled up
                    tracker.pending = true;
                    // The scroller's layout manager must be a LinearLayoutManager, or this cast
                    // fails.
                    LinearLayoutManager layoutManager = (LinearLayoutManager) tracker.layoutManager;
                    int position = layoutManager.findFirstVisibleItemPosition();
                    // -1 means no item is visible, for example when the list is empty.
                    if (position != -1) {
                        View itemView = layoutManager.findViewByPosition(position);
                        // The view may be null when that position has no attached view yet.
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
                // Only kind 0 is used; other kinds do nothing.
                return;
        }
    }
}
