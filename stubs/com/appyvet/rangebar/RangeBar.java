package com.appyvet.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Local replacement for the range-bar library in the variant the code calls (a single pin with an
 * OnPinChangeListener), which no registry serves. Ticks run from tickStart to tickEnd by
 * tickInterval; the user drags the pin, which snaps to a tick, and the in-tree BarLine draws the
 * track and its part up to the pin.
 */
public class RangeBar extends View {

    public interface OnPinChangeListener {
        void onPinMove(PinView pinView, float x);

        void onPinPress(PinView pinView);

        /**
         * @param index the tick the pin was released on, 0 for tickStart
         */
        void onPinRelease(PinView pinView, float x, int index);
    }

    private static final int COLOR_ACTIVE = Color.rgb(255, 112, 67);
    private static final int COLOR_TRACK = Color.rgb(210, 210, 210);

    private final PinView mPin = new PinView(COLOR_ACTIVE);
    private OnPinChangeListener mListener;
    private float mTickStart = 0;
    private float mTickEnd = 5;
    private float mTickInterval = 1;
    private int mIndex;
    private boolean mPressed;

    public RangeBar(Context context) {
        super(context);
    }

    /**
     * The attributes go only to View, so a layout cannot set the ticks here, unlike the library's
     * RangeBar, which reads its tick start, end and interval from the XML attributes.
     */
    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RangeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnPinChangeListener(OnPinChangeListener listener) {
        mListener = listener;
    }

    public void setTickStart(float tickStart) {
        mTickStart = tickStart;
        setIndex(Math.min(mIndex, getTickCount() - 1));
    }

    public void setTickEnd(float tickEnd) {
        mTickEnd = tickEnd;
        setIndex(Math.min(mIndex, getTickCount() - 1));
    }

    public void setTickInterval(float tickInterval) {
        mTickInterval = tickInterval;
        setIndex(Math.min(mIndex, getTickCount() - 1));
    }

    /**
     * @throws IllegalArgumentException when the index is not a tick of the bar
     */
    public void setSeekPinByIndex(int index) {
        if (index < 0 || index >= getTickCount()) {
            throw new IllegalArgumentException("Pin index " + index + " is out of bounds [0, " + (getTickCount() - 1) + "]");
        }
        setIndex(index);
    }

    private int getTickCount() {
        return Math.max(1, (int) ((mTickEnd - mTickStart) / mTickInterval) + 1);
    }

    private void setIndex(int index) {
        mIndex = Math.max(0, index);
        float value = mTickStart + mIndex * mTickInterval;
        mPin.set(xOfIndex(mIndex), value == (int) value ? String.valueOf((int) value) : String.valueOf(value));
        invalidate();
    }

    private float getPad() {
        return getHeight() / 2f;
    }

    private float xOfIndex(int index) {
        int count = getTickCount();
        float width = getWidth() - 2 * getPad();
        return getPad() + (count > 1 ? width * index / (count - 1) : 0);
    }

    private int indexOfX(float x) {
        int count = getTickCount();
        float width = getWidth() - 2 * getPad();
        if (count <= 1 || width <= 0) {
            return 0;
        }
        int index = Math.round((x - getPad()) * (count - 1) / width);
        return Math.max(0, Math.min(count - 1, index));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setIndex(mIndex);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPressed = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mListener != null) {
                    mListener.onPinPress(mPin);
                }
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPressed = false;
                setIndex(indexOfX(event.getX()));
                if (mListener != null) {
                    mListener.onPinRelease(mPin, mPin.getX(), mIndex);
                }
                return true;
        }
        return false;
    }

    private void moveTo(float x) {
        setIndex(indexOfX(x));
        if (mListener != null) {
            mListener.onPinMove(mPin, mPin.getX());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float weight = getHeight() / 6f;
        new BarLine(getContext(), y, weight, 0, COLOR_TRACK, null, true)
                .draw(canvas, getPad(), getWidth() - getPad());
        new BarLine(getContext(), y, weight, 0, isEnabled() ? COLOR_ACTIVE : COLOR_TRACK, null, true)
                .draw(canvas, getPad(), mPin.getX());
        // Only a round knob and the track are drawn here. The library's RangeBar also draws tick
        // marks and shows the pin's value in a bubble above it.
        mPin.draw(canvas, y, getHeight() / 3f, mPressed);
    }
}
