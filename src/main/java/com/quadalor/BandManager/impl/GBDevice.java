/*
 * Holds one device's identity and connection status and sends it to app components as a Parcelable
 * in a local broadcast. Identity rests on the address alone: both constructors reject a null
 * address, and equals and hashCode use only it. State order matters, because isConnected and
 * isInitialized compare enum positions. version, busyReason and authKey are not written to the
 * parcel, so an instance rebuilt from one has them null.
 */
package com.quadalor.BandManager.impl;

import parcel.ParcelCreator;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quadalor.BandManager.device.DeviceType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GBDevice implements Parcelable {
    public static final Logger LOG = LoggerFactory.getLogger(GBDevice.class);

    public static final Creator<GBDevice> CREATOR = new ParcelCreator(6);

    public final String address;
    public final DeviceType deviceType;
    public final String name;
    public String version;
    public State state = State.NOT_CONNECTED;
    /**
     * Non-null while the device is busy; clearBusy resets it to null.
     */
    public String busyReason;
    // The key chosen for this band; the connection's handshake proves it to the band.
    public String authKey;

    /**
     * Reads name, the skipped type name, the state, then address; writeToParcel uses this order.
     * Device type is always UNKNOWN here, and a null address throws.
     */
    public GBDevice(Parcel in) {
        this.name = in.readString();
        in.readString();
        this.state = State.valueOf(in.readString());
        this.address = in.readString();
        deviceType = DeviceType.UNKNOWN;

        if (this.address == null) {
            throw new IllegalArgumentException("address must not be null");
        }
    }

    public GBDevice(String address, String name, DeviceType deviceType) {
        this.address = address;
        // A null name falls back to the address, so name is non-null after this constructor.
        this.name = (name != null) ? name : address;
        this.deviceType = deviceType;

        if (this.address == null) {
            throw new IllegalArgumentException("address must not be null");
        }
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public final boolean isConnected() {
        // SCANNED counts as connected, as does every state from CONNECTED onward, e.g.
        // AUTHENTICATING is connected but CONNECTING is not.
        return state == State.SCANNED || (state.compareTo(State.CONNECTED) >= 0);
    }

    public final boolean isInitialized() {
        // Same rule starting at INITIALIZED, the last state, so only SCANNED and INITIALIZED
        // return true.
        return state == State.SCANNED || (state.compareTo(State.INITIALIZED) >= 0);
    }

    public final void broadcastUpdate(Context mContext) {
        broadcastDeviceUpdate(mContext, DeviceUpdateSubject.UNKNOWN);

    }

    public final void broadcastDeviceUpdate(Context mContext, DeviceUpdateSubject subject) {
        Intent deviceChanged = new Intent("com.quadalor.BandManager.gbdevice.action.device_changed");
        deviceChanged.putExtra("device", this);
        deviceChanged.putExtra("EXTRA_UPDATE_SUBJECT", subject);
        // LocalBroadcastManager delivers only to receivers registered inside this app's process.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(deviceChanged);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        // The type name is written to keep the field layout, but the Parcel constructor reads past
        // it and never uses it.
        dest.writeString(deviceType.name());
        dest.writeString(state.name());
        dest.writeString(address);
    }

    /**
     * Declaration order is significant: isConnected and isInitialized use compareTo, so a new
     * state must sit where its connection progress belongs.
     */
    public enum State {
        NOT_CONNECTED,
        WAITING_FOR_RECONNECT,
        WAITING_FOR_SCAN,
        SCANNED,
        CONNECTING,
        CONNECTED,
        INITIALIZING,
        AUTHENTICATION_REQUIRED,
        AUTHENTICATING,
        INITIALIZED,
    }

    public enum DeviceUpdateSubject {
        UNKNOWN,
        NOTHING,
        CONNECTION_STATE,
        DEVICE_STATE,
    }

    public final void clearBusy() {
        if (busyReason == null) {
            // Clearing when not busy is tolerated and only logged.
            LOG.warn( "Attempt to mark device as not busy anymore, but was not busy before.");
        } else {
            LOG.debug("Mark device as NOT busy anymore: " + this.busyReason);
            busyReason = null;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) return true;
        if (obj == null) return false;
        if (!(obj instanceof GBDevice))
            return false;

        GBDevice otherDevice = (GBDevice) obj;
        // Only addresses are compared, so devices differing in name, type or state are equal.
        return otherDevice.address.equals(this.address);
    }

    @Override
    public final int hashCode() {
        // Depends only on the address, matching equals.
        return this.address.hashCode() ^ 37;
    }

    @Override
    public final String toString() {
        return "Device " + this.name + ", " + this.address + ", " + this.state;
    }

}
