/*
 * Gives three -/+ stepper pairs, for edge, spacing and corner, each holding a level from 0 to
 * MAX_LEVEL that is shown in a text view. The buttons are found by tag prefix and all call
 * change(item, ±1). That method rejects steps past either end of the range, stores the level,
 * shows it and sends only the delta (+1 or -1) to the matching callback method. The stored level
 * and its view are filled in by init, which calls reset last. After that, reset sets all three
 * back to 0 without telling the callback.
 */
package cn.garrilix.motu.collage.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.photowonder.R;

/**
 * 经典拼图的边距、间距、圆角调节面板：每项一对 -/+ 按钮，每次变化一级。
 */
public class ClassicGapEditorWidget extends LinearLayout {
    /** Levels run 0..MAX_LEVEL, the same range as the editor's. */
    private static final int MAX_LEVEL = 9;

    public interface GapEditorCallback {
        void onGapChanged(int delta);

        void onSpacingChanged(int delta);

        void onCornerChanged(int delta);

        void onClassicGapEditorClose();
    }

    private GapEditorCallback callback;
    /** edge, spacing, corner */
    private final int[] levels = new int[3];
    private final TextView[] levelViews = new TextView[3];

    public ClassicGapEditorWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.gap_editor_collage, this, true);
        // The order of these names sets the item index: 0 goes to onGapChanged, 1 to
        // onSpacingChanged, 2 to onCornerChanged.
        String[] names = {"edge", "spacing", "corner"};
        for (int i = 0; i < names.length; i++) {
            // A final copy of the index is needed, so each button pair works on its own item.
            final int item = i;
            levelViews[i] = (TextView) findViewWithTag(names[i] + "_level");
            findViewWithTag(names[i] + "_minus").setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    change(item, -1);
                }
            });
            findViewWithTag(names[i] + "_plus").setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    change(item, 1);
                }
            });
        }
        findViewWithTag("close").setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClassicGapEditorClose();
                }
            }
        });
        // This must come after the loop, because reset writes to levelViews, which the loop fills.
        reset();
    }

    /** A step past either end of the range changes nothing and is not reported. */
    private void change(int item, int delta) {
        // Examples: level 9 plus 1 gives 10, which is above MAX_LEVEL, so nothing changes. Level 0
        // minus 1 gives -1, which is rejected the same way.
        int level = levels[item] + delta;
        if (level < 0 || level > MAX_LEVEL) {
            return;
        }
        levels[item] = level;
        // The displayed level updates even when no callback is set.
        levelViews[item].setText(String.valueOf(level));
        if (callback == null) {
            return;
        }
        // The callback gets the step, not the new level, so a receiver that needs absolute values
        // must add the steps up itself.
        if (item == 0) {
            callback.onGapChanged(delta);
        } else if (item == 1) {
            callback.onSpacingChanged(delta);
        } else {
            // Anything other than 0 or 1 is treated as corner; only 2 can reach this line.
            callback.onCornerChanged(delta);
        }
    }

    public void setCallback(GapEditorCallback callback) {
        this.callback = callback;
    }

    /** Back to level 0 for all three, as a new template starts. */
    public void reset() {
        // Nothing is reported to the callback here, so any receiver must reset its own values to
        // match.
        for (int i = 0; i < levels.length; i++) {
            levels[i] = 0;
            levelViews[i].setText("0");
        }
    }
}
