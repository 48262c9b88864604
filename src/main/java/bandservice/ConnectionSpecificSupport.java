package bandservice;

import com.quadalor.BandManager.service.devices.BandDeviceSupport;

/**
 * The transport of one BandDeviceSupport: here always the Bluetooth Classic SPP link.
 */
public final class ConnectionSpecificSupport {
    public final SppSupport sppSupport;

    public ConnectionSpecificSupport(BandDeviceSupport support) {
        // Only stores the support; the SppSupport connection starts null, so sendCommand drops
        // commands until it is set.
        this.sppSupport = new SppSupport(support);
    }
}
