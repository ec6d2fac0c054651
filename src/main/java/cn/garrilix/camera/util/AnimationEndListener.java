package cn.garrilix.camera.util;

import android.view.animation.Animation;

/**
 * An animation listener for code that only cares when the animation ends.
 */
public abstract class AnimationEndListener implements Animation.AnimationListener {

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public abstract void onAnimationEnd(Animation animation);
}
