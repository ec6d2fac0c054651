/*
 * Welcome-page item view that adds an ad slot to the plain item layout. The base constructor
 * inflates the layout from getViewStubLayout into adStubView, then initViews finds the ad
 * container and skip button inside it. setItem hides the slot and routes clicks to the inherited
 * item handler. For any placement other than DEFAULT, setItem then asks an AdMediator to fill
 * adContainer. The mediator's callbacks on adListener either show the slot and forward taps to the
 * ad, or hide the slot and restore the item's own click handling.
 */
package cn.garrilix.motu.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garrilix.lib.UmengCount;
import cn.garrilix.lib.logging.Logger2;
import cn.garrilix.motu.advertisement.banner.AdMediator;
import cn.garrilix.motu.advertisement.banner.AdMediatorFactory;
import cn.garrilix.motu.advertisement.config.AdPlacement;
import cn.garrilix.motu.advertisement.providers.AdProvider;
import cn.garrilix.motu.home.welcome.AdWelcomeItem;
import cn.garrilix.motu.home.welcome.WelcomeItem;
import cn.garrilix.motu.photowonder.WelcomeActivity;

import com.baidu.photowonder.R;

/**
 * Description: this class support ads.
 * 
 */
public class AdWelcomePageItemView extends WelcomePageItemView {

    /**
     * Parent that the mediator fills with the ad view; it is looked up in initViews, which runs
     * from the base constructor, so it is set before setItem can call loadAd.
     */
    private RelativeLayout adContainer;
    private ImageView skipButton;

    /**
     * The bound item, kept so loadAd can read its placement.
     */
    private AdWelcomeItem adItem;

    /**
     * Callbacks handed to the mediator in loadAd; they switch the view between ad mode and plain
     * mode by toggling adStubView and the view's own click listener.
     */
    private AdMediator.MediatorListener adListener = new AdMediator.MediatorListener() {

        @Override
        public boolean canShowAd() {
            // Always allows an ad; no view state is checked.
            return true;
        }

        @Override
        public void onAdLoaded(final AdMediator.AdInfo info) {
            Logger2.i("AdWelcomePageItemView", "onAdFilled");
            // Centres the ad at full width and its own height, the same params loadAd passes to
            // the mediator.
            LayoutParams layout = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);
            layout.addRule(CENTER_VERTICAL, RelativeLayout.TRUE);
            info.adView.setLayoutParams(layout);
            // Reveals the slot that setItem hid before loading.
            adStubView.setVisibility(View.VISIBLE);
            // While an ad is shown, a tap anywhere on the item is forwarded to the ad view instead
            // of the item's onItemClick.
            setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    info.adView.callOnClick();
                }
            });
            // Records an impression event each time an ad loads.
            UmengCount.trackEvent(getContext(), "首页icon", "展示");
        }

        @Override
        public void onAdResumed() {
            Logger2.i("AdWelcomePageItemView", "onAdResumed");
        }

        @Override
        public void onAdFinished() {
        }

        @Override
        public void onAdFailed() {
            Logger2.i("AdWelcomePageItemView", "onAdFailed");
            // Falls back to plain mode: the slot is hidden and the base class's onClick handles
            // taps again.
            adStubView.setVisibility(View.GONE);
            setOnClickListener(AdWelcomePageItemView.this);
        }

        @Override
        public void onAdClicked() {
            // Records a click event for the ad.
            UmengCount.trackEvent(getContext(), "首页icon", "点击");
        }

        @Override
        public void onProviderFailed(AdProvider provider) {
            // Same fallback as onAdFailed, applied when a provider fails.
            adStubView.setVisibility(View.GONE);
            setOnClickListener(AdWelcomePageItemView.this);
        }
    };

    public AdWelcomePageItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AdWelcomePageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdWelcomePageItemView(Context context) {
        super(context);
    }

    public AdWelcomePageItemView(Context context, Style style) {
        super(context, style);
    }

    @Override
    protected int getViewStubLayout() {
        // Layout for the base class's view stub; any value other than -1 makes the base class
        // inflate it into adStubView.
        return R.layout.g7;
    }

    @Override
    protected void initViews() {
        // Runs first because the base class inflates the item layout and the stub, which the
        // lookups below search.
        super.initViews();
        adContainer = (RelativeLayout) findViewById(R.id.tx);
        skipButton = (ImageView) findViewById(R.id.ty);
        // The skip button assumes the view's context is a WelcomeActivity and passes the tap to
        // its onSkipClick.
        skipButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((WelcomeActivity) getContext()).onSkipClick();
            }
        });
    }

    @Override
    public void setItem(WelcomeItem item) {
        // Only an AdWelcomeItem has a placement, so any other item is rejected before any state
        // changes.
        if (!(item instanceof AdWelcomeItem)) {
            throw new IllegalArgumentException();
        }
        super.setItem(item);
        this.adItem = (AdWelcomeItem) item;

        // 初始加载广告的时候，adStubView 需要进行隐藏
        adStubView.setVisibility(View.GONE);
        // Starts in plain mode until a listener callback switches to the ad.
        setOnClickListener(this);

        // A DEFAULT placement requests no ad, which leaves the view in plain mode.
        if (adItem.getPlacement() != AdPlacement.DEFAULT) {
            loadAd();
        }
    }

    private void loadAd() {
        // Gets a mediator for the placement, gives it the container, centred full-width params and
        // adListener, then calls showAd(false).
        AdMediator adMediator = AdMediatorFactory.getAdMediator(getContext(), adItem.getPlacement());
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams.addRule(CENTER_VERTICAL, RelativeLayout.TRUE);
        adMediator.init(adContainer, layoutParams,
                adListener);
        adMediator.showAd(false);
    }
}
