/*
 * Draws a filled, anti-aliased circle centered in the view. It starts in the primary color from
 * resources, and setFillColor swaps the paint color and asks for a redraw.
 */
package com.cysatra.cockpit.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.cysatra.cockpit.R;

/**
 * A filled circle drawn behind the account avatar.
 */
public class AvatarCircleView extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AvatarCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    public void setFillColor(int color) {
        paint.setColor(color);
        // invalidate schedules onDraw, so the new color shows on the next frame.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Using the shorter side keeps the circle inside the view: a 100×60 view gets radius 30
        // centered at (50, 30).
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
