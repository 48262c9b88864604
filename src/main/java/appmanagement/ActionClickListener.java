/*
 * Turns a button click on the app management screen into a request. Action 0 reports a back event
 * to the fragment's event listener. Action 1 asks the view model for a CONNECT operation, and any
 * other value asks for a DISCONNECT, both aimed at the currently selected device.
 */
package appmanagement;

import android.view.View;

import com.quadalor.remotecontrol.FragmentEventType;

import app.ui.FragmentEventListener;

public final class ActionClickListener implements View.OnClickListener {
    public final int action;

    public final AppManagementFragment fragment;

    public ActionClickListener(AppManagementFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                FragmentEventListener eventListener = fragment.deviceListener;
                if (eventListener != null) {
                    eventListener.onFragmentEvent(FragmentEventType.APP_MANAGEMENT_BACK);
                }
                return;
            }
            case 1: {
                AppManagementFragment fragment = this.fragment;
                // Connect and disconnect need both an event listener and a selected device.
                // selectedDevice starts with no value, and requestDeviceOperation reads the
                // device's name, so a click before any device is chosen does nothing.
                if (fragment.deviceListener != null && fragment.viewModel.selectedDevice.getValue() != null) {
                    AppManagementViewModel viewModel = fragment.viewModel;
                    viewModel.requestDeviceOperation("CONNECT", viewModel.selectedDevice.getValue());
                }
                return;
            }
            default: {
                AppManagementFragment fragment = this.fragment;
                if (fragment.deviceListener != null && fragment.viewModel.selectedDevice.getValue() != null) {
                    AppManagementViewModel viewModel = fragment.viewModel;
                    viewModel.requestDeviceOperation("DISCONNECT", viewModel.selectedDevice.getValue());
                }
                return;
            }
        }
    }
}
