package com.quadalor.remotecontrol;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadalor.xiaomi.DeviceDetail;
import com.quadalor.xiaomi.DeviceInfo;

import java.util.List;

import app.ui.ActionTarget;
import app.ui.DeviceClickListener;

/**
 * The account's bands on the new band-app screen. The selected row shows the connection state;
 * a row click goes to DeviceClickListener kind 0.
 */
public final class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceRowHolder> {
    public List<DeviceInfo> devices;
    public int selectedIndex;
    public String connectionState;
    public ActionTarget listener;

    @Override
    public int getItemCount() {
        return this.devices == null ? 0 : this.devices.size();
    }

    @Override
    public DeviceRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DeviceRowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_band_device, parent, false));
    }

    @Override
    public void onBindViewHolder(DeviceRowHolder holder, int position) {
        DeviceInfo info = this.devices.get(position);
        DeviceDetail detail = info.getDeviceDetail();
        holder.nameText.setText(info.getName());
        holder.macText.setText(detail != null && detail.getMac() != null ? detail.getMac() : "");
        boolean selected = position == this.selectedIndex;
        holder.itemView.setActivated(selected);
        if (!info.getSupported()) {
            holder.statusText.setText("暂不支持");
        } else {
            holder.statusText.setText(selected ? this.connectionState : "");
        }
        holder.itemView.setOnClickListener(new DeviceClickListener(this, position, info, 0));
    }

    public static final class DeviceRowHolder extends RecyclerView.ViewHolder {
        public final TextView nameText;
        public final TextView macText;
        public final TextView statusText;

        public DeviceRowHolder(View view) {
            super(view);
            this.nameText = view.findViewById(R.id.tv_band_name);
            this.macText = view.findViewById(R.id.tv_band_mac);
            this.statusText = view.findViewById(R.id.tv_band_status);
        }
    }
}
