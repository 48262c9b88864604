package app.ui.shared;

import android.view.View;
import android.widget.TextView;

import recycler.RecyclerViewHolder;

/**
 * logTextView is set by the adapter after construction, not here.
 */
public final class LogViewHolder extends RecyclerViewHolder {
    public TextView logTextView;

    public LogViewHolder(View view) {
        super(view);
    }
}
