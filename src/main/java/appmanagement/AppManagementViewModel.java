/*
 * Holds the app management screen's state as LiveData that the fragment's observers render and its
 * listeners read. The device and auth key lists are changed in place and then set again so
 * observers fire. Device operations are published as an (operation, device) pair on
 * deviceOperationRequest. Most flags start as FALSE and the lists as empty, while the options,
 * selections, connection status and isAuthKeyReady start with no value.
 */
package appmanagement;

import android.util.Log;
import android.util.Pair;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import support.StringBuilders;

public class AppManagementViewModel extends ViewModel {
    public final MutableLiveData<Boolean> isLoading = new MutableLiveData(Boolean.FALSE);
    public final MutableLiveData<Boolean> hasBtDevices = new MutableLiveData(Boolean.FALSE);
    public final MutableLiveData<Boolean> btDeviceFound;
    public final MutableLiveData<List<BtDevice>> btDevices;
    public final MutableLiveData<List<String>> authKeyOptions;
    public final MutableLiveData<String> selectedAuthKey;
    public final MutableLiveData<BtDevice> selectedDevice;
    public final MutableLiveData<String> connectionStatus;
    /**
     * Starts with no value, so readers must treat null as not ready, as the observer's uninstall
     * check does.
     */
    public final MutableLiveData<Boolean> isAuthKeyReady;
    public final MutableLiveData<Boolean> isAuthKeyFetched;
    public final MutableLiveData<Boolean> isSearchingDevices;
    public final MutableLiveData<Boolean> isConnected;
    public final MutableLiveData<Boolean> isAuthKeySelected;
    public final MutableLiveData<Boolean> isBtScanning;
    public final MutableLiveData<Pair<String, BtDevice>> deviceOperationRequest;
    public final MutableLiveData<Boolean> needsLatestApp;
    public boolean ready = false;
    public final MutableLiveData<List<AuthKey>> authKeys = new MutableLiveData(new ArrayList());

    public AppManagementViewModel() {
        Boolean bool = Boolean.FALSE;
        this.btDeviceFound = new MutableLiveData(bool);
        this.btDevices = new MutableLiveData(new ArrayList());
        this.authKeyOptions = new MutableLiveData();
        this.selectedAuthKey = new MutableLiveData();
        this.selectedDevice = new MutableLiveData();
        this.connectionStatus = new MutableLiveData();
        this.isAuthKeyReady = new MutableLiveData();
        this.isAuthKeyFetched = new MutableLiveData(bool);
        this.isSearchingDevices = new MutableLiveData(bool);
        this.isConnected = new MutableLiveData(bool);
        this.isAuthKeySelected = new MutableLiveData(bool);
        this.isBtScanning = new MutableLiveData(bool);
        this.deviceOperationRequest = new MutableLiveData();
        this.needsLatestApp = new MutableLiveData(bool);
    }

    /**
     * Keeps one device per address, so a device whose address is already listed is ignored. The
     * same list object is set again after adding, which still notifies observers.
     */
    public final void addBtDevice(BtDevice btDevice) {
        List list = (List) this.btDevices.getValue();
        if (list == null) {
            return;
        }
        // 同一地址的设备只保留一个
        if (list.stream().anyMatch(device -> ((BtDevice) device).address.equals(btDevice.address))) {
            return;
        }
        list.add(btDevice);
        this.btDevices.setValue(list);
    }

    /**
     * Wraps each new key string in an AuthKey and skips strings already present, so a key repeated
     * within the argument is added once. Observers are notified only when at least one key was
     * added.
     */
    public final void addAuthKeys(ArrayList keys) {
        List list = (List) this.authKeys.getValue();
        if (list == null) {
            return;
        }
        boolean changed = false;
        for (Object item : keys) {
            String key = (String) item;
            if (!list.stream().anyMatch(authKey -> ((AuthKey) authKey).key.equals(key))) {
                list.add(new AuthKey(key));
                changed = true;
            }
        }
        if (changed) {
            this.authKeys.setValue(list);
        }
    }

    /**
     * Uses setValue, so this must run on the main thread; logging the name also requires a
     * non-null device.
     */
    public final void requestDeviceOperation(String operation, BtDevice btDevice) {
        Log.d("AppManagement", StringBuilders.start("requestDeviceOperation: ", operation, " ").append(btDevice.name).toString());
        Pair pair = new Pair<>(operation, btDevice);
        this.deviceOperationRequest.setValue(pair);
    }

    public static boolean matchesAuthKey(String key, AuthKey authKey) {
        return key.equals(authKey.key);
    }

    public static boolean matchesAuthKeyOf(String key, AuthKey authKey) {
        return key.equals(authKey.key);
    }

    public static boolean isSameDevice(BtDevice device, BtDevice other) {
        return device.address.equals(other.address);
    }

    public final void setConnectionStatus(String status) {
        this.connectionStatus.setValue(status);
    }

    public final void setNeedsLatestApp(boolean value) {
        // Download callbacks run on the API executor, so the value is posted.
        this.needsLatestApp.postValue(value);
    }

    /**
     * Marks only the item at position as selected and clears every other flag. Example: position 1
     * in a three-key list gives [false, true, false], and a position outside the list clears them
     * all. The list is copied, but the AuthKey objects are shared with the previous value.
     */
    public final void selectAuthKeyAt(int position) {
        MutableLiveData authKeys = this.authKeys;
        ArrayList list = new ArrayList<>((Collection) authKeys.getValue());
        for (int index = 0; index < list.size(); index++) {
            ((AuthKey) list.get(index)).selected = index == position;
        }
        authKeys.setValue(list);
    }
}
