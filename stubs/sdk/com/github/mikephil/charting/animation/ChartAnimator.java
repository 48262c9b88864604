/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by Maven Central): only
 * the members the app calls, written for this project. A plain line chart view.
 */
package com.github.mikephil.charting.animation;

/** Chart animations are not drawn here: the phases stay at 1 (fully shown). */
public class ChartAnimator {
    public float getPhaseX() {
        return 1f;
    }

    public float getPhaseY() {
        return 1f;
    }
}
