/*
 * Draws the user's selected x-range as a shaded, outlined band over a line chart, after the base
 * renderer's extras. The range comes from the activity's highlightRect, whose left and right are
 * in chart values and are converted to pixels with the left axis transformer. The band always
 * spans the full height of the content area and ignores the rectangle's top and bottom.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.quadalor.remotecontrol.AccelChartActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis.AxisDependency;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public final class HighlightRenderer extends LineChartRenderer {
    public final AccelChartActivity activity;
    public final LineChart chart;

    public HighlightRenderer(AccelChartActivity activity, LineChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
        this.activity = activity;
        this.chart = chart;
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(3f);
    }

    @Override
    public final void drawExtras(Canvas canvas) {
        super.drawExtras(canvas);
        RectF rectF = activity.highlightRect;
        if (rectF != null) {
            float[] l = new float[]{rectF.left, 0};
            // Only index 0 of each array is read after conversion; the y slot is converted but not
            // used.
            float[] r = new float[]{rectF.right, 0};

            AxisDependency dependency = AxisDependency.LEFT;

            // 底部矩形
            chart.getTransformer(dependency).pointValuesToPixel(l);
            chart.getTransformer(dependency).pointValuesToPixel(r);
            Paint fillPaint = new Paint();
            fillPaint.setStyle(Paint.Style.FILL); // 设置填充模式
            fillPaint.setColor(Color.argb(50, 0, 0, 0)); // 设置半透明填充颜色（淡黑色）
            // With alpha 50 of 255, the fill stays light enough for the lines underneath to show
            // through.
            canvas.drawRect(l[0], mViewPortHandler.getContentRect().top, r[0], mViewPortHandler.getContentRect().bottom, fillPaint); // 填充矩形
            // 轮廓
            Paint rectPaint = new Paint();
            rectPaint.setStyle(Paint.Style.STROKE);
            rectPaint.setColor(Color.BLACK);
            rectPaint.setStrokeWidth(3f);
            canvas.drawRect(l[0], mViewPortHandler.getContentRect().top, r[0], mViewPortHandler.getContentRect().bottom, rectPaint);

        }
    }
}
