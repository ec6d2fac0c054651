/*
 * Maps an ad network type and a placement to a concrete AdProvider. For native providers, it also
 * picks the NativeAdView Style. MOTU uses the in-house interstitial, recommend, image and banner
 * providers. FACEBOOK uses the Facebook interstitial, native and banner providers. DU uses DU
 * native providers, and the incentive placements share a list provider with numbered slots. Any
 * pair not listed returns null, so callers must check the result before use.
 */
package cn.garrilix.motu.advertisement.providers;

import android.content.Context;

import cn.garrilix.motu.advertisement.config.AdPlacement;
import cn.garrilix.motu.advertisement.config.AdType;
import cn.garrilix.motu.advertisement.view.NativeAdView.Style;

public class AdProviderFactory {
    
    public static AdProvider createProvider(Context context, AdPlacement placement, AdType adType) {
        // Stays null for any type or placement not matched below.
        AdProvider provider = null;
        switch (adType) {
            case MOTU:
                switch (placement) {
                    /* 启动界面 Full Screen Interstitial */
                    case SPLASH:
                        // The splash screen is the only MOTU placement that gets a full-screen
                        // interstitial.
                        provider = new InterstitialAdProvider(context, placement);
                        break;
                        
                        /*Banner*/
                    case HOME_BANNER:
                    case DISCOVERY_BANNER:
                        // Home and discovery banners share the same recommend provider with the
                        // IMAGE style.
                        provider = new RecommendAdProvider(context, placement, Style.IMAGE);
                        break;
                        
                    case IMAGE_PICKER_BANNER:
                        provider = new ImageAdProvider(context, placement);
                        break;
                        
                        /*图标*/
                    case HOME_SECOND_ICON:
                    case HOME_THIRD_ICON:
                        provider = new RecommendAdProvider(context, placement, Style.BANNER_ICON);
                        break;
                        
                    // All beautify banners use IMAGE_SIMPLE, the same style as JINGPIN and
                    // REDPOINT below.
                    case BEAUTIFY_BRUSH_BANNER:
                    case BEAUTIFY_LIPSTICK_BANNER:
                    case BEAUTIFY_EYELINE_BANNER:
                    case BEAUTIFY_FOUNDATION_BANNER:
                    case BEAUTIFY_HAIR_BANNER:
                    case BEAUTIFY_EYESHADOW_BANNER:
                    case BEAUTIFY_ENTRY_BANNER:
                        provider = new RecommendAdProvider(context, placement, Style.IMAGE_SIMPLE);
                        break;
                        
                    case JINGPIN:
                    case REDPOINT:
                        provider = new RecommendAdProvider(context, placement, Style.IMAGE_SIMPLE);
                        break;

                    // Both save/share banners use the plain banner provider and no Style.
                    case SAVESHARE_BANNER_1:
                    case SAVESHARE_BANNER_2:
                        provider = new BannerAdProvider(context, placement);
                        break;
                    case HOME_ICON:
                        // Under MOTU, the home icon uses BANNER_MARKED. Under FACEBOOK and DU, it
                        // uses BANNER_MARKED_EXTENDED.
                        provider = new RecommendAdProvider(context, placement, Style.BANNER_MARKED);
                        break;
                        
                    default:
                        break;
                }
                break;
                
            case FACEBOOK:
                switch (placement) {
                    /* 启动界面 Full Screen Interstitial */
                    case SPLASH:
                        // The splash interstitial uses the one-argument constructor. The
                        // save/share pop-up below passes an extra false.
                        provider = new FacebookInterstitialAdProvider(context, placement);
                        break;
                        
                    case HOME_ICON:
                        provider = new FacebookNativeAdProvider(context, placement,
                                Style.BANNER_MARKED_EXTENDED);
                        break;
                        
                    case HOME_BANNER:
                        provider = new FacebookNativeAdProvider(context, placement,
                                Style.BANNER_EXTENDED_2);
                        break;
                        
                    // Both welcome pop-ups and EXIT_APP share the BANNER_EXTENDED_3 native layout.
                    case WELCOME_PAGE_POP_UP:
                    case WELCOME_FILTER_POP_UP:
                        provider = new FacebookNativeAdProvider(context, placement,
                                Style.BANNER_EXTENDED_3);
                        break;
                        
                    case IMAGE_PICKER_BANNER:
                        // The image picker banner is the only Facebook placement that uses the
                        // banner provider rather than a native one.
                        provider = new FacebookBannerAdProvider(context, placement);
                        break;
                        
                    case EXIT_APP:
                        provider = new FacebookNativeAdProvider(context, placement,
                                Style.BANNER_EXTENDED_3);
                        break;
                        
                    // Both save/share banners get separate native providers with the same
                    // BANNER_EXTENDED style.
                    case SAVESHARE_BANNER_1:
                        provider = new FacebookNativeAdProvider(context, placement,
                                Style.BANNER_EXTENDED);
                        break;
                        
                    case SAVESHARE_BANNER_2:
                        provider = new FacebookNativeAdProvider(context, placement,
                                Style.BANNER_EXTENDED);
                        break;

                    case SAVESHARE_POP_UP:
                        provider = new FacebookInterstitialAdProvider(context, placement, false);
                        break;

                    default:
                        
                        break;
                }
                
                break;
                
            case DU:
                switch (placement) {
                    // The provider is built for HOME_ICON, and setPlacement is then called with
                    // HOME_BANNER.
                    case HOME_ICON:
                        provider = new DuNativeAdProvider(context, placement, Style.BANNER_MARKED_EXTENDED);
                        ((DuNativeAdProvider) provider).setPlacement(AdPlacement.HOME_BANNER);
                        break;
                        
                    case HOME_BANNER:
                        provider = new DuNativeAdProvider(context, placement, Style.BANNER_EXTENDED_2);
                        break;
                        
                    case WELCOME_PAGE_POP_UP:
                    case WELCOME_FILTER_POP_UP:
                        provider = new DuNativeAdProvider(context, placement, Style.BANNER_EXTENDED_3);
                        break;
                        
                    case SAVESHARE_BANNER_1:
                        provider = new DuNativeAdProvider(context, placement, Style.BANNER_EXTENDED);
                        break;
                    case SAVESHARE_BANNER_2:
                        provider = new DuNativeAdProvider(context, placement, Style.BANNER_EXTENDED);
                        ((DuNativeAdProvider) provider).setPlacement(AdPlacement.SAVESHARE_BANNER_1);
                        break;
                    case SAVESHARE_POP_UP:
                        // The save/share pop-up is the only DU placement with BANNER_EXTENDED_4.
                        provider = new DuNativeAdProvider(context, placement, Style.BANNER_EXTENDED_4);
                        break;
                        
                    // The three incentive placements share one provider class and style. Each
                    // passes its slot index, 0, 1 or 2, which the constructor hands to
                    // DuNativeAdsManager.setSlot.
                    case INCENTIVE_AD_1:
                        provider = new DuNativeAdListProvider(context, placement, Style.BANNER_INCENTIVE, 0);
                        break;
                    case INCENTIVE_AD_2:
                        provider = new DuNativeAdListProvider(context, placement, Style.BANNER_INCENTIVE, 1);
                        break;
                    case INCENTIVE_AD_3:
                        provider = new DuNativeAdListProvider(context, placement, Style.BANNER_INCENTIVE, 2);
                        break;

                    default:

                        break;
                }
                
            default:
                break;
        }
        
        return provider;
    }
}
