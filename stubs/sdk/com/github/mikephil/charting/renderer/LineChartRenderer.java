/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by Maven Central): only
 * the members the app calls, written for this project. A plain line chart view.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.YAxis.AxisDependency;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChartRenderer {
    protected final LineDataProvider mChart;
    protected final ChartAnimator mAnimator;
    protected final ViewPortHandler mViewPortHandler;
    protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        mChart = chart;
        mAnimator = animator;
        mViewPortHandler = viewPortHandler;
        mRenderPaint.setStyle(Paint.Style.STROKE);
        // A fixed 2-pixel stroke here; the library uses each data set's own line width.
        mRenderPaint.setStrokeWidth(2f);
    }

    /** Draws each data set as a polyline in its colour. */
    public void drawData(Canvas c) {
        Transformer trans = mChart.getTransformer(AxisDependency.LEFT);
        for (LineDataSet set : mChart.getLineData().getDataSets()) {
            int count = set.getEntryCount();
            if (count < 2) {
                continue;
            }
            float[] pts = new float[count * 2];
            for (int i = 0; i < count; i++) {
                pts[i * 2] = set.getEntryForIndex(i).getX();
                pts[i * 2 + 1] = set.getEntryForIndex(i).getY();
            }
            trans.pointValuesToPixel(pts);
            float[] lines = new float[(count - 1) * 4];
            for (int i = 0; i < count - 1; i++) {
                System.arraycopy(pts, i * 2, lines, i * 4, 4);
            }
            mRenderPaint.setColor(set.getColor());
            c.drawLines(lines, mRenderPaint);
        }
    }

    /** Drawn after the data; nothing of its own here. */
    public void drawExtras(Canvas c) {
    }
}
