/*
 * Launch screen that configures the AppsFlyer library, records first-run or upgrade state, and
 * loads a splash ad into a container sized to sit above a bottom band. It then hands off to
 * WelcomeActivity. Ad events arrive on adListener: a loaded ad shows the skip button and footer, a
 * finished ad moves on, and a failure shows the static image for the rest of a 3-second window.
 * Skip, that window ending, or returning after an ad click also lead to goToWelcome. That method
 * starts WelcomeActivity and posts finish two seconds later on the shared handler, whose callbacks
 * onDestroy clears. SDK setup is posted to run after onCreate returns.
 */
package cn.garrilix.motu.photowonder;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garrilix.lib.AppConfig;
import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.DisplayUtil;
import cn.garrilix.lib.InstallInfoChecker;
import cn.garrilix.lib.LibInitializer;
import cn.garrilix.lib.PageRouter;
import cn.garrilix.lib.UmengCount;
import cn.garrilix.lib.logging.Logger2;
import cn.garrilix.lib.network.VolleyHttpWorker;
import cn.garrilix.motu.advertisement.banner.AdMediator;
import cn.garrilix.motu.advertisement.banner.AdMediatorFactory;
import cn.garrilix.motu.advertisement.config.AdPlacement;
import cn.garrilix.motu.advertisement.providers.AdProvider;

import com.appsflyer.AppsFlyerLib;
import com.baidu.photowonder.R;
import com.dianxinos.DXStatService.stat.TokenManager;

import java.util.concurrent.Callable;

public class SplashActivity extends BaseWonderActivity {

    /**
     * The ad mediator fills this container, using adLayoutParams.
     */
    private RelativeLayout adContainer;
    private Button skipButton;
    private ImageView splashImage;
    /**
     * screenHeight is reduced by the band height in onCreate, so by the time loadAd runs it holds
     * the ad area height.
     */
    private int screenWidth;
    private int screenHeight;
    private ImageView logoImage;
    /**
     * Built lazily once in loadAd from the adjusted screen size.
     */
    private RelativeLayout.LayoutParams adLayoutParams;
    /**
     * Set just before loadAd; onAdFailed measures the elapsed time from it.
     */
    private long startTime;
    
    private Runnable initRunnable = new Runnable() {

        @Override
        public void run() {
            initSdks();
        }
    };

    // 标记广告点击过
    private boolean adClicked = false;


    // 播放广告结束后到欢迎界面
    private AdMediator.MediatorListener adListener = new AdMediator.MediatorListener() {

        @Override
        public boolean canShowAd() {
            return true;
        }

        @Override
        public void onAdLoaded(AdMediator.AdInfo adInfo) {
            Logger2.i("SplashActivity", " mAdEventListener:onAdFilled");
            // The skip button appears only when the ad supplies a view; the footer is not shown on
            // Google Play builds.
            if (adInfo.adView != null) {
                showSkipButton();
            }
            if (!AppConfig.IS_GOOGLE_PLAY) {
                showFooter();
            }
        }

        @Override
        public void onAdFailed() {
            Logger2.i("SplashActivity", " mAdEventListener:onAdFailed");
            // The fallback image fills whatever remains of 3000 ms. For example, a failure 1200 ms
            // after start gives a delay of 1800 ms. After 3000 ms the delay is negative and the
            // handler runs the runnable as soon as it can.
            long currentTime = System.currentTimeMillis();
            long delayTime = 3000 - (currentTime - startTime);
            showSplashDelayed(delayTime);
        }

        @Override
        public void onAdResumed() {
            Logger2.i("SplashActivity", "AdEventListener onAdResumed");

        }

        @Override
        public void onAdClicked() {
            adClicked = true;
            Logger2.i("SplashActivity", "onAdClicked");
        }

        @Override
        public void onAdFinished() {
            Logger2.i("SplashActivity", " mAdEventListener:onAdFinished");
            goToWelcome();
        }

        @Override
        public void onProviderFailed(AdProvider provider) {
            
        }

    };
    /**
     * Removed before each direct call to goToWelcome and in onDestroy.
     */
    Runnable goWelcomeRunnable = new Runnable() {

        @Override
        public void run() {
            goToWelcome();
        }
    };
    /**
     * Posted by goToWelcome so the splash finishes 2000 ms after WelcomeActivity is started.
     */
    Runnable finishRunnable = new Runnable() {

        @Override
        public void run() {
            finish();
        }
    };
    /**
     * Created on the main thread, so all posted runnables run on the UI thread.
     */
    final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        com.appsflyer.c.ES().cl(true);
        AppsFlyerLib.bJ(TokenManager.getToken(this));
        AppsFlyerLib.bK("YOUR_APPSFLYER_DEV_KEY");
        AppsFlyerLib.cf(getApplicationContext());
        
        PhotoWonderApplication.requestSplashAds(SplashActivity.this, true);
        
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Sets a 32-bit RGBA window format for the splash images.
        this.getWindow().setFormat(PixelFormat.RGBA_8888);

        setContentView(R.layout.fk);

        PageRouter.trackViewIntent(this, getIntent());
        skipButton = (Button) findViewById(R.id.sv);
        adContainer = (RelativeLayout) findViewById(R.id.fv);
        splashImage = (ImageView) findViewById(R.id.st);

        screenWidth = DisplayUtil.getScreenWidth();
        screenHeight = DisplayUtil.getScreenHeight();

        View singleView = findViewById(R.id.su);
        ViewGroup.LayoutParams singleParams = singleView.getLayoutParams();

        singleParams.width = screenWidth;
        // The band is scaled from a 1080-wide design. For example, a 720 px wide screen gives a
        // factor of about 0.667 and a band height of 197 px, and a 300x90 logo becomes 200x60.
        float factor = screenWidth / 1080.0f;
        singleParams.height = (int) (296.0f * factor);
        singleView.setLayoutParams(singleParams);

        logoImage = (ImageView) findViewById(R.id.sw);

        Drawable imageForLogo = logoImage.getDrawable();
        ViewGroup.LayoutParams logoLayoutParams = logoImage.getLayoutParams();
        logoLayoutParams.width = (int) (imageForLogo.getIntrinsicWidth() * factor);
        logoLayoutParams.height = (int) (imageForLogo.getIntrinsicHeight() * factor);
        logoImage.setLayoutParams(logoLayoutParams);

        // The ad area is the screen minus the band; for example, 1280 - 197 = 1083 px.
        screenHeight -= singleParams.height;

        // A stored guide version of 0 is treated as a first run. A non-zero version that differs
        // from the current version code is treated as an upgrade, which clears the new-user mark
        // and sets the charging alert date only if it is unset.
        int oldVersion = AppSettings.getWelcomeGuideVersion(this);
        if (oldVersion != 0) {
            if (oldVersion != AppConfig.getAppVersionCode(this)) {
                AppSettings.setNewUserMark(this, false);
                // 如果没有记录初始化充电引导时间，则设置初始化时间
                if (AppSettings.getChargingAlertFirstShownDate() == 0) {
                    AppSettings.setChargingAlertFirstShownDate(System.currentTimeMillis());
                }
            }
            AppSettings.setWelcomePagePopAdShown(true);
            AppSettings.setSaveSharePopAdShown(true);
        } else {
            AppSettings.setWelcomeGuideVersion(this);
            AppSettings.setNewUserMark(this, true);
            AppSettings.setWelcomePagePopAdShown(false);
            AppSettings.setSaveSharePopAdShown(false);
            // 新用户设置初始化充电引导时间
            AppSettings.setChargingAlertFirstShownDate(System.currentTimeMillis());

            // Install info is checked on a background thread, only while AppSettings says it is
            // not yet done.
            if (!AppSettings.isPastaInstallInfoDone()) {
                bolts.Task.callInBackground(new Callable<Object>() {

                    @Override
                    public Object call() throws Exception {
                        InstallInfoChecker.check(SplashActivity.this);
                        return null;
                    }

                });
            }
        }

        if (AppSettings.isNewUser(this)) {
            // 新用户统计
            UmengCount.onEvent(this, "新用户", "新用户");
        }

        // The activity is attached to the mediator before home ads are preloaded and before loadAd
        // initializes the splash ad.
        AdMediator splashMediator = AdMediatorFactory.getAdMediator(this, AdPlacement.SPLASH);
        splashMediator.attachActivity(this);

        AdMediatorFactory.preloadHomeAds(SplashActivity.this);

        // Taken right before the ad request, so the 3-second fallback window counts from that
        // request.
        startTime = System.currentTimeMillis();
        loadAd();

        // Posting defers the SDK setup until after onCreate returns; it still runs on the main
        // thread.
        new Handler().post(initRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adClicked) {
            Logger2.i("SplashActivity", "广告点击过后，进入魔图");
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (handler != null) {
                        handler.removeCallbacks(goWelcomeRunnable);
                    }
                    goToWelcome();
                }
            });
        }

    }

    private void initSdks() {
        LibInitializer.init(SplashActivity.this);
        FeedbackConfig.init(SplashActivity.this);
        com.dianxinos.dxservice.core.a_2.dY(this).Gt();
        
        com.dianxinos.dxservice.core.a_2.dY(this).a("act1", Integer.valueOf(1));
        PostStartupService.start(this);
    }

    /**
     * 加载开屏广告
     */
    private void loadAd() {
        // Built once; -1 is RelativeLayout.TRUE, which pins the ad to the top above the band.
        if (adLayoutParams == null) {
            adLayoutParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
            adLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        }

        // The static image stays hidden while the ad loads and is shown again only by
        // showSplashDelayed after a failure.
        splashImage.setVisibility(View.INVISIBLE);

        AdMediator splashMediator = AdMediatorFactory.getAdMediator(this, AdPlacement.SPLASH);

        splashMediator.init(adContainer, adLayoutParams, adListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void finish() {
        // The Volley queue is released after the activity begins finishing, on every path that
        // calls finish.
        super.finish();
        // 释放VolleyHttpWorker的资源
        VolleyHttpWorker.releaseQueue(this);
    }

    private void showSplashDelayed(long delayMilliSec) {
        // The skip button is hidden on the fallback path because no ad is showing.
        skipButton.setVisibility(View.INVISIBLE);
        splashImage.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (handler != null) {
                    handler.removeCallbacks(goWelcomeRunnable);
                }
                goToWelcome();
            }
        }, delayMilliSec);
    }

    private void showSkipButton() {
        skipButton.setVisibility(View.VISIBLE);
        // Skipping cancels the pending welcome runnable before moving on, then logs the skip
        // event.
        skipButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (handler != null) {
                    handler.removeCallbacks(goWelcomeRunnable);
                }
                goToWelcome();
                UmengCount.onEvent(SplashActivity.this, "商业化", "开屏广告跳过按钮点击 ");
            }
        });

    }

    private void showFooter() {
        // The footer is looked up by id and null-checked, so a layout without it is tolerated.
        View footer = findViewById(R.id.v);
        if (footer != null) {
            footer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void goToWelcome() {
        // The from_splash extra tells WelcomeActivity that it was launched from here.
        Intent mainAct = new Intent(getApplicationContext(), WelcomeActivity.class);
        mainAct.putExtra("from_splash", true);
        startActivity(mainAct);
        // Finishing is delayed by 2 s so this screen stays underneath while WelcomeActivity
        // starts.
        handler.postDelayed(finishRunnable, 2000);
    }

    @Override
    protected void onDestroy() {
        // removeCallbacksAndMessages(null) also clears the anonymous runnables posted by
        // showSplashDelayed and onResume, so goToWelcome cannot fire after destroy.
        handler.removeCallbacks(finishRunnable);
        handler.removeCallbacks(goWelcomeRunnable);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
