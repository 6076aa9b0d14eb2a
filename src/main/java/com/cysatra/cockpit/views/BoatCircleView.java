/*
 * Draws a filled circle centered in the view, with its color chosen on each draw from isBoat: the
 * primary color for a boat and the accent color otherwise. setBoat redraws the view.
 */
package com.cysatra.cockpit.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cysatra.cockpit.helpers.MyConstants;

/**
 * A filled circle marking a standings row: primary color for a boat, accent color for an angler.
 */
public class BoatCircleView extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts as a boat, so a view never given setBoat draws in the primary color.
     */
    private boolean isBoat = true;

    public BoatCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setBoat(boolean isBoat) {
        this.isBoat = isBoat;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The color is read from MyConstants on every draw rather than once in the constructor, so
        // a later change to those colors shows at the next redraw.
        paint.setColor(isBoat ? MyConstants.primaryColor : MyConstants.accentColor);
        // A 40×40 view gives radius 20 centered at (20, 20).
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
