package com.appyvet.rangebar;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Local replacement for the range bar's pin (see RangeBar): a round knob at the tick it stands on,
 * labelled with that tick's value.
 */
public class PinView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mX;
    private String mXValue = "";

    PinView(int color) {
        mPaint.setColor(color);
    }

    void set(float x, String xValue) {
        mX = x;
        mXValue = xValue;
    }

    float getX() {
        return mX;
    }

    /**
     * @return the value of the tick under the pin, e.g. "45"
     */
    public String getXValue() {
        return mXValue;
    }

    void draw(Canvas canvas, float y, float radius, boolean pressed) {
        canvas.drawCircle(mX, y, pressed ? radius * 1.3f : radius, mPaint);
    }
}
