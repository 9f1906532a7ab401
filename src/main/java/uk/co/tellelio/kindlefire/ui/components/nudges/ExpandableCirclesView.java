/*
 * Custom view that draws eight white outlined circles in a ring whose radius swells and shrinks
 * over time. setup builds the paint and an endlessly repeating ValueAnimator used only as a frame
 * tick: each update stores the milliseconds since startTime in elapsed and invalidates. onDraw
 * recomputes all sizes from the current width and height and places each circle using the
 * ping-pong fraction of elapsed. Until startAnimation runs, elapsed stays 0 and the ring sits at
 * its smallest radius.
 */
package uk.co.tellelio.kindlefire.ui.components.nudges;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import uk.co.tellelio.kindlefire.R;

public class ExpandableCirclesView extends ImageView implements View.OnClickListener {

    Paint paint;
    private long startTime;
    private int centerX;
    private int centerY;
    private int circleRadius = 150;
    private int minRadius = 100;
    private int maxRadius = 170;
    private int circleCount = 8;
    private ValueAnimator animator;
    private long duration = 500;
    private long elapsed = 0;
    private double angleStep;
    private double phaseOffset = Math.PI / 8;
    private boolean running = false;


    public ExpandableCirclesView(Context context) {
        super(context);
        setup();
    }

    public ExpandableCirclesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public ExpandableCirclesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ExpandableCirclesView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setup();
    }

    /**
     * Alternates direction every period: even periods rise from 0 to 1, odd ones fall from 1 to 0.
     * With period 500, 300 ms lies in period 0 and gives 0.6, while 700 ms lies in period 1 and
     * gives 1 - 200/500 = 0.6.
     */
    private float computeFraction(long timeMs, long period) {
        return (timeMs / period) % 2 == 0 ?
            linearFraction(timeMs % period, period) :
            reverseFraction(timeMs % period, period);
    }

    private void setup() {
        // set a background color for the view
        setBackgroundColor(getResources().getColor(R.color.edition_background_color_70_alpha));
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);

        animator = ValueAnimator.ofInt(0, 1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                elapsed = System.currentTimeMillis() - startTime;
                invalidate();
            }
        });
        animator.setRepeatCount(ValueAnimator.INFINITE);

        setOnClickListener(this);
    }

    private float linearFraction(long ms, long period) {
        return (float) ms / period;
    }

    private void updateSizes() {

        // Sizes follow the view, so the field defaults are replaced on every draw. For 800x600:
        // centers 400 and 300, smallSide 300, circleRadius 75, minRadius 52, maxRadius 98, and
        // angleStep is 2π/8 = π/4.
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;

        int smallSide = Math.min(centerX, centerY);

        circleRadius = (int)(0.5f * smallSide / 2);
        minRadius = (int)(0.7 * circleRadius);
        maxRadius = (int)(1.9 * minRadius);

        angleStep = (2 * Math.PI) / circleCount;
    }

    private float reverseFraction(long ms, long period) {
        return (1 - (float) ms / period);
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        updateSizes();

        // The ring radius moves from minRadius to maxRadius as the fraction goes from 0 to 1.
        double radius = minRadius + ((maxRadius - minRadius) * computeFraction(elapsed, duration));

        for (int i = 1; i <= circleCount; i++) {
            // phaseOffset of π/8 rotates the ring by half a step, so with π/4 steps no circle sits
            // on the horizontal or vertical axis.
            double angle = i * angleStep + phaseOffset;

            int x = (int) (radius * Math.cos(angle));
            int y = (int) (radius * Math.sin(angle));
            canvas.drawCircle(
                x + centerX,
                y + centerY,
                circleRadius,
                paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void startAnimation() {
        startTime = System.currentTimeMillis();
        animator.start();
        running = true;
    }

    public void stopAnimation() {
        // Ending the animator stops redraw requests; elapsed keeps its last value, and a later
        // start resets startTime so the cycle begins again at minRadius.
        animator.end();
        running = false;
    }
}
