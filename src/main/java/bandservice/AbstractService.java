package bandservice;

import com.quadalor.BandManager.service.devices.BandDeviceSupport;
import com.quadalor.proto.xiaomi.XiaomiProto;

import firmware.FirmwareFile;

import java.util.Arrays;

/**
 * One command type of the band protocol. A service that installs files streams pendingFile to
 * the band in chunks: the band answers the start command (status 0 = ready), acknowledges each
 * chunk (subtype 2) with the percentage received, and sends the result (subtype 5, status 0 =
 * installed).
 */
public abstract class AbstractService {
    public static final int CHUNK_SIZE = 4096;

    public final BandDeviceSupport support;
    public FirmwareFile pendingFile;
    public int sentBytes;

    public AbstractService(BandDeviceSupport support) {
        this.support = support;
    }

    public void initialize() {
        pendingFile = null;
        sentBytes = 0;
    }

    public abstract void handleCommand(XiaomiProto.Command command);

    public abstract void onInstalled(FirmwareFile file);

    public final void handleUpload(XiaomiProto.Command command) {
        FirmwareFile file = pendingFile;
        if (file == null) {
            return;
        }
        if (command.subtype == 5) {
            pendingFile = null;
            if (command.status == 0) {
                support.reportInstall(1, "应用安装成功");
                onInstalled(file);
            } else {
                support.reportInstall(4, "应用安装失败");
            }
        } else if (command.subtype == 2) {
            support.reportInstall(2, "正在安装应用 " + command.status + "%");
            if (sentBytes < file.bytes.length) {
                sendChunk(command.type, file);
            }
        } else if (command.status == 0) {
            sentBytes = 0;
            sendChunk(command.type, file);
        } else {
            pendingFile = null;
            support.reportInstall(3, "手环拒绝安装: " + command.status);
        }
    }

    private void sendChunk(int type, FirmwareFile file) {
        int end = Math.min(sentBytes + CHUNK_SIZE, file.bytes.length);
        byte[] chunk = Arrays.copyOfRange(file.bytes, sentBytes, end);
        sentBytes = end;
        support.sendCommand("upload " + file.id, XiaomiProto.Command.newBuilder().setType(type).setSubtype(2).setData(chunk).build());
    }
}
