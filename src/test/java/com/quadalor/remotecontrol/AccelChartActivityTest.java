package com.quadalor.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.github.mikephil.charting.components.YAxis.AxisDependency;
import com.xiaomi.xms.wearable.Wearable;
import com.xiaomi.xms.wearable.message.MessageApi;
import com.xiaomi.xms.wearable.node.Node;
import com.xiaomi.xms.wearable.node.NodeApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AccelChartActivityTest {
    void touch(AccelChartActivity activity, int action, float x) {
        float[] point = {x, 0f};
        activity.chart.getTransformer(AxisDependency.LEFT).pointValuesToPixel(point);
        long now = SystemClock.uptimeMillis();
        activity.chart.dispatchTouchEvent(MotionEvent.obtain(now, now, action, point[0], 10f, 0));
    }

    static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void recordedSamplesInSelectedRangeExportToNamedCsv() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Wearable.reset();
        NodeApi.connect(new Node("n1", "band"));
        AccelChartActivity activity = Robolectric.buildActivity(AccelChartActivity.class).setup().visible().get();
        activity.findViewById(R.id.btn_accel_start).performClick();
        for (int i = 0; i < 10; i++) {
            MessageApi.deliver("n1", ("{\"data_type\":\"accel\",\"data\":{\"x\":" + i + ",\"y\":" + (i * 2)
                    + ",\"z\":" + (i * 3) + "}}").getBytes(StandardCharsets.UTF_8));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, activity.chart.getData().getDataSetByIndex(2).getEntryCount());

        touch(activity, MotionEvent.ACTION_DOWN, 4.2f);
        touch(activity, MotionEvent.ACTION_MOVE, 1.8f);
        touch(activity, MotionEvent.ACTION_UP, 1.8f);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText("sel");
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "sel.csv");
        assertEquals("accel_x,accel_y,accel_z\n2.0, 4.0, 6.0\n3.0, 6.0, 9.0\n4.0, 8.0, 12.0\n",
                new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }
}
