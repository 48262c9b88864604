/*
 * Row holder for the log list; the adapter fills logTextView right after constructing it.
 */
package app.ui.shared;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class LogViewHolder extends RecyclerView.ViewHolder {
    public TextView logTextView;

    public LogViewHolder(View view) {
        super(view);
    }
}
