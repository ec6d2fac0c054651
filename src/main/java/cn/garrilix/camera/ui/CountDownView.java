/*
 * Shows a countdown as a sequence of images in a child RotateImageView. Each accepted count either
 * shows its image, optionally restarts the tick animation and plays the loaded sound, then posts
 * the next lower count one second later through CountDownHandler. At zero it instead hides the
 * view, clears the image and calls the finished listener. The sound pool is created in the
 * constructor, released on detach and rebuilt on the next attach.
 */
package cn.garrilix.camera.ui;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import cn.garrilix.lib.CloseUtils;
import cn.garrilix.lib.WeakHandler;

import com.baidu.photowonder.R;

import java.io.IOException;

public class CountDownView extends FrameLayout {

    public interface CountDownFinishedListener {
        public void onCountDownFinished();
    }

    /**
     * Indexed by count - 1 in updateCount, so count 1 shows the first entry.
     */
    private static int[] countdownImages = { R.drawable.s5, R.drawable.s7,
            R.drawable.s6 };
    private volatile int currentCount = 0;
    private Animation tickAnimation;
    private CountDownFinishedListener finishedListener;
    private final Handler mHandler;
    private RotateImageView imageView;
    private SoundPool soundPool;
    private int soundId;
    private boolean soundEnabled;
    private boolean animationEnabled;

    /**
     * Passes message what 1 to the owner's updateCount with arg1 as the count; other message codes
     * are ignored.
     */
    private class CountDownHandler extends WeakHandler<CountDownView> {
        public CountDownHandler(CountDownView owner) {
            super(owner);
        }

        @Override
        protected void handleResult(CountDownView owner, Message msg) {
            switch (msg.what) {
            case 1:
                owner.updateCount(msg.arg1);
                break;
            }
        }
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandler = new CountDownHandler(this);
        tickAnimation = AnimationUtils.loadAnimation(context, R.anim.k);
        loadSound(context);
    }

    /**
     * Creates a pool of one stream on the music stream and loads the asset into it. If opening
     * fails, the stack trace is printed and soundId keeps its previous value. The descriptor is
     * handed to closeQuietly in either case.
     */
    private void loadSound(Context context) {
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        AssetFileDescriptor afd = null;
        try {
            afd = context.getResources().getAssets().openFd("raw/countdown.ogg");
            soundId = soundPool.load(afd, 1);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CloseUtils.closeQuietly(afd);
        }

    }

    public void setCountDownFinishedListener(CountDownFinishedListener listener) {
        finishedListener = listener;
    }

    /**
     * Counts below zero, or not below the image array length, are dropped without scheduling
     * anything, which ends the chain. Example: count 2 shows countdownImages[1] and queues 1;
     * count 1 shows countdownImages[0] and queues 0; count 0 hides the view and notifies the
     * listener.
     */
    private void updateCount(int count) {
        if (count < 0) {
            return;
        }
        if (count >= countdownImages.length) {
            return;
        }

        currentCount = count;

        if (count == 0) {// all finished
            setVisibility(View.GONE);
            imageView.setImageDrawable(null);

            if (finishedListener != null) {
                finishedListener.onCountDownFinished();
            }

        } else {
            int drawable = countdownImages[count - 1];
            imageView.setImageResource(drawable);

            if (animationEnabled) {
                tickAnimation.reset();
                imageView.clearAnimation();
                imageView.startAnimation(tickAnimation);
            }

            // soundPool is null after detach, so a tick arriving then is silent.
            if (soundEnabled && count <= 3 && soundPool != null) {
                soundPool.play(soundId, 1.0f, 1.0f, 0, 0, 1.0f);
            }


            // next tick
            Message msg = new Message();
            msg.what = 1;
            msg.arg1 = currentCount - 1;
            // currentCount was just set to count, so the next message carries count - 1 and is
            // delivered 1000 ms later.
            mHandler.sendMessageDelayed(msg, 1000);

        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // updateCount and setPortrait use imageView without a null check, so they need this to
        // have run first; setDirection checks for null.
        imageView = (RotateImageView) findViewById(R.id.m0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (soundPool == null) {
            loadSound(getContext());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Nulling the pool lets onAttachedToWindow rebuild it when the view is attached again.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    public void setPortrait(boolean isPortrait) {
        // Portrait leaves the current direction unchanged.
        if (!isPortrait) {
            imageView.setRotateDirection(3);
        }
    }

    public void setDirection(int deg) {
        if (imageView != null) {
            imageView.setRotateDirection(deg);
        }
    }
}
