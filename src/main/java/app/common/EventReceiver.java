/*
 * Routes broadcasts to one owner object, and the type fixed at construction decides both which
 * owner class is expected and which action is handled. Type 0 watches battery changes and posts a
 * power-state runnable to its ReceiverHolder's handler. Types 2 and 3 react to Bluetooth bond
 * changes by starting a connection through their activity. Any other type turns gesture-log
 * broadcasts into log lines, status values and issue flags on MainEntryActivity's view model. Each
 * branch casts owner unchecked, so a mismatched owner and type throws ClassCastException, while
 * broadcasts with any other action are ignored.
 */
package app.common;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Handler;
import android.util.Log;

import app.ui.DialogDismissListener;

import com.quadalor.BandManager.BandManagerActivity;
import com.quadalor.remotecontrol.BandAppNewActivity;
import com.quadalor.remotecontrol.MainEntryActivity;
import com.quadalor.ui.dashboard.IssueType;

public final class EventReceiver extends BroadcastReceiver {

    /**
     * Case 1 has no branch, so type 1, like any other unlisted value, takes the gesture-log
     * default path.
     */
    public final int type;
    /**
     * Must be a ReceiverHolder for type 0, a BandManagerActivity for 2, a BandAppNewActivity for 3
     * and a MainEntryActivity otherwise.
     */
    public final Object owner;

    public EventReceiver(Object owner, int type){
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // type selects which owner and which broadcast this receiver handles
        switch (this.type) {
            case 0:
                // The result is posted rather than handled here, so it runs on the thread of the
                // holder's Handler and is dropped if ReceiverHolder.release clears that handler
                // first.
                if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                    // EXTRA_PLUGGED is 0 when unplugged and falls back to -1 when the extra is
                    // absent, so both count as on battery; any positive plug type counts as
                    // powered.
                    boolean onBattery = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) <= 0;
                    ((Handler) ((ReceiverHolder) owner).handler).post(new PowerStateRunnable(1, this, onBattery));
                }
                // Each case returns instead of breaking, so control never falls into the next
                // case.
                return;
            case 2:
                if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
                    BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // BOND_NONE as the fallback means a missing extra is never taken as bonded.
                    int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                    intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_NONE);
                    Log.d("BLE_Demo", "Bond state changed: " + bondState);
                    // Only a finished bond with a known device starts a connection; BONDING and
                    // NONE events are just logged.
                    if (bondState == BluetoothDevice.BOND_BONDED && bluetoothDevice != null) {
                        Log.d("BLE_Demo", "Device paired successfully: " + bluetoothDevice.getAddress());
                        ((BandManagerActivity) owner).bluetoothHelper.connectToAddress(bluetoothDevice.getAddress());
                    }
                }
                return;
            case 3:
                if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Integer.MIN_VALUE as the fallback matches no bond constant, so a broadcast
                    // missing either extra passes every branch below.
                    int previousBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, Integer.MIN_VALUE);
                    int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, Integer.MIN_VALUE);
                    Log.d("Manage_Band_App", "Bonding state , new state :" + bondState);
                    // Returning here keeps the equals call and getAddress from running on a null
                    // device.
                    if (device == null) return;
                    BandAppNewActivity activity = (BandAppNewActivity) this.owner;
                    // Events for other devices, or events that arrive while no connect attempt is
                    // running, are ignored, so unrelated pairing never triggers a connect.
                    if (device.equals(activity.bluetoothDevice) && activity.isConnecting) {
                        if (bondState == BluetoothDevice.BOND_BONDED) {
                            // The flag is cleared before connecting, so a repeated BONDED
                            // broadcast for the same device fails the check above and does not
                            // connect a second time.
                            activity.isConnecting = false;
                            activity.bandManager.connectToAddress(device.getAddress());
                        } else if (bondState == BluetoothDevice.BOND_NONE && previousBondState == BluetoothDevice.BOND_BONDING) {
                            // Reached when bonding went from BONDING back to NONE, meaning pairing
                            // did not finish: the attempt ends, the status shows not connected and
                            // a dialog asks the user to allow pairing on both band and phone.
                            activity.isConnecting = false;
                            activity.viewModel.setStatus("未连接");
                            new AlertDialog.Builder(activity)
                                    .setTitle("设备绑定确认")
                                    .setMessage("设备配对后才能连接，请分别在手环和手机端允许配对请求。")
                                    .setPositiveButton("已知晓", new DialogDismissListener(2))
                                    .create()
                                    .show();
                        } else if (bondState == BluetoothDevice.BOND_NONE && previousBondState == BluetoothDevice.BOND_BONDED) {
                            // An existing bond was removed, so a new one is requested;
                            // isConnecting stays true, so the BONDED event that follows reaches
                            // the connect branch above.
                            Log.d("Manage_Band_App", "Existing bond removed, creating new bond");
                            device.createBond();
                        }
                    }
                }
                return;
            default:
                if ("com.quadalor.remotecontrol.action.GESTURE_LOG".equals(intent.getAction())) {
                    Log.d("BroadCastReceiver", "Log received from broadcast.");
                    // LOG_CODE falls back to 0, which matches no code below and ends in the final
                    // else; LOG_TEXT is null when the extra is absent.
                    final int code = intent.getIntExtra("LOG_CODE", 0);
                    final String message = intent.getStringExtra("LOG_TEXT");
                    final long timestamp = intent.getLongExtra("LOG_TIME_STAMP", 0);
                    MainEntryActivity activity = (MainEntryActivity) owner;

                    // Codes group by hundreds, judged by their log text: 1xx for the health app,
                    // 2xx for the device link, 3xx for the message interface, 4xx for the
                    // background service, 5xx for the screen control service; 6xx and 7xx log the
                    // received text as it is.
                    if (code == 100) {
                        activity.viewModel.issueInput.setValue(message);
                        activity.viewModel.loadingState.setValue(true);
                        activity.viewModel.addLog(MainEntryActivity.formatLogLine(timestamp, "检测到" + message + "已启动"));
                        // Cleared only when HEALTH_APP_NOT_STARTED is the current issue, so an
                        // app-started event never hides a different issue.
                        if (activity.viewModel.issueType.getValue() == IssueType.HEALTH_APP_NOT_STARTED) {
                            activity.viewModel.setIssue(IssueType.NONE);
                        }
                    } else if (code == 101) {
                        activity.viewModel.issueInput.setValue(message);
                        activity.viewModel.loadingState.setValue(false);
                        activity.viewModel.addLog(MainEntryActivity.formatLogLine(timestamp, "检测到" + message + "未运行"));
                        activity.setIssueIfNone(IssueType.HEALTH_APP_NOT_STARTED);

                    } else if (code == 102) {
                        activity.viewModel.addLog(MainEntryActivity.formatLogLine(timestamp, "检测到未安装手环端应用"));
                        activity.setIssueIfNone(IssueType.BAND_APP_NOT_INSTALLED);
                    } else if (code == 200) {
                        activity.viewModel.statusText.setValue(message);
                        // flagState is set true only by code 200 and false by 202 and 203, each
                        // alongside the raw message in statusText.
                        activity.viewModel.flagState.setValue(true);
                        activity.viewModel.addLog(MainEntryActivity.formatLogLine(timestamp, "已连接设备" + message));
                    } else if (code == 203) {
                        activity.viewModel.statusText.setValue(message);
                        activity.viewModel.flagState.setValue(false);
                        activity.viewModel.addLog(MainEntryActivity.formatLogLine(timestamp, "获取" + message + "失败"));
                        // Codes 203 and 202 both raise DEVICE_NOT_AVAILABLE; they differ only in
                        // the wording of the log line.
                        activity.setIssueIfNone(IssueType.DEVICE_NOT_AVAILABLE);
                    } else if (code == 202) {
                        activity.viewModel.statusText.setValue(message);
                        activity.viewModel.flagState.setValue(false);
                        activity.viewModel.addLog(MainEntryActivity.formatLogLine(timestamp, "没有找到可用的" + message));
                        activity.setIssueIfNone(IssueType.DEVICE_NOT_AVAILABLE);
                    } else if (code == 300) {
                        activity.viewModel.addLog(MainEntryActivity.formatLogLine(timestamp, "注册消息接口成功"));
                    } else if (code == 304) {
                        activity.viewModel.addLog(MainEntryActivity.formatLogLine(timestamp, "等待接收控制命令..."));
                    } else if (code == 301) {
                        activity.viewModel.addLog(MainEntryActivity.formatLogLine(timestamp, "注册消息接口失败"));
                        activity.setIssueIfNone(IssueType.MESSAGE_API_REG_FAILURE);
                    } else if (code == 302) {
                        activity.viewModel.addLog(MainEntryActivity.formatLogLine(timestamp, "已注销消息接口"));
                    } else if (code == 303) {
                        activity.viewModel.addLog(MainEntryActivity.formatLogLine(timestamp, "注销消息接口失败"));
                    } else if (code == 400) {
                        activity.viewModel.addLog(MainEntryActivity.formatLogLine(timestamp, ("后台服务已创建")));
                    } else if (code == 401) {
                        activity.viewModel.addLog(MainEntryActivity.formatLogLine(timestamp, "后台服务已启动"));
                    } else if (code == 402) {
                        activity.viewModel.addLog(MainEntryActivity.formatLogLine(timestamp, "后台服务已销毁"));
                    } else if (code == 500) {
                        activity.viewModel.addLog(MainEntryActivity.formatLogLine(timestamp, "获取屏幕控制服务成功"));
                    } else if (code == 501) {
                        activity.viewModel.addLog(MainEntryActivity.formatLogLine(timestamp, "获取屏幕控制服务失败"));
                        activity.setIssueIfNone(IssueType.OBTAIN_CONTROL_SERVICE_FAILURE);
                    } else if (code == 600) {
                        // Codes 600 and 601 log the sender's text unchanged, with no status or
                        // issue change.
                        activity.viewModel.addLog(MainEntryActivity.formatLogLine(timestamp, message));
                    } else if (code == 601) {
                        activity.viewModel.addLog(MainEntryActivity.formatLogLine(timestamp, message));
                    } else if (code == 701) {
                        activity.viewModel.addLog(MainEntryActivity.formatLogLine(timestamp, message));
                        // Raises MI_HOME_NOT_CONFIGURED; a later 702 or 703 clears it only while
                        // it is still the current issue.
                        activity.setIssueIfNone(IssueType.MI_HOME_NOT_CONFIGURED);
                    } else if (code == 702 || code == 703) {
                        activity.viewModel.addLog(MainEntryActivity.formatLogLine(timestamp, message));
                        if (activity.viewModel.issueType.getValue() == IssueType.MI_HOME_NOT_CONFIGURED) {
                            activity.viewModel.setIssue(IssueType.NONE);
                        }
                    } else {
                        // Unknown codes, including the fallback 0, still log their message, so no
                        // received broadcast goes unrecorded.
                        activity.viewModel.addLog(MainEntryActivity.formatLogLine(timestamp, message));
                    }

                }
        }
    }
}
