/*
 * Builds the drawing bar in code: a brush pager, hidden until setBrushListVisible shows it, above
 * a row with the current brush icon, pen, eraser and width slider. Pen and eraser taps go through
 * setType, which stores the mode, marks the matching button through refreshLayout and tells the
 * listener. setCurrentBrush also returns to pen mode and shows the brush's icon, but does not tell
 * the listener. setBrushAdapter installs the brush pages and jumps to a page only when that page
 * exists.
 */
package cn.garrilix.motu.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.photowonder.R;
import com.thirdsrc.bannerview.BannerView;

import cn.garrilix.motu.image.BrushPagerAdapter;
import cn.garrilix.motu.material.model.DrawBrush;

/**
 * The bottom bar of the drawing effects (mosaic, doodle): brush pages, the pen width slider and
 * the pen / eraser switch. The icon of the current brush shows on the pen button's left.
 */
public class MosaicBarLayout extends LinearLayout {

    public enum DrawType {
        Image, Eraser
    }

    public interface OnMosaicTypeChangeListener {
        void changeType(DrawType type);
    }

    private final BannerView brushPager;
    private final SeekBarLayout degreeBarLayout;
    private final ImageView currentBrushView;
    private final Button penButton;
    private final Button eraserButton;
    private OnMosaicTypeChangeListener listener;
    /**
     * Starts as Image; changed only by setType and setCurrentBrush.
     */
    private DrawType drawType = DrawType.Image;

    public MosaicBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        brushPager = new BannerView(context);
        brushPager.setVisibility(View.GONE);
        // A pager takes no height of its own: room for the two rows of a brush page.
        int pageHeight = (int) (112 * context.getResources().getDisplayMetrics().density);
        // The height is scaled by screen density: at density 2.0 the pager is 224 px high.
        addView(brushPager, new LayoutParams(LayoutParams.MATCH_PARENT, pageHeight));

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        currentBrushView = new ImageView(context);
        row.addView(currentBrushView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        penButton = new Button(context);
        penButton.setText(R.string.draw_pen);
        penButton.setBackgroundResource(R.drawable.draw_item_bg);
        // Added without layout params, so the pen and eraser buttons take the row's defaults,
        // while the weighted slider fills the rest.
        row.addView(penButton);
        eraserButton = new Button(context);
        eraserButton.setText(R.string.draw_eraser);
        eraserButton.setBackgroundResource(R.drawable.draw_item_bg);
        row.addView(eraserButton);
        degreeBarLayout = new SeekBarLayout(context, null);
        row.addView(degreeBarLayout, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0F));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        penButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setType(DrawType.Image);
            }
        });
        eraserButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setType(DrawType.Eraser);
            }
        });
    }

    /**
     * Notifies even when the mode is unchanged, so tapping the pen again reports Image again.
     */
    private void setType(DrawType type) {
        drawType = type;
        refreshLayout();
        if (listener != null) {
            listener.changeType(type);
        }
    }

    public void setOnMosaicTypeChangeListener(OnMosaicTypeChangeListener l) {
        listener = l;
    }

    public SeekBarLayout getDegreeBarLayout() {
        return degreeBarLayout;
    }

    /**
     * Marks the button of the current mode as selected.
     */
    public void refreshLayout() {
        penButton.setSelected(drawType == DrawType.Image);
        eraserButton.setSelected(drawType == DrawType.Eraser);
    }

    /**
     * A chosen brush always means pen mode.
     */
    public void setCurrentBrush(DrawBrush brush) {
        // Unlike setType, this switch is not reported to the listener.
        drawType = DrawType.Image;
        refreshLayout();
        if (brush != null) {
            // A null brush keeps the previous icon in place.
            currentBrushView.setImageBitmap(brush.getIconBitmap());
        }
    }

    public void setBrushAdapter(BrushPagerAdapter adapter, int page) {
        brushPager.setAdapter(adapter);
        // A page outside the adapter's range is ignored. false makes the jump without a scroll
        // animation.
        if (page >= 0 && page < adapter.getCount()) {
            brushPager.getBannerViewPager().setCurrentItem(page, false);
        }
    }

    public void setBrushListVisible(boolean visible) {
        // GONE rather than INVISIBLE frees the pager's height, so the row below moves up into its
        // place.
        brushPager.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
