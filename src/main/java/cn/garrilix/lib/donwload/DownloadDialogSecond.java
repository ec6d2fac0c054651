/*
 * Presents download progress for a single DownloadInfo inside a title-less activity whose layout,
 * views and title come from the download's UpdateInfo. The id in the launch intent selects the
 * download from the DownloadManager singleton. Matching broadcasts update the bar's maximum and
 * value, and each change queues one handler message that rewrites the size and percent labels. The
 * notification is hidden while the screen is up; the hide button and any stop that was not a
 * dismissal show it again with the current percent, and the cancel button only sets the task's
 * stopped flag.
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
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.garrilix.lib.SizeFormatter;

import com.baidu.mobstat.StatService;

import java.lang.ref.WeakReference;

public class DownloadDialogSecond extends Activity {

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
     * True once dismissDialog has run; it keeps onStop from reposting the notification after an
     * intentional close.
     */
    private boolean dismissed = false;

    /**
     * Holds the activity weakly so a pending message cannot keep it alive; when the reference is
     * gone, the message does nothing.
     */
    private static class DownloadSecondProgressHandler extends Handler {
        private final WeakReference<DownloadDialogSecond> dialogRef;

        public DownloadSecondProgressHandler(DownloadDialogSecond dialog) {
            dialogRef = new WeakReference<DownloadDialogSecond>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DownloadDialogSecond downloadDialog = dialogRef.get();
            if (null != downloadDialog) {
                // Reads the bar itself, so several changes between messages appear as one refresh
                // of the newest numbers; 250 of 1000 displays 25%.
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
        downloadManager = DownloadManager.getInstance(null);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 0 stands for an absent id and skips the lookup.
        int downloadInfo_id = launchIntent.getIntExtra("cn.garrilix.lib.donwload.intent_extra.downloadInfo_id", 0);

        if (downloadInfo_id != 0 && this.downloadManager != null) {
            this.downloadInfo = downloadManager.getDownloadInfo(downloadInfo_id);
        }

        // Lookup failed or was skipped: cancel the notification with that id and close. Because
        // dismissed is then true, onStop never uses the missing download.
        if (this.downloadInfo == null) {
            NotificationManager nm = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);
            nm.cancel(downloadInfo_id);
            dismissDialog();
        } else {
            UpdateInfo updateInfo = this.downloadInfo.getUpdateInfo();
            setContentView(updateInfo.dialogLayoutId);
            // Hidden here and shown again by the hide button or by onStop.
            downloadManager.hideNotification(this.downloadInfo);

            // initialize progress bar and handler
            progressBar = (ProgressBar) findViewById(updateInfo.dialogProgressId);
            progressPercentView = (TextView) findViewById(updateInfo.dialogProgressPercentId);
            progressNumberView = (TextView) findViewById(updateInfo.dialogProgressNumberId);
            hideButton = (Button) findViewById(updateInfo.dialogButtonHideId);
            cancelButton = (Button) findViewById(updateInfo.dialogButtonCancelId);
            progressHandler = new DownloadSecondProgressHandler(this);

            ((TextView) findViewById(updateInfo.dialogTitleId)).setText(updateInfo.dialogTitle);

            // 如果获取不到文件大小，默认按100来处理
            if (this.downloadInfo.getFileSize() == 0) {
                setMax(100);
            } else {
                setMax(this.downloadInfo.getFileSize());
            }
            // Shows the bytes already completed; if they equal the maximum, the dialog closes
            // right away.
            updateProgress(this.downloadInfo.getDownloadTask().completedSize);

            hideButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadManager.showNotification(downloadInfo);
                    // Converts to a whole percent before handing it to the manager; for example,
                    // 45 of 180 becomes 25.
                    downloadManager.updateProgress(downloadInfo, (int) ((double) progressBar.getProgress() / progressBar.getMax() * 100.0));
                    dismissDialog();
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is the only signal sent; the task has to notice it in order to
                    // stop.
                    downloadInfo.getDownloadTask().stopped = true;
                    dismissDialog();
                }
            });

            updateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // 校验downloadId
                    int downloadId = intent.getIntExtra("cn.garrilix.lib.donwload.intent_extra.downloadInfo_id", 0);
                    // Filters out other downloads and the media-mounted broadcast, whose missing
                    // id reads as 0.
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
                        // A later file size replaces the initial maximum, including the fallback
                        // of 100.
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
        // Null when the download was not found, since the receiver is registered only in that
        // branch.
        if (updateReceiver != null) unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Reached on backgrounding or after back; a dismissed dialog was closed deliberately and
        // does not repost the notification.
        if (!dismissed) {
            downloadManager.showNotification(downloadInfo);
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
        // Closes without dismissDialog, so the download keeps running and onStop returns it to the
        // notification.
        finish();
    }

    public void updateProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
            refreshProgress();
            // Arriving at the maximum counts as done and closes the dialog.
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
        // At most one refresh message is queued at a time.
        if (progressHandler != null && !progressHandler.hasMessages(0))
            progressHandler.sendEmptyMessage(0);
    }

    private void dismissDialog() {
        // Must come before finish so the resulting onStop sees it.
        dismissed = true;
        finish();
    }
}
