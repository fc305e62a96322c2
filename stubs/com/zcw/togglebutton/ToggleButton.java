/*
 * Draws a fixed-color track and knob that a tap flips before calling onToggle; unlike the library,
 * it reads no layout attributes and ignores the animate flag, redrawing at once instead of sliding
 * the knob.
 */
package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Local replacement for the toggle-button library, which no registry serves: a switch drawn as a
 * track and a knob, green when on and grey when off. A tap flips it and calls onToggle; setting it
 * from code does not.
 */
public class ToggleButton extends View {

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private boolean mToggleOn;
    private OnToggleChanged mListener;

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mToggleOn = !mToggleOn;
                invalidate();
                if (mListener != null) {
                    mListener.onToggle(mToggleOn);
                }
            }
        });
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        mListener = listener;
    }

    public boolean isToggleOn() {
        return mToggleOn;
    }

    public void setToggleOn() {
        setToggleOn(true);
    }

    public void setToggleOff() {
        setToggleOff(true);
    }

    public void setToggleOn(boolean animate) {
        mToggleOn = true;
        invalidate();
    }

    public void setToggleOff(boolean animate) {
        mToggleOn = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        mRect.set(0, 0, w, h);
        mPaint.setColor(mToggleOn ? Color.rgb(76, 217, 100) : Color.rgb(200, 200, 200));
        canvas.drawRoundRect(mRect, h / 2, h / 2, mPaint);
        mPaint.setColor(Color.WHITE);
        float r = h / 2 - 2;
        canvas.drawCircle(mToggleOn ? w - h / 2 : h / 2, h / 2, r, mPaint);
    }
}
