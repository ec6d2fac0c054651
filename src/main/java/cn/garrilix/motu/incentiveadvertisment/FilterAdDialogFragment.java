/*
 * A dialog with two ad sources and one action button. loadAds first adds the mopai NativeAdView
 * and points the button at it, then starts the mobula mediator. If the mediator loads an ad, it
 * hides the mopai container and points the button at the mediator's ad view instead. A click on
 * either ad reports through AdWatchCallback, so setCallback must run before the dialog can be
 * clicked. The dialog dismisses itself when paused or closed, and usage events go to UmengCount.
 */
package cn.garrilix.motu.incentiveadvertisment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrilix.lib.UmengCount;
import cn.garrilix.lib.logging.Logger2;
import cn.garrilix.motu.advertisement.banner.AdMediator;
import cn.garrilix.motu.advertisement.banner.AdMediatorFactory;
import cn.garrilix.motu.advertisement.config.AdPlacement;
import cn.garrilix.motu.advertisement.providers.AdProvider;
import cn.garrilix.motu.advertisement.view.NativeAdView;

import com.baidu.photowonder.R;

public class FilterAdDialogFragment extends DialogFragment implements View.OnClickListener {
    private TextView actionButton;
    private RelativeLayout mobulaAdContainer;
    private RelativeLayout mopaiAdContainer;
    private NativeAdView nativeAdView;
    /**
     * Both ad click paths call this without a null check.
     */
    private AdWatchCallback callback;


    public static FilterAdDialogFragment newInstance() {
        FilterAdDialogFragment fragment = new FilterAdDialogFragment();
        Bundle args = new Bundle();
        // The arguments bundle is empty; the fragment needs no parameters.
        fragment.setArguments(args);
        return fragment;
    }

    public FilterAdDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.jh);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bu, container, false);
        actionButton = (TextView) rootView.findViewById(R.id.gb);
        actionButton.setText(R.string.o0);
        mobulaAdContainer = (RelativeLayout) rootView.findViewById(R.id.fv);
        mopaiAdContainer = (RelativeLayout) rootView.findViewById(R.id.l9);
        View closeButton = rootView.findViewById(R.id.gc);

        closeButton.setOnClickListener(this);
        // Runs after every view field is assigned, because both loaders use the containers and
        // actionButton.
        loadAds();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing on pause keeps the dialog from staying up once its screen is left.
        dismissSafely();
    }

    /**
     * dismiss throws IllegalStateException in some lifecycle states, such as after the state has
     * been saved; the exception is caught and printed so callers in onPause and click handlers do
     * not crash.
     */
    public void dismissSafely(){
        try{
            super.dismiss();
        }catch(IllegalStateException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.gc:
                UmengCount.onEvent(getContext() , "关闭广告弹框的人数和次数" , "关闭滤镜广告弹窗");
                dismissSafely();
                break;
        }
    }

    private void loadAds(){
        // Mopai runs first as the fallback; if mobula's onAdLoaded fires later, it replaces the
        // button listener and hides the mopai view.
        loadMopaiAd();
        loadMobulaAd();
    }

    private void loadMobulaAd(){
        // Uses the same WELCOME_FILTER_POP_UP placement that FilterDetailActivity checks before
        // opening this dialog.
        AdMediator controller = AdMediatorFactory.getAdMediator(getActivity(), AdPlacement.WELCOME_FILTER_POP_UP);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        controller.init(mobulaAdContainer, layoutParams, new AdMediator.MediatorListener() {
            @Override
            public boolean canShowAd() {
                // Always true: this dialog adds no gating of its own.
                return true;
            }

            @Override
            public void onProviderFailed(AdProvider provider) {

            }

            @Override
            public void onAdLoaded(final AdMediator.AdInfo adInfo) {
                Logger2.i("FilterIncentiveAdDialogFragment", "onAdFilled");
                // Only one ad stays visible once mobula has filled.
                mopaiAdContainer.setVisibility(View.GONE);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button forwards the tap to the mediator's ad view, so a tap on the
                        // button counts as an ad click.
                        adInfo.adView.callOnClick();
                    }
                });
                UmengCount.onEvent(getContext(), "滤镜广告弹框展示的人数和次数", "展示mobula广告");
            }

            @Override
            public void onAdFailed() {
                // On failure the mopai view stays in place, so this event records a mopai showing.
                UmengCount.onEvent(getContext(), "滤镜广告弹框展示的人数和次数", "展示mopai广告");
            }

            @Override
            public void onAdResumed() {

            }

            @Override
            public void onAdClicked() {
                // Notifies the host that an ad was clicked; FilterDetailActivity then switches its
                // UI to downloading.
                callback.onAdWatched();
                UmengCount.onEvent(getContext(), "滤镜广告点击的人数和次数", "点击mobula广告");
            }

            @Override
            public void onAdFinished() {

            }
        });
        controller.showAd(false);
    }

    private void loadMopaiAd(){
        nativeAdView = NativeAdView.create(getActivity() ,NativeAdView.Style.BANNER_EXTENDED_3);
        nativeAdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the download first, then reports the watch and the click event.
                NativeAdView.openAppDownload(v.getContext());
                callback.onAdWatched();
                UmengCount.onEvent(getContext(), "滤镜广告点击的人数和次数", "点击mopai广告");
            }
        });
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the button tap to the native ad's own click listener.
                nativeAdView.callOnClick();
            }
        });

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        mopaiAdContainer.addView(nativeAdView, layoutParams);
    }

    public void setCallback(AdWatchCallback callback) {
        this.callback = callback;
    }

    interface AdWatchCallback{
        void onAdWatched();
    }
}
