package app.messages;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.quadalor.remotecontrol.AccelChartActivity;
import com.quadalor.remotecontrol.VelvavioActivity;

import app.ui.AccelNodeListener;
import app.ui.VelvavioClickListener;
import app.velvavio.auth.JsonHttpClient;

import java.nio.charset.StandardCharsets;

/**
 * Runnable whose work is chosen by mode: 9 adds an accelerometer message from the watch to the
 * chart (UI thread); 12 sends the arrow key of the clicked view (tag 1-4) to the TV.
 */
public final class ByteMessageRunnable implements Runnable {
    public final Object target;
    public final Object arg;
    public final int mode;
    public final boolean flag;

    public ByteMessageRunnable(Object target, Object arg, int mode, boolean flag) {
        this.target = target;
        this.arg = arg;
        this.mode = mode;
        this.flag = flag;
    }

    @Override
    public void run() {
        switch (mode) {
            case 9: {
                AccelChartActivity activity = ((AccelNodeListener) target).activity;
                JSONObject message = JSON.parseObject(new String((byte[]) arg, StandardCharsets.UTF_8));
                if (message == null || !"accel".equals(message.getString("data_type"))) {
                    return;
                }
                JSONObject data = message.getJSONObject("data");
                LineData lineData = activity.chart.getData();
                float x = lineData.getDataSetByIndex(0).getEntryCount();
                lineData.addEntry(new Entry(x, data.getFloatValue("x")), 0);
                lineData.addEntry(new Entry(x, data.getFloatValue("y")), 1);
                lineData.addEntry(new Entry(x, data.getFloatValue("z")), 2);
                lineData.notifyDataChanged();
                activity.chart.notifyDataSetChanged();
                activity.chart.invalidate();
                return;
            }
            case 12: {
                VelvavioActivity activity = ((VelvavioClickListener) target).activity;
                String[] keys = {"up", "down", "left", "right"};
                String key = keys[((Integer) ((View) arg).getTag()) - 1];
                String ip = activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE)
                        .getString("tv_ip_address", "");
                String text;
                try {
                    JSONObject reply = JsonHttpClient.fetchJson("http://" + ip + ":6095/controller?action=keyevent&keycode=" + key);
                    text = key + ": " + reply;
                } catch (Exception e) {
                    Log.e("Velvavio", "Failed to send key " + key, e);
                    text = key + ": " + e.getMessage();
                }
                String result = text;
                activity.runOnUiThread(() -> activity.resultView.setText(result));
                return;
            }
            default:
                break;
        }
    }
}
