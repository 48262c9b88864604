package quickapp;

import android.content.Intent;

import bandservice.AbstractService;

import com.quadalor.BandManager.service.devices.BandDeviceSupport;
import com.quadalor.proto.xiaomi.XiaomiProto;

import firmware.FirmwareFile;

import java.util.HashMap;
import java.util.List;

/**
 * Command type 20: quick apps (rpk). Subtype 0 is the app list, 1 an install, 3 a delete.
 */
public final class QuickAppService extends AbstractService {
    /**
     * App id to the sha the band gave for it in the last app list; a delete must send it back.
     */
    public static final HashMap appShaMap = new HashMap();

    public QuickAppService(BandDeviceSupport support) {
        super(support);
    }

    @Override
    public void handleCommand(XiaomiProto.Command command) {
        if (command.subtype == 0) {
            // A command without rpkMessage is reported as an empty list.
            List<XiaomiProto.RpkInfoList> apps = command.rpkMessage == null ? new java.util.ArrayList<>() : command.rpkMessage.rpkList;
            // Cleared before refilling, so ids absent from the new list lose their sha.
            appShaMap.clear();
            Intent intent = support.appChangedIntent(0);
            // Extras run from index 0 to app_count - 1, as app_name<i> and app_id<i>.
            intent.putExtra("app_count", apps.size());
            for (int i = 0; i < apps.size(); i++) {
                XiaomiProto.RpkInfoList app = apps.get(i);
                appShaMap.put(app.id, app.sha.toByteArray());
                intent.putExtra("app_name" + i, app.name);
                intent.putExtra("app_id" + i, app.id);
            }
            support.sendAppChanged(intent);
        } else if (command.subtype == 3) {
            BandDeviceSupport.logger.info("delete rpk result {}", command.status);
        } else {
            // Every other subtype, install included, goes to the upload handling.
            handleUpload(command);
        }
    }

    // The band's list changed, so it is asked for again.
    @Override
    public void onInstalled(FirmwareFile file) {
        // Type 20 with subtype 0 is the app list request.
        support.sendSimpleCommand(20, "request quick app list", 0);
    }
}
