// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry here serves.
// It holds only what the app's callers (STPActivity, TaskActivity) and the stand-in PieChart use.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A pie's x labels (one per entry index) and its single data set.
 */
public class PieData {
    private List<String> xVals;
    private PieDataSet dataSet;

    public PieData(List<String> xVals, PieDataSet dataSet) {
        this.xVals = xVals == null ? new ArrayList<String>() : xVals;
        this.dataSet = dataSet;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }
}
