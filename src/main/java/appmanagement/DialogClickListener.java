/*
 * Handles the screen's button clicks by action number. Action 0 opens a guide dialog, 1 and 2
 * request an auth key or a device search, 3 and 4 request quick app install or uninstall, and any
 * other value requests the latest app download. Requests go through the fragment's event listener
 * and are dropped when it is null. Actions 1 and 2 and the download also check a view model flag
 * first, so a request is sent only in the state that flag allows.
 */
package appmanagement;


import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.quadalor.remotecontrol.FragmentEventType;

import app.ui.FragmentEventListener;
import app.ui.LayoutResources;
import dialogs.DialogButtonListener;

public final class DialogClickListener implements View.OnClickListener {
    public final int action;

    public final AppManagementFragment fragment;

    public DialogClickListener(AppManagementFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                AppManagementFragment owner = fragment;
                AlertDialog.Builder builder = new AlertDialog.Builder(owner.getActivity());
                // The fragment creates its inflater once and reuses it for repeated dialogs.
                LayoutInflater inflater = owner.getLayoutInflater();
                builder.setView(inflater.inflate(LayoutResources.dialog_auth_key_guide, null))
                        .setTitle("\u6388\u6743\u7801\u83b7\u53d6\u6b65\u9aa4")
                        .setPositiveButton("\u83b7\u53d6", new DialogButtonListener(owner, 1))
                        .setNegativeButton("\u9000\u51fa", null);
                builder.create().show();
                return;
            }
            case 1: {
                AppManagementFragment fragment = this.fragment;
                // Requires isAuthKeyFetched to be explicitly false; while it has no value, the
                // click does nothing.
                if (fragment.deviceListener != null && fragment.viewModel.isAuthKeyFetched.getValue() != null && !fragment.viewModel.isAuthKeyFetched.getValue()) {
                    fragment.deviceListener.onFragmentEvent(FragmentEventType.APP_MANAGEMENT_GET_AUTH_KEY);
                }
                return;
            }
            case 2: {
                AppManagementFragment fragment = this.fragment;
                // A search starts only when isSearchingDevices is false, and observer kind 7 also
                // disables the button while it is true.
                if (fragment.deviceListener != null && fragment.viewModel.isSearchingDevices.getValue() != null && !fragment.viewModel.isSearchingDevices.getValue()) {
                    fragment.deviceListener.onFragmentEvent(FragmentEventType.APP_MANAGEMENT_SEARCH_DEVICES);
                }
                return;
            }
            case 3: {
                FragmentEventListener eventListener = fragment.deviceListener;
                if (eventListener != null) {
                    eventListener.onFragmentEvent(FragmentEventType.APP_MANAGEMENT_QUICK_APP_INSTALL);
                }
                return;
            }
            case 4: {
                FragmentEventListener eventListener = fragment.deviceListener;
                if (eventListener != null) {
                    eventListener.onFragmentEvent(FragmentEventType.APP_MANAGEMENT_QUICK_APP_UNINSTALL);
                }
                return;
            }
            default: {
                AppManagementFragment fragment = this.fragment;
                // Unlike the checks above, a null needsLatestApp passes here, and only a TRUE
                // value blocks the download request.
                if (!Boolean.TRUE.equals(fragment.viewModel.needsLatestApp.getValue())) {
                    FragmentEventListener eventListener = fragment.deviceListener;
                    if (eventListener != null) {
                        eventListener.onFragmentEvent(FragmentEventType.APP_MANAGEMENT_DOWNLOAD_LATEST_APP);
                    }
                }
                return;
            }
        }
    }
}
