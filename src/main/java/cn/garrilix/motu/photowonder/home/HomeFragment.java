/*
 * Drives a home-screen ViewPager that shows either one ad banner page or the recommended items.
 * onCreateView builds the pager and adapter, starts a recommendation load and creates a
 * connectivity receiver that reloads when the device goes from offline to online.
 * onActivityCreated starts the banner ad, whose listener sets bannerShown and refreshes the
 * adapter. The adapter reads recommendItems and bannerShown directly, so any change to either is
 * followed by notifyDataSetChanged. The receiver is registered in onResume and unregistered in
 * onPause.
 */
package cn.garrilix.motu.photowonder.home;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garrilix.lib.AppConfig;
import cn.garrilix.lib.NetworkUtil;
import cn.garrilix.lib.UmengCount;
import cn.garrilix.motu.advertisement.banner.AdMediator;
import cn.garrilix.motu.advertisement.banner.AdMediatorFactory;
import cn.garrilix.motu.advertisement.config.AdConfigManager;
import cn.garrilix.motu.advertisement.config.AdPlacement;
import cn.garrilix.motu.advertisement.config.RecommendItem;
import cn.garrilix.motu.advertisement.config.RecommendPlacementConfig;
import cn.garrilix.motu.advertisement.providers.AdProvider;
import cn.garrilix.motu.material.request.BaseRequest;
import cn.garrilix.motu.material.request.BaseResponse;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.photowonder.AppInfo;

import com.baidu.motucommon.broadcast.ConnectivityChangeBroadcastReceiver;
import com.baidu.photowonder.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {
    private static final String TAG = HomeFragment.class.getSimpleName();

    /**
     * Empty until the first load finishes, so the pager starts with no pages. Each load replaces
     * the list with exactly one item.
     */
    private List<RecommendItem> recommendItems;
    private BannerAdapter adapter;
    private ViewPager viewPager;
    /**
     * Built in code rather than inflated. It is handed to the ad mediator and used as the page at
     * position 0 while bannerShown is true.
     */
    private RelativeLayout bannerContainer;
    /**
     * While true, the adapter shows a single page holding the banner container in place of the
     * recommended items.
     */
    private boolean bannerShown;

    private ConnectivityChangeBroadcastReceiver networkReceiver;
    /**
     * Last known connectivity, kept so that only a change from offline to online starts a reload.
     */
    private boolean networkConnected;

    public HomeFragment() {
        recommendItems = new ArrayList<RecommendItem>();
    }

    public static HomeFragment newInstance() {
        HomeFragment homeFragment = new HomeFragment();
        return homeFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.g6, container, false);

        bannerContainer = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        bannerContainer.setLayoutParams(params);

        adapter = new BannerAdapter(getActivity());

        viewPager = (ViewPager) root.findViewById(R.id.tw);
        viewPager.setAdapter(adapter);

        loadRecommendItems();

        // Seeded before the receiver exists, so a connected broadcast that arrives while the
        // device is already online does not load a second time.
        networkConnected = NetworkUtil.isNetworkAvailable(getActivity());
        networkReceiver = new ConnectivityChangeBroadcastReceiver();
        networkReceiver.setListener(new ConnectivityChangeBroadcastReceiver.Listener() {
            @Override
            public void onConnectivityChanged(boolean isConnected) {
                if (isConnected && !networkConnected) {
                    // 从无网络到有网络变化时才触发
                    loadRecommendItems();
                }
                networkConnected = isConnected;
            }
        });

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so the adapter the ad listener refreshes already exists.
        loadBannerAd();
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Paired with the unregister in onPause, so the receiver is registered only while the
        // fragment is resumed.
        getActivity().registerReceiver(networkReceiver, intentFilter);

        // Also rebuilds the pages each time the fragment resumes.
        refreshBanner();
    }

    @Override
    public void onPause() {
        super.onPause();

        // networkReceiver is assigned in onCreateView, so it is normally set by the time the
        // fragment pauses.
        if (networkReceiver != null) {
            getActivity().unregisterReceiver(networkReceiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void loadRecommendItems() {
        RecommendLoader loader = new RecommendLoader(getActivity());
        loader.execute(getActivity(), new BaseRequest.ResponseCallback() {
            @Override
            public void onResult(BaseResponse result) {
                // A new list per result: status 0 keeps only the first available item. For
                // example, three items from the server give a one-page pager.
                recommendItems = new ArrayList<RecommendItem>();
                if (result.mStatus == 0) {
                    List<RecommendItem> items = ((RecommendLoader.RecommendResult) result).getItems();
                    if (items != null && items.size() != 0) {
                        recommendItems.add(items.get(0));
                    }
                }
                // A failed or empty load falls back to a built-in jigsaw item with a local
                // drawable, so the pager never stays empty after a load.
                if (recommendItems.size() == 0) {
                    recommendItems.add(new RecommendItem(29, ProductType.JIGSAW_SIMPLE.getPath(), 0, R.drawable.a3i));
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void refreshBanner() {
        // Builds where AppConfig.isGooglePlayAndMc() is true never show the banner, so the flag is
        // forced off before the pages are rebuilt.
        if (AppConfig.isGooglePlayAndMc()) {
            bannerShown = false;
        }
        adapter.notifyDataSetChanged();
    }

    private void loadBannerAd() {
        // Those same builds, and configs that list no ad types for the home banner, skip ad
        // loading entirely.
        if (AppConfig.isGooglePlayAndMc()) {
            return;
        }
        if (((RecommendPlacementConfig) AdConfigManager.getInstance().getConfig(AdPlacement
                .HOME_BANNER)).hasNoAdTypes()) {
            return;
        }
        AdMediator mAdMediator = AdMediatorFactory.getAdMediator(getActivity(), AdPlacement.HOME_BANNER);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        AdMediator.MediatorListener mMediatorListener = new AdMediator.MediatorListener() {
            @Override
            public void onAdLoaded(AdMediator.AdInfo info) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                info.adView.setLayoutParams(params);
                // Only the first successful load switches the pager to the banner and records the
                // show event. Later loads while the banner is up change nothing.
                if (!AppConfig.isGooglePlayAndMc() && !bannerShown) {
                    bannerShown = true;
                    adapter.notifyDataSetChanged();
                    UmengCount.trackEvent(getContext(), "首页banner", "展示");
                }
            }

            @Override
            public void onProviderFailed(AdProvider provider) {
            }

            @Override
            public void onAdFailed() {
                // A failed ad switches the pager back to the recommended items.
                bannerShown = false;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onAdResumed() {
            }

            @Override
            public void onAdFinished() {
            }

            @Override
            public void onAdClicked() {
                UmengCount.trackEvent(getContext(), "首页banner", "点击");
            }

            @Override
            public boolean canShowAd() {
                return true;
            }
        };
        // init must come before showAd, because it gives the mediator its container, layout and
        // listener.
        mAdMediator.init(bannerContainer, layoutParams, mMediatorListener);
        mAdMediator.showAd(false);
    }

    private class BannerAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        
        public BannerAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // With the banner shown the count is 1, so only position 0, the banner container, is
            // created.
            return bannerShown ? 1 : recommendItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager destroy and recreate every page on each
            // notifyDataSetChanged, so switching between the banner and the items takes effect at
            // once.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup pager, final int position) {
            View pageView;
            // While the banner is shown, item positions shift down by one, so position 1 maps to
            // index 0.
            if (bannerShown && position == 0) {
                pageView = bannerContainer;
            } else {
                int index = bannerShown ? position - 1 : position;
                final RecommendItem item = recommendItems.get(index);
                pageView = createPageView(item, index);
            }
            // A view can have only one parent, so the shared banner container must be removed by
            // destroyItem before it is added again.
            pager.addView(pageView);
            return pageView;
        }
        
        @Override
        public void destroyItem(ViewGroup pager, int position, Object object) {
            pager.removeView((View) object);
        }

        /**
         * position is the index into recommendItems, and it is reported in the click event
         * together with the app language.
         */
        private View createPageView(final RecommendItem item, final int position) {
            View pageView = inflater.inflate(R.layout.aj, null, false);
            ImageView ad = (ImageView) pageView.findViewById(R.id.gf);
            ad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.open(getActivity());
                    UmengCount.onEvent(getActivity(), "首页Banner点击", "index:" + position + ",language:" +
                            AppInfo.getInstance().getLanguage());
                }
            });

            // A local drawable id takes priority over the icon URL; the built-in fallback item
            // relies on this.
            if (item.getIconResId() != 0) {
                ad.setImageResource(item.getIconResId());
            } else {
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .build();
                ImageLoader.getInstance().displayImage(item.getIcon1(), ad, options);
            }
            return pageView;
        }
    }
}
