/*
 * Finds, bonds and connects a band over Bluetooth, then sends it requests to list, install and
 * uninstall apps. A BLE scan fills seenDevices through onDeviceDiscovered and passes bands of
 * known type to the activity's view model or to discoveryCallback. connectToAddress then bonds a
 * new device or, once it is bonded, builds a BandDeviceSupport and opens its RFCOMM connection.
 * The list, install and uninstall calls need currentDevice and deviceService set and the device
 * initialized. disconnect disposes the support and clears currentDevice.
 */
package app.auth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.BluetoothLeScanner;
import app.listeners.CallbackAdapter;
import app.tasks.SwitchRunnable;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import appmanagement.AppManagementViewModel;
import appmanagement.BtDevice;
import bandservice.AbstractService;
import bandservice.SppSupport;
import bandservice.WatchfaceService;
import com.quadalor.BandManager.device.DeviceType;
import com.quadalor.BandManager.impl.GBDevice;
import com.quadalor.common.PrefsHelper;
import com.quadalor.BandManager.service.devices.BandDeviceSupport;
import com.quadalor.BandManager.service.devices.DeviceUuids;
import com.quadalor.proto.xiaomi.XiaomiProto;
import com.quadalor.remotecontrol.BandAppLegacyActivity;
import com.google.protobuf.ByteString;
import connection.BtClassicConnection;
import firmware.FirmwareFile;
import org.slf4j.Logger;
import quickapp.QuickAppService;
import support.AbstractDeviceSupport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.regex.Pattern;

public final class BluetoothConnectionManager {
   /**
    * Set only when the context implements UiHost. Every use casts it to BandAppLegacyActivity, so
    * that is the only host type that works here.
    */
   public final UiHost uiHost;
   public final Context context;
   /**
    * Stays null when the system returns no Bluetooth service. The scan, stop and connect paths
    * check it before use.
    */
   public BluetoothAdapter bluetoothAdapter;
   public final AuthCodeExtractor authPreferences;
   public BluetoothDevice device;
   /**
    * Built by connectToAddress and cleared by disconnect. The list, install and uninstall paths
    * require it to be initialized.
    */
   public GBDevice currentDevice;
   /**
    * Created only when connectToAddress meets a device that is already bonded.
    */
   public BandDeviceSupport deviceService;
   public BluetoothGatt gatt;
   public BluetoothLeScanner leScanner;
   /**
    * True between startBleScan and stopBleScan. It blocks a second start and turns repeated stops
    * into no-ops.
    */
   public boolean scanning;
   public final ArrayList pendingDevices = new ArrayList();
   public BleScanCallback pendingCallback;
   /**
    * The no-argument constructor binds to the Looper of the thread that builds the manager, so
    * that thread must have one.
    */
   public final Handler handler;
   /**
    * Maps address to device for the current scan and is cleared at each start.
    */
   public final HashMap seenDevices;
   public final BleScanCallback scanCallback;
   /**
    * Receives found devices only when there is no UI host.
    */
   public BluetoothCallback discoveryCallback;
   public BluetoothCallback writeChannel;

   public BluetoothConnectionManager(Context context) {
      this.handler = new Handler();
      this.seenDevices = new HashMap();
      this.scanCallback = new BleScanCallback(this, 0);
      new CallbackAdapter(this, 1);

      if (context instanceof UiHost) {
         this.uiHost = (UiHost)context;
      } else {
         this.uiHost = null;
      }

      this.context = context;
      // getSystemService may return null here, which leaves bluetoothAdapter null.
      BluetoothManager manager = (BluetoothManager)context.getSystemService("bluetooth");
      if (manager != null) {
         this.bluetoothAdapter = manager.getAdapter();
      }

      this.authPreferences = new AuthCodeExtractor(context);
   }

   /**
    * Builds the device record and then, by bond state, either starts bonding or opens the RFCOMM
    * connection. A device that is not yet bonded needs a second call after bonding to be
    * connected.
    */
   public final void connectToAddress(String address) {
      BluetoothAdapter adapter = this.bluetoothAdapter;
      if (adapter != null && adapter.isEnabled() && address != null) {
         BluetoothDevice remoteDevice = adapter.getRemoteDevice(address);
         this.device = remoteDevice;
         if (remoteDevice == null) {
            Log.e("BtConnectionManager", "Device not found!");
         } else {
            Log.d("BtConnectionManager", "Attempting to pair with: " + address);
            String deviceAddress = this.device.getAddress();
            String deviceName = this.device.getName();
            BluetoothDevice bluetoothDevice = this.device;
            // Takes the first DeviceType, in declaration order, whose coordinator pattern matches
            // the whole name. It stays UNKNOWN if none matches or the name is null.
            DeviceType deviceType = DeviceType.UNKNOWN;
            for (DeviceType candidate : DeviceType.values()) {
               Pattern pattern = candidate.getCoordinator().getDeviceNamePattern();
               if (pattern != null && bluetoothDevice.getName() != null && pattern.matcher(bluetoothDevice.getName()).matches()) {
                  deviceType = candidate;
                  break;
               }
            }

            this.currentDevice = new GBDevice(deviceAddress, deviceName, deviceType);
            // The key the user chose last, from the key list or the account's device.
            this.currentDevice.authKey = PrefsHelper.getBandLastAuthKeys(this.context);
            this.currentDevice.isConnected();
            // Any other state, such as BOND_BONDING, falls through to the log below.
            if (this.device.getBondState() == BluetoothDevice.BOND_NONE) {
               // Only bonding starts here, and this call ends without connecting.
               this.device.createBond();
            } else if (this.device.getBondState() == BluetoothDevice.BOND_BONDED) {
               Log.d("BtConnectionManager", "Device is bond, try to authorise the device");
               BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
               if (defaultAdapter != null && defaultAdapter.isEnabled()) {
                  BandDeviceSupport support = new BandDeviceSupport();
                  this.deviceService = support;
                  GBDevice gbDevice = this.currentDevice;
                  Context appContext = this.context;
                  String authKey = gbDevice.authKey;
                  // A null saved key leaves the support's own default key in place.
                  if (authKey != null) {
                     support.authKey = authKey;
                  }

                  support.device = gbDevice;
                  support.adapter = defaultAdapter;
                  support.context = appContext;
                  // Each registered service is initialized before the connection is opened.
                  for (AbstractService service : support.serviceMap.values()) {
                     service.initialize();
                  }

                  // The SPP layer gets the same device, adapter and context as the outer support.
                  if (support.getConnectionSpecificSupport() != null) {
                     AbstractDeviceSupport baseSupport = support.getConnectionSpecificSupport().sppSupport;
                     baseSupport.device = gbDevice;
                     baseSupport.adapter = defaultAdapter;
                     baseSupport.context = appContext;
                  }

                  BandDeviceSupport service = this.deviceService;
                  if (service.getConnectionSpecificSupport() != null) {
                     SppSupport sppSupport = service.getConnectionSpecificSupport().sppSupport;
                     // The connection is made once and then reused on later calls while this
                     // sppSupport lives.
                     if (sppSupport.connection == null) {
                        UUID uuid = DeviceUuids.serviceUuid;
                        sppSupport.connection = new BtClassicConnection(sppSupport.adapter, sppSupport.device, sppSupport.context, sppSupport, uuid);
                     }

                     BtClassicConnection connection = sppSupport.connection;
                     BluetoothSocket socket;
                     // Counts as connected only if the device reports connected and a socket
                     // exists that is itself connected.
                     boolean connected = connection.device.isConnected() && (socket = connection.socket) != null && socket.isConnected();
                     Logger logger = BtClassicConnection.logger;
                     if (connected) {
                        logger.info("Ignoring connect() because already connected.");
                     } else {
                        GBDevice target = connection.device;
                        String targetName = target.name;
                        String targetAddress = target.address;
                        logger.info("Attempting to connect to {} ({})", targetName, targetAddress);
                        BluetoothAdapter connectionAdapter = connection.adapter;
                        // Discovery is cancelled first because a running discovery slows a socket
                        // connect.
                        connectionAdapter.cancelDiscovery();
                        // The prior state is kept so that a failure to create the socket restores
                        // it instead of leaving the device in CONNECTING.
                        GBDevice.State previousState = target.state;
                        connection.setDeviceState(GBDevice.State.CONNECTING);
                        try {
                           // This only creates the socket, for a device looked up again from the
                           // stored address.
                           connection.socket = connectionAdapter.getRemoteDevice(targetAddress).createRfcommSocketToServiceRecord(connection.uuid);
                        } catch (IOException e) {
                           logger.error("Unable to connect to RFCOMM endpoint: ", e);
                           connection.setDeviceState(previousState);
                           connection.socket = null;
                           return;
                        }

                        logger.debug("Socket created, connecting in handler");
                        Handler connectionHandler = connection.handler;
                        // The connect runs when the connection's handler takes message 0, which is
                        // put ahead of anything already queued. So this method returns before the
                        // link is up.
                        connectionHandler.sendMessageAtFrontOfQueue(connectionHandler.obtainMessage(0));
                     }
                  } else {
                     BandDeviceSupport.logger.error("getConnectionSpecificSupport returned null, could not connect");
                  }
               }
            } else {
               Log.d("BtConnectionManager", "It's in bonding status:  " + address);
            }
         }
      } else {
         Log.e("BtConnectionManager", "Bluetooth not supported or MAC address is null");
      }
   }

   /**
    * Disposes the support only when a device was set, and releases any GATT client. A second call
    * does nothing, since both parts check for null first.
    */
   public final void disconnect() {
      GBDevice connectedDevice = this.currentDevice;
      if (connectedDevice != null) {
         if (this.deviceService != null) this.deviceService.dispose();
         this.currentDevice = null;
      }

      BluetoothGatt currentGatt = this.gatt;
      if (currentGatt != null) {
         currentGatt.disconnect();
         this.gatt.close();
         this.gatt = null;
      }

   }

   /**
    * Asks the band for its quick app list with command type 20, the same type the rpk install and
    * delete commands use.
    */
   public final void requestBandAppList() {
      GBDevice connectedDevice = this.currentDevice;
      if (connectedDevice != null && this.deviceService != null && connectedDevice.isInitialized()) {
         this.deviceService.quickAppService.support.sendSimpleCommand(20, "request quick app list", 0);
      } else {
         // Without a connection, the user gets a toast only when a UI host exists.
         UiHost host = this.uiHost;
         if (host != null) {
            BandAppLegacyActivity activity = (BandAppLegacyActivity)host;
            Toast toast = Toast.makeText(activity, "设备未连接，无法获取手环应用信息", Toast.LENGTH_SHORT);
            toast.show();
            Log.d("BtConnectionManager", "Device not connected， not able to get band app info.");
         }
      }

   }

   /**
    * Parses the file at uri and sends the matching install start command, checking rpk first and
    * then watchface. If there is no support object or no initialized device, it falls through to
    * the not-connected message.
    */
   public final void installPackage(Uri uri) {
      UiHost host = this.uiHost;
      BandAppLegacyActivity activity;
      if (uri == null) {
         // Only a UI host is told; the new screen builds the manager with no host.
         if (host != null) {
            activity = (BandAppLegacyActivity)host;
            activity.showMessage("\u5b89\u88c5\u5931\u8d25\uff0c\u65e0\u6cd5\u83b7\u53d6\u5b89\u88c5\u6587\u4ef6");
         }
         Log.e("BtConnectionManager", "Invalid RPK URI");
      } else {
         if (this.deviceService != null) {
            GBDevice connectedDevice = this.currentDevice;
            if (connectedDevice != null && connectedDevice.isInitialized()) {
               BandDeviceSupport support = this.deviceService;
               FirmwareFile firmwareFile = new FirmwareFile(support.context, uri);
               Logger logger = BandDeviceSupport.logger;
               // An invalid file only logs a warning, and the user sees no message.
               if (!firmwareFile.valid) {
                  logger.warn("Uri {} is not valid", uri);
                  return;
               }

               // A file flagged as both rpk and watchface goes down the rpk path.
               if (firmwareFile.isRpk) {
                  QuickAppService quickAppService = support.quickAppService;
                  // The parsed file is stored on the service before the start command goes out.
                  // The command itself carries only the id and the byte count.
                  quickAppService.pendingFile = firmwareFile;
                  String taskName = "install rpk " + firmwareFile.id;
                  XiaomiProto.Command command = XiaomiProto.Command.newBuilder().setType(20).setSubtype(1).setRpkMessage(XiaomiProto.RpkMessage.newBuilder().setRpkInfo(XiaomiProto.RpkInfo.newBuilder().setId(firmwareFile.id).setSize(firmwareFile.bytes.length).setUnknown2(3))).build();
                  quickAppService.support.sendCommand(taskName, command);
                  return;
               }

               if (firmwareFile.isWatchface) {
                  WatchfaceService watchfaceService = support.watchfaceService;
                  watchfaceService.pendingFile = firmwareFile;
                  String taskName = "install watchface " + firmwareFile.id;
                  XiaomiProto.Command command = XiaomiProto.Command.newBuilder().setType(4).setSubtype(4).setWatchface(XiaomiProto.Watchface.newBuilder().setWatchfaceInstallStart(XiaomiProto.WatchfaceInstallStart.newBuilder().setId(firmwareFile.id).setSize(firmwareFile.bytes.length))).build();
                  watchfaceService.support.sendCommand(taskName, command);
                  return;
               }

               // A file of neither type is logged and dropped, with no message to the user.
               logger.warn("Unknown fwhelper for {}", uri);
               return;
            }
         }

         // Reached when deviceService is null or the device is absent or not initialized.
         if (host != null) {
            activity = (BandAppLegacyActivity)host;
            activity.showMessage("设备未连接，无法安装应用");
         }

         Log.e("BtConnectionManager", "Device is not connected");
      }

   }

   /**
    * Each address is handled once per scan. It is recorded even when the device is then skipped
    * for a null name or unknown type, so a name that shows up later in that scan is not offered.
    */
   public final void onDeviceDiscovered(BluetoothDevice bluetoothDevice) {
      String address = bluetoothDevice.getAddress();
      HashMap discovered = this.seenDevices;
      if (!discovered.containsKey(address)) {
         discovered.put(address, bluetoothDevice);
         String name = bluetoothDevice.getName();
         if (name == null) {
            return;
         }

         // Uses detectType on the name, not the coordinator loop that connectToAddress runs.
         if (DeviceType.detectType(name) == DeviceType.UNKNOWN) {
            return;
         }

         // A UI host gets the device in its view model. Otherwise discoveryCallback, if set, gets
         // it, and never both.
         UiHost host = this.uiHost;
         if (host != null) {
            BandAppLegacyActivity activity = (BandAppLegacyActivity)host;
            Log.d("MainEntryActivity", "onDeviceDiscovered, device name:" + bluetoothDevice.getName());
            activity.bandViewModel.addBtDevice(new BtDevice(bluetoothDevice.getName(), bluetoothDevice.getAddress()));
         } else if (this.discoveryCallback != null) {
            this.discoveryCallback.onDeviceFound(bluetoothDevice);
         }
      }

   }

   /**
    * Starts a BLE scan whose results reach onDeviceDiscovered; it stops by itself after 15 s.
    */
   public final void startBleScan() {
      BluetoothAdapter adapter = this.bluetoothAdapter;
      // A start during a running scan is refused with the same log as a missing or disabled
      // adapter.
      if (this.scanning || adapter == null || !adapter.isEnabled()) {
         Log.w("BtConnectionManager", "Cannot start scan: Bluetooth adapter is not available or turned off");
         return;
      }
      this.leScanner = adapter.getBluetoothLeScanner();
      // Clearing the seen set lets devices from an earlier scan be offered again.
      this.seenDevices.clear();
      this.scanning = true;
      if (this.uiHost != null) {
         ((BandAppLegacyActivity)this.uiHost).bandViewModel.isSearchingDevices.setValue(Boolean.TRUE);
      }
      this.leScanner.startScan(this.scanCallback);
      this.handler.postDelayed(new SwitchRunnable(this, 11), 15000L);
   }

   public final void stopBleScan() {
      Log.d("BtConnectionManager", "stop ble scan.");
      // The scanning guard makes repeat calls do nothing.
      if (this.scanning) {
         // The flag is cleared before stopScan, so it is reset even if stopping fails.
         this.scanning = false;
         BluetoothAdapter adapter = this.bluetoothAdapter;
         if (adapter != null && adapter.isEnabled()) {
            try {
               this.leScanner.stopScan(this.scanCallback);
            } catch (IllegalStateException e) {
               Log.e("BtConnectionManager", "Failed to stop scan: Bluetooth not enabled", e);
            }
         } else {
            Log.w("BtConnectionManager", "Cannot stop scan: Bluetooth adapter is not available or turned off");
         }

         // The view model's searching flag is turned off even when stopScan could not run.
         UiHost host = this.uiHost;
         if (host != null) {
            BandAppLegacyActivity activity = (BandAppLegacyActivity)host;
            Log.d("MainEntryActivity", "onDiscoveryFinished: ");
            AppManagementViewModel viewModel = activity.bandViewModel;
            viewModel.isSearchingDevices.setValue(Boolean.FALSE);
         }
      }

   }

   /**
    * Needs a stored SHA for appId in QuickAppService.appShaMap. With none, nothing is sent and
    * nothing is shown.
    */
   public final void uninstallApp(String appId) {
      GBDevice connectedDevice = this.currentDevice;
      if (connectedDevice != null && this.deviceService != null && connectedDevice.isInitialized()) {
         AbstractService quickAppService = this.deviceService.quickAppService;
         HashMap shaMap = QuickAppService.appShaMap;
         if (shaMap.get(appId) != null) {
            String taskName = "delete rpk " + appId;
            // The delete command carries the app id and its stored SHA bytes.
            XiaomiProto.Command command = XiaomiProto.Command.newBuilder().setType(20).setSubtype(3).setRpkMessage(XiaomiProto.RpkMessage.newBuilder().setRpkDel(XiaomiProto.RpkInfoList.newBuilder().setId(appId).setSha(ByteString.copyFrom((byte[])shaMap.get(appId))))).build();
            BandDeviceSupport support = quickAppService.support;
            support.sendCommand(taskName, command);
            // A fresh list request follows the delete so the app list can reflect it.
            support.sendSimpleCommand(20, "request quick app list", 0);
         }
      } else if (this.uiHost != null) {
         BandAppLegacyActivity activity = (BandAppLegacyActivity)this.uiHost;
         activity.showMessage("设备未连接，无法卸载应用");
      }

   }
}
