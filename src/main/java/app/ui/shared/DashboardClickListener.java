/*
 * Turns clicks on dashboard views into actions on a DashboardFragment, with the action fixed by
 * the mode given at construction.
 */
package app.ui.shared;

import android.view.View;

import com.quadalor.remotecontrol.FragmentEventType;
import com.quadalor.ui.dashboard.DashboardFragment;

import app.ui.FragmentEventListener;

/**
 * Modes 0 to 2 forward a fragment event. The click is dropped when eventListener is null. Any
 * other mode passes false to visibleState.
 */
public final class DashboardClickListener implements android.view.View.OnClickListener {
   public final int mode;
   public final DashboardFragment fragment;

   public DashboardClickListener(DashboardFragment fragment, int mode) {
      this.mode = mode;
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      DashboardFragment owner = this.fragment;
      switch(this.mode) {
      case 0:
         // The listener is read from the fragment at click time, so one attached after this object
         // was built is still used. The break only ends the method, with no effect.
         FragmentEventListener startListener = owner.eventListener;
         if(startListener != null) {
            startListener.onFragmentEvent(FragmentEventType.DASHBOARD_START_BAND_APP);
            return;
         }
         break;
      case 1:
         FragmentEventListener overlayListener = owner.eventListener;
         if(overlayListener != null) {
            overlayListener.onFragmentEvent(FragmentEventType.DASHBOARD_BTN_CURSOR_OVERLAY);
            return;
         }
         break;
      case 2:
         FragmentEventListener manageListener = owner.eventListener;
         if(manageListener != null) {
            manageListener.onFragmentEvent(FragmentEventType.DASHBOARD_MANAGE_BAND_APP);
            return;
         }
         break;
      default:
         // Negative modes end up here too. This is the only branch that never reads eventListener.
         owner.viewModel.visibleState.setValue(Boolean.valueOf(false));
         return;
      }

   }
}
