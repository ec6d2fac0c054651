package cn.garrilix.motu.share;

import com.baidu.network.UrlConstants;

/**
 * Addresses of the share servers (Twitter's API and the share topic list). Those servers cannot be
 * had, so they sit under the app's server base address (UrlConstants.baseUrl(), a setting; by
 * default the stand-in server on this machine). Read on each request, so UrlConstants.setBaseUrl
 * applies to the next one.
 */
public class ShareServers {
    /**
     * A Twitter API address, e.g. twitterUrl("/oauth/request_token").
     */
    public static String twitterUrl(String path) {
        return UrlConstants.baseUrl() + "/twitter" + path;
    }

    public static String topicListUrl() {
        return UrlConstants.baseUrl() + "/weibotopic/list.php";
    }
}
