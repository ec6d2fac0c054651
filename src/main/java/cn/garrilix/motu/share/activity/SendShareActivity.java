/*
 * Runs one share request without a layout: onCreate reads the share type, channel id and content
 * from the launching Intent, then shareToChannel hands them to the ShareTarget that
 * ShareTargetFactory builds for that id. The caller learns the outcome only from the result code:
 * 101 for success, 102 for failure or cancel, 103 when the channel's share call returns true. The
 * ShareTarget answers through onShareSuccess and onShareError. Code 0 from onShareError either
 * reruns the share or opens SendMsgActivity, whose answer returns to onActivityResult under
 * request code 100.
 */
package cn.garrilix.motu.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;

import cn.garrilix.lib.ToastUtils;
import cn.garrilix.lib.logging.Logger2;
import cn.garrilix.motu.photowonder.MotuProgressDialog;
import cn.garrilix.motu.share.SendMsgActivity;
import cn.garrilix.motu.share.ShareTarget;
import cn.garrilix.motu.share.ShareTargetFactory;

import com.baidu.photowonder.R;

public class SendShareActivity extends Activity implements ShareTarget.ShareResultListener {

    /*
     * 分享类型
     */
    public int shareType = 3;
    /**
     * Channel id given to ShareTargetFactory.create and forwarded to SendMsgActivity as
     * categoryId; it is 0 when the Intent has no ShareID.
     */
    private int shareId = 0;
    
    /*
     * 分享内容的Uri
     */
    private Uri shareUri = null;
    /**
     * These empty defaults last only until onCreate; getStringExtra returns null for absent keys,
     * so after reading they may hold null.
     */
    private String shareText = "";
    private String shareUrl = "";
    private String shareTitle = "";
    private String shareDesc = "";
    private String shareImagePath = "";
    /**
     * duration, linkcardUseImg and videoUrl are filled only for share type 1.
     */
    private float duration;
    private int linkcardUseImg;
    private String videoUrl;
    private boolean fullScreen;

    /**
     * When true, a retry after onShareError(0) for types other than 1 and 4 opens SendMsgActivity
     * instead of sharing again; types 2 and 4 also pass this flag to the ShareTarget.
     */
    private boolean toMsgActivity = true;

    // 当前分享渠道
    private ShareTarget shareChannel;

    private MotuProgressDialog progressDialog;

    private Handler handler = new Handler();

    /**
     * Code 0 closes the dialog and finishes with 101. Codes 3 and 1 show an error with different
     * message resources and leave the activity open, and any other code is ignored. Every branch
     * skips the dialog once the activity is finishing.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (progressDialog != null && !isFinishing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    finishWithResult(101);
                    return;
                case 3:
                    if (progressDialog != null && !isFinishing()) {
                        progressDialog.showError(R.string.k2, R.string.kf);
                    }
                    return;
                case 1:
                    if (progressDialog != null && !isFinishing()) {
                        progressDialog.showError(R.string.k2, R.string.ke);
                    }
                    return;
                default:
                    return;
            }
        }
    };

    private boolean loginPending = true;
    private int loginAttempts = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        // Full screen is the default; a caller must pass full_screen=false to keep the status bar.
        fullScreen = getIntent().getBooleanExtra("full_screen", true);
        if (fullScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // 分享类型选取
        shareType = getIntent().getIntExtra("ShareType", 3);
        Logger2.d("YTL", "-----> SendShareActivity onCreate share_type = " + shareType);

        shareId = getIntent().getIntExtra("ShareID", 0);
        String uri = getIntent().getStringExtra("ShareURI");
        
        toMsgActivity = getIntent().getBooleanExtra("isToMsgActivity", true);

        // Type 3 is the only case that requires a Uri. Types 2 and 4 read the same link fields
        // with an optional Uri, type 1 reads video and link-card fields and ignores ShareURI, and
        // any other type reads nothing more.
        switch (shareType) {
            case 3:
                shareText = getIntent().getStringExtra("ShareText");
                if(uri != null) {
                    shareUri = Uri.parse(uri);
                }
                if (shareUri == null) {
                    // The return is needed: without it shareToChannel would still run on an
                    // activity that is already finishing.
                    finishWithResult(102);
                    return;
                }
                break;
                
            case 4:
                shareUrl = getIntent().getStringExtra("shareUrl");
                shareTitle = getIntent().getStringExtra("shareTitle");
                shareDesc = getIntent().getStringExtra("shareDesc");
                if(uri != null) {
                    shareUri = Uri.parse(uri);
                }
                break;

            case 2:
                shareUrl = getIntent().getStringExtra("shareUrl");
                shareTitle = getIntent().getStringExtra("shareTitle");
                shareDesc = getIntent().getStringExtra("shareDesc");
                if(uri != null) {
                    shareUri = Uri.parse(uri);
                }  
                break;

            case 1:
                shareUrl = getIntent().getStringExtra("shareUrl");
                shareImagePath = getIntent().getStringExtra("shareImagePath");
                // With no extras, duration falls back to 2.0 and linkcard_useimg to 1.
                duration = getIntent().getFloatExtra("duration", 2.0F);
                linkcardUseImg = getIntent().getIntExtra("linkcard_useimg", 1);
                videoUrl = getIntent().getStringExtra("videoUrl");
                break;

            default:
                
        }

        Logger2.d(
                "YTL",
                "-----> SendShareActivity mShareId = " + shareId + " \n mUri = " + shareUri 
                + " \n mShareURL = " + shareUrl 
                + " \n mShareImagePath = " + shareImagePath 
                + " \n mDuration = " + duration 
                + " \n linkcard_useimg = " + linkcardUseImg
                + " \n videoUrl = " + videoUrl
                + " \n"
                + "\n mShareTitle = " + shareTitle 
                + " \n mShareDesc = " + shareDesc
                + " \n"
                + "\n mShareText = " + shareText
                + " \n isToMsgActivity = " + toMsgActivity);

        // The share starts at once, because this activity shows no layout of its own.
        shareToChannel();
    }

    /**
     * 根据分享类型，交给对应的ShareTarget分享
     */
    private void shareToChannel() {
        Logger2.d("YTL", "-----> shareToChanel() mShareId = " + shareId);

        // The channel is built before the switch so onActivityResult can forward results to it;
        // for a type with no case, result stays false and the activity does not finish here.
        shareChannel = ShareTargetFactory.create(shareId, this);
        boolean result = false;
        
        switch (shareType) {
            case 3:
                shareChannel = ShareTargetFactory.create(shareId, this);
                result = shareChannel.share(this, shareText, shareUri, this);
                break;
                
            case 4:
                result = shareChannel.shareWithText(this, shareUri, shareUrl, shareTitle, shareDesc, this, toMsgActivity );
                break;

            case 2:
                result = shareChannel.share(this, shareUri, shareUrl, shareTitle, shareDesc, this, toMsgActivity);
                break;

            case 1:
                result = shareChannel.share(this, shareUrl, shareImagePath, duration, linkcardUseImg, videoUrl, this);
                break;

        }

        // When share returns false the activity stays open until onShareSuccess, onShareError or
        // onActivityResult finishes it.
        if (result) {
            /*
             * 分享进行中
             */
            finishWithResult(103);
        }
    }

    @Override
    protected void onActivityResult(int requestCode,
            int resultCode, Intent data) {
        Logger2.d("YTL", "-----> onActivityResult");
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (shareChannel != null) {
            // The result reaches the channel first, so it sees every result, including request
            // codes it started itself.
            shareChannel.onActivityResult(this, requestCode, resultCode, data);
        }
        
        // 从SendMsgActivity返回
        if (100 == requestCode) {
            // Only 101 from SendMsgActivity counts as success; any other code, including
            // RESULT_CANCELED (0), becomes 102.
            if (101 == resultCode) {
                finishWithResult(101);
            } else {
                finishWithResult(102);
            }
        }
        
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onShareError(final int rst) {
        loginPending = false;
        loginAttempts = 0;

        Logger2.d("YTL", "-----> onLoginFinish rst = " + rst);
        // The callback may arrive off the main thread, so the toasts, navigation and finish are
        // posted with runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Code 0 shows a toast and carries the share on; -1, 1, 2 and any other value show
                // a toast and finish with 102, and -1 and the default use the same text.
                switch(rst) {
                    case -1:
                        ToastUtils.showShort(getString(R.string.ln));
                        finishWithResult(102);
                        break;
                    case 0:
                        ToastUtils.showShort(getString(R.string.lq));
                        
                        // Types 1 and 4 retry shareToChannel directly; the other types open
                        // SendMsgActivity when toMsgActivity is true and retry directly when it is
                        // false.
                        if (1 == shareType 
                        		|| 4 == shareType) {
                            shareToChannel();        		
                        } else {
                            if (toMsgActivity) {
                                Intent intent = new Intent(SendShareActivity.this, SendMsgActivity.class);
                                intent.putExtra("categoryId", shareId );
                                if(!TextUtils.isEmpty(shareText)) {
                                    intent.putExtra(Intent.EXTRA_TEXT, shareText);
                                }
                                intent.putExtra("html5_url", shareUrl);
                                // topic is read straight from the launching Intent, since onCreate
                                // does not cache it.
                                intent.putExtra("topic", getIntent().getStringExtra("topic"));
                                intent.setData(shareUri);
                                // Request code 100 is the one onActivityResult matches to turn the
                                // editor's answer into 101 or 102.
                                startActivityForResult(intent, 100);
                            } else {
                                shareToChannel();
                            }
                        }
                        break;
                    case 1:
                        ToastUtils.showShort(getString(R.string.lm));
                        finishWithResult(102);
                        break;
                    case 2:
                        ToastUtils.showShort(getString(R.string.l_));
                        finishWithResult(102);
                        break;
                    default:
                        ToastUtils.showShort(getString(R.string.ln));
                        finishWithResult(102);
                        break;
                }
            }
        });
    }

    /**
     * Sets only a result code with no data Intent before finishing; callers tell outcomes apart by
     * 101, 102 or 103 alone.
     */
    private void finishWithResult(int resultCode) {
        setResult(resultCode);
        finish();
    }
    
    @Override
    protected void onResume() {
        Logger2.d("YTL", "===========> onResume() ");
        super.onResume();
    }

    @Override
    public void onShareSuccess(int sharetype, int share_style) {
        loginPending = false;
        loginAttempts = 0;

        // Only sharetype 0 counts as success, and share_style is not used; every other value
        // finishes with 102.
        if (sharetype == 0) {
            finishWithResult(101);
        } else {
            finishWithResult(102);
        }
    }
}
