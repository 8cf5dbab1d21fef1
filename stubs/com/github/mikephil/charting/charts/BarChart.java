// Stand-in for MPAndroidChart 2.x's BarChart (not served here): a view that keeps its data and
// draws one bar per entry, scaled to the largest value, with its x label under it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private String description = "";

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    /**
     * In this stub the chart only redraws at once. MPAndroidChart grows the bars over
     * durationMillis.
     */
    public void animateY(int durationMillis) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float textSize = 12 * getResources().getDisplayMetrics().density;
        paint.setTextSize(textSize);
        paint.setColor(Color.DKGRAY);
        canvas.drawText(description, 0, textSize, paint);
        if (data == null) return;
        BarDataSet set = data.getDataSetByIndex(0);
        int n = data.getXVals().size();
        float max = 0;
        for (BarEntry e : set.getYVals()) max = Math.max(max, e.getVal());
        if (n == 0) return;
        float slot = getWidth() / (float) n, top = 2 * textSize, bottom = getHeight() - 2 * textSize;
        for (BarEntry e : set.getYVals()) {
            float left = e.getXIndex() * slot + slot / 4, height = max > 0 ? (bottom - top) * e.getVal() / max : 0;
            paint.setColor(set.getColor());
            canvas.drawRect(left, bottom - height, left + slot / 2, bottom, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(data.getXVals().get(e.getXIndex()), left, bottom + textSize, paint);
        }
    }
}
