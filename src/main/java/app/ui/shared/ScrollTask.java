/*
 * Runs the steps that keep a RecyclerView scrolled to its newest item, using the scroller's
 * pending flag, list view and layout manager. Mode 0 decides and posts the next step. Mode 1
 * aligns the first visible item to the top, and mode 2 smooth scrolls to the last item and clears
 * pending.
 */
package app.ui.shared;

import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


public final class ScrollTask implements Runnable {
   public final int mode;
   public final RecyclerScroller scroller;

   public ScrollTask(RecyclerScroller scroller, int mode) {
      this.mode = mode;
      this.scroller = scroller;
   }

   @Override
   public final void run() {
      switch(this.mode) {
      case 0:
         RecyclerScroller target = this.scroller;
         if(target.pending) {
            LinearLayoutManager layoutManager = (LinearLayoutManager)target.layoutManager;
            int lastVisible = layoutManager.findLastVisibleItemPosition();
            int itemCount = layoutManager.getItemCount();
            // A jump is chosen only while pending is set and more than three items lie past the
            // last visible one. With 20 items and item 10 last visible, the gap is 10, so mode 1
            // is posted. With 5 items and item 3 last visible, the gap is 2, so mode 2 runs
            // instead.
            if(itemCount - lastVisible > 3 && itemCount != 0) {
               RecyclerView jumpView = (RecyclerView)target.recyclerView;
               ScrollTask jumpTask = new ScrollTask(target, 1);
               jumpView.post(jumpTask);
               return;
            }
         }

         RecyclerView listView = (RecyclerView)target.recyclerView;
         ScrollTask smoothTask = new ScrollTask(target, 2);
         listView.post(smoothTask);
         return;
      case 1:
         LinearLayoutManager manager = (LinearLayoutManager)this.scroller.layoutManager;
         int position = manager.findFirstVisibleItemPosition();
         if(position != -1) {
            View child = manager.findViewByPosition(position);
            if(child != null) {
               child.getTop();
               // Offset 0 puts that item's top at the list's top. Pending stays set in this step.
               manager.scrollToPositionWithOffset(position, 0);
            }
         }

         return;
      default:
         RecyclerScroller owner = this.scroller;
         int lastPosition = ((LinearLayoutManager)owner.layoutManager).getItemCount() - 1;
         RecyclerView view = (RecyclerView)owner.recyclerView;
         if(!view.isLayoutSuppressed()) {
            RecyclerView.LayoutManager layout = view.getLayoutManager();
            if(layout == null) {
               Log.e("RecyclerView", "Cannot smooth scroll without a LayoutManager set. Call setLayoutManager with a non-null argument.");
            } else {
               view.smoothScrollToPosition(lastPosition);
            }
         }

         owner.pending = false;
      }
   }
}
