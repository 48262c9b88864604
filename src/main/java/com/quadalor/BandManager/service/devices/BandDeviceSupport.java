package com.quadalor.BandManager.service.devices;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import bandservice.AbstractService;
import bandservice.ConnectionSpecificSupport;
import bandservice.SppSupport;
import bandservice.WatchfaceService;

import com.quadalor.BandManager.impl.GBDevice;
import com.quadalor.proto.xiaomi.XiaomiProto;

import connection.BtClassicConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import quickapp.QuickAppService;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app side of one band: the auth handshake and the services by command type.
 * Handshake: once the socket is open the band sends Command{type 1, subtype 0, data = nonce}; the
 * app answers Command{1, 1, data = HMAC-SHA256(auth key, nonce)}; the band replies
 * Command{1, 2, status 0} when the key is right, anything else refuses it.
 */
public class BandDeviceSupport {
    public static final Logger logger = LoggerFactory.getLogger(BandDeviceSupport.class);
    public static final String ACTION_APP_CHANGED = "com.quadalor.BandManager.gbdevice.action.device_app_changed";

    public String authKey;
    public GBDevice device;
    public BluetoothAdapter adapter;
    public Context context;
    /**
     * Keyed by Command.type. Type 1 is never looked up here, because onCommand handles auth before
     * the lookup.
     */
    public final LinkedHashMap<Integer, AbstractService> serviceMap = new LinkedHashMap<>();
    public final QuickAppService quickAppService = new QuickAppService(this);
    public final WatchfaceService watchfaceService = new WatchfaceService(this);
    public final ConnectionSpecificSupport connectionSupport = new ConnectionSpecificSupport(this);

    /**
     * Field initialisers have already run, so both services exist when they are registered.
     */
    public BandDeviceSupport() {
        serviceMap.put(20, quickAppService);
        serviceMap.put(4, watchfaceService);
    }

    public ConnectionSpecificSupport getConnectionSpecificSupport() {
        return connectionSupport;
    }

    /**
     * While no connection is set the command is dropped with a warning; nothing is queued for
     * later.
     */
    public void sendCommand(String task, XiaomiProto.Command command) {
        BtClassicConnection connection = connectionSupport.sppSupport.connection;
        if (connection == null) {
            logger.warn("Not connected, dropping {}", task);
            return;
        }
        logger.debug("Sending {}", task);
        connection.write(command.toByteArray());
    }

    public void sendSimpleCommand(int type, String task, int subtype) {
        sendCommand(task, XiaomiProto.Command.newBuilder().setType(type).setSubtype(subtype).build());
    }

    public void dispose() {
        SppSupport spp = connectionSupport.sppSupport;
        // Nulling the connection makes later sendCommand calls drop with a warning, and a second
        // dispose does nothing.
        if (spp.connection != null) {
            spp.connection.dispose();
            spp.connection = null;
        }
    }

    public void onConnected() {
        // Needs a set connection; SppSupport.onConnectionEstablished calls this.
        connectionSupport.sppSupport.connection.setDeviceState(GBDevice.State.AUTHENTICATING);
    }

    public void onCommand(XiaomiProto.Command command) {
        if (command.type == 1) {
            onAuthCommand(command);
            return;
        }
        AbstractService service = serviceMap.get(command.type);
        if (service == null) {
            logger.warn("No service for command type {}", command.type);
            return;
        }
        service.handleCommand(command);
    }

    private void onAuthCommand(XiaomiProto.Command command) {
        if (command.subtype == 0) {
            // A missing or empty key, or a missing nonce, ends the attempt before any answer is
            // sent.
            if (authKey == null || authKey.isEmpty() || command.data == null) {
                authFailed("未设置授权码，无法连接手环");
                return;
            }
            sendCommand("auth answer", XiaomiProto.Command.newBuilder().setType(1).setSubtype(1).setData(authProof(authKey, command.data)).build());
        } else if (command.status == 0) {
            connectionSupport.sppSupport.connection.setDeviceState(GBDevice.State.INITIALIZED);
        } else {
            authFailed("授权码错误，手环拒绝连接");
        }
    }

    private void authFailed(String message) {
        // The result is broadcast first, then the connection is dropped.
        Intent intent = appChangedIntent(2);
        intent.putExtra("auth_result", message);
        intent.putExtra("auth_code", 1);
        sendAppChanged(intent);
        dispose();
    }

    /**
     * HMAC-SHA256 over the nonce, keyed with the key's UTF-8 bytes; the proof is always 32 bytes.
     * An empty key makes SecretKeySpec throw, which onAuthCommand rules out.
     */
    public static byte[] authProof(String key, byte[] nonce) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return mac.doFinal(nonce);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Install progress and results: status 2 while the file is sent, 1 installed, 3 refused by
     * the band, 4 failed.
     */
    public void reportInstall(int status, String message) {
        Intent intent = appChangedIntent(1);
        intent.putExtra("app_status", status);
        intent.putExtra("app_msg", message);
        sendAppChanged(intent);
    }

    public Intent appChangedIntent(int actionType) {
        return new Intent(ACTION_APP_CHANGED).putExtra("device_app_action_type", actionType);
    }

    public void sendAppChanged(Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
