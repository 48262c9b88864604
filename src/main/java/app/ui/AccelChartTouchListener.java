/*
 * Turns touches on the acceleration line chart into highlight updates and a save prompt. Down and
 * move events pass the event to the activity's updateHighlight. Lifting the finger opens a dialog
 * whose text field is prefilled with the activity's current pathName. The positive button hands
 * that field to ExportCsvClickListener, and the negative button cancels the dialog.
 */
package app.ui;

import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.quadalor.remotecontrol.AccelChartActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.listener.ChartTouchListener;
import androidx.appcompat.app.AlertDialog;

public final class AccelChartTouchListener extends ChartTouchListener<LineChart> {
    public final AccelChartActivity activity;

    public AccelChartTouchListener(AccelChartActivity accelChartActivity, LineChart chart) {
        super(chart);
        this.activity = accelChartActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_UP:
                AccelChartActivity accelChartActivity = this.activity;
                AlertDialog.Builder builder = new AlertDialog.Builder(accelChartActivity);

                builder.setTitle("保存选中数据");
                EditText editText = new EditText(accelChartActivity);
                // Plain single-line text.
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                editText.setHint("输入数据名称");
                // Prefilling with pathName lets the user accept the current name as is; the
                // listener reads the field only when the positive button is pressed.
                editText.setText(accelChartActivity.pathName);

                builder.setView(editText);
                ExportCsvClickListener saveListener = new ExportCsvClickListener(accelChartActivity, editText);
                builder.setPositiveButton("保存", saveListener);

                // Mode 0 makes DialogDismissListener call cancel rather than dismiss.
                DialogDismissListener cancelListener = new DialogDismissListener(0);
                builder.setNegativeButton("取消", cancelListener);
                builder.create().show();

                // Each handled action returns true so the chart consumes the event; other actions,
                // such as cancel, return false and leave the event to the view.
                return true;
            case MotionEvent.ACTION_MOVE:
                this.activity.updateHighlight(motionEvent);
                return true;
            case MotionEvent.ACTION_DOWN:
                this.activity.updateHighlight(motionEvent);
                return true;
            default:
                return false;
        }
    }
}
