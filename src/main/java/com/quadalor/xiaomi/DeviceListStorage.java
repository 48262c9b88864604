/*
 * Persists the device list in a private file in the app's storage using Java serialization. Saving
 * replaces the whole file. Loading returns an empty list when the file is missing, and when
 * reading fails it deletes the file so the next load starts fresh. deviceListFileExists checks the
 * same directory that openFileInput reads from.
 */
package com.quadalor.xiaomi;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DeviceListStorage {
  private static final String FILENAME = "device_list.ser";

  /**
   * Returns false on any IO failure instead of throwing; MODE_PRIVATE overwrites any earlier file
   * rather than appending to it.
   */
  public static boolean saveDeviceList(Context context, List<DeviceInfo> deviceList) {
    try (FileOutputStream fos = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
         ObjectOutputStream oos = new ObjectOutputStream(fos)) {
      oos.writeObject(deviceList);
      return true;
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }
  }

  public static List<DeviceInfo> loadDeviceList(Context context) {
    if (!deviceListFileExists(context)) {
      return new ArrayList<>();
    }

    try (FileInputStream fis = context.openFileInput(FILENAME);
         ObjectInputStream ois = new ObjectInputStream(fis)) {
      Object obj = ois.readObject();
      // Only the outer type is checked, not the elements, so a list of other objects gets through
      // here and fails later when an element is used as a DeviceInfo.
      if (obj instanceof List<?>) {
        @SuppressWarnings("unchecked")
        List<DeviceInfo> result = (List<DeviceInfo>) obj;
        return result;
      } else {
        throw new ClassCastException("Expected List<DeviceInfo> but got " + obj.getClass());
      }

    } catch (IOException | ClassNotFoundException | ClassCastException e) {
      // 文件损坏、类变更、或磁盘错误
      e.printStackTrace();
      // 删除损坏文件
      deleteDeviceList(context);
      // 返回默认值（如空列表），而不是 null
      return new ArrayList<>();
    }
  }

  public static boolean deleteDeviceList(Context context) {
    return context.deleteFile(FILENAME);
  }

  public static boolean deviceListFileExists(Context context) {
    File file = new File(context.getFilesDir(), FILENAME);
    return file.exists();
  }
}
