package cn.garrilix.motu.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.photowonder.R;

/**
 * The bar at the top of most screens: a left view (a back button unless replaced), a centred
 * title (text or a custom view) and an optional right view, over a thin separator line.
 * A click on a left view that has no click listener of its own goes to the OnBackClickListener.
 * Views written inside the bar in XML are moved into the title area, which they share with the
 * title text.
 */
public class TopBarLayout extends RelativeLayout {

    public interface OnBackClickListener {
        void onBackClick();
    }

    private FrameLayout leftContainer;
    private FrameLayout rightContainer;
    private FrameLayout titleContainer;
    private TextView titleView;
    private View underline;
    private View leftView;
    private View rightView;
    private OnBackClickListener backClickListener;

    private final View.OnClickListener backClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (backClickListener != null) {
                backClickListener.onBackClick();
            }
        }
    };

    public TopBarLayout(Context context) {
        this(context, null);
    }

    public TopBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        if (getBackground() == null) {
            setBackgroundResource(R.color.top_bar_background);
        }
        int sideMargin = getResources().getDimensionPixelSize(R.dimen.top_bar_side_margin);

        titleContainer = new FrameLayout(context);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleContainer, titleParams);

        titleView = new TextView(context);
        titleView.setSingleLine(true);
        titleView.setTextColor(getResources().getColor(R.color.top_bar_title_color));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.top_bar_title_size));
        titleContainer.addView(titleView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        leftContainer = new FrameLayout(context);
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        leftParams.leftMargin = sideMargin;
        addView(leftContainer, leftParams);

        rightContainer = new FrameLayout(context);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        rightParams.rightMargin = sideMargin;
        addView(rightContainer, rightParams);

        underline = new View(context);
        underline.setBackgroundResource(R.color.top_bar_separator_color);
        LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                Math.max(1, Math.round(getResources().getDisplayMetrics().density)));
        lineParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(underline, lineParams);

        CharSequence title = null;
        CharSequence leftText = null;
        boolean showSeparator = true;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TopBar);
            title = a.getText(R.styleable.TopBar_titleText);
            leftText = a.getText(R.styleable.TopBar_leftText);
            showSeparator = a.getBoolean(R.styleable.TopBar_showSeparator, true);
            a.recycle();
        }
        titleView.setText(title);
        setUnderlineVisible(showSeparator);

        TextView back = (TextView) LayoutInflater.from(context).inflate(R.layout.dl, leftContainer, false);
        if (leftText != null) {
            back.setText(leftText);
        }
        setLeftView(back);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children written in XML come after the bar's own four views.
        while (getChildCount() > 4) {
            View child = getChildAt(4);
            removeViewAt(4);
            titleContainer.addView(child, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    public void setOnBackClickListener(OnBackClickListener listener) {
        backClickListener = listener;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /** A resId of 0 clears the title. */
    public void setTitle(int resId) {
        titleView.setText(resId == 0 ? null : getResources().getText(resId));
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    /** Shows the given view in place of the title text; null brings the text back. */
    public void setTitleView(View view) {
        for (int i = titleContainer.getChildCount() - 1; i >= 0; i--) {
            if (titleContainer.getChildAt(i) != titleView) {
                titleContainer.removeViewAt(i);
            }
        }
        titleView.setVisibility(view == null ? View.VISIBLE : View.GONE);
        if (view != null) {
            titleContainer.addView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
    }

    public View getLeftView() {
        return leftView;
    }

    /** Replaces the left view; a view without a click listener of its own then acts as back. */
    public void setLeftView(View view) {
        leftContainer.removeAllViews();
        leftView = view;
        if (view != null) {
            if (!view.hasOnClickListeners()) {
                view.setOnClickListener(backClick);
            }
            leftContainer.addView(view, containerParams(view));
        }
    }

    public View getRightView() {
        return rightView;
    }

    public void setRightView(View view) {
        rightContainer.removeAllViews();
        rightView = view;
        if (view != null) {
            rightContainer.addView(view, containerParams(view));
        }
    }

    /** A text button styled for the bar, not yet placed; callers pass it to setRightView. */
    public View createTextButton(int textResId) {
        TextView button = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.dj, rightContainer, false);
        button.setText(textResId);
        return button;
    }

    public void setUnderlineVisible(boolean visible) {
        underline.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private static FrameLayout.LayoutParams containerParams(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int width = lp != null ? lp.width : ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = lp != null ? lp.height : ViewGroup.LayoutParams.MATCH_PARENT;
        return new FrameLayout.LayoutParams(width, height, Gravity.CENTER_VERTICAL);
    }
}
