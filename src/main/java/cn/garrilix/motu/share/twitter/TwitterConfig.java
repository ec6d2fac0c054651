package cn.garrilix.motu.share.twitter;

import cn.garrilix.motu.share.ShareInfo;

import com.baidu.photowonder.R;

/**
 * Fixed Twitter settings for the share layer. Every getter returns a constant, so nothing here
 * depends on state or input.
 */
public class TwitterConfig implements ShareInfo {
    @Override
    public String getAppId() {
        return "YOUR_TWITTER_CONSUMER_KEY";
    }

    @Override
    public String getAppName() {
        return "https://api.twitter.com/oauth/access_token";
    }

    @Override
    public int getTextLimit() {
        // This is a string resource id, not a character count.
        return R.string.mm;
    }

    @Override
    public String getLinkUrl() {
        return "YOUR_TWITTER_CONSUMER_SECRET";
    }

    @Override
    public String getMessage() {
        return "https://api.twitter.com/oauth/authorize";
    }

    @Override
    public String getAppVersion() {
        return "https://api.twitter.com/oauth/request_token";
    }

    @Override
    public boolean isImageShare() {
        return false;
    }
}
