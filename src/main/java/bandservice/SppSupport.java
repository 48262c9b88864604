package bandservice;

import com.quadalor.BandManager.service.devices.BandDeviceSupport;
import com.quadalor.proto.xiaomi.XiaomiProto;

import connection.BtClassicConnection;
import support.AbstractDeviceSupport;

import java.io.IOException;

/**
 * Joins the RFCOMM connection to the band support: the connection hands it each frame it reads,
 * and it hands the decoded command on.
 */
public final class SppSupport extends AbstractDeviceSupport {
    public final BandDeviceSupport support;
    public BtClassicConnection connection;

    public SppSupport(BandDeviceSupport support) {
        this.support = support;
    }

    /**
     * Puts the device into AUTHENTICATING, so the connection field must already be set before this
     * runs.
     */
    public final void onConnectionEstablished() {
        support.onConnected();
    }

    /**
     * A frame that does not parse is logged and dropped without reaching support.onCommand.
     */
    public final void onSocketRead(byte[] frame) {
        XiaomiProto.Command command;
        try {
            command = XiaomiProto.Command.parseFrom(frame);
        } catch (IOException e) {
            BandDeviceSupport.logger.warn("Dropping a frame that does not parse", e);
            return;
        }
        support.onCommand(command);
    }
}
