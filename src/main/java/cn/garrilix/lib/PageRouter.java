/*
 * Maps integer page codes to in-app deep-link URLs and reports analytics for VIEW intents that
 * target those URLs. Codes 21–26 and 29 are the ones getPageUrl sends to the mc_entry, mc_list and
 * template_select URLs, and exactly the ones isMcPage accepts. trackViewIntent turns a URL back
 * into a title with getPageTitle, adjusts the title from intent extras and sends it with an event
 * id through UmengCount.
 */
package cn.garrilix.lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class PageRouter {
    
    /**
     * True for 21–26 and 29; any other code, including unknown ones, gives false.
     */
    public static boolean isMcPage(int unreadPage) {
        boolean isMcPage = false;
        
        switch (unreadPage) {
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 29:
                isMcPage = true;
                break;
        }
        
        return isMcPage;
    }
    
    /**
     * Code 1 and any unlisted code map to the welcome URL, and codes 22 through 26 all share the
     * mc_list URL.
     */
    public static String getPageUrl(int unreadPage, Object params) {
        
        String url;
        switch (unreadPage) {
            case 1:
                url = "motulite://app.example/welcome";
                break;
            case 2://拼图
                url = "motulite://app.example/jigsaw";
                break;
            case 3://美化
                url = "motulite://app.example/photowonder";
                break;
            case 4://滤镜相机
                url = "motulite://app.example/filtercamera";
                break;
            case 5://美容秘籍
                url = "motulite://app.example/beautifyguide";
                break;
            case 19:
                url = "motulite://app.example/googleplay";
                break;
            case 21:
                url = "motulite://app.example/mc_entry";
                break;
            case 22:
            case 23://素材商城
                url = "motulite://app.example/mc_list";
                break;
            case 24:
            case 25:
            case 26:
                url = "motulite://app.example/mc_list";
                break;
            case 29:
                url = "motulite://app.example/template_select";
                break;
            default:
                url = "motulite://app.example/welcome";
        }
        
        return url;
    }
    
    /**
     * Does nothing unless the intent is ACTION_VIEW with a data URI whose full string getPageTitle
     * recognizes, so a URL carrying extra query parameters is not reported.
     */
    public static void trackViewIntent(Context context, Intent intent) {
        if (intent == null) return;
        String action = intent.getAction();
        
        if (!Intent.ACTION_VIEW.equals(action)) return;
        
        Uri uri = intent.getData();
        if (uri != null) {
            String url = uri.toString();
            String pageTitle = getPageTitle(url);
            if (pageTitle == null || pageTitle.length() == 0) return;
            try {

                // An mc_list URL with a non-empty "jump" extra is reported under a separate title
                // instead of the list title.
                if ("motulite://app.example/mc_list".equals(url) &&
                        !TextUtils.isEmpty(intent.getStringExtra("jump"))) {
                    pageTitle = "\u7d20\u6750\u4e2d\u5fc3-\u7d20\u6750\u8be6\u60c5\u9875";
                }

                // For the beautifyguide URL, an sp_recommend_type of 2 swaps in another title; any
                // other value, or a missing extra (read as 0), keeps it.
                if ("motulite://app.example/beautifyguide".equals(url)) {
                    if (intent.getIntExtra("sp_recommend_type", 0) == 2) {
                        pageTitle = "\u6253\u5f00\u7f51\u9875";
                    }
                }

                // This is the default event id; it is replaced whenever the intent carries
                // extra_from_notification, whatever that extra's value.
                String eventId = "\u70b9\u51fb\u9996\u9875\u5e7f\u544a\u4f4d\u8fdb\u5165\u7279\u5b9a\u9875\u9762";
                if (intent.hasExtra("extra_from_notification")) {
                    eventId = "\u6d88\u606f\u63a8\u9001";
                }
                
                // Any exception from the reporting call is caught and printed, so it never reaches
                // the caller.
                UmengCount.onEvent(context, eventId, pageTitle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Matches the whole URL exactly against nine known pages; null, empty or unmatched input
     * returns null.
     */
    private static String getPageTitle(String url) {
        String title = null;
        if (url == null || url.length() == 0) return title;
        if ("motulite://app.example/jigsaw".equals(url)) {
            title = "\u62fc\u56fe\u9009\u56fe\u754c\u9762";
        } else if ("motulite://app.example/photowonder".equals(url)) {
            title = "\u7f8e\u5316\u9009\u56fe\u754c\u9762";
        } else if ("motulite://app.example/filtercamera".equals(url)) {
            title = "\u7279\u6548\u76f8\u673a";
        } else if ("motulite://app.example/beautifyguide".equals(url)) {
            title = "\u7f8e\u5bb9\u79d8\u7b08";
        } else if ("motulite://app.example/mc_entry".equals(url)) {
            title = "\u7d20\u6750\u4e2d\u5fc3-\u9996\u9875";
        } else if ("motulite://app.example/mc_list".equals(url)) {
            title = "\u7d20\u6750\u4e2d\u5fc3-\u7d20\u6750\u5217\u8868\u9875";
        } else if ("motulite://app.example/googleplay".equals(url)) {
            title = "GooglePlay\u9b54\u56fe\u8be6\u60c5\u9875";
        } else if ("motulite://app.example/welcome".equals(url)) {
            title = "\u901a\u77e5\u680f\u8fdb\u5165\u9996\u9875";
        } else if ("motulite://app.example/template_select".equals(url)) {
            title = "\u901a\u77e5\u680f\u8fdb\u5165\u62fc\u56fe\u9009\u6a21\u677f\u9875";
        }
        return title;
    }
}
