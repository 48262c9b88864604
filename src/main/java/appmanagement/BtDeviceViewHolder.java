/*
 * Caches the name and address text views of one device row, filled in by BtDeviceAdapter when it
 * creates the holder.
 */
package appmanagement;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class BtDeviceViewHolder extends RecyclerView.ViewHolder {
    public TextView addressText;
    public TextView nameText;

    public BtDeviceViewHolder(View view) {
        super(view);
    }
}
