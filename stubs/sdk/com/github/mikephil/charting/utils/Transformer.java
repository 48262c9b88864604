/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by Maven Central): only
 * the members the app calls, written for this project. A plain line chart view.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.RectF;

/** Maps chart values to pixels of the content area (Y grows upwards) and back. */
public class Transformer {
    protected final ViewPortHandler mViewPortHandler;
    protected final Matrix mMatrixValueToPx = new Matrix();

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    public void prepareMatrixValuePx(float xChartMin, float deltaX, float yChartMin, float deltaY) {
        RectF content = mViewPortHandler.getContentRect();
        float scaleX = content.width() / deltaX;
        float scaleY = content.height() / deltaY;
        mMatrixValueToPx.reset();
        mMatrixValueToPx.postTranslate(-xChartMin, -yChartMin);
        mMatrixValueToPx.postScale(scaleX, -scaleY);
        mMatrixValueToPx.postTranslate(content.left, content.bottom);
    }

    /** Turns value pairs (x, y, x, y...) into pixel pairs, in place. */
    public void pointValuesToPixel(float[] pts) {
        // No zoom or pan matrix is applied here, unlike the library's transformer.
        mMatrixValueToPx.mapPoints(pts);
    }

    /** Turns pixel pairs into value pairs, in place. */
    public void pixelsToValue(float[] pixels) {
        Matrix inverse = new Matrix();
        mMatrixValueToPx.invert(inverse);
        inverse.mapPoints(pixels);
    }
}
