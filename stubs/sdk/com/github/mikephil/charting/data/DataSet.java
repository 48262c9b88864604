/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, not served by Maven Central): only
 * the members the app calls, written for this project. A plain line chart view.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {
    protected List<T> mValues;
    private final String mLabel;
    /**
     * Black here; the library's data sets default to another colour.
     */
    private int mColor = Color.BLACK;

    public DataSet(List<T> values, String label) {
        mValues = values != null ? values : new ArrayList<>();
        mLabel = label;
    }

    public List<T> getValues() {
        return mValues;
    }

    public T getEntryForIndex(int index) {
        return mValues.get(index);
    }

    public int getEntryCount() {
        return mValues.size();
    }

    public boolean addEntry(T e) {
        return mValues.add(e);
    }

    public String getLabel() {
        return mLabel;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }
}
