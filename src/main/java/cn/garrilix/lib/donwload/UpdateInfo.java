/*
 * Freezes the names, texts and resource ids from an AppInfoProvider and a UiConfigProvider into
 * public final fields, so the values stay fixed once the object is built. DownloadInfo builds one
 * for each download and carries it across a Parcel through Java serialization.
 */
package cn.garrilix.lib.donwload;

import android.graphics.Bitmap;

import java.io.Serializable;

public class UpdateInfo implements Serializable {
    /**
     * Kept fixed so that serialized copies still match this class; changing it makes earlier
     * serialized data fail to deserialize.
     */
    private static final long serialVersionUID = -4593508783440829692L;
    public final String appName;
    public final String fileName;
    public final String applicationName;

    public final String startNotification, toastNetworkError, toastIOError;

    public final int notificationLayoutId, notificationIconId,
            notificationFileNameId, notificationProgressId, notificationRateId;
    /**
     * Both icon values come from the AppInfoProvider, not the UiConfigProvider: a drawable id and
     * an optional bitmap.
     */
    public final int notificationIconDrawable;
    public final Bitmap nofiticationRemoteViewsIconBitmap;

    public final int dialogLayoutId, dialogProgressId, dialogProgressPercentId, dialogProgressNumberId,
            dialogButtonHideId, dialogButtonCancelId, dialogStyleId, dialogDefaultLayoutId,
            dialogPositionButtonId, dialogNegativeButtonId;
    public final String dialogTitle;
    /**
     * dialogMesssageId is filled from getDialogContentId, so it always equals dialogContentId.
     */
    public final int dialogContentId, dialogMesssageId, dialogTitleId;

    /**
     * Both providers must be non-null, or the first getter call throws NullPointerException. With
     * DefaultUiConfig and EmptyAppInfoProvider, every String field ends up empty or null and every
     * int field 0.
     */
    public UpdateInfo(final AppInfoProvider appInfoProvider, final UiConfigProvider uiProvider) {
        appName = appInfoProvider.getAppName();
        fileName = appInfoProvider.getFileName();
        applicationName = appInfoProvider.getApplicationName();

        startNotification = uiProvider.getStartNotification();
        toastNetworkError = uiProvider.getToastNetworkError();
        toastIOError = uiProvider.getToastIOError();
        notificationIconId = uiProvider.getNotificationIconId();
        notificationLayoutId = uiProvider.getNotificationLayoutId();
        notificationFileNameId = uiProvider.getNotificationFileNameId();
        notificationProgressId = uiProvider.getNotificationProgressId();
        notificationRateId = uiProvider.getNotificationRateId();
        notificationIconDrawable = appInfoProvider.getIconDrawableId();
        nofiticationRemoteViewsIconBitmap = appInfoProvider.getIconBitmap();

        dialogLayoutId = uiProvider.getDialogLayoutId();
        dialogProgressId = uiProvider.getDialogProgressId();
        dialogProgressPercentId = uiProvider.getDialogProgressPercentId();
        dialogProgressNumberId = uiProvider.getDialogProgressNumberId();
        dialogButtonHideId = uiProvider.getDialogButtonHideId();
        dialogButtonCancelId = uiProvider.getDialogButtonCancelId();
        dialogStyleId = uiProvider.getDialogStyleId();
        dialogDefaultLayoutId = uiProvider.getDialogDefaultLayoutId();
        dialogPositionButtonId = uiProvider.getDialogPositionButtonId();
        dialogNegativeButtonId = uiProvider.getDialogNegativeButtonId();
        dialogContentId = uiProvider.getDialogContentId();
        dialogMesssageId = uiProvider.getDialogContentId();
        dialogTitleId = uiProvider.getDialogTitleId();
        dialogTitle = uiProvider.getDialogTitle();
    }
}
