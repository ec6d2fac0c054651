/*
 * Shows one incentive ad for the effect key passed in the launching intent and closes itself once
 * that key is unlocked. onCreate picks a placement for the key, registers a local receiver for
 * unlock broadcasts, then loadAd asks a mediator to fill the container; if the mediator reports
 * failure, showBaiduBanner adds a native banner instead. Either path wires the unlock button to
 * tryUnlockByInstall, which unlocks at once if the advertised package is already installed and
 * otherwise opens the ad. UnlockReceiver finishes the screen when a broadcast names this
 * activity's key.
 */
package cn.garrilix.motu.advertisement.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.garrilix.lib.UmengCount;
import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.logging.Logger2;
import cn.garrilix.lib.logging.PackageUtils;
import cn.garrilix.motu.advertisement.banner.AdMediator;
import cn.garrilix.motu.advertisement.banner.AdMediatorFactory;
import cn.garrilix.motu.advertisement.config.AdPlacement;
import cn.garrilix.motu.advertisement.providers.AdProvider;
import cn.garrilix.motu.advertisement.view.NativeAdView;
import cn.garrilix.motu.photowonder.AppInstallReceiver;
import cn.garrilix.motu.photowonder.BaseWonderActivity;

import com.baidu.photowonder.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class IncentiveAdvertisementActivity extends BaseWonderActivity {
    /**
     * Placements that keys are spread across; placementIndex always indexes into this array.
     */
    private static final AdPlacement[] adPlacements = {
            AdPlacement.INCENTIVE_AD_1,
            AdPlacement.INCENTIVE_AD_2,
            AdPlacement.INCENTIVE_AD_3,
    };

    // 初始化是，从这里找打开 placement index, 否则自动加1
    // 如果没有找打，加在这里
    private static Map<String, Integer> placementIndexes = new HashMap<String, Integer>();
    /**
     * Starts at -1 so the first new key gets index 0. Being static, this and placementIndexes last
     * for the whole process, across every instance of the activity.
     */
    private static int lastPlacementIndex = -1;

    private RelativeLayout adContainer;
    private Button unlockButton;
    /**
     * Package advertised by whatever is currently shown. It is null until the mediator loads an ad
     * or the fallback banner sets it, and tryUnlockByInstall and onAdClicked read it.
     */
    private String targetPackage;
    /**
     * Effect key from the intent, used as the settings key, the broadcast key and the placement
     * map key.
     */
    private String placementKey;
    private int placementIndex;
    private UnlockReceiver unlockReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a5);
        adContainer = (RelativeLayout) findViewById(R.id.ff);
        unlockButton = (Button) findViewById(R.id.fg);

        // The extra is required: without it onCreate throws, so the activity cannot start.
        placementKey = getIntent().getStringExtra("cn.garrilix.motu.advertisement.activity.placement.index");
        if (placementKey == null) {
            throw new NullPointerException("EXTRA_INCENTIVE_AD_KEY must have a value");
        }

        // A key that was seen before keeps its placement; a new key takes the next one in
        // rotation. With three placements, keys A, B, C, D get 0, 1, 2, 0 (0 + 1 + 2 + 1 = 4 % 3 =
        // 0), and reopening A gives 0 again.
        if (placementIndexes.containsKey(placementKey)) {
            placementIndex = placementIndexes.get(placementKey);
        } else {
            placementIndex = (lastPlacementIndex + 1) % adPlacements.length;
            lastPlacementIndex = placementIndex;
            placementIndexes.put(placementKey, placementIndex);
        }

        // Registered before loadAd so that an unlock during the ad flow is caught. The matching
        // unregister is in onDestroy.
        unlockReceiver = new UnlockReceiver();
        IntentFilter intentFilter = new IntentFilter("com.baidu.photowonder.unlocked_effects");
        LocalBroadcastManager.getInstance(this).registerReceiver(unlockReceiver, intentFilter);

        loadAd();
    }

    private void loadAd() {
        // The mediator is chosen by the placement picked for this key in onCreate.
        AdMediator adMediator = AdMediatorFactory.getAdMediator(this, adPlacements[placementIndex]);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // The mediator places its ad view in adContainer with these centred, full-width params and
        // reports back through the callbacks below.
        adMediator.init(adContainer, layoutParams, new AdMediator.MediatorListener() {
            @Override
            public void onAdLoaded(AdMediator.AdInfo adInfo) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                adInfo.adView.setLayoutParams(layoutParams);
                // Recorded so that a later button press can test whether this ad's package is
                // installed.
                targetPackage = adInfo.packageName;

                // 成功展示广告
                UmengCount.trackEvent(IncentiveAdvertisementActivity.this, "解锁场景", "展示");
                // The button gets a listener only once an ad has loaded or the fallback is shown,
                // so pressing it earlier does nothing.
                unlockButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UmengCount.onEvent(IncentiveAdvertisementActivity.this, "激励广告解锁", "点击解锁按钮_" + placementKey);
                        // An installed package unlocks directly. Otherwise the press is passed on
                        // as a click on the ad view itself.
                        if (!tryUnlockByInstall()) {
                            // 应用未安装，转入普通点击广告流程
                            adInfo.adView.callOnClick();
                        }
                    }
                });
            }

            @Override
            public void onAdFailed() {
                // On mediator failure the fixed fallback banner is shown in the same container.
                showBaiduBanner();
            }

            @Override
            public void onAdClicked() {
                IncentiveAdvertisementActivity.this.onAdClicked();
                UmengCount.trackEvent(IncentiveAdvertisementActivity.this, "解锁场景", "点击");
            }

            @Override
            public void onProviderFailed(AdProvider adProvider) {

            }

            @Override
            public void onAdFinished() {

            }

            @Override
            public boolean canShowAd() {
                // This screen exists only to show the ad, so the mediator is always allowed to
                // show it.
                return true;
            }

            @Override
            public void onAdResumed() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(unlockReceiver);
    }

    /**
     * Returns true only when targetPackage is installed. In that case it stores false as the
     * effect setting for the key and broadcasts a one-element set holding the key; if it returns
     * false, nothing is changed.
     */
    private boolean tryUnlockByInstall() {
        if (PackageUtils.isPackageInstalled(this, targetPackage)) {
            // 已安装，直接解锁
            AppSettings.setEffectSetting(placementKey, false);
            HashSet<String> keys = new HashSet<String>();
            keys.add(placementKey);
            AppInstallReceiver.sendUnlockBroadcast(this, keys);
            return true;
        }
        return false;
    }

    /**
     * Logs the attempt, changes the button text and saves the key together with targetPackage
     * through AppSettings.addUnlockApp.
     */
    private void onAdClicked() {
        Logger2.i("IncentiveAdvertisementActivity", "try install \"" + targetPackage + "\" to unlock \"" + placementKey + "\"");
        unlockButton.setText(R.string.g_);
        AppSettings.addUnlockApp(placementKey, targetPackage);
    }

    /**
     * The fallback path: it counts the event, sets a fixed targetPackage and builds a native
     * banner view.
     */
    private void showBaiduBanner() {
        UmengCount.onEvent(this, "激励广告解锁", "显示百度魔拍");

        targetPackage = "com.baidu.baiducamera";
        final NativeAdView adView =  NativeAdView.create(this, NativeAdView.Style.BANNER_INCENTIVE);
        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the mediator path, this listener calls onAdClicked itself before opening
                // the banner, so the key–package pair is still saved.
                if (!tryUnlockByInstall()) {
                    // 应用未安装，转入普通点击广告流程
                    IncentiveAdvertisementActivity.this.onAdClicked();
                    adView.callOnClick();
                }
            }
        });


        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        // Added with the same centred, full-width layout the mediator is given.
        adContainer.addView(adView, layoutParams);
    }

    // 解锁之后结束界面
    private class UnlockReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared ignoring case, and it is the same action the receiver was
            // registered for.
            if (intent.getAction().equalsIgnoreCase("com.baidu.photowonder.unlocked_effects")) {
                // The extra is read as a HashSet of effect keys; the screen finishes only if that
                // set holds this activity's key.
                HashSet<String> effectKeys = (HashSet<String>)intent.getSerializableExtra("effects_unlocked");
                if (effectKeys.contains(placementKey)) {
                    Logger2.d("IncentiveAdvertisementActivity", "unlocked effect");
                    // 解锁效果
                    IncentiveAdvertisementActivity.this.finish();
                }
            }
        }
    }
}
