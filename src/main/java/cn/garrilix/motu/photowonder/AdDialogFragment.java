/*
 * Shows an ad for a given placement inside a dialog, once the ad has actually loaded. showAd
 * builds a detached RelativeLayout and hands it to an AdMediator. When the mediator reports a
 * loaded ad, the callback runs on the main thread, stores the ad info and that container, and then
 * shows this dialog. onCreateView then moves the stored container into the layout's ad slot and
 * can make the title clickable. Subclasses can change the style, layout, ad layout params, which
 * ad types are displayed, and which counters record a showing.
 */
package cn.garrilix.motu.photowonder;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.UmengCount;
import cn.garrilix.lib.logging.Logger;
import cn.garrilix.motu.advertisement.banner.AdMediator;
import cn.garrilix.motu.advertisement.banner.AdMediatorFactory;
import cn.garrilix.motu.advertisement.config.AdPlacement;
import cn.garrilix.motu.advertisement.config.AdType;
import cn.garrilix.motu.advertisement.providers.AdProvider;

import com.baidu.photowonder.R;

public class AdDialogFragment extends DialogFragment implements View.OnClickListener {
    private RelativeLayout adContainer;
    /**
     * Container the mediator filled, kept until onCreateView can attach it; stays null until an ad
     * loads.
     */
    private View pendingAdView;
    /**
     * Null until the first ad loads, and canShowAd returns true only while it is null, so only the
     * first loaded ad is shown; it is reset to null when showing fails.
     */
    protected AdMediator.AdInfo adResult;
    private TextView adTitleView;
    /**
     * Set by the first showAd call, so each instance makes at most one ad request and later calls
     * do nothing.
     */
    private boolean adRequested;

    public static AdDialogFragment newInstance() {
        AdDialogFragment fragment = new AdDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is built; subclasses call super and
        // then set their own style.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.jh);
    }

    protected int getLayoutId() {
        return R.layout.ah;
    }

    /**
     * Ad slot params: full width, natural height, centered horizontally; the full-screen subclass
     * overrides them.
     */
    protected RelativeLayout.LayoutParams createAdLayoutParams() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        return layoutParams;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(getLayoutId(), container, false);
        TextView dismissView = (TextView) view.findViewById(R.id.gc);
        dismissView.setOnClickListener(this);

        adTitleView = (TextView) view.findViewById(R.id.gb);
        adContainer = (RelativeLayout) view.findViewById(R.id.fv);

        // Without a loaded ad the dialog is shown with an empty ad slot and the default title.
        if (pendingAdView != null) {
            // A view can have only one parent and addView throws if it already has one, so the
            // container is detached first, for example from the view of an earlier onCreateView.
            if (pendingAdView.getParent() != null && pendingAdView.getParent() != adContainer) {
                ((ViewGroup)pendingAdView.getParent()).removeView(pendingAdView);
            }
            adContainer.addView(pendingAdView, createAdLayoutParams());

            // The title takes the ad body only when it is non-empty; tapping it forwards the tap
            // to the ad view, so it works as a second click target.
            if (adResult != null && !TextUtils.isEmpty(adResult.body)) {
                adTitleView.setText(adResult.body);
                adTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adResult.adView.callOnClick();
                    }
                });
            }
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the dialog whenever the fragment pauses, so it does not stay up after the user
        // leaves the screen.
        dismissSafely();
    }

    public void dismissSafely() {
        try {
            dismiss();
        } catch (java.lang.IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.gc:
                dismissSafely();
                break;
            default:
                break;
        }
    }

    /**
     * Returning false still stores the ad, tracks the event and calls recordAdShown in showAd, but
     * the dialog is not shown.
     */
    protected boolean shouldShowAd(AdType adType) {
        return true;
    }

    protected void recordAdShown() {
        // Raises the shown-count by one and stores the show time in seconds (milliseconds divided
        // by 1000).
        AppSettings.setWelcomePagePopAdShowCount(AppSettings.getWelcomePagePopAdShowCount() + 1);
        AppSettings.setWelcomePagePopAdShowTime(System.currentTimeMillis() / 1000);
    }

    /**
     * Maps the two pop-up placements to their tracking event names; any other placement gets null,
     * and then no event is sent.
     */
    private String getPlacementName(AdPlacement placement) {
        if (placement == AdPlacement.WELCOME_PAGE_POP_UP) {
            return "首页弹框";
        } else if (placement == AdPlacement.SAVESHARE_POP_UP) {
            return "结果页面开屏";
        }
        return null;
    }

    public void showAd(final FragmentActivity activity, final AdPlacement placement) {
        if (!adRequested) {
            adRequested = true;
            final AdMediator adMediator = AdMediatorFactory.getAdMediator(activity, placement);
            // These params are for the container the mediator fills; they are fixed here and do
            // not use createAdLayoutParams.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

            // Built with the activity context because the fragment has no view yet; it stays
            // detached until onCreateView adopts it.
            final RelativeLayout container = new RelativeLayout(activity);
            adMediator.init(container, params, new AdMediator.MediatorListener() {
                @Override
                public void onProviderFailed(AdProvider adProvider) {
                }

                @Override
                public void onAdLoaded(final AdMediator.AdInfo adInfo) {
                    Logger.i("ApplicationAdDialogFragment", "onAdFilled");
                    // The mediator may call back on any thread, but fragment transactions and view
                    // changes must run on the main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                FragmentManager fm = activity.getSupportFragmentManager();
                                if (fm != null && canShowAd()) {
                                    Logger.i("ApplicationAdDialogFragment", "Show Ad");
                                    setAdResult(adInfo);
                                    if (shouldShowAd(adInfo.adType)) {
                                        setPendingAdView(container);
                                        // Checking both the tag and isAdded stops a second show of
                                        // this dialog, or of another dialog with the same tag.
                                        if (fm.findFragmentByTag("AdDialog") == null && !AdDialogFragment.this.isAdded()) {
                                            AdDialogFragment.this.show(fm, "AdDialog");
                                        }
                                    }
                                    if (getPlacementName(placement) != null) {
                                        UmengCount.trackEvent(activity, getPlacementName(placement), "展示");
                                    }
                                    recordAdShown();
                                }
                            } catch (IllegalStateException e) {
                                Logger.e("ApplicationAdDialogFragment", "Failed to show ad dialog");
                                setPendingAdView(null);
                                setAdResult(null);
                            }
                        }
                    });
                }

                @Override
                public boolean canShowAd() {
                    return adResult == null;
                }

                @Override
                public void onAdResumed() {
                }

                @Override
                public void onAdFailed() {
                }

                @Override
                public void onAdClicked() {
                    if (getPlacementName(placement) != null) {
                        UmengCount.trackEvent(getContext(), getPlacementName(placement), "点击");
                    }
                }

                @Override
                public void onAdFinished() {
                }
            });
            // Starts the request; results come back only through the listener above.
            adMediator.showAd(false);
        }
    }

    private void setPendingAdView(View adView) {
        pendingAdView = adView;
    }

    private void setAdResult(AdMediator.AdInfo info) {
        adResult = info;
    }

    public AdMediator.AdInfo getAdResult() {
        return adResult;
    }
}
