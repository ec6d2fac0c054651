/*
 * A text label that slides up into place, bounces until it is dismissed, and slides back out once
 * the user scrolls. showGuide and slideOutGuide post runnables to the view's own message queue, so
 * the animations start on the UI thread. When the slide-in ends, the view becomes ready for
 * scrolling, starts a six-second timed hide and begins a looping bounce. onUserScroll, the timed
 * hide and the bounce listener share the flags scrollUpReady, guideShown and dismissed. Whichever
 * path finishes first ends in hideGuide.
 */
package cn.garrilix.motu.photonow.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.logging.DensityUtils;

public class GuideView extends TextView {
    /**
     * Fixed when the class loads. For example, on a screen with density 2 the 8 dip become 16
     * pixels.
     */
    private static final int bounceDistance = DensityUtils.dipToPx(8.0f);
    /**
     * True from the end of the slide-in until the first onUserScroll. It decides whether the timed
     * hide or a scroll ends the guide.
     */
    private boolean scrollUpReady = false;
    private boolean showScrollUpGuide = false;
    private boolean guideShown = false;
    private AnimatorSet animatorSet;

    /**
     * Posted with a 6000 ms delay when the slide-in ends. If the user has scrolled by then,
     * scrollUpReady is false and this does nothing, because the slide-out handles removal instead.
     */
    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (scrollUpReady) {
                hideGuide();
            }
        }
    };

    public GuideView(Context context) {
        super(context);
    }

    public GuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置是否显示上滑动画
     */
    public void setShowScrollUpGuide(boolean show) {
        showScrollUpGuide = show;
    }

    public boolean getShowScrollUpGuide() {
        return showScrollUpGuide;
    }

    public void showGuide() {
        post(showRunnable);
    }

    public void slideOutGuide() {
        post(slideOutRunnable);
    }

    /**
     * Ends every guide animation. Setting dismissed before cancelling the bounce set keeps the end
     * callback that follows the cancel from starting another bounce.
     */
    public void hideGuide() {
        clearAnimation();
        setVisibility(GONE);
        dismissed = true;
        guideShown = false;

        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }

    /**
     * The first scroll switches the scroll-up flag on and saves it through AppSettings. A guide
     * that is ready and not dismissed is then slid out, and the ready flag is cleared so the
     * pending timed hide becomes a no-op.
     */
    public void onUserScroll() {
        if (!showScrollUpGuide) {
            showScrollUpGuide = true;
            AppSettings.setResultPageGuideViewShowed(true);
        }
        
        if (guideShown) {
            guideShown = false;
        }
        if (scrollUpReady && !dismissed) {
            slideOutGuide();
            scrollUpReady = false;
        }
    }

    /**
     * This class only ever sets it to true. Once set, it stops the bounce loop from restarting and
     * keeps onUserScroll from sliding the guide out.
     */
    private boolean dismissed = false;

    Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            int length = DensityUtils.dipToPx(83);
            // Moves the view from 83 dip below its layout position up to that position over 500
            // ms.
            Animation animation = new TranslateAnimation(Animation.ABSOLUTE,
                    0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, length,
                    Animation.ABSOLUTE, 0);
            animation.setDuration(500);
            animation.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    scrollUpReady = true;
                    guideShown = true;
                    postDelayed(hideRunnable, 6000);

                    // start bounce animation.
                    startBounceAnimation();
                }
            });
            // The view must be visible before the animation starts, or nothing is drawn while it
            // slides in.
            setVisibility(VISIBLE);
            startAnimation(animation);
        }
    };

    Runnable slideOutRunnable = new Runnable() {
        @Override
        public void run() {
            int length = DensityUtils.dipToPx(83);
            // Mirrors the slide-in: moves from the layout position to 83 dip below it.
            Animation animation = new TranslateAnimation(Animation.ABSOLUTE,
                    0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
                    0, Animation.ABSOLUTE, length);
            animation.setDuration(500);
            // Keeps the view at its end offset until hideGuide clears the animation and sets it to
            // GONE, so it doesn't jump back.
            animation.setFillAfter(true);
            animation.setAnimationListener(new AnimationEndListener() {

                @Override
                public void onAnimationEnd(Animation animation) {
                    hideGuide();
                }
            });
            startAnimation(animation);
        }
    };

    /**
     * A new AnimatorSet is made on each pass, and each pass's end starts the next one, so the
     * bounce repeats until dismissed is set. The y keyframes come from getTop(), so layout must
     * already have happened.
     */
    private void startBounceAnimation() {
        animatorSet = new AnimatorSet();
        // The four keyframes over 800 ms with linear timing give about 267 ms to rise by
        // bounceDistance, about 267 ms held at the top, and about 267 ms to come back down.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "y", getTop(),
                getTop() - bounceDistance, getTop() - bounceDistance, getTop());
        animatorSet.play(animator);
        animatorSet.setInterpolator(new LinearInterpolator());	
        animatorSet.setDuration(800);
        animatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (!dismissed) {
                    startBounceAnimation();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                dismissed = true;
            }
        });
        animatorSet.start();
    }
    
}
