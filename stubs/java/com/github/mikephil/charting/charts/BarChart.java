/*
 * Stand-in for MPAndroidChart, which is not served: the members KMSummaryVehicleActivity calls,
 * drawing one plain bar per entry. Styling calls are taken and not drawn.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/**
 * Draws only the first data set as plain bars scaled to its largest y, labelled by the x axis
 * formatter; the library draws every set with styling.
 */
public class BarChart extends View {

    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawBarShadow(boolean enabled) {
    }

    public void setDrawValueAboveBar(boolean enabled) {
    }

    public void setMaxVisibleValueCount(int count) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setVisibleXRange(float minXRange, float maxXRange) {
    }

    /**
     * Does nothing here; the library animates the bars rising.
     */
    public void animateY(int durationMillis) {
    }

    public Description getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public BarData getData() {
        return data;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn without data, where the library shows a no-data message.
        if (data == null || data.getDataSetCount() == 0) return;
        IBarDataSet set = data.getDataSetByIndex(0);
        int count = set.getEntryCount();
        float max = 0;
        for (int i = 0; i < count; i++) max = Math.max(max, set.getEntryForIndex(i).getY());
        if (count == 0 || max <= 0) return;

        float density = getResources().getDisplayMetrics().density;
        float labelHeight = 16 * density;
        float slot = (float) getWidth() / count;
        float chartHeight = getHeight() - labelHeight;
        paint.setTextSize(11 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < count; i++) {
            BarEntry entry = set.getEntryForIndex(i);
            float left = i * slot + slot * 0.2f;
            float top = chartHeight - chartHeight * entry.getY() / max;
            paint.setColor(0xff1565c0);
            canvas.drawRect(left, top, left + slot * 0.6f, chartHeight, paint);
            if (xAxis.getValueFormatter() != null) {
                paint.setColor(Color.BLACK);
                canvas.drawText(xAxis.getValueFormatter().getFormattedValue(entry.getX(), xAxis),
                        i * slot + slot / 2, getHeight() - 4 * density, paint);
            }
        }
    }
}
