/*
 * Makes a view pulse in scale. It first grows X and Y together from the start scale to endScale
 * with an ease-out curve, then shrinks them back with an ease-in curve to the scale the view had
 * when prepared. Each phase takes half the duration. prepare queues both phases in sequence on the
 * library's animator agent, and start plays them, so prepare must come first.
 */
package com.synotor.trueorfalse.ui.animation;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.daimajia.androidanimations.library.BaseViewAnimator;

public class ScaleInOutAnimator extends BaseViewAnimator {

    private float endScale = 2;
    private long duration = 800;
    /**
     * -1 is a sentinel meaning the grow starts from the view's current scale.
     */
    private float startScale = -1;

    public ScaleInOutAnimator(float startScale, float endScale, long duration) {
        this.endScale = endScale;
        this.startScale = startScale;
        this.duration = duration;
    }

    @Override
    public void prepare(final View target) {
        float fromScaleX = startScale == -1 ? target.getScaleX() : startScale;
        float fromScaleY = startScale == -1 ? target.getScaleY() : startScale;
        // Captured at prepare time, so the shrink always returns to the pre-animation scale, even
        // when startScale differs from it.
        float originalScaleX = target.getScaleX();
        float originalScaleY = target.getScaleY();
        ObjectAnimator growX = ObjectAnimator.ofFloat(target, "scaleX", fromScaleX, endScale);
        ObjectAnimator growY = ObjectAnimator.ofFloat(target, "scaleY", fromScaleY, endScale);
        ObjectAnimator shrinkX = ObjectAnimator.ofFloat(target, "scaleX", endScale, originalScaleX);
        ObjectAnimator shrinkY = ObjectAnimator.ofFloat(target, "scaleY", endScale, originalScaleY);
        AnimatorSet animIn = new AnimatorSet();
        animIn.playTogether(growX, growY);
        animIn.setInterpolator(new EaseOutCubicInterpolator());
        // Integer halving: a duration of 801 gives 400 ms per phase, so the total is 800.
        animIn.setDuration(duration / 2);
        AnimatorSet animOut = new AnimatorSet();
        animOut.playTogether(shrinkX, shrinkY);
        animOut.setInterpolator(new EaseInCubicInterpolator());
        animOut.setDuration(duration / 2);
        getAnimatorAgent().playSequentially(animIn, animOut);
    }

    @Override
    public void start() {
        getAnimatorAgent().start();
    }

}
