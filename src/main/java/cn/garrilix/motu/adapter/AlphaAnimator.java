package cn.garrilix.motu.adapter;

import android.widget.SeekBar;

import cn.garrilix.motu.layout.SeekBarLayout;

/**
 * Binds an effect's strength slider to its listener. The slider starts at progress out of max.
 * Changes made in code are reported through update. While the user drags, a realtime slider
 * reports each step through update; otherwise each step goes to stopUpdate(progress, false), and
 * letting go always ends with stopUpdate(progress, true).
 */
public class AlphaAnimator implements SeekBar.OnSeekBarChangeListener {
    private static final int DEFAULT_MAX = 100;

    private final AlphaUpdateListener listener;
    private final boolean realtime;

    public AlphaAnimator(SeekBarLayout layout, AlphaUpdateListener listener, int progress) {
        this(layout, listener, progress, DEFAULT_MAX, true);
    }

    public AlphaAnimator(SeekBarLayout layout, AlphaUpdateListener listener, int progress, boolean realtime) {
        this(layout, listener, progress, DEFAULT_MAX, realtime);
    }

    public AlphaAnimator(SeekBarLayout layout, AlphaUpdateListener listener, int progress, int max, boolean realtime) {
        this.listener = listener;
        this.realtime = realtime;
        SeekBar seekBar = layout.getSeekBar();
        seekBar.setMax(max);
        seekBar.setProgress(progress);
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (listener == null) {
            return;
        }
        if (!fromUser || realtime) {
            listener.update(progress);
        } else {
            listener.stopUpdate(progress, false);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.stopUpdate(seekBar.getProgress(), true);
        }
    }

    public interface AlphaUpdateListener {
        void update(int progress);

        void stopUpdate(int progress, boolean isStop);
    }
}
