/*
 * Stand-in for a Xiaomi band (a device), for tests. Over Robolectric's shadow Bluetooth it is a
 * bonded device with a name and address, and it serves the RFCOMM socket the app opens to it: it
 * sends an auth nonce and accepts only HMAC-SHA256(auth key, nonce), lists the apps it holds with
 * their sha, takes an rpk (or watchface) upload in chunks, acknowledging each with the percentage
 * received and the end with a result, and deletes an app when its id and sha match.
 */
package stubs.band;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.protobuf.ByteString;
import com.quadalor.proto.xiaomi.XiaomiProto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class BandStandIn {
    public final String name;
    public final String address;
    public final String authKey;
    /** Installed apps: id to {name, sha}. */
    public final Map<String, Object[]> apps = Collections.synchronizedMap(new LinkedHashMap<>());
    public final Map<String, byte[]> watchfaces = Collections.synchronizedMap(new LinkedHashMap<>());
    public volatile boolean authenticated;
    public volatile boolean refused;

    private byte[] nonce;
    private String uploadId;
    private int uploadSize;
    private final ByteArrayOutputStream upload = new ByteArrayOutputStream();

    public BandStandIn(String name, String address, String authKey) {
        this.name = name;
        this.address = address;
        this.authKey = authKey;
    }

    /** Turns Bluetooth on and makes this band a bonded device of the adapter. */
    public BluetoothDevice pair() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        return device;
    }

    public void addApp(String id, String appName, byte[] sha) {
        apps.put(id, new Object[]{appName, sha});
    }

    /** Serves the app's socket on a thread of its own until the socket closes. */
    public Thread serve(BluetoothSocket socket) {
        Thread thread = new Thread(() -> {
            try {
                DataOutputStream out = new DataOutputStream(shadowOf(socket).getInputStreamFeeder());
                DataInputStream in = new DataInputStream(shadowOf(socket).getOutputStreamSink());
                nonce = new byte[16];
                new SecureRandom().nextBytes(nonce);
                send(out, command(1, 0, 0).setData(nonce));
                while (!refused) {
                    byte[] frame = new byte[in.readInt()];
                    in.readFully(frame);
                    XiaomiProto.Command reply = handle(XiaomiProto.Command.parseFrom(frame));
                    if (reply != null) {
                        send(out, reply);
                    }
                }
            } catch (IOException e) {
                // The app closed the socket.
            }
        }, "band-stand-in");
        thread.start();
        return thread;
    }

    private XiaomiProto.Command handle(XiaomiProto.Command request) {
        if (request.type == 1) {
            authenticated = request.data != null && Arrays.equals(request.data, hmac(authKey, nonce));
            refused = !authenticated;
            return command(1, 2, authenticated ? 0 : 1);
        }
        if (!authenticated) {
            return null;
        }
        if (request.type == 20 && request.subtype == 0) {
            XiaomiProto.RpkMessage list = XiaomiProto.RpkMessage.newBuilder();
            synchronized (apps) {
                for (Map.Entry<String, Object[]> app : apps.entrySet()) {
                    list.addRpkList(XiaomiProto.RpkInfoList.newBuilder().setId(app.getKey()).setName((String) app.getValue()[0])
                            .setSha(ByteString.copyFrom((byte[]) app.getValue()[1])));
                }
            }
            return command(20, 0, 0).setRpkMessage(list);
        }
        if (request.type == 20 && request.subtype == 3) {
            XiaomiProto.RpkInfoList del = request.rpkMessage.rpkDel;
            Object[] app = apps.get(del.id);
            boolean removed = app != null && Arrays.equals((byte[]) app[1], del.sha.toByteArray()) && apps.remove(del.id) != null;
            return command(20, 3, removed ? 0 : 1);
        }
        if (request.type == 20 && request.subtype == 1) {
            return startUpload(20, 1, request.rpkMessage.rpkInfo.id, request.rpkMessage.rpkInfo.size);
        }
        if (request.type == 4 && request.subtype == 4) {
            XiaomiProto.WatchfaceInstallStart start = request.watchface.watchfaceInstallStart;
            return startUpload(4, 4, start.id, start.size);
        }
        if (request.subtype == 2 && uploadId != null) {
            upload.write(request.data, 0, request.data.length);
            if (upload.size() < uploadSize) {
                return command(request.type, 2, (int) (100L * upload.size() / uploadSize));
            }
            return command(request.type, 5, finishUpload(request.type) ? 0 : 1);
        }
        return null;
    }

    private XiaomiProto.Command startUpload(int type, int subtype, String id, int size) {
        uploadId = id;
        uploadSize = size;
        upload.reset();
        return command(type, subtype, size > 0 ? 0 : 1);
    }

    // An rpk must be a zip whose manifest.json names the announced package.
    private boolean finishUpload(int type) {
        byte[] data = upload.toByteArray();
        String id = uploadId;
        uploadId = null;
        if (data.length != uploadSize) {
            return false;
        }
        if (type == 4) {
            watchfaces.put(id, data);
            return true;
        }
        JsonObject manifest = manifest(data);
        if (manifest == null || !id.equals(manifest.get("package").getAsString())) {
            return false;
        }
        try {
            addApp(id, manifest.has("name") ? manifest.get("name").getAsString() : id, MessageDigest.getInstance("SHA-256").digest(data));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    private static JsonObject manifest(byte[] data) {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (entry.getName().equals("manifest.json")) {
                    return JsonParser.parseReader(new InputStreamReader(zip, StandardCharsets.UTF_8)).getAsJsonObject();
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    private static XiaomiProto.Command command(int type, int subtype, int status) {
        return XiaomiProto.Command.newBuilder().setType(type).setSubtype(subtype).setStatus(status);
    }

    private static void send(DataOutputStream out, XiaomiProto.Command command) throws IOException {
        byte[] frame = command.toByteArray();
        out.writeInt(frame.length);
        out.write(frame);
        out.flush();
    }

    private static byte[] hmac(String key, byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return mac.doFinal(data);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
