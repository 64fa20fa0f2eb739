/*
 * Draws a spinner of nine dots placed in 45-degree steps on a 36 dp circle around the view's
 * center, with one dot black and the rest gray. Each onDraw moves the black dot on by one and,
 * while show is true, schedules the next frame 100 ms later. dismiss stops this loop and hides the
 * view, and show starts it again.
 */
package com.VALREVIO.ChengHao.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.VALREVIO.ChengHao.ScreenUtil;

public class LoadingView extends View {
    private int count;
    private int radius;
    private int smallRadius;
    private Paint mPaint;
    /**
     * Starts as true, so the first onDraw starts the animation loop without any call to show.
     */
    private boolean show = true;

    public LoadingView(Context context) {
        super(context);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        radius = ScreenUtil.dp2px(getContext(), 36F);
        smallRadius = ScreenUtil.dp2px(getContext(), 6F);
    }

    public void show() {
        if (!show) {
            show = true;
            // Restarts the frame loop that dismiss stopped; when the view is already showing, the
            // loop is still running, so no extra invalidate is posted.
            postInvalidateDelayed(200);
        }
        setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        show = false;
        setVisibility(View.GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Keep redrawing while visible to animate the highlighted dot
        if (show) {
            postInvalidateDelayed(100);
        }
        // count is 0 on the first frame and then cycles from 1 to 8; dots 0 and 8 sit at the same
        // angle, so the black dot still moves round in eight steps.
        if (count == 9) {
            count = 1;
        }
        for (int i = 0; i < 9; i++) {
            if (i == count) {
                mPaint.setColor(Color.BLACK);
            } else {
                mPaint.setColor(0xFFC4C4C4);
            }
            // The angle is i times pi/4; for example, i = 2 gives pi/2, directly below the center
            // because canvas y grows downward.
            double angle = i / 4.0F * 3.1415926;
            float cx = this.getWidth() / 2.0F + (float) Math.cos(angle) * radius;
            float cy = this.getHeight() / 2.0F + (float) Math.sin(angle) * radius;

            canvas.drawCircle(cx, cy, smallRadius, mPaint);
        }
        count++;
    }
}
