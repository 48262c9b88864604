/*
 * An Android screen for scanning, picking and connecting to a band and installing a chosen file on
 * it. onCreate loads the layout, creates the Bluetooth and auth helpers, fills the views, attaches
 * listeners, asks for Bluetooth permissions if any are missing and registers a bond-state
 * receiver. onDestroy undoes that registration. Each helper and listener is handed the activity
 * itself, and the views, helpers and selected file are public fields that those objects can reach.
 */
package com.quadalor.BandManager;

import app.common.EventReceiver;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import app.auth.ButtonClickListener;
import app.auth.DeviceItemClickListener;
import app.auth.BluetoothCallback;
import app.auth.ActionClickListener;
import app.auth.AuthCodeExtractor;
import app.auth.BluetoothConnectionManager;

import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;

import app.ui.IdRes;
import app.ui.LayoutResources;

public class BandManagerActivity extends AppCompatActivity {

  /**
   * INITIAL_STATE is 0, so 1 - INITIAL_STATE is 1. These two values are passed to the listener
   * constructors so that one listener class can serve two different buttons.
   */
  public static final int INITIAL_STATE = 0;
  public Button scanButton;
  public Button connectButton;
  public Button installButton;
  public Button selectFileButton;
  public ListView deviceListView;
  public ArrayAdapter listAdapter;
  /**
   * Stays null until a pick returns data, and is replaced by each later successful pick.
   */
  public Uri selectedFileUri;
  public BluetoothConnectionManager bluetoothHelper;
  public AuthCodeExtractor deviceController;
  /**
   * Built with the activity and the value 2. It is registered in onCreate and unregistered in
   * onDestroy, so those two calls must stay paired.
   */
  public final EventReceiver bondStateReceiver = new EventReceiver(this, 2);

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 1024 must match the request code used when the file picker is started; a cancelled pick
    // leaves the previous selection unchanged.
    if (requestCode == 1024 && resultCode == RESULT_OK && data != null) {
      if (data.getData() != null) {
        selectedFileUri = data.getData();
      }
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutResources.activity_band_manager);
    bluetoothHelper = new BluetoothConnectionManager(this);
    deviceController = new AuthCodeExtractor(this);
    deviceListView = findViewById(IdRes.deviceList);
    scanButton = findViewById(IdRes.btnScan);
    selectFileButton = findViewById(IdRes.btnSelectFile);
    connectButton = findViewById(IdRes.btnConnectDevice);
    installButton = findViewById(IdRes.btnInstallRpk);
    // The list starts empty, so the ListView shows nothing until the list is filled.
    listAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
    deviceListView.setAdapter(listAdapter);
    // Scan takes selector 0 and select-file takes selector 1. Connect and install split 0 and 1
    // the same way on ActionClickListener.
    scanButton.setOnClickListener(new ButtonClickListener(this, INITIAL_STATE));
    deviceListView.setOnItemClickListener(new DeviceItemClickListener(this));
    connectButton.setOnClickListener(new ActionClickListener(this, INITIAL_STATE));
    installButton.setOnClickListener(new ActionClickListener(this, 1 - INITIAL_STATE));
    selectFileButton.setOnClickListener(new ButtonClickListener(this, 1 - INITIAL_STATE));
    // Both fields get their own callback before any permission prompt, so Bluetooth events
    // arriving later have a handler.
    bluetoothHelper.discoveryCallback = new BluetoothCallback(this);
    bluetoothHelper.writeChannel = new BluetoothCallback(this);
    String[] permissions = new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN};
    // The first missing permission triggers a single request for both permissions with code 100,
    // and break prevents a second prompt. If both are already granted, no prompt appears.
    for (String permission : permissions) {
      if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(this, permissions, 100);
        break;
      }
    }
    // The receiver only gets ACTION_BOND_STATE_CHANGED broadcasts.
    IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
    registerReceiver(bondStateReceiver, filter);
  }

  @Override
  public final void onDestroy() {
    // This runs before super.onDestroy so the receiver does not outlive the activity that
    // registered it.
    unregisterReceiver(bondStateReceiver);
    super.onDestroy();
  }

}
