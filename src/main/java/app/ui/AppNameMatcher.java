/*
 * Adapts three different comparisons to one Predicate, picked by `kind`. Kinds 0 and 1 check
 * whether an AppInfo's packageName equals the package_name string resource read from the target's
 * activity; the target is a BandAppStatusReceiver for kind 0 and an AppStateReceiver for kind 1.
 * Any other kind passes the target and item, both as BtDevice, to
 * AppManagementViewModel.isSameDevice.
 */
package app.ui;

import java.util.function.Predicate;

import appmanagement.AppManagementViewModel;
import appmanagement.BtDevice;

import apps.AppInfo;

import com.quadalor.remotecontrol.AppStateReceiver;

public final class AppNameMatcher implements Predicate {
   public final int kind;
   public final Object target;

   public AppNameMatcher(Object target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   /**
    * Casts are unchecked: an item or target of the wrong type for the kind throws
    * ClassCastException.
    */
   public final boolean test(Object item) {
      switch (this.kind) {
         case 0:
            return ((AppInfo)item).packageName.equals(((BandAppStatusReceiver)this.target).activity.getString(StringIds.package_name));
         case 1:
            return ((AppInfo)item).packageName.equals(((AppStateReceiver)this.target).activity.getString(StringIds.package_name));
         default:
            return AppManagementViewModel.isSameDevice(
                  (BtDevice)this.target, (BtDevice)item
               );
      }
   }
}
