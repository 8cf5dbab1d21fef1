/*
 * Stand-in for lzyzsd's circleprogress ArcProgress (the library is not served here): a view that keeps its
 * progress (0-100), bottom text and finished/unfinished stroke colours, and draws an arc with the progress
 * and the bottom text. Only the calls the app makes.
 */
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ArcProgress extends View {
    private int progress;
    private String bottomText = "";
    private int finishedStrokeColor = Color.WHITE, unfinishedStrokeColor = Color.GRAY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public ArcProgress(Context context) {
        super(context);
    }

    /**
     * Layout attributes are ignored in this stub. The library reads its XML attributes, such as
     * bottom text and colours, in this constructor.
     */
    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setBottomText(String bottomText) {
        this.bottomText = bottomText;
        invalidate();
    }

    public void setFinishedStrokeColor(int color) {
        finishedStrokeColor = color;
        invalidate();
    }

    public void setUnfinishedStrokeColor(int color) {
        unfinishedStrokeColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = getWidth() / 12f;
        rect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        float finished = 288f * Math.min(progress, 100) / 100f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(unfinishedStrokeColor);
        canvas.drawArc(rect, 126f + finished, 288f - finished, false, paint);
        paint.setColor(finishedStrokeColor);
        canvas.drawArc(rect, 126f, finished, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getHeight() / 5f);
        canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f, paint);
        paint.setTextSize(getHeight() / 10f);
        canvas.drawText(bottomText, getWidth() / 2f, getHeight() - stroke, paint);
    }
}
