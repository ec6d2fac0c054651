/*
 * Supplies the texts, and the layout, view and style resource ids, that the download dialog and
 * notification use; UpdateInfo reads each value once when it is constructed.
 */
package cn.garrilix.lib.donwload;

public interface UiConfigProvider {
    String getDialogTitle();

    String getToastNetworkError();

    String getToastIOError();

    String getStartNotification();

    int getNotificationLayoutId();

    int getNotificationIconId();

    int getNotificationFileNameId();

    int getNotificationProgressId();

    int getNotificationRateId();

    int getDialogLayoutId();

    int getDialogProgressId();

    int getDialogProgressPercentId();

    int getDialogProgressNumberId();

    int getDialogButtonHideId();

    int getDialogButtonCancelId();

    int getDialogStyleId();

    int getDialogDefaultLayoutId();

    int getDialogPositionButtonId();

    int getDialogNegativeButtonId();

    /**
     * UpdateInfo reads this value into both dialogContentId and dialogMesssageId.
     */
    int getDialogContentId();

    int getDialogTitleId();
}
