/*
 * Stand-in for MPAndroidChart, which is not served: the members KMSummaryVehicleActivity calls,
 * drawing one plain bar per entry. Styling calls are taken and not drawn.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition { TOP, BOTTOM }

    public void setPosition(XAxisPosition position) {
    }
}
