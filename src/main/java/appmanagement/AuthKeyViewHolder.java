/*
 * Caches the radio button and key text of one auth key row; AuthKeyAdapter fills both right after
 * inflating the row.
 */
package appmanagement;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class AuthKeyViewHolder extends RecyclerView.ViewHolder {
    public RadioButton radioButton;
    public TextView keyText;

    public AuthKeyViewHolder(View view) {
        super(view);
    }
}
