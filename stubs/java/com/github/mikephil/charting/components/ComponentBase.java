/*
 * Stand-in for MPAndroidChart, which is not served: the members KMSummaryVehicleActivity calls,
 * drawing one plain bar per entry. Styling calls are taken and not drawn.
 */
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    protected boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
