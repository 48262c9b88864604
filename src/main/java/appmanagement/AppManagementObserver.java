/*
 * Renders view model changes onto the app management screen, with the kind number choosing which
 * LiveData value this observer handles and which views it updates. Several branches also write
 * back into the view model: auth key options and selection, isConnected, isAuthKeySelected,
 * btDeviceFound and hasBtDevices. Setting those can in turn fire any observers registered on them.
 * The key and device branches also push new lists into the RecyclerView adapters and ask them to
 * redraw.
 */
package appmanagement;

import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.lifecycle.Observer;

import com.quadalor.BandManager.device.DeviceType;

import java.util.ArrayList;
import java.util.List;

import app.ui.ColorRes;
import app.ui.DrawableRes;
import app.rpk.AuthKeyHelper;
import predicates.SelectorPredicate;
import androidx.core.content.ContextCompat;

public final class AppManagementObserver implements Observer {
    public final int kind;

    public final AppManagementFragment fragment;

    public AppManagementObserver(AppManagementFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object o) {
        // Each kind expects one value type. Kinds 1, 2, 6, 11 and the default branch cast to
        // BtDevice, String or List, and every other kind unboxes a Boolean, so a null Boolean or a
        // kind attached to the wrong LiveData throws.
        switch (kind) {
            case 0: {
                Boolean value = (Boolean) o;
                this.fragment.binding.tvNoDevices.setVisibility(value.booleanValue() ? View.GONE : View.VISIBLE);
                return;
            }
            case 1: {
                BtDevice btDevice = (BtDevice) o;
                AppManagementFragment fragment = this.fragment;
                fragment.binding.tvCurrentDevice.setText(btDevice.name);
                // Builds the option list from AuthKeyHelper's parsed rpk files, filtered by the
                // model of the device type detected from the device's name.
                List list = AuthKeyHelper.getVersionsByModel(AuthKeyHelper.parseRpkFiles(fragment.getActivity()), DeviceType.detectType(btDevice.name).getCoordinator().getModel());
                AppManagementViewModel viewModel = fragment.viewModel;
                viewModel.authKeyOptions.setValue(list);
                // The first option becomes the selected auth key; an empty list leaves the
                // previous selectedAuthKey in place.
                if (!list.isEmpty()) {
                    String authKey = (String) list.get(0);
                    viewModel.selectedAuthKey.setValue(authKey);
                }
                return;
            }
            case 2: {
                String status = (String) o;
                AppManagementFragment fragment = this.fragment;
                fragment.binding.tvCurrentConnectionStatus.setText(status);
                // The status is matched against two fixed literals. The first gives a green
                // indicator, the second red, and any other text orange, and only the first enables
                // the install button below.
                if (status.equals("\u5df2\u8fde\u63a5")) {
                    fragment.binding.indicatorDeviceConnection.setBackgroundResource(DrawableRes.status_indicator_green);
                    fragment.binding.tvCurrentConnectionStatus.setTextColor(ContextCompat.getColor(fragment.requireContext(), ColorRes.success_green));
                    AppManagementViewModel viewModel = fragment.viewModel;
                    viewModel.isConnected.setValue(Boolean.FALSE);
                } else if (status.equals("\u672a\u8fde\u63a5")) {
                    fragment.binding.indicatorDeviceConnection.setBackgroundResource(DrawableRes.status_indicator_red);
                    fragment.binding.tvCurrentConnectionStatus.setTextColor(ContextCompat.getColor(fragment.requireContext(), ColorRes.error_red));
                    AppManagementViewModel viewModel = fragment.viewModel;
                    viewModel.isConnected.setValue(Boolean.FALSE);
                } else {
                    fragment.binding.indicatorDeviceConnection.setBackgroundResource(DrawableRes.status_indicator_orange);
                    fragment.binding.tvCurrentConnectionStatus.setTextColor(ContextCompat.getColor(fragment.requireContext(), ColorRes.warning_orange));
                    AppManagementViewModel viewModel = fragment.viewModel;
                    viewModel.isConnected.setValue(Boolean.TRUE);
                }
                fragment.binding.btnQuickAppInstall.setEnabled(status.equals("\u5df2\u8fde\u63a5"));
                // Uninstall also needs isAuthKeyReady to be true, and a null value counts as not
                // ready. Kind 9 applies the same rule when the key state changes, so whichever
                // value arrives last decides the button.
                fragment.binding.btnQuickAppUninstall.setEnabled(status.equals("\u5df2\u8fde\u63a5") && fragment.viewModel.isAuthKeyReady.getValue() != null && fragment.viewModel.isAuthKeyReady.getValue());
                return;
            }
            case 3: {
                Boolean value = (Boolean) o;
                AppManagementFragment fragment = this.fragment;
                Log.d("AppManagement", "getIsObtainingAuthKey observe is triggered");
                fragment.binding.pbObtainingAuthKey.setVisibility(value.booleanValue() ? View.VISIBLE : View.GONE);
                return;
            }
            case 4: {
                Boolean value = (Boolean) o;
                this.fragment.binding.pbDownloadingBandApp.setVisibility(value.booleanValue() ? View.VISIBLE : View.GONE);
                return;
            }
            case 5: {
                Boolean value = (Boolean) o;
                this.fragment.binding.pbBtSearching.setVisibility(value.booleanValue() ? View.VISIBLE : View.GONE);
                return;
            }
            case 6: {
                List list = (List) o;
                AppManagementFragment fragment = this.fragment;
                AuthKeyAdapter adapter = (AuthKeyAdapter) fragment.binding.rvAuthKeys.getAdapter();
                if (adapter != null) {
                    // The adapter gets a new list holding the same AuthKey objects, so selected
                    // flags changed through the adapter are seen in the view model's list too.
                    adapter.items = new ArrayList<>(list);
                    // selectedIndex takes the first item flagged selected, and keeps its previous
                    // value if none is flagged. Example: flags [false, true, true] give index 1.
                    for (int i = 0; i < adapter.items.size(); i++) {
                        if (((AuthKey) adapter.items.get(i)).selected) {
                            adapter.selectedIndex = i;
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                AppManagementViewModel viewModel = fragment.viewModel;
                Boolean hasAuthKeys = !list.isEmpty();
                // isAuthKeySelected receives whether the key list is non-empty, so an empty list
                // clears it.
                viewModel.isAuthKeySelected.setValue(hasAuthKeys);
                return;
            }
            case 7: {
                Boolean value = (Boolean) o;
                AppManagementFragment fragment = this.fragment;
                fragment.binding.pbBtSearching.setVisibility(value.booleanValue() ? View.VISIBLE : View.GONE);
                // Disabling the search button while the flag is true keeps a second search from
                // starting until it turns false.
                fragment.binding.btnSearchDevices.setEnabled(!value);
                return;
            }
            case 8: {
                Boolean value = (Boolean) o;
                AppManagementFragment fragment = this.fragment;
                fragment.binding.tvDevicesStatus.setText(value.booleanValue() ? "\u5df2\u9009\u62e9" : "\u672a\u9009\u62e9");
                fragment.binding.indicatorDevices.setBackgroundResource(value.booleanValue() ? DrawableRes.status_indicator_green : DrawableRes.status_indicator_red);
                fragment.binding.tvNoDevicesConnected.setVisibility(value.booleanValue() ? View.GONE : View.VISIBLE);
                fragment.binding.llCurrentDevice.setVisibility(!value.booleanValue() ? View.GONE : View.VISIBLE);
                return;
            }
            case 9: {
                Boolean value = (Boolean) o;
                AppManagementFragment fragment = this.fragment;
                // Needs the key flag true and connectionStatus equal to the green-state literal; a
                // status that has not been set yet leaves the button disabled.
                fragment.binding.btnQuickAppUninstall.setEnabled(value && fragment.viewModel.connectionStatus.getValue() != null && fragment.viewModel.connectionStatus.getValue().equals("\u5df2\u8fde\u63a5"));
                return;
            }
            case 10: {
                Boolean value = (Boolean) o;
                AppManagementFragment fragment = this.fragment;
                fragment.binding.tvNoAuthKey.setVisibility(value.booleanValue() ? View.GONE : View.VISIBLE);
                fragment.binding.tvAuthKeyStatus.setText(value.booleanValue() ? "\u5df2\u83b7\u53d6" : "\u672a\u83b7\u53d6");
                fragment.binding.indicatorAuthKey.setBackgroundResource(value.booleanValue() ? DrawableRes.status_indicator_green : DrawableRes.status_indicator_red);
                return;
            }
            case 11: {
                List list = (List) o;
                AppManagementFragment fragment = this.fragment;
                BtDeviceAdapter adapter = (BtDeviceAdapter) fragment.binding.rvBtDevices.getAdapter();
                if (adapter != null) {
                    // The adapter's list is a final field, so it is cleared and refilled in place
                    // instead of being replaced.
                    ArrayList devices = adapter.devices;
                    devices.clear();
                    devices.addAll(list);
                    adapter.notifyDataSetChanged();
                }
                Log.d("AppManagement", "appManageVM.getBtDevices().observe changes.");
                // btDeviceFound records whether any device passes SelectorPredicate 12, separately
                // from hasBtDevices, which only checks that the list is non-empty.
                boolean anyMatch = list.stream().anyMatch(new SelectorPredicate(12));
                AppManagementViewModel viewModel = fragment.viewModel;
                Boolean found = anyMatch;
                viewModel.btDeviceFound.setValue(found);
                AppManagementViewModel viewModel2 = fragment.viewModel;
                Boolean hasDevices = !list.isEmpty();
                viewModel2.hasBtDevices.setValue(hasDevices);
                return;
            }
            default: {
                List list = (List) o;
                AppManagementFragment fragment = this.fragment;
                // A new ArrayAdapter is built on every change, so the spinner shows exactly the
                // latest list. Its first entry is then made the selected auth key, as kind 1 does.
                ArrayAdapter adapter = new ArrayAdapter<>(fragment.requireContext(), android.R.layout.simple_spinner_item, list);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                fragment.versionSpinner.setAdapter(adapter);
                if (!list.isEmpty()) {
                    AppManagementViewModel viewModel = fragment.viewModel;
                    String authKey = (String) list.get(0);
                    viewModel.selectedAuthKey.setValue(authKey);
                }
                return;
            }
        }
    }
}
