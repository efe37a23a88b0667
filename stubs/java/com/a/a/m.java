package com.a.a;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;

/**
 * Stand-in for an obfuscated value animator (com.a.a.m, NineOldAndroids style): hands each call on
 * to the platform's android.animation.ValueAnimator.
 */
public class m {
    private final ValueAnimator animator;

    private m(ValueAnimator animator) {
        this.animator = animator;
    }

    /** ValueAnimator.ofFloat(from, to). */
    public static m b(float from, float to) {
        return new m(ValueAnimator.ofFloat(from, to));
    }

    /** setDuration. */
    public void b(long duration) {
        animator.setDuration(duration);
    }

    /** setInterpolator. */
    public void a(TimeInterpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    /** addUpdateListener. */
    public void a(final b listener) {
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                listener.a(m.this);
            }
        });
    }

    /** getAnimatedFraction. */
    public float h() {
        return animator.getAnimatedFraction();
    }

    /** start. */
    public void a() {
        animator.start();
    }

    /** cancel. */
    public void b() {
        animator.cancel();
    }

    /** ValueAnimator.AnimatorUpdateListener. */
    public interface b {
        void a(m animation);
    }
}
