/*
 * Supplies the settings for a share: image or link mode, link, message, text limit and app id,
 * version and name.
 */
package cn.garrilix.motu.share;

public interface ShareInfo {
    boolean isImageShare();

    String getLinkUrl();

    int getTextLimit();

    String getAppId();

    String getAppVersion();

    String getAppName();

    String getMessage();
}
