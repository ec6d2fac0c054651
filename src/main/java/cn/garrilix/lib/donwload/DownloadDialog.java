/*
 * Shows the progress of one download in a title-less activity built from the layout and view ids
 * held in the download's UpdateInfo. The download is looked up by id in the DownloadManager
 * singleton, and broadcasts carrying the same id drive setMax and updateProgress. Those methods
 * store values in the ProgressBar and post a message that the handler turns into size and percent
 * text. While the dialog is visible the download's notification is hidden; hiding the dialog, or
 * leaving it any way other than dismissDialog, hands progress back to the notification, while
 * cancel raises the task's stopped flag.
 */
package cn.garrilix.lib.donwload;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.garrilix.lib.SizeFormatter;

import com.baidu.mobstat.StatService;

import java.lang.ref.WeakReference;

public class DownloadDialog extends Activity {

    private DownloadManager downloadManager;
    private DownloadInfo downloadInfo;
    private Intent launchIntent;

    private ProgressBar progressBar;
    private TextView progressNumberView;
    private TextView progressPercentView;
    private Button hideButton;
    private Button cancelButton;

    private BroadcastReceiver updateReceiver;

    private Handler progressHandler;

    /**
     * Set only by dismissDialog; onStop reads it to tell a deliberate close from the activity
     * merely going to the background.
     */
    private boolean dismissed = false;

    /**
     * Static and holding only a weak reference, so messages still queued after the activity
     * finishes do not keep it in memory; once the reference is cleared, a message does nothing.
     */
    private static class DownloadProgressHandler extends Handler {
        private final WeakReference<DownloadDialog> dialogRef;

        public DownloadProgressHandler(DownloadDialog dialog) {
            dialogRef = new WeakReference<DownloadDialog>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DownloadDialog downloadDialog = dialogRef.get();
            if (null != downloadDialog) {
                // Values are read back from the ProgressBar when the message runs rather than
                // carried in the message, so coalesced refreshes still show the latest state; for
                // example, 512000 of 1024000 shows 50%.
                int progress = downloadDialog.progressBar.getProgress();
                int max = downloadDialog.progressBar.getMax();
                downloadDialog.progressNumberView.setText(String.format("%1s/%2s", SizeFormatter.formatSize(progress), SizeFormatter.formatSize(max)));
                downloadDialog.progressPercentView.setText((int) ((double) progress / max * 100.0) + "%");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launchIntent = getIntent();
        // Called with null; the result is checked against null before the lookup below.
        downloadManager = DownloadManager.getInstance(null);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Log.i("dlg", "1111");

        // A missing extra reads as 0, which is treated as no download to show.
        int downloadInfo_id = launchIntent.getIntExtra("cn.garrilix.lib.donwload.intent_extra.downloadInfo_id", 0);

        if (downloadInfo_id != 0 && this.downloadManager != null) {
            this.downloadInfo = downloadManager.getDownloadInfo(downloadInfo_id);
        }

        // No matching download: clear any notification posted under this id and close.
        // dismissDialog also sets dismissed, so onStop skips the unset download fields.
        if (this.downloadInfo == null) {
            NotificationManager nm = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);
            nm.cancel(downloadInfo_id);
            dismissDialog();
        } else {

            String string = launchIntent.getStringExtra("cn.garrilix.lib.donwload.intent_extra.behavior");
            // The delete behaviour stops the task and finishes, but finish only schedules the
            // close, so the setup below still runs and the receiver stays registered until
            // onDestroy.
            if ("cn.garrilix.lib.donwload.intent_extra.behaviordeletedownload".equals(string)) {
                this.downloadInfo.getDownloadTask().stopped = true;
                finish();
            }

            UpdateInfo updateInfo = this.downloadInfo.getUpdateInfo();
            setContentView(updateInfo.dialogLayoutId);
            // The notification is hidden while the dialog shows progress; the hide button and
            // onStop show it again.
            downloadManager.hideNotification(this.downloadInfo);

            // initialize progress bar and handler
            progressBar = (ProgressBar) findViewById(updateInfo.dialogProgressId);
            progressPercentView = (TextView) findViewById(updateInfo.dialogProgressPercentId);
            progressNumberView = (TextView) findViewById(updateInfo.dialogProgressNumberId);
            hideButton = (Button) findViewById(updateInfo.dialogButtonHideId);
            cancelButton = (Button) findViewById(updateInfo.dialogButtonCancelId);
            progressHandler = new DownloadProgressHandler(this);

            ((TextView) findViewById(updateInfo.dialogTitleId)).setText(updateInfo.dialogTitle);

            // 如果获取不到文件大小，默认按100来处理
            if (this.downloadInfo.getFileSize() == 0) {
                setMax(100);
            } else {
                setMax(this.downloadInfo.getFileSize());
            }
            // Starts from the bytes already completed; if they already equal the maximum,
            // updateProgress closes the dialog at once.
            updateProgress(this.downloadInfo.getDownloadTask().completedSize);

            hideButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadManager.showNotification(downloadInfo);
                    // The manager is given a whole percent, not bytes: 300 of 1200 gives 25.
                    downloadManager.updateProgress(downloadInfo, (int) ((double) progressBar.getProgress() / progressBar.getMax() * 100.0));
                    dismissDialog();
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only raises the flag; stopping the transfer is left to the task that
                    // reads it.
                    downloadInfo.getDownloadTask().stopped = true;
                    dismissDialog();
                }
            });

            updateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // 校验downloadId
                    int downloadId = intent.getIntExtra("cn.garrilix.lib.donwload.intent_extra.downloadInfo_id", 0);
                    // Broadcasts for other downloads are ignored. The media-mounted action in the
                    // filter carries no id, reads as 0 and never matches a found download.
                    if (downloadInfo.getId() != downloadId) return;

                    String action = intent.getAction();
                    if (action.equals("cn.garrilix.lib.donwload.download_dialog.update_dialog_progressbar")) {
                        // 下载进度刷新
                        int progress = intent.getIntExtra("cn.garrilix.lib.donwload.intent_extra.rate", 0);
                        updateProgress(progress);
                    } else if (action.equals("cn.garrilix.lib.donwload.download_dialog.finish_dialog")) {
                        // download finished, dismiss dialog
                        dismissDialog();
                    } else if (action.equals("cn.garrilix.lib.donwload.download_dialog.set_file_size")) {
                        // 文件大小获取完毕，progressBar设置为相应的大小
                        int fileSize = intent.getIntExtra("cn.garrilix.lib.donwload.intent_extra.file_size", 0);
                        setMax(fileSize);
                    }
                }
            };

            IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
            filter.addAction("cn.garrilix.lib.donwload.download_dialog.update_dialog_progressbar");
            filter.addAction("cn.garrilix.lib.donwload.download_dialog.finish_dialog");
            filter.addAction("cn.garrilix.lib.donwload.download_dialog.set_file_size");
            registerReceiver(updateReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is created only when the download was found, so otherwise there is nothing
        // to unregister.
        if (updateReceiver != null) unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        if (!dismissed) {
            downloadManager.showNotification(downloadInfo);
            // Uses the same percent conversion as the hide button, so leaving the screen by home
            // or for another activity keeps the notification in step.
            downloadManager.updateProgress(downloadInfo, (int) ((double) progressBar.getProgress() / progressBar.getMax() * 100.0));
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    public void onBackPressed() {
        // Back finishes without setting dismissed, so onStop restores the notification and the
        // download carries on, unlike with cancel.
        finish();
    }

    public void updateProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
            refreshProgress();
            // Reaching the maximum closes the dialog; with the fallback maximum of 100, a progress
            // value of exactly 100 does so too.
            if (progress == progressBar.getMax()) dismissDialog();
        }
    }

    private void setMax(int max) {
        if (progressBar != null) {
            progressBar.setMax(max);
            refreshProgress();
        }
    }

    private void refreshProgress() {
        // Coalesces redraws: a message 0 that is still queued will read the latest bar values
        // anyway, so no second one is sent.
        if (progressHandler != null && !progressHandler.hasMessages(0))
            progressHandler.sendEmptyMessage(0);
    }

    private void dismissDialog() {
        // The flag is set before finish so the onStop that follows does not bring the notification
        // back.
        dismissed = true;
        finish();
    }
}
