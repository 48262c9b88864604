package com.quadalor.BandManager.service.devices;

import java.util.UUID;

/**
 * Abstract, so it cannot be instantiated directly; it only holds constants.
 */
public abstract class DeviceUuids {
    /**
     * The Serial Port Profile service the band listens on for RFCOMM.
     */
    public static final UUID serviceUuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
}
