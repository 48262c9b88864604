/*
 * Lists devices by name and address, marking connected ones as activated. The observer clears and
 * refills the devices list in place and then calls notifyDataSetChanged. Each row click goes to a
 * DeviceClickListener holding that row's position and device.
 */
package appmanagement;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.DeviceClickListener;
import app.ui.IdRes;
import app.ui.LayoutResources;

public final class BtDeviceAdapter extends RecyclerView.Adapter {
    /**
     * Final, so updates must change this list in place rather than replace it.
     */
    public final ArrayList<BtDevice> devices;
    public final AppManagementViewModel viewModel;
    public int selectedPosition = -1;

    public BtDeviceAdapter(ArrayList<BtDevice> devices, AppManagementViewModel viewModel) {
        this.devices = devices;
        this.viewModel = viewModel;
    }

    @Override
    public final int getItemCount() {
        return devices.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        //刷新每一个item
        BtDeviceViewHolder holder = (BtDeviceViewHolder) viewHolder;
        BtDevice btDevice = devices.get(position);

        //设置名称和地址，并根据是否已连接设置其选中状态
        holder.nameText.setText(btDevice.name);
        holder.addressText.setText(btDevice.address);
        holder.itemView.setActivated(btDevice.connected);

        //设置点击事件
        holder.itemView.setOnClickListener(new DeviceClickListener(this, position, btDevice, 1));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        //初始化viewHolder，获取两个组件
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutResources.bt_device_item, viewGroup, false);
        BtDeviceViewHolder holder = new BtDeviceViewHolder(view);
        holder.nameText = view.findViewById(IdRes.tv_device_name);
        holder.addressText = view.findViewById(IdRes.tv_device_address);
        return holder;
    }
}
