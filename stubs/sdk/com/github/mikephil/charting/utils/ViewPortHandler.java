/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by Maven Central): only
 * the members the app calls, written for this project. A plain line chart view.
 */
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/** The chart's size and the content area inside its offsets. */
public class ViewPortHandler {
    public static final float OFFSET = 16f;
    protected final RectF mContentRect = new RectF();

    public void setChartDimens(float width, float height) {
        // Fixed offsets of 16 here; MPAndroidChart keeps the offsets already set.
        mContentRect.set(OFFSET, OFFSET, Math.max(OFFSET, width - OFFSET), Math.max(OFFSET, height - OFFSET));
    }

    public RectF getContentRect() {
        return mContentRect;
    }
}
