/*
 * Draws one horizontal bar line at a fixed y, either as a plain stroked line or, when a background
 * drawable is given, by sizing that drawable and drawing it. Callers pass the x span on every
 * draw; y, weight, colour and drawable are fixed at construction.
 */
package com.appyvet.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * Line element organically attached to the bar.
 */
public class BarLine {

    /**
     * Vertical centre of the line in canvas pixels; the background band reaches half the weight
     * above and below it.
     */
    private float mY;
    private Paint mPaint;
    private float mLineWeight;
    private float mLineWeightPercent;
    private Drawable mBackground;
    private boolean mIsVisible;

    public BarLine(Context context, float y, float lineWeight, float lineWeightPercent,
            int lineColor, Drawable background, boolean isVisible) {

        context.getResources();

        // Assignment
        mLineWeight = lineWeight;
        mLineWeightPercent = lineWeightPercent;
        mPaint = new Paint();
        mPaint.setColor(lineColor);
        mPaint.setStrokeWidth(mLineWeight);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setAntiAlias(true);
        mBackground = background;
        mIsVisible = isVisible;
        mY = y;

    }

    /**
     * Draws horizontal line on canvas with defined values
     */
    public void draw(Canvas canvas, float startX, float stopX) {
        if (mIsVisible){

            if (mBackground != null) {

                // Calculate line width
                float totalRange = canvas.getWidth();
                float userRange = stopX - startX;
                if(mLineWeightPercent > 0f){
                    // A positive percent overwrites the stored weight with that share of canvas
                    // width; for example, 1000 px wide and 0.02 gives 20 px. The paint's stroke
                    // width is left unchanged.
                    mLineWeight = totalRange * mLineWeightPercent;
                }

                // Assign drawing parameters
                int y = (int) (mY - mLineWeight / 2.0);
                int top = y;
                int bottom = (int) (mY + mLineWeight / 2.0);

                //Clip the background
                if(mBackground instanceof ClipDrawable
                        || mBackground instanceof LayerDrawable) {
                    // Clip and layer drawables get a level out of 10000 and span a band centred on
                    // the canvas, from startX to width minus startX. For width 1000, startX 100
                    // and stopX 500, the ratio is 400/800, the level is 5000 and the bounds run
                    // from 100 to 900.
                    float ratio = userRange/(totalRange - 2 * startX);
                    int levelClip = (int)(ratio * 10000f);
                    mBackground.setLevel(levelClip);
                    mBackground.setBounds((int) startX, top, (int) (totalRange - startX), bottom);
                }

                else{ //Stretch the background
                    mBackground.setBounds((int) startX, top, (int) stopX, bottom);
                }

                mBackground.draw(canvas);
            } else{
                canvas.drawLine(startX, mY, stopX, mY, mPaint);
            }
        }
    }

}
