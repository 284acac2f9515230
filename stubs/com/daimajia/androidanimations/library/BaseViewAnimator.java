// Stand-in for AndroidViewAnimations' BaseViewAnimator (an archive needing androidx.core): only the members this project calls.
package com.daimajia.androidanimations.library;

import android.animation.AnimatorSet;
import android.view.View;

/** An animation of one view: prepare() fills the animator set, start() plays it. */
public abstract class BaseViewAnimator {
    private final AnimatorSet animatorAgent = new AnimatorSet();

    protected abstract void prepare(View target);

    public AnimatorSet getAnimatorAgent() {
        return animatorAgent;
    }

    public void start() {
        animatorAgent.start();
    }
}
