// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry here serves.
// It holds only what the app's callers (STPActivity, TaskActivity) and the stand-in PieChart use.
package com.github.mikephil.charting.components;

/**
 * Whether a chart draws its legend: a colour square and x label per entry, under the pie.
 */
public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
