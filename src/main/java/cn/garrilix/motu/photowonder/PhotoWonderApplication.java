package cn.garrilix.motu.photowonder;

import android.app.Activity;
import android.app.Application;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.ToastUtils;
import cn.garrilix.lib.network.VolleyHttpWorker;
import cn.garrilix.motu.advertisement.banner.AdMediatorFactory;
import cn.garrilix.motu.advertisement.banner.AdTrigger;
import cn.garrilix.motu.advertisement.config.AdPlacement;

import com.baidu.scenery.dispatcher.AppEventHub;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: sets up what every screen relies on before the first one starts.
 */
public class PhotoWonderApplication extends Application {

    private static PhotoWonderApplication instance;

    public static PhotoWonderApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppSettings.init(this);
        ToastUtils.init(this);
        VolleyHttpWorker.setAppInfoProvider(new NetworkParamProvider());
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // Registered here so the activity callbacks see the very first activity too.
        new AdTrigger(this);
        // The scenery dispatcher's package and screen-on receivers only hear when registered at run time.
        AppEventHub.getInstance().registerReceivers(this);
    }

    /**
     * The splash screen asks for its own ad itself; any other screen, when it resumes, prefetches
     * the splash ad of the next start.
     */
    public static void requestSplashAds(Activity activity, boolean fromSplash) {
        if (!fromSplash) {
            AdMediatorFactory.getAdMediator(activity, AdPlacement.SPLASH).preFetch();
        }
    }
}
