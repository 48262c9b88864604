package bandservice;

import com.quadalor.BandManager.service.devices.BandDeviceSupport;
import com.quadalor.proto.xiaomi.XiaomiProto;

import firmware.FirmwareFile;

/**
 * Command type 4: watchface install.
 */
public final class WatchfaceService extends AbstractService {
    public WatchfaceService(BandDeviceSupport support) {
        super(support);
    }

    /**
     * Every type 4 command goes to handleUpload, whatever its subtype.
     */
    @Override
    public void handleCommand(XiaomiProto.Command command) {
        handleUpload(command);
    }

    /**
     * Nothing further happens once a watchface is installed.
     */
    @Override
    public void onInstalled(FirmwareFile file) {
    }
}
