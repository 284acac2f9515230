// Stand-in for AndroidViewAnimations' YoYo (an archive needing androidx.core): only the members this project calls.
package com.daimajia.androidanimations.library;

import android.view.View;

public final class YoYo {
    private YoYo() {
    }

    public static AnimationComposer with(BaseViewAnimator animator) {
        return new AnimationComposer(animator);
    }

    public static final class AnimationComposer {
        private final BaseViewAnimator animator;

        private AnimationComposer(BaseViewAnimator animator) {
            this.animator = animator;
        }

        /** Prepares the animation for the view and starts it. */
        public void playOn(View target) {
            animator.prepare(target);
            animator.start();
        }
    }
}
