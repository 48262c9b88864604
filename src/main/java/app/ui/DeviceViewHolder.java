/*
 * Holds a device row's name, price, status and time labels and its action button; the constructor
 * leaves all five fields null for the adapter to fill.
 */
package app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class DeviceViewHolder extends RecyclerView.ViewHolder {
    public TextView nameView;
    public TextView priceView;
    public TextView statusView;
    public TextView timeView;
    public Button actionButton;

    public DeviceViewHolder(View view) {
        super(view);
    }
}
