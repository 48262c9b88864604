package appmanagement;

import android.util.Log;
import android.util.Pair;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import support.StringBuilders;

/**
 * Every LiveData gets a starting value except the key options, selections, status, readiness and
 * operation request, which start null.
 */
public class AppManagementViewModel extends ViewModel {
    public final MutableLiveData isLoading = new MutableLiveData(Boolean.FALSE);
    public final MutableLiveData hasBtDevices = new MutableLiveData(Boolean.FALSE);
    public final MutableLiveData btDeviceFound;
    public final MutableLiveData btDevices;
    public final MutableLiveData authKeyOptions;
    public final MutableLiveData selectedAuthKey;
    public final MutableLiveData selectedDevice;
    public final MutableLiveData connectionStatus;
    public final MutableLiveData isAuthKeyReady;
    public final MutableLiveData isAuthKeyFetched;
    public final MutableLiveData isSearchingDevices;
    public final MutableLiveData isConnected;
    public final MutableLiveData isAuthKeySelected;
    public final MutableLiveData isBtScanning;
    public final MutableLiveData deviceOperationRequest;
    public final MutableLiveData needsLatestApp;
    /**
     * The ready flag is never read or written by this class apart from its initial false.
     */
    public boolean ready = false;
    public final MutableLiveData authKeys = new MutableLiveData(new ArrayList());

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

    public final void addBtDevice(BtDevice btDevice) {
        // Devices are added to the stored list in place and then posted again so observers are
        // notified.
        List list = (List) this.btDevices.getValue();
        if (list == null) {
            return;
        }
        // 同一地址的设备只保留一个
        if (list.stream().anyMatch(device -> ((BtDevice) device).address.equals(btDevice.address))) {
            return;
        }
        list.add(btDevice);
        this.btDevices.f(list);
    }

    public final void addAuthKeys(ArrayList arrayList) {
        List list = (List) this.authKeys.getValue();
        if (list == null) {
            return;
        }
        boolean changed = false;
        // Strings already present as a key are skipped, and observers are only notified when at
        // least one new key was added.
        for (Object item : arrayList) {
            String str = (String) item;
            if (!list.stream().anyMatch(authKey -> ((AuthKey) authKey).key.equals(str))) {
                list.add(new AuthKey(str));
                changed = true;
            }
        }
        if (changed) {
            this.authKeys.f(list);
        }
    }

    public final void requestDeviceOperation(String operation, BtDevice btDevice) {
        Log.d("AppManagement", StringBuilders.start("requestDeviceOperation: ", operation, " ").append(btDevice.name).toString());
        Pair pair = new Pair<>(operation, btDevice);
        // The pair holds the operation string first and the device second for whoever observes the
        // request.
        this.deviceOperationRequest.f(pair);
    }

    public final void setConnectionStatus(String str) {
        this.connectionStatus.f(str);
    }

    public final void setNeedsLatestApp(boolean value) {
        Boolean needed = value;
        this.needsLatestApp.f(needed);
    }

    /**
     * Exactly one key ends up selected; a position outside the list clears every selection. A null
     * list throws on the copy.
     */
    public final void selectAuthKeyAt(int position) {
        MutableLiveData authKeys = this.authKeys;
        ArrayList list = new ArrayList<>((Collection) authKeys.getValue());
        for (int index = 0; index < list.size(); index++) {
            ((AuthKey) list.get(index)).selected = index == position;
        }
        authKeys.f(list);
    }
}
