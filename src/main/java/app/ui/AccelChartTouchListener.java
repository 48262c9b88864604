package app.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.quadalor.remotecontrol.AccelChartActivity;
import chart.TouchListenerConfig;
import touch.TouchListenerBase;
import dialog.DialogBuilder;

/**
 * ACTION_DOWN and ACTION_MOVE update the highlighted range; ACTION_UP opens a dialog to save the
 * selection under a name.
 */
public final class AccelChartTouchListener extends TouchListenerBase {
    public final AccelChartActivity activity;

    public AccelChartTouchListener(AccelChartActivity accelChartActivity, TouchListenerConfig touchListenerConfig) {
        super(touchListenerConfig);
        this.activity = accelChartActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case 1:
                int i = AccelChartActivity.DEFAULT_INDEX;
                AccelChartActivity accelChartActivity = this.activity;
                DialogBuilder builder = new DialogBuilder(accelChartActivity);

                builder.params.title = "保存选中数据";
                EditText editText = new EditText(accelChartActivity);
                // Input type 1 is TYPE_CLASS_TEXT, plain single-line text.
                editText.setInputType(1);
                editText.setHint("输入数据名称");
                // Prefills the dialog with the activity's current path name.
                editText.setText(accelChartActivity.pathName);

                builder.params.view = editText;
                ExportCsvClickListener selectColumnDialogClickListener = new ExportCsvClickListener(accelChartActivity, editText);
                builder.params.positiveText = "保存";
                builder.params.positiveListener = selectColumnDialogClickListener;

                // Mode 0 cancels rather than dismisses.
                DialogDismissListener cancelListener = new DialogDismissListener(0);
                builder.params.negativeText = "取消";
                builder.params.negativeListener = cancelListener;
                builder.create().show();

                return true;
            case 2:
                int i2 = AccelChartActivity.DEFAULT_INDEX;
                this.activity.updateHighlight(motionEvent);
                return true;
            case 0:
                int i3 = AccelChartActivity.DEFAULT_INDEX;
                this.activity.updateHighlight(motionEvent);
                return true;
            default:
                // Returning false for other actions lets them propagate.
                return false;
        }
    }
}
