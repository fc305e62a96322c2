package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * Local replacement for the circle-progress library's ring, in the variant the code calls (with a
 * minimum and gradient colours), which no registry serves: a ring whose finished arc covers
 * (progress - min) / (max - min), drawn from the top clockwise.
 */
public class DonutProgress extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mMin = 0;
    private int mMax = 100;
    private int mProgress;
    private int[] mGradientColors;
    private float[] mGradientColorsPos;
    private int mColorStart = Color.rgb(66, 145, 241);
    private int mColorEnd = Color.rgb(66, 145, 241);

    public DonutProgress(Context context) {
        super(context);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DonutProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public void setMin(int min) {
        mMin = min;
        invalidate();
    }

    /**
     * @param colors the colours of the finished arc, or null for the start and end colours
     */
    public void setGradientColors(int[] colors) {
        mGradientColors = colors;
        invalidate();
    }

    public void setGradientColorsPos(float[] positions) {
        mGradientColorsPos = positions;
        invalidate();
    }

    public void setFinishedStrokeColorStart(int color) {
        mColorStart = color;
        invalidate();
    }

    public void setFinishedStrokeColorEnd(int color) {
        mColorEnd = color;
        invalidate();
    }

    /**
     * Only the ring is drawn, with a fixed grey track. The library's DonutProgress by default also
     * writes the progress as a percentage in the middle.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        mRect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);

        mPaint.setShader(null);
        mPaint.setColor(Color.rgb(204, 204, 204));
        canvas.drawArc(mRect, 0, 360, false, mPaint);

        float ratio = mMax > mMin ? (mProgress - mMin) / (float) (mMax - mMin) : 0f;
        ratio = Math.max(0f, Math.min(1f, ratio));
        int[] colors = mGradientColors != null ? mGradientColors : new int[]{mColorStart, mColorEnd};
        float[] positions = mGradientColors != null ? mGradientColorsPos : null;
        SweepGradient shader = new SweepGradient(mRect.centerX(), mRect.centerY(), colors, positions);
        canvas.save();
        canvas.rotate(-90, mRect.centerX(), mRect.centerY());
        mPaint.setShader(shader);
        canvas.drawArc(mRect, 0, 360 * ratio, false, mPaint);
        canvas.restore();
    }
}
