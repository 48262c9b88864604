package connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import bandservice.SppSupport;

import com.quadalor.BandManager.impl.GBDevice;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * The RFCOMM link to one band. Message 0 on the handler makes the blocking connect; a reader
 * thread then hands each frame (a 4-byte big-endian length, then that many bytes) to the callback.
 */
public final class BtClassicConnection {
    public static final Logger logger = LoggerFactory.getLogger(BtClassicConnection.class);

    public final BluetoothAdapter adapter;
    public final GBDevice device;
    public final Context context;
    public final SppSupport callback;
    public final UUID uuid;
    public final HandlerThread thread = new HandlerThread("BtClassicConnection");
    public final Handler handler;
    public volatile BluetoothSocket socket;
    public volatile boolean disposed;

    public BtClassicConnection(BluetoothAdapter adapter, GBDevice device, Context context, SppSupport callback, UUID uuid) {
        this.adapter = adapter;
        this.device = device;
        this.context = context;
        this.callback = callback;
        this.uuid = uuid;
        thread.start();
        this.handler = new Handler(thread.getLooper(), this::handleMessage);
    }

    private boolean handleMessage(Message message) {
        if (message.what != 0) {
            return false;
        }
        BluetoothSocket current = socket;
        try {
            current.connect();
        } catch (IOException e) {
            logger.error("Unable to connect to RFCOMM endpoint: ", e);
            socket = null;
            setDeviceState(GBDevice.State.NOT_CONNECTED);
            return true;
        }
        setDeviceState(GBDevice.State.CONNECTED);
        // The band's first frame may come at once, so the state is set before reading starts.
        callback.onConnectionEstablished();
        new Thread(() -> readLoop(current), "BtClassicConnection-read").start();
        return true;
    }

    private void readLoop(BluetoothSocket current) {
        try {
            DataInputStream in = new DataInputStream(current.getInputStream());
            while (!disposed) {
                byte[] frame = new byte[in.readInt()];
                in.readFully(frame);
                callback.onSocketRead(frame);
            }
        } catch (IOException e) {
            if (!disposed) {
                logger.info("Connection to {} lost: {}", device.address, e.getMessage());
                setDeviceState(GBDevice.State.NOT_CONNECTED);
            }
        }
    }

    public synchronized void write(byte[] frame) {
        BluetoothSocket current = socket;
        if (current == null) {
            return;
        }
        try {
            DataOutputStream out = new DataOutputStream(current.getOutputStream());
            out.writeInt(frame.length);
            out.write(frame);
            out.flush();
        } catch (IOException e) {
            logger.error("Write to {} failed", device.address, e);
        }
    }

    public void setDeviceState(GBDevice.State state) {
        device.state = state;
        device.broadcastDeviceUpdate(context, GBDevice.DeviceUpdateSubject.CONNECTION_STATE);
    }

    public void dispose() {
        disposed = true;
        BluetoothSocket current = socket;
        socket = null;
        if (current != null) {
            try {
                current.close();
            } catch (IOException e) {
                logger.warn("Closing the socket failed", e);
            }
        }
        thread.quitSafely();
        setDeviceState(GBDevice.State.NOT_CONNECTED);
    }
}
