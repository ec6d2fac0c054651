/*
 * Supplies Twitter values through the ShareInfo getters. getAppId and getLinkUrl return the
 * consumer key and secret. getAppName, getMessage and getAppVersion return the access-token,
 * authorize and request-token endpoints that ShareServers.twitterUrl builds. isImageShare reports
 * false.
 */
package cn.garrilix.motu.share.twitter;

import cn.garrilix.motu.share.ShareInfo;
import cn.garrilix.motu.share.ShareServers;

import com.baidu.photowonder.R;

/**
 * Twitter settings for the share layer: fixed keys, and the OAuth addresses under the share
 * servers' setting (ShareServers).
 */
public class TwitterConfig implements ShareInfo {
    @Override
    public String getAppId() {
        return "YOUR_TWITTER_CONSUMER_KEY";
    }

    @Override
    public String getAppName() {
        return ShareServers.twitterUrl("/oauth/access_token");
    }

    @Override
    public int getTextLimit() {
        // Returns a string resource id, not a character count.
        return R.string.mm;
    }

    @Override
    public String getLinkUrl() {
        return "YOUR_TWITTER_CONSUMER_SECRET";
    }

    @Override
    public String getMessage() {
        return ShareServers.twitterUrl("/oauth/authorize");
    }

    @Override
    public String getAppVersion() {
        return ShareServers.twitterUrl("/oauth/request_token");
    }

    @Override
    public boolean isImageShare() {
        return false;
    }
}
