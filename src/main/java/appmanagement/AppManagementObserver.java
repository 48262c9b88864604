package appmanagement;

import android.util.Log;
import android.widget.ArrayAdapter;

import androidx.lifecycle.Observer;

import com.quadalor.BandManager.device.DeviceType;

import java.util.ArrayList;
import java.util.List;

import app.ui.ColorRes;
import app.ui.DrawableRes;
import authkeys.AuthKeyStore;
import predicates.SelectorPredicate;
import support.ContextColors;

/**
 * One observer type serves many LiveData fields; kind picks the branch, and any kind above 11
 * falls to the spinner branch at the end.
 */
public final class AppManagementObserver implements Observer {
    public final int kind;

    public final BandListFragment fragment;

    public AppManagementObserver(BandListFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object o) {
        switch (kind) {
            case 0: {
                Boolean value = (Boolean) o;
                // Visibility 8 is GONE and 0 is VISIBLE, so the empty hint shows only while the
                // value is false.
                this.fragment.binding.emptyHint.setVisibility(value.booleanValue() ? 8 : 0);
                return;
            }
            case 1: {
                BtDevice btDevice = (BtDevice) o;
                BandListFragment fragment = this.fragment;
                fragment.binding.deviceNameText.setText(btDevice.name);
                // Stored auth keys are narrowed to the model derived from the device name, so the
                // options list changes whenever the selected device changes.
                List list = AuthKeyStore.filterByModel(AuthKeyStore.loadAuthKeys(fragment.getActivity()), DeviceType.fromName(btDevice.name).getDeviceInfo().getModel());
                AppManagementViewModel viewModel = fragment.viewModel;
                viewModel.authKeyOptions.f(list);
                // With no matching keys the previous selectedAuthKey is kept as it was.
                if (!list.isEmpty()) {
                    String authKey = (String) list.get(0);
                    viewModel.selectedAuthKey.f(authKey);
                }
                return;
            }
            case 2: {
                String status = (String) o;
                BandListFragment fragment = this.fragment;
                fragment.binding.connectionStatusText.setText(status);
                // The status text is compared with fixed literals; every other string falls to the
                // orange branch and sets isConnected to true.
                if (status.equals("\u5df2\u8fde\u63a5")) {
                    fragment.binding.connectionIndicator.setBackgroundResource(DrawableRes.status_indicator_green);
                    fragment.binding.connectionStatusText.setTextColor(ContextColors.getColor(fragment.requireContext(), ColorRes.success_green));
                    AppManagementViewModel viewModel = fragment.viewModel;
                    Boolean connecting = Boolean.FALSE;
                    viewModel.isConnected.f(connecting);
                } else if (status.equals("\u672a\u8fde\u63a5")) {
                    fragment.binding.connectionIndicator.setBackgroundResource(DrawableRes.status_indicator_red);
                    fragment.binding.connectionStatusText.setTextColor(ContextColors.getColor(fragment.requireContext(), ColorRes.error_red));
                    AppManagementViewModel viewModel = fragment.viewModel;
                    Boolean connecting = Boolean.FALSE;
                    viewModel.isConnected.f(connecting);
                } else {
                    fragment.binding.connectionIndicator.setBackgroundResource(DrawableRes.status_indicator_orange);
                    fragment.binding.connectionStatusText.setTextColor(ContextColors.getColor(fragment.requireContext(), ColorRes.warning_orange));
                    AppManagementViewModel viewModel = fragment.viewModel;
                    Boolean connecting = Boolean.TRUE;
                    viewModel.isConnected.f(connecting);
                }
                // The operation button needs the connected status alone, while the authorized
                // button also needs a non-null true isAuthKeyReady.
                fragment.binding.operationButton.setEnabled(status.equals("\u5df2\u8fde\u63a5"));
                fragment.binding.authorizedOperationButton.setEnabled(status.equals("\u5df2\u8fde\u63a5") && fragment.viewModel.isAuthKeyReady.getValue() != null && (Boolean) fragment.viewModel.isAuthKeyReady.getValue());
                return;
            }
            case 3: {
                Boolean value = (Boolean) o;
                BandListFragment fragment = this.fragment;
                Log.d("AppManagement", "getIsObtainingAuthKey observe is triggered");
                fragment.binding.obtainingAuthKeyView.setVisibility(value.booleanValue() ? 0 : 8);
                return;
            }
            case 4: {
                Boolean value = (Boolean) o;
                this.fragment.binding.loadingView.setVisibility(value.booleanValue() ? 0 : 8);
                return;
            }
            case 5: {
                Boolean value = (Boolean) o;
                this.fragment.binding.scanningView.setVisibility(value.booleanValue() ? 0 : 8);
                return;
            }
            case 6: {
                List list = (List) o;
                BandListFragment fragment = this.fragment;
                AuthKeyAdapter adapter = (AuthKeyAdapter) fragment.binding.authKeyList.getAdapter();
                if (adapter != null) {
                    // The adapter gets a copy of the list, and selectedIndex moves to the first
                    // item marked selected; with none marked, the old index stays.
                    adapter.items = new ArrayList<>(list);
                    for (int i = 0; i < adapter.items.size(); i++) {
                        if (((AuthKey) adapter.items.get(i)).selected) {
                            adapter.selectedIndex = i;
                            break;
                        }
                    }
                    adapter.observable.notifyChanged();
                }
                AppManagementViewModel viewModel = fragment.viewModel;
                Boolean hasAuthKeys = !list.isEmpty();
                // isLoading receives whether the key list is non-empty, so an empty list clears
                // it.
                viewModel.isLoading.f(hasAuthKeys);
                return;
            }
            case 7: {
                Boolean value = (Boolean) o;
                BandListFragment fragment = this.fragment;
                fragment.binding.searchingView.setVisibility(value.booleanValue() ? 0 : 8);
                // Searching cannot be started again while a search is running.
                fragment.binding.searchButton.setEnabled(!value);
                return;
            }
            case 8: {
                Boolean value = (Boolean) o;
                BandListFragment fragment = this.fragment;
                fragment.binding.selectionStatusText.setText(value.booleanValue() ? "\u5df2\u9009\u62e9" : "\u672a\u9009\u62e9");
                fragment.binding.selectionIndicator.setBackgroundResource(value.booleanValue() ? DrawableRes.status_indicator_green : DrawableRes.status_indicator_red);
                fragment.binding.selectionHint.setVisibility(value.booleanValue() ? 8 : 0);
                // The selection hint and the selection panel always have opposite visibility.
                fragment.binding.selectionPanel.setVisibility(!value.booleanValue() ? 8 : 0);
                return;
            }
            case 9: {
                Boolean value = (Boolean) o;
                BandListFragment fragment = this.fragment;
                // This mirrors the status branch so that either LiveData changing updates the
                // authorized button the same way.
                fragment.binding.authorizedOperationButton.setEnabled(value && fragment.viewModel.connectionStatus.getValue() != null && ((String) fragment.viewModel.connectionStatus.getValue()).equals("\u5df2\u8fde\u63a5"));
                return;
            }
            case 10: {
                Boolean value = (Boolean) o;
                BandListFragment fragment = this.fragment;
                fragment.binding.authKeyHint.setVisibility(value.booleanValue() ? 8 : 0);
                fragment.binding.authKeyStatusText.setText(value.booleanValue() ? "\u5df2\u83b7\u53d6" : "\u672a\u83b7\u53d6");
                fragment.binding.authKeyIndicator.setBackgroundResource(value.booleanValue() ? DrawableRes.status_indicator_green : DrawableRes.status_indicator_red);
                return;
            }
            case 11: {
                List list = (List) o;
                BandListFragment fragment = this.fragment;
                BtDeviceAdapter adapter = (BtDeviceAdapter) fragment.binding.btDeviceList.getAdapter();
                if (adapter != null) {
                    ArrayList devices = adapter.devices;
                    // The adapter's own list is cleared and refilled in place, since the adapter
                    // keeps a final reference to it.
                    devices.clear();
                    devices.addAll(list);
                    adapter.observable.notifyChanged();
                }
                Log.d("AppManagement", "appManageVM.getBtDevices().observe changes.");
                // Both flags are derived on every update, so an empty list resets btDeviceFound
                // and hasBtDevices to false.
                boolean anyMatch = list.stream().anyMatch(new SelectorPredicate(12));
                AppManagementViewModel viewModel = fragment.viewModel;
                Boolean found = anyMatch;
                viewModel.btDeviceFound.f(found);
                AppManagementViewModel viewModel2 = fragment.viewModel;
                Boolean hasDevices = !list.isEmpty();
                viewModel2.hasBtDevices.f(hasDevices);
                return;
            }
            default: {
                List list = (List) o;
                BandListFragment fragment = this.fragment;
                // A new spinner adapter is built on each change, and the first key becomes the
                // selection whenever the list is non-empty.
                ArrayAdapter adapter = new ArrayAdapter<>(fragment.requireContext(), android.R.layout.simple_spinner_item, list);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                fragment.authKeySpinner.setAdapter(adapter);
                if (!list.isEmpty()) {
                    AppManagementViewModel viewModel = fragment.viewModel;
                    String authKey = (String) list.get(0);
                    viewModel.selectedAuthKey.f(authKey);
                }
                return;
            }
        }
    }
}
