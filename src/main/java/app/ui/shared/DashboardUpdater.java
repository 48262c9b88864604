package app.ui.shared;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.quadalor.gesture.GestureExecutor2;
import com.quadalor.remotecontrol.CommandType;
import com.quadalor.remotecontrol.FragmentEventType;
import com.quadalor.ui.dashboard.DashboardFragment;
import com.quadalor.ui.dashboard.IssueType;

import app.ui.DrawableRes;
import app.ui.IdRes;
import app.StringResources;
import app.listeners.CallbackAdapter;
import util.StringHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

import k0.m_2;
import k0.n_2;

/**
 * The mode fixes the type of value, and a mismatch throws ClassCastException: 0 LinkedList, 1 and
 * 3 String, 2, 4 and 6 Boolean, 5 Integer, any other IssueType. A null Boolean or Integer throws
 * on unboxing.
 */
public final class DashboardUpdater implements Observer {
   public final int forwardNone;
   public final DashboardFragment fragment;

   public DashboardUpdater(DashboardFragment fragment, int mode) {
      this.forwardNone = mode;
      this.fragment = fragment;
   }

   @Override
   public final void onChanged(Object value) {
      int gone = 8;
      DashboardFragment owner = this.fragment;
      switch(this.forwardNone) {
      case 0: {
         LinkedList incoming = (LinkedList)value;
         LogListAdapter adapter = owner.listAdapter;
         // The incoming list is copied, so later changes to the observed list cannot alter the
         // items being diffed.
         LinkedList newList = new LinkedList<>(incoming);
         LinkedList oldList = (LinkedList)adapter.items;
         GestureExecutor2 callback = new GestureExecutor2(2, oldList, newList);
         int oldSize = oldList.size();
         int newSize = newList.size();
         ArrayList snakes = new ArrayList<>();
         ArrayList ranges = new ArrayList<>();
         k0.l_2 fullRange = new k0.l_2();
         fullRange.a = 0;
         fullRange.b = oldSize;
         fullRange.c = 0;
         fullRange.d = newSize;
         ranges.add(fullRange);
         // max is the offset that keeps index max + k non-negative for every diagonal k. For
         // example, old 3 and new 5 give max 2 + 8 = 10 and arrays of 20.
         int max = Math.abs(oldSize - newSize) + (oldSize + newSize);
         int arraySize = max * 2;
         int[] forward = new int[arraySize];
         int[] backward = new int[arraySize];
         ArrayList recycledRanges = new ArrayList<>();

         // split each range at its middle snake until no range is left
         while(!ranges.isEmpty()) {
            // ranges is a stack, so the most recently split part is processed first.
            k0.l_2 range = (k0.l_2)ranges.remove(ranges.size() - 1);
            int oldStart = range.a;
            int oldEnd = range.b;
            int newStart = range.c;
            int newEnd = range.d;
            int oldLength = oldEnd - oldStart;
            int newLength = newEnd - newStart;
            m_2 snake;
            findSnake: {
               // A range with an empty side has no snake to find. It falls through to null and its
               // object is recycled.
               if(oldLength >= 1 && newLength >= 1) {
                  int delta = oldLength - newLength;
                  // This is the number of steps needed for the two searches to meet. For example,
                  // lengths 3 and 5 give (3 + 5 + 1) / 2 = 4.
                  int halfSteps = (oldLength + newLength + 1) / 2;
                  int fillStart = max - halfSteps - 1;
                  int fillEnd = max + halfSteps + 1;
                  Arrays.fill(forward, fillStart, fillEnd, 0);
                  // Backward diagonals are centred on delta, so the fill window is shifted by
                  // delta and each diagonal starts at the end of the old side.
                  Arrays.fill(backward, fillStart + delta, fillEnd + delta, oldLength);
                  // The two paths can meet only in the forward pass when delta is odd, and only in
                  // the backward pass when delta is even.
                  boolean checkInForward = delta % 2 != 0;
                  for(int step = 0; step <= halfSteps; step++) {
                     int lowK = -step;
                     for(int k = lowK; k <= step; k += 2) {
                        int x;
                        boolean removal;
                        // At the lowest diagonal only k+1 exists, and at the highest only k-1.
                        // Between them the step comes from the neighbour that reached the larger
                        // x.
                        if(k != lowK) {
                           if(k != step) {
                              int center = max + k;
                              if(forward[center - 1] < forward[center + 1]) {
                                 x = forward[max + k + 1];
                                 removal = false;
                              } else {
                                 x = forward[max + k - 1] + 1;
                                 removal = true;
                              }
                           } else {
                              x = forward[max + k - 1] + 1;
                              removal = true;
                           }
                        } else {
                           x = forward[max + k + 1];
                           removal = false;
                        }

                        int y = x - k;
                        // follow the diagonal while the items match
                        for(; x < oldLength && y < newLength && callback.e(oldStart + x, newStart + y); x++, y++) {}
                        int index = max + k;
                        forward[index] = x;
                        // This checks overlap only on diagonals the backward search has already
                        // reached in the previous step.
                        if(checkInForward && k >= delta - step + 1 && k <= delta + step - 1) {
                           int backwardX = backward[index];
                           if(x >= backwardX) {
                              snake = new m_2();
                              snake.a = backwardX;
                              snake.b = backwardX - k;
                              snake.c = x - backwardX;
                              snake.d = removal;
                              snake.e = false;
                              break findSnake;
                           }
                        }
                     }

                     for(int k = lowK; k <= step; k += 2) {
                        int backwardK = k + delta;
                        int x;
                        boolean removal;
                        if(backwardK != step + delta) {
                           if(backwardK != lowK + delta) {
                              int center = max + backwardK;
                              if(backward[center - 1] < backward[center + 1]) {
                                 x = backward[max + backwardK - 1];
                                 removal = false;
                              } else {
                                 x = backward[max + backwardK + 1] - 1;
                                 removal = true;
                              }
                           } else {
                              x = backward[max + backwardK + 1] - 1;
                              removal = true;
                           }
                        } else {
                           x = backward[max + backwardK - 1];
                           removal = false;
                        }

                        int y = x - backwardK;
                        // follow the diagonal backwards while the items match
                        for(; x > 0 && y > 0 && callback.e(oldStart + x - 1, newStart + y - 1); x--, y--) {}
                        int index = max + backwardK;
                        backward[index] = x;
                        if(!checkInForward && backwardK >= lowK && backwardK <= step) {
                           int forwardX = forward[index];
                           if(forwardX >= x) {
                              snake = new m_2();
                              snake.a = x;
                              snake.b = x - backwardK;
                              snake.c = forwardX - x;
                              snake.d = removal;
                              snake.e = true;
                              break findSnake;
                           }
                        }
                     }
                  }

                  // This is reached only if no overlap is found within halfSteps, for example when
                  // callback.e gives different answers during the search.
                  throw new IllegalStateException("DiffUtil hit an unexpected case while trying to calculate the optimal path. Please make sure your data is not changing during the diff calculation.");
               }

               snake = null;
            }

            if(snake != null) {
               // A zero-length snake is not recorded, but it still splits the range.
               if(snake.c > 0) {
                  snakes.add(snake);
               }

               // Snake coordinates were relative to the range, so they are made absolute before
               // splitting.
               snake.a += range.a;
               snake.b += range.c;
               k0.l_2 left;
               // Range objects from empty ranges are reused to cut allocations.
               if(recycledRanges.isEmpty()) {
                  left = new k0.l_2();
               } else {
                  left = (k0.l_2)recycledRanges.remove(recycledRanges.size() - 1);
               }

               left.a = range.a;
               left.c = range.c;
               // The left part ends where the snake starts. For a forward snake it also excludes
               // the one removal (d) or insertion step that led into the snake.
               if(snake.e) {
                  left.b = snake.a;
                  left.d = snake.b;
               } else if(snake.d) {
                  left.b = snake.a - 1;
                  left.d = snake.b;
               } else {
                  left.b = snake.a;
                  left.d = snake.b - 1;
               }

               ranges.add(left);
               // The range object is reused as the right part. For a backward snake, the right
               // part skips the one removal or insertion step after the snake.
               if(snake.e) {
                  if(snake.d) {
                     range.a = snake.a + snake.c + 1;
                     range.c = snake.b + snake.c;
                  } else {
                     range.a = snake.a + snake.c;
                     range.c = snake.b + snake.c + 1;
                  }
               } else {
                  range.a = snake.a + snake.c;
                  range.c = snake.b + snake.c;
               }

               ranges.add(range);
            } else {
               recycledRanges.add(range);
            }
         }

         Collections.sort(snakes, n_2.a);
         k0.j_2 result = new k0.j_2(callback, snakes, forward, backward);
         // items is replaced before any update call is dispatched.
         adapter.items = newList;
         CallbackAdapter updateCallback = new CallbackAdapter(adapter, 4);
         k0.b_2 batching = new k0.b_2(updateCallback);
         ArrayList postponed = new ArrayList<>();
         // The walk runs from the last snake to the first. Changes near the end are dispatched
         // first, so the positions of earlier items are still valid when they are reached.
         int snakeIndex = snakes.size() - 1;
         int oldPosition = result.e;
         int newPosition = result.f;

         // walk the snakes backwards and dispatch the changes between them
         for(; snakeIndex >= 0; snakeIndex--) {
            m_2 current = (m_2)snakes.get(snakeIndex);
            int snakeSize = current.c;
            int endX = current.a + snakeSize;
            int endY = current.b + snakeSize;
            int[] oldFlags = result.b;
            boolean detectMoves = result.g;
            if(endX < oldPosition) {
               int removed = oldPosition - endX;
               if(!detectMoves) {
                  // Without move detection, the whole gap before oldPosition is reported with one
                  // call.
                  batching.e(endX, removed);
               } else {
                  removed--;
                  for(; removed >= 0; removed--) {
                     int pos = endX + removed;
                     int flags = oldFlags[pos];
                     // The low 5 bits hold a status and the bits above them hold a partner
                     // position (flags >> 5). Statuses 4 and 8 are paired via postponed, 16 is
                     // queued in postponed, and 0 is a plain removal. Any other value throws.
                     int status = flags & 0x1f;
                     if(status != 0) {
                        if(status != 4 && status != 8) {
                           if(status != 16) {
                              throw new IllegalStateException(StringHelper.newBuilder("unknown flag for pos ", pos, " ").append(Long.toBinaryString(status)).toString());
                           }

                           postponed.add(new k0.k_2(true, pos, pos));
                        } else {
                           k0.k_2 update = k0.j_2.b(postponed, flags >> 5, false);
                           batching.d(pos, update.b - 1);
                           // Status 4 makes an extra batching.b call at the paired position.
                           if(status == 4) {
                              int changed = update.b - 1;
                              batching.b(changed, 1);
                           }
                        }
                     } else {
                        // Every single removal shifts each postponed entry's b down by one. Every
                        // insertion below shifts it up by one.
                        batching.e(pos, 1);
                        Iterator iterator = postponed.iterator();
                        while(iterator.hasNext()) {
                           ((k0.k_2)iterator.next()).b--;
                        }
                     }
                  }
               }
            }

            if(endY < newPosition) {
               int inserted = newPosition - endY;
               if(!detectMoves) {
                  // Insertions are reported at endX because the old-list position is what is being
                  // patched at this point.
                  batching.c(endX, inserted);
               } else {
                  for(int offset = inserted - 1; offset >= 0; offset--) {
                     int pos = endY + offset;
                     int flags = result.c[pos];
                     int status = flags & 0x1f;
                     if(status != 0) {
                        if(status != 4 && status != 8) {
                           if(status != 16) {
                              throw new IllegalStateException(StringHelper.newBuilder("unknown flag for pos ", pos, " ").append(Long.toBinaryString(status)).toString());
                           }

                           postponed.add(new k0.k_2(false, pos, endX));
                        } else {
                           batching.d(k0.j_2.b(postponed, flags >> 5, true).b, endX);
                           if(status == 4) {
                              batching.b(endX, 1);
                           }
                        }
                     } else {
                        batching.c(endX, 1);
                        Iterator iterator = postponed.iterator();
                        while(iterator.hasNext()) {
                           ((k0.k_2)iterator.next()).b++;
                        }
                     }
                  }
               }
            }

            // Inside a snake, only items whose status is 2 get a batching.b call.
            for(int offset = snakeSize - 1; offset >= 0; offset--) {
               int pos = current.a + offset;
               if((oldFlags[pos] & 0x1f) == 2) {
                  batching.b(pos, 1);
               }
            }

            // The next gap ends where this snake starts.
            oldPosition = current.a;
            newPosition = current.b;
         }

         // batching.a() is called once after all gaps. The scroll check is posted so it runs after
         // this pass.
         batching.a();
         RecyclerScroller scroller = owner.scroller;
         ScrollTask scrollTask = new ScrollTask(scroller, 0);
         ((RecyclerView)scroller.recyclerView).post(scrollTask);
         return;
      }
      case 1:
         owner.binding.healthAppInfoText.setText((String)value);
         return;
      case 2:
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
         owner.binding.deviceActionButton.setEnabled(connected.booleanValue());
         return;
      case 5:
         Integer controlMode = (Integer)value;
         CommandType commandType = CommandType.MOBILE_CONTROL;
         // The codes match those stored by ControlModeListener: 0 is mobile, 2 is velvavio, and any
         // other value, including 1, is tv.
         if(controlMode.intValue() == 0) {
            owner.binding.controlModeGroup.setChecked(IdRes.btn_mobile, true);
         } else if(2 == controlMode.intValue()) {
            owner.binding.controlModeGroup.setChecked(IdRes.btn_velvavio, true);
         } else {
            owner.binding.controlModeGroup.setChecked(IdRes.btn_tv, true);
         }

         return;
      case 6:
         Boolean shown = (Boolean)value;
         // 0 is View.VISIBLE and 8 is View.GONE.
         owner.binding.noticeView.setVisibility(shown.booleanValue() ? 0 : gone);
         return;
      default:
         IssueType issue = (IssueType)value;
         // NONE hides the panel. Any type not listed below shows the panel with issueText left
         // unchanged.
         if(IssueType.NONE == issue) {
            owner.binding.issuePanel.setVisibility(8);
         } else {
            owner.binding.issuePanel.setVisibility(0);
            if(IssueType.HEALTH_APP_NOT_STARTED == issue) {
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
               owner.showIssue(issue, "\u70b9\u6b64", FragmentEventType.DASHBOARD_ORDER_VERIFY);
            } else if(IssueType.ORDER_FORMAL_VERIFY_ISSUE == issue) {
               owner.showIssue(issue, "\u70b9\u6b64", FragmentEventType.DASHBOARD_ORDER_VERIFY);
            } else if(IssueType.MI_HOME_NOT_CONFIGURED == issue) {
               owner.showIssue(issue, "\u624b\u52bf\u81ea\u5b9a\u4e49", FragmentEventType.MI_HOME_LOGIN);
            }
         }
      }
   }
}
