package cn.garrilix.motu.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.logging.UiLockManager;
import cn.garrilix.motu.home.welcome.WelcomeItem;

import com.baidu.photowonder.R;

/**
 * Description: this class represents the normal items of the welcome page, this
 * class implements basic view of the item, it can be inherited so that
 * extensions can be made.
 * 
 */
public class WelcomePageItemView extends RelativeLayout implements View.OnClickListener {

    /**
     * Both styles currently inflate the same layout.
     */
    public static enum Style {
        NORMAL,
        DISCOVERY_PAGE
    }

    protected WelcomeItem item = null;
    protected Style style = Style.NORMAL;

    // view components
    private View backgroundView;
    protected TextView titleView;
    protected ImageView iconView;
    protected View adStubView;

    public WelcomePageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initViews runs from every constructor, before subclass field initializers.
        initViews();
    }

    public WelcomePageItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Style must be assigned before initViews, because initViews chooses the layout from it.
     */
    public WelcomePageItemView(Context context, Style style) {
        super(context);
        this.style = style;
        initViews();
    }

    public WelcomePageItemView(Context context) {
        this(context, Style.NORMAL);
    }

    public void refresh() {

    }

    /**
     * subclass can override this method to provide its own view
     */
    protected int getViewStubLayout() {
        // -1 means no stub is inflated, and adStubView stays null.
        return -1;
    }

    /**
     * do any inner view initialization, subclasses can also override this
     * method for its own view initialization
     */
    protected void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        int layout = R.layout.g8;
        if (style == Style.NORMAL) {
            layout = R.layout.g8;
        }
        inflater.inflate(layout, this, true);
        backgroundView = findViewById(R.id.tz);
        titleView = (TextView) findViewById(R.id.u1);
        iconView = (ImageView) findViewById(R.id.u0);
        int layoutResourceId = getViewStubLayout();
        // adStubView is set only when a layout is given and the stub exists. Subclasses that use
        // it must supply a layout.
        if (layoutResourceId != -1) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.u2);
            if (viewStub != null) {
                viewStub.setLayoutResource(layoutResourceId);
                adStubView = viewStub.inflate();
            }
        }
        // The view is its own click listener. AdWelcomePageItemView swaps this out while an ad is
        // shown.
        setOnClickListener(this);
    }

    /**
     * subclass need to call super method of this one to init the title and
     * iconView
     */
    public void setItem(WelcomeItem item) {
        this.item = item;
        titleView.setText(item.getTitle());
        if (backgroundView != null && item.getBackgroundDrawable() != null) {
            backgroundView.setBackgroundDrawable(item.getBackgroundDrawable());
        }
        iconView.setImageDrawable(this.item.getDrawable());
        // With no icon, the background becomes transparent (color 0).
        if (this.item.getDrawable() == null) {
            backgroundView.setBackgroundColor(0);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while the UI is locked.
        if (UiLockManager.isLocked()) {
            return;
        }

        // Any item click marks the welcome-page pop ad as shown.
        if (!AppSettings.isWelcomePagePopAdShown()) {
            AppSettings.setWelcomePagePopAdShown(true);
        }

        Context context = getContext();
        if (null != context) {
            // setItem must run before any click, because item is null until then.
            item.onItemClick(context);
        }
    }

}
