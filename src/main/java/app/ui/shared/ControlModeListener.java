/*
 * Handles checks in the control mode toggle group and turns each of the three buttons into a
 * control mode. Mode 0 drives a dashboard fragment: it writes the code into its view model's
 * modeState and saves it through PrefsHelper. Any other mode drives a gesture mapping activity: it
 * sets the activity's sync button visibility and calls switchControlType. Checks of any other
 * button id do nothing.
 */
package app.ui.shared;

import android.view.View;

import com.quadalor.common.PrefsHelper;
import com.quadalor.gesture.ControlType;
import com.quadalor.remotecontrol.GestureMappingActivity;
import com.quadalor.ui.dashboard.DashboardFragment;

import app.ui.IdRes;

import com.google.android.material.button.MaterialButtonToggleGroup;

public final class ControlModeListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {
   /**
    * Chosen once at construction, it decides both which branch runs and which type target is cast
    * to.
    */
   public final int mode;
   /**
    * Kept as Object and cast on every event, so a target that does not match mode throws
    * ClassCastException at the first check.
    */
   public final Object target;

   public ControlModeListener(Object target, int mode) {
      this.mode = mode;
      this.target = target;
   }

   @Override
   public final void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean checked) {
      switch(this.mode) {
      case 0:
         DashboardFragment fragment = (DashboardFragment)this.target;
         // Events with checked false are ignored. The codes are 0 for mobile, 2 for velvavio and 1
         // for tv. DashboardUpdater reads these codes back.
         if(checkedId == IdRes.btn_mobile && checked) {
            fragment.viewModel.modeState.setValue(Integer.valueOf(0));
            PrefsHelper.setGestureCommandType(fragment.requireContext(), 0);
            return;
         }

         if(checkedId == IdRes.btn_velvavio && checked) {
            fragment.viewModel.modeState.setValue(Integer.valueOf(2));
            PrefsHelper.setGestureCommandType(fragment.requireContext(), 2);
            return;
         }

         if(checkedId == IdRes.btn_tv && checked) {
            fragment.viewModel.modeState.setValue(Integer.valueOf(1));
            PrefsHelper.setGestureCommandType(fragment.requireContext(), 1);
            return;
         }
         break;
      default:
         // Unlike the fragment branch, this one writes no preference.
         GestureMappingActivity activity = (GestureMappingActivity)this.target;
         if(checkedId == IdRes.btn_mobile && checked) {
            // The sync button is shown only in mi home mode and is hidden in the other modes.
            activity.syncButton.setVisibility(View.GONE);
            activity.switchControlType(ControlType.MOBILE);
            return;
         }

         if(checkedId == IdRes.btn_velvavio && checked) {
            activity.syncButton.setVisibility(View.VISIBLE);
            activity.switchControlType(ControlType.MI_HOME);
            return;
         }

         if(checkedId == IdRes.btn_tv && checked) {
            activity.syncButton.setVisibility(View.GONE);
            activity.switchControlType(ControlType.TV);
            return;
         }
      }

   }
}
