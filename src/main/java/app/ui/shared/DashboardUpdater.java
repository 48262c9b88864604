/*
 * Observes the dashboard's live values and writes each one into the fragment's views; the mode
 * given at construction picks the value type expected and the views that change. Mode 0 diffs a
 * new log list against the adapter's list, swaps it in, then posts a scroll. Modes 1 to 6 set
 * texts, status indicators, the control mode toggle and a notice's visibility. Any other mode
 * shows or hides the issue panel. Values are cast without checks, so an observer must be
 * registered on data of the type its mode expects.
 */
package app.ui.shared;

import android.view.View;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.quadalor.remotecontrol.FragmentEventType;
import com.quadalor.ui.dashboard.DashboardFragment;
import com.quadalor.ui.dashboard.IssueType;

import app.ui.DrawableRes;
import app.ui.IdRes;
import app.StringResources;

import java.util.LinkedList;

public final class DashboardUpdater implements Observer {
   public final int mode;
   public final DashboardFragment fragment;

   public DashboardUpdater(DashboardFragment fragment, int mode) {
      this.mode = mode;
      this.fragment = fragment;
   }

   @Override
   public final void onChanged(Object value) {
      DashboardFragment owner = this.fragment;
      switch(this.mode) {
      case 0: {
         LinkedList incoming = (LinkedList)value;
         LogListAdapter adapter = owner.listAdapter;
         // The incoming list is copied, so later changes to it cannot alter what the adapter holds
         // or what the diff compares.
         LinkedList newList = new LinkedList<>(incoming);
         LinkedList oldList = (LinkedList)adapter.items;
         DiffUtil.Callback callback = new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
               return oldList.size();
            }

            @Override
            public int getNewListSize() {
               return newList.size();
            }

            // Log lines are compared as strings.
            @Override
            public boolean areItemsTheSame(int oldPosition, int newPosition) {
               return oldList.get(oldPosition).equals(newList.get(newPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldPosition, int newPosition) {
               // Contents count as equal only when the items are, so an edited line is dispatched
               // as a removal plus an insertion, never as a change.
               return areItemsTheSame(oldPosition, newPosition);
            }
         };
         DiffUtil.DiffResult result = DiffUtil.calculateDiff(callback);
         // The items are replaced before dispatching, because the notify calls that
         // dispatchUpdatesTo makes on the adapter can rebind rows, and those rows must read the
         // new list.
         adapter.items = newList;
         result.dispatchUpdatesTo(adapter);
         RecyclerScroller scroller = owner.scroller;
         // Posting defers the scroll until the queued update has run. Mode 0 of ScrollTask chooses
         // between a jump and a smooth scroll to the end.
         ScrollTask scrollTask = new ScrollTask(scroller, 0);
         ((RecyclerView)scroller.recyclerView).post(scrollTask);
         return;
      }
      case 1:
         owner.binding.healthAppInfoText.setText((String)value);
         return;
      case 2:
         // A null Boolean here, or in cases 4 and 6, throws NullPointerException on unboxing.
         Boolean healthStarted = (Boolean)value;
         owner.binding.healthAppStatusText.setText(healthStarted.booleanValue()?StringResources.dashboard_health_app_started:StringResources.dashboard_health_app_not_started);
         owner.binding.healthAppIndicator.setBackgroundResource(healthStarted.booleanValue()?DrawableRes.status_indicator_green:DrawableRes.status_indicator_red);
         return;
      case 3:
         owner.binding.deviceInfoText.setText((String)value);
         return;
      case 4:
         Boolean connected = (Boolean)value;
         owner.binding.deviceStatusText.setText(connected.booleanValue()?StringResources.dashboard_device_connected:StringResources.dashboard_device_disconnected);
         owner.binding.deviceIndicator.setBackgroundResource(connected.booleanValue()?DrawableRes.status_indicator_green:DrawableRes.status_indicator_red);
         // The action button stays enabled only while connected is true.
         owner.binding.deviceActionButton.setEnabled(connected.booleanValue());
         return;
      case 5:
         Integer controlMode = (Integer)value;
         // The codes match those stored by ControlModeListener: 0 is mobile, 2 is velvavio, and any
         // other value, including 1, is tv.
         if(controlMode.intValue() == 0) {
            owner.binding.controlModeGroup.check(IdRes.btn_mobile);
         } else if(2 == controlMode.intValue()) {
            owner.binding.controlModeGroup.check(IdRes.btn_velvavio);
         } else {
            owner.binding.controlModeGroup.check(IdRes.btn_tv);
         }

         return;
      case 6:
         Boolean shown = (Boolean)value;
         owner.binding.noticeView.setVisibility(shown.booleanValue() ? View.VISIBLE : View.GONE);
         return;
      default:
         IssueType issue = (IssueType)value;
         // NONE hides the panel; any other issue shows the panel before its text is set.
         if(IssueType.NONE == issue) {
            owner.binding.issuePanel.setVisibility(View.GONE);
         } else {
            owner.binding.issuePanel.setVisibility(View.VISIBLE);
            if(IssueType.HEALTH_APP_NOT_STARTED == issue) {
               // The first two issue types only set the panel text. The rest hand a label and an
               // event type to showIssue.
               owner.binding.issueText.setText("\u68c0\u6d4b\u5230\u300c\u5c0f\u7c73\u8fd0\u52a8\u5065\u5eb7\u300dAPP\u672a\u8fd0\u884c\u3002\n\u8bf7\u542f\u52a8\u5c0f\u7c73\u8fd0\u52a8\u5065\u5eb7\uff0c\u5e76\u8fde\u63a5\u8bbe\u5907\u3002\u5982\u65e0\u6cd5\u89e3\u51b3\uff0c\u8bf7\u91cd\u542f\u624b\u673a");
            } else if(IssueType.DEVICE_NOT_AVAILABLE == issue) {
               owner.binding.issueText.setText("\u8bf7\u5728\u300c\u5c0f\u7c73\u8fd0\u52a8\u5065\u5eb7\u300dAPP\u300c\u8bbe\u5907\u300d\u9875\uff0c\u70b9\u51fb\u201c\u8fde\u63a5\u201d\u6216\u201c\u540c\u6b65\u201d\u624b\u73af\u6216\u624b\u8868\uff0c\u6210\u529f\u540e\u518d\u5c1d\u8bd5");
            } else if(IssueType.BAND_APP_NOT_INSTALLED == issue) {
               owner.showIssue(issue, "\u5e94\u7528\u7ba1\u7406", FragmentEventType.APP_MANAGEMENT_NEW_START);
            } else if(IssueType.MESSAGE_API_REG_FAILURE == issue) {
               owner.showIssue(issue, "\u6307\u5f15", FragmentEventType.DASHBOARD_MESSAGE_API_REG_GUIDE);
            } else if(IssueType.OBTAIN_CONTROL_SERVICE_FAILURE == issue) {
               owner.showIssue(issue, "\u6307\u5f15", FragmentEventType.DASHBOARD_ACCESS_PERM_GUIDE);
            } else if(IssueType.ORDER_NOT_VERIFIED == issue) {
               // Both order verification issues share the same label and event.
               owner.showIssue(issue, "\u70b9\u6b64", FragmentEventType.DASHBOARD_ORDER_VERIFY);
            } else if(IssueType.ORDER_FORMAL_VERIFY_ISSUE == issue) {
               owner.showIssue(issue, "\u70b9\u6b64", FragmentEventType.DASHBOARD_ORDER_VERIFY);
            } else if(IssueType.MI_HOME_NOT_CONFIGURED == issue) {
               // An issue type not matched here leaves the panel visible with whatever text it
               // showed before.
               owner.showIssue(issue, "\u624b\u52bf\u81ea\u5b9a\u4e49", FragmentEventType.MI_HOME_LOGIN);
            }
         }
      }
   }
}
