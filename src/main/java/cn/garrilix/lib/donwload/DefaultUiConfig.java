/*
 * Gives every UiConfigProvider value a neutral default: each String getter returns one shared text
 * field and each int getter returns one shared int field. A subclass such as DownloadUiConfig
 * overrides what it supplies and inherits the rest.
 */
package cn.garrilix.lib.donwload;

public class DefaultUiConfig implements UiConfigProvider {

    /**
     * Returned by all four String getters; as an instance field, reassigning it on one object
     * changes every text that object reports, but not the texts of other instances.
     */
    String defaultText = "";
    /**
     * Returned by all seventeen int getters, so with the initial 0 every layout, view and style id
     * reads as 0 unless a subclass overrides that getter.
     */
    int defaultValue = 0;

    @Override
    public String getDialogTitle() {
        return defaultText;
    }

    @Override
    public String getToastNetworkError() {
        return defaultText;
    }

    @Override
    public String getToastIOError() {
        return defaultText;
    }

    @Override
    public String getStartNotification() {
        return defaultText;
    }

    @Override
    public int getNotificationLayoutId() {
        return defaultValue;
    }

    @Override
    public int getNotificationIconId() {
        return defaultValue;
    }

    @Override
    public int getNotificationFileNameId() {
        return defaultValue;
    }

    @Override
    public int getNotificationProgressId() {
        return defaultValue;
    }

    @Override
    public int getNotificationRateId() {
        return defaultValue;
    }

    @Override
    public int getDialogLayoutId() {
        return defaultValue;
    }

    @Override
    public int getDialogProgressId() {
        return defaultValue;
    }

    @Override
    public int getDialogProgressPercentId() {
        return defaultValue;
    }

    @Override
    public int getDialogProgressNumberId() {
        return defaultValue;
    }

    @Override
    public int getDialogButtonHideId() {
        return defaultValue;
    }

    @Override
    public int getDialogButtonCancelId() {
        return defaultValue;
    }

    @Override
    public int getDialogStyleId() {
        return defaultValue;
    }

    @Override
    public int getDialogDefaultLayoutId() {
        return defaultValue;
    }

    @Override
    public int getDialogPositionButtonId() {
        return defaultValue;
    }

    @Override
    public int getDialogNegativeButtonId() {
        return defaultValue;
    }

    @Override
    public int getDialogContentId() {
        return defaultValue;
    }

    @Override
    public int getDialogTitleId()
    {
        return defaultValue;
    }
}
