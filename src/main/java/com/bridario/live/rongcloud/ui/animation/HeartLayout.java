/*
 * Floats hearts up a frame layout. Each addHeart call adds a fresh HeartView at the bottom centre.
 * It then runs a rise, a sideways drift and a fade together for 2.5 s, and removes that view when
 * the set ends. HeartView draws its heart from two cubic curves scaled to its own bounds, so the
 * 32 dp layout size alone sets how big the heart appears.
 */
package com.bridario.live.rongcloud.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Random;

/**
 * Floats hearts up from the bottom centre of the view, each drifting sideways and fading out.
 */
public class HeartLayout extends FrameLayout {
    private final Random mRandom = new Random();

    public HeartLayout(Context context) {
        this(context, null);
    }

    public HeartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeart(int color) {
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        final HeartView heart = new HeartView(getContext(), color);
        addView(heart, new LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // The rise covers the view's height less one heart, but at least four heart sizes. At
        // density 1 with height 0, before layout, max(-32, 128) makes the hearts still rise 128
        // px.
        float rise = -Math.max(getHeight() - size, size * 4);
        AnimatorSet set = new AnimatorSet();
        // (nextFloat - 0.5) * size * 3 spans about -1.5 to +1.5 heart widths, e.g. -48 to 48 px
        // for a 32 px heart, so hearts drift to either side.
        set.playTogether(ObjectAnimator.ofFloat(heart, "translationY", 0, rise),
                ObjectAnimator.ofFloat(heart, "translationX", 0, (mRandom.nextFloat() - 0.5f) * size * 3),
                ObjectAnimator.ofFloat(heart, "alpha", 1f, 0f));
        set.setDuration(2500);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing the view when its animation ends keeps finished hearts from piling up
                // as children.
                removeView(heart);
            }
        });
        set.start();
    }

    private static class HeartView extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();

        HeartView(Context context, int color) {
            super(context);
            mPaint.setColor(color);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth(), h = getHeight();
            mPath.reset();
            mPath.moveTo(w / 2, h * 0.9f);
            // The left lobe runs from the bottom tip up to the top dip at (w/2, 0.25h). Its
            // control points lie beyond the left and top edges, which bulges it outward; the next
            // curve mirrors it on the right.
            mPath.cubicTo(-w * 0.1f, h * 0.45f, w * 0.2f, -h * 0.1f, w / 2, h * 0.25f);
            mPath.cubicTo(w * 0.8f, -h * 0.1f, w * 1.1f, h * 0.45f, w / 2, h * 0.9f);
            canvas.drawPath(mPath, mPaint);
        }
    }
}
