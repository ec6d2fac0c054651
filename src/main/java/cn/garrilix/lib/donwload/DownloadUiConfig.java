/*
 * Fills the download dialog and notification settings from this app's resources, overriding every
 * DefaultUiConfig getter. Texts are looked up through the stored Context, and getStartNotification
 * puts the stored appName in front of its text.
 */
package cn.garrilix.lib.donwload;

import android.content.Context;

import com.baidu.photowonder.R;

public class DownloadUiConfig extends DefaultUiConfig {

    private String appName;
    protected Context context;

    private String fileName;

    /**
     * DownloadHelper passes its base name as fileName and its display name as appName; of the two,
     * only appName is read by the getters here.
     */
    public DownloadUiConfig(final Context context, final String fileName, String appName) {
        this.context = context;
        this.fileName = fileName;
        this.appName = appName;
    }

    private Context getContext() {
        return context;
    }

    /**
     * Resolved through the context's resources on each call rather than cached; UpdateInfo calls
     * each getter once and keeps the result.
     */
    @Override
    public String getDialogTitle() {
        return getContext().getString(R.string.q3);
    }

    @Override
    public String getToastNetworkError() {
        return getContext().getString(R.string.q8);
    }

    @Override
    public String getToastIOError() {
        return getContext().getString(R.string.q7);
    }

    /**
     * Plain concatenation with no separator; a null appName puts the text "null" in front.
     */
    @Override
    public String getStartNotification() {
        return appName + getContext().getString(R.string.qp);
    }


    @Override
    public int getNotificationLayoutId() {
        return R.layout.e8;
    }

    @Override
    public int getNotificationIconId() {
        return R.id.pi;
    }

    @Override
    public int getNotificationFileNameId() {
        return R.id.pj;
    }

    @Override
    public int getNotificationProgressId() {
        return R.id.pl;
    }

    @Override
    public int getNotificationRateId() {
        return R.id.pk;
    }

    @Override
    public int getDialogLayoutId() {
        return R.layout.a3;
    }

    @Override
    public int getDialogProgressId() {
        return R.id.f6;
    }

    @Override
    public int getDialogProgressPercentId() {
        return R.id.f7;
    }

    @Override
    public int getDialogProgressNumberId() {
        return R.id.f8;
    }

    @Override
    public int getDialogButtonHideId() {
        return R.id.f9;
    }

    @Override
    public int getDialogButtonCancelId() {
        return R.id.f_;
    }

    @Override
    public int getDialogStyleId() {
        return R.style.eg;
    }

    /**
     * These three return 0, the same value DefaultUiConfig already gives.
     */
    @Override
    public int getDialogDefaultLayoutId() {
        return 0;
    }

    @Override
    public int getDialogPositionButtonId() {
        return 0;
    }

    @Override
    public int getDialogNegativeButtonId() {
        return 0;
    }

    @Override
    public int getDialogContentId() {
        return R.id.hp;
    }

    /**
     * Taken from a library's R class rather than the app's, unlike every other id here.
     */
    @Override
    public int getDialogTitleId()
    {
        return com.facebook.ads.R.id.title;
    }

}
