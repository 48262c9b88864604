/*
 * Shows one permission row, the right to modify system settings used for screen brightness, and
 * keeps its status current. onCreate wires the back arrow and finds the container. Both onCreate
 * and onResume then rebuild the row, so coming back from the system settings screen shows the new
 * grant state with a matching green or red label and button text.
 */
package com.quadalor.remotecontrol;

import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.IdRes;
import app.ui.LayoutResources;
import app.ui.OtherPermissionsClickListener;

import androidx.appcompat.app.AppCompatActivity;

public class OtherPermissionsActivity extends AppCompatActivity {

    public LinearLayout permissionContainer;

    public final void refreshPermissionItem() {
        // Clearing first keeps exactly one row; without it, every resume would append another
        // copy.
        permissionContainer.removeAllViews();

        boolean granted = Settings.System.canWrite(this);

        LayoutInflater inflater = getLayoutInflater();
        inflater.inflate(LayoutResources.item_permission, permissionContainer, true);

        // inflate with attachToRoot true returns the container rather than the row, so the new row
        // is taken as the container's last child.
        LinearLayout item = (LinearLayout) permissionContainer.getChildAt(permissionContainer.getChildCount() - 1);

        TextView tvName = item.findViewById(IdRes.tvPermissionName);
        TextView tvStatus = item.findViewById(IdRes.tvPermissionStatus);
        Button btnToggle = item.findViewById(IdRes.btnToggle);

        tvName.setText("修改系统设置（用于调整屏幕亮度）");
        tvStatus.setText(granted ? "已开启" : "未开启");
        tvStatus.setTextColor(granted ? 0xFF4CAF50 : 0xFFF44336);
        btnToggle.setText(granted ? "去关闭" : "去开启");

        btnToggle.setOnClickListener(new OtherPermissionsClickListener(this, 0));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.activity_other_permissions);

        ImageView back = findViewById(IdRes.iv_backward);
        back.setOnClickListener(new OtherPermissionsClickListener(this, 1));

        permissionContainer = findViewById(IdRes.containerPermissions);
        refreshPermissionItem();
    }

    @Override
    public final void onResume() {
        super.onResume();
        refreshPermissionItem();
    }
}
