package com.quadalor.remotecontrol;

import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis.AxisDependency;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.xiaomi.xms.wearable.Wearable;
import com.xiaomi.xms.wearable.message.MessageApi;
import com.xiaomi.xms.wearable.node.Node;

import app.ui.AccelChartClickListener;
import app.ui.AccelChartTouchListener;
import app.ui.AccelNodeListener;
import app.ui.HighlightRenderer;
import app.ui.LayoutResources;

import java.util.ArrayList;

/**
 * Records the band's accelerometer messages into a live line chart (X, Y and Z); a touch selects an
 * X range, and releasing it offers to save that range's samples as a CSV file.
 */
public class AccelChartActivity extends AppCompatActivity {
    public Node connectedNode;
    public MessageApi messageApi;
    public AccelNodeListener connectionListener;
    public String pathName = "";
    public RectF highlightRect;
    public LineChart chart;
    public float highlightStartX;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.activity_accel_chart);
        chart = findViewById(R.id.accel_chart);
        LineDataSet xSet = new LineDataSet(new ArrayList<>(), "accel_x");
        xSet.setColor(Color.RED);
        LineDataSet ySet = new LineDataSet(new ArrayList<>(), "accel_y");
        ySet.setColor(Color.GREEN);
        LineDataSet zSet = new LineDataSet(new ArrayList<>(), "accel_z");
        zSet.setColor(Color.BLUE);
        chart.setData(new LineData(xSet, ySet, zSet));
        chart.setRenderer(new HighlightRenderer(this, chart, chart.getAnimator(), chart.getViewPortHandler()));
        chart.setOnTouchListener(new AccelChartTouchListener(this, chart));

        messageApi = Wearable.getMessageApi(this);
        connectionListener = new AccelNodeListener(this);
        Wearable.getNodeApi(this).getConnectedNodes().addOnSuccessListener(connectionListener);
        findViewById(R.id.btn_accel_start).setOnClickListener(new AccelChartClickListener(this, 0));
        findViewById(R.id.btn_accel_stop).setOnClickListener(new AccelChartClickListener(this, 1));
    }

    public final void removeNodeListener() {
        if (connectedNode != null) {
            messageApi.removeListener(connectedNode.id);
        }
    }

    /**
     * Down starts a selection at the touched X value; a move stretches it to the current one.
     */
    public final void updateHighlight(MotionEvent event) {
        float[] point = {event.getX(), event.getY()};
        chart.getTransformer(AxisDependency.LEFT).pixelsToValue(point);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            highlightStartX = point[0];
        }
        highlightRect = new RectF(Math.min(highlightStartX, point[0]), 0f, Math.max(highlightStartX, point[0]), 0f);
        chart.invalidate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeNodeListener();
    }
}
