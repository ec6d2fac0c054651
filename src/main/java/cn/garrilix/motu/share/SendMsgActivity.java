/*
 * Screen where the user edits the text for a post with an attached image, then submits it through
 * a FacebookShare or Twitter target chosen by the categoryId extra. onCreate reads the image Uri,
 * category, HTML5 link and text extras, ties a TextLimitWatcher to the remaining-count view,
 * builds the target and prepares the image with ImageShareHelper. It then assembles the starting
 * text from the extras, the active topics and any earlier draft. submitShare checks the count and
 * the text, opens a ShareDialog and calls saveFile, and the target's result listener logs
 * analytics and updates or closes that dialog. finish copies the draft into
 * ResultPageActivity.shareTag so the next visit starts from it.
 */
package cn.garrilix.motu.share;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.UmengCount;
import cn.garrilix.lib.ToastUtils;
import cn.garrilix.lib.logging.Logger2;
import cn.garrilix.motu.layout.TopBarLayout;
import cn.garrilix.motu.photonow.ResultPageActivity;
import cn.garrilix.motu.photowonder.BaseWonderActivity;

import com.baidu.photowonder.R;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendMsgActivity extends BaseWonderActivity implements View.OnClickListener, TopBarLayout.OnBackClickListener {

    /**
     * 处理结果
     */
    private static final int STATUS_OK = 0;
    /**
     * Compared with the id passed to onShareSuccess; status 5 gets no further reaction, and any
     * code not listed shows R.string.kg with the press count.
     */
    private static final int STATUS_NETWORK_UNAVAILABLE = 1;
    private static final int STATUS_REQUEST_ERROR = 5;
    private static final int STATUS_REQUEST_TIME_OUT = 6;
    private static final int STATUS_CONTENT_CENSORED = 7;

    private EditText contentEdit;

    private ImageShareHelper imageSource;

    private ImageView imagePreview;                // 选择的图像预览

    private Uri imageUri;                // 分享的图像

    private TextView countView;

    /**
     * Limit handed to TextLimitWatcher and shown as the starting count.
     */
    private static int maxLength = 140;

    private TopBarLayout topBar = null;

    private InputMethodManager inputMethodManager;

    /**
     * 7 builds FacebookShare and 8 builds Twitter; any other value leaves shareTarget null.
     */
    private int categoryId;                // 分享目标id

    /**
     * Assigned only in submitShare, so the result listener relies on a submit having happened
     * first.
     */
    private ShareDialog shareDialog;

    private TextLimitWatcher textLimitWatcher;

    private JSONObject topicJson = null;

    private ShareTarget shareTarget;

    private boolean jifenEnabled;

    /**
     * Optional link appended to the posted text after a space.
     */
    private String html5Url;

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.fa);

        // Starting image, replaced by ImageShareHelper's Uri once it reports status 0.
        imageUri = getIntent().getData();
        categoryId = getIntent().getIntExtra("categoryId", 0);
        html5Url = getIntent().getStringExtra("html5_url");

        initViews();

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Opens the keyboard on entry; hideKeyboard closes it in finish and after a successful
        // share.
        inputMethodManager.toggleSoftInput(0, 0);

        textLimitWatcher = new TextLimitWatcher(contentEdit, maxLength);
        // The count starts at the full 140 until the watcher reports a remaining value.
        countView.setText("" + maxLength);
        textLimitWatcher.setListener(new TextLimitWatcher.TextChangeListener() {

            @Override
            public void onTextUpdated(String text) {
            }

            @Override
            public void onRemainingChanged(int remaining) {
                countView.setText("" + remaining);
            }

        });
        contentEdit.addTextChangedListener(textLimitWatcher);

        // Must follow initViews, because it puts the custom title into topBar.
        setupShareTarget();

        jifenEnabled = getIntent().getBooleanExtra("isSendJifen", false);

        topBar.setOnBackClickListener(this);

        imageSource = new ImageShareHelper(this.getApplicationContext());
        imageSource.setOnImagePreparedListener(new ImageShareHelper.OnImagePreparedListener() {

            @Override
            public void onImagePrepared(int status) {
                if (status == 0) {
                    imageUri = imageSource.getUri();
                    Bitmap bmp = imageSource.getBitmap();
                    imagePreview.setImageBitmap(bmp);
                }
            }
        });
        // The result arrives through the listener above, which acts only on status 0 and otherwise
        // keeps the intent's Uri.
        imageSource.share(imageUri);
        Intent intent = getIntent();
        String shareText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (!TextUtils.isEmpty(shareText)) {
            contentEdit.append(shareText);
        }

        // Runs after EXTRA_TEXT is appended, so default topics follow that text.
        loadTopics();

        contentEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // A saved draft replaces everything assembled so far, topics included.
        if (!TextUtils.isEmpty(ResultPageActivity.shareTag)) {
            contentEdit.setText(ResultPageActivity.shareTag);
        }

        if (contentEdit.getText() != null) {
            String stringTopic = getIntent().getStringExtra("topic");
            if (stringTopic != null) {
                boolean isContaintChild = contentEdit.getText().toString().contains(stringTopic);

                // 除 Facebook、Twitter 之外去掉话题文本
                if (categoryId != 7 && categoryId != 8) {
                    String editText = contentEdit.getText().toString().replace(stringTopic, "");

                    contentEdit.setText(editText);

                } else if (isContaintChild != true) {
                    contentEdit.append(stringTopic);
                    contentEdit.setSelection(0);

                }
            }
            String wandaHotTopic = this.getString(R.string.lv);

            contentEdit.getText().toString().contains(wandaHotTopic);
            // The R.string.lv text is removed for every category, after the topic step.
            String editText = contentEdit.getText().toString().replace(wandaHotTopic, "");
            contentEdit.setText(editText);

        }

    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void initViews() {
        contentEdit = (EditText) findViewById(R.id.rk);
        topBar = (TopBarLayout) findViewById(R.id.mw);
        View t = topBar.createTextButton(R.string.kd);
        topBar.setRightView(t);
        t.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Exceptions from submitShare, such as NumberFormatException from the count or
                // IllegalArgumentException from a non-file Uri, end here as a toast.
                try {
                    submitShare();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShortRes(R.string.it);
                }
            }
        });
        countView = (TextView) findViewById(R.id.rl);
        imagePreview = (ImageView) findViewById(R.id.rj);
    }

    @Override
    public void finish() {
        String msg = contentEdit.getText().toString();
        // Empty text keeps the earlier shareTag rather than clearing it.
        if (!TextUtils.isEmpty(msg)) {
            ResultPageActivity.shareTag = msg;
        }
        hideKeyboard();
        super.finish();
    }

    private void loadTopics() {
        String json = AppSettings.getShareTopic();
        Logger2.d("sina", "topic:" + json);
        ArrayList<String> topicList = new ArrayList<String>();
        // An empty setting means no topics; a JSONException ends the loop, so entries after a bad
        // one are skipped.
        if (!json.equals("")) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(index);

                    long startTime = jsonObject.getLong("start_time");
                    long endTime = jsonObject.getLong("end_time");
                    // Times are compared in seconds: an entry with start 100 and end 200 is active
                    // at 150, but not at exactly 100 or 200.
                    long nowTime = System.currentTimeMillis() / 1000;
                    // 是否开启默认
                    int isDefault = 1;
                    // Only an explicit 0 turns the default off; any other value appends the topic.
                    if (jsonObject.getInt("is_default") == 0) {
                        isDefault = 0;
                    }
                    if (nowTime > startTime && nowTime < endTime) {
                        Logger2.d("sina", "time");
                        // 获取当前话题
                        String topicName = jsonObject.getString("topic_name");
                        if (isDefault == 1) {

                            contentEdit.append(" " + topicName);

                        }

                        topicList.add(topicName);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 4 with RESULT_OK appends the returned "at" extra followed by a space.
        if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                String at = data.getStringExtra("at");
                contentEdit.append(at + " ");
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private void setupShareTarget() {
        LayoutInflater inflater = getLayoutInflater();
        View customTitle = inflater.inflate(R.layout.g2, null);
        topBar.setTitleView(customTitle);
        TextView textView = (TextView) customTitle.findViewById(R.id.to);
        ImageView textImage = (ImageView) customTitle.findViewById(R.id.tq);

        // Each case sets the target, its id and the title text and icon; no other id fills the
        // title view.
        switch (categoryId) {
        case 7:
            shareTarget = new FacebookShare(this);
            shareTarget.setShareId(7);

            textView.setText(getString(R.string.lb));
            textImage.setImageResource(R.drawable.d3);

            onShareTargetReady();
            break;
        case 8:
            shareTarget = new Twitter(this);
            shareTarget.setShareId(8);

            textView.setText(getString(R.string.lt));
            textImage.setImageResource(R.drawable.d4);

            onShareTargetReady();
            break;
        }

        if (shareTarget != null) {
            shareTarget.setCallback(new ShareTarget.ShareResultListener() {
                @Override
                public void onShareSuccess(int id, int pressCount) {
                    // Id 0 logs the success event for the channel from getShareId, plus two events
                    // tagged ShareTarget.defaultTag; any other id logs the matching failure
                    // events.
                    if (id == STATUS_OK) {
                        UmengCount.onEvent(
                                SendMsgActivity.this,
                                "新分享成功",
                                ShareChannelNames.getChannelName(shareTarget.getShareId()));
                        UmengCount.onEvent(SendMsgActivity.this, "分享成功", ShareTarget.defaultTag);
                        UmengCount.onEvent(SendMsgActivity.this, "整体分享成功", ShareTarget.defaultTag);
                    } else {
                        UmengCount.onEvent(
                                SendMsgActivity.this,
                                "新分享失败",
                                ShareChannelNames.getChannelName(shareTarget.getShareId()));
                        UmengCount.onEvent(SendMsgActivity.this, "分享失败", ShareTarget.defaultTag);
                        UmengCount.onEvent(SendMsgActivity.this, "整体分享失败", ShareTarget.defaultTag);
                    }
                    UmengCount.resetShareMode();
                    if (id == STATUS_OK) {
                        shareDialog.finish();
                        hideKeyboard();
                        // After success the screen closes only once the dialog is dismissed,
                        // returning result code 101.
                        shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                setResult(101);
                                finish();
                            }
                        });
                    } else if (id == STATUS_CONTENT_CENSORED) {
                        shareDialog.error(R.string.ly);
                    } else if (id == STATUS_REQUEST_TIME_OUT) {
                        ToastUtils.showShortRes(R.string.it);
                        finish();
                    } else if (id == STATUS_NETWORK_UNAVAILABLE) {
                        shareDialog.error(R.string.ke);
                    } else if (id != STATUS_REQUEST_ERROR) {
                        shareDialog.showMessage(getString(R.string.kg) + " " + String.valueOf(pressCount));
                    }
                }

                @Override
                public void onShareError(int code) {
                }
            });
        }

    }

    private void onShareTargetReady() {

    }

    /***
     * 点击了返回的回调函数
     */
    @Override
    public void onBackClick() {
        finish();
    }

    private void submitShare() {
        try {
            // countView holds the last remaining value from TextLimitWatcher, and a negative value
            // blocks the submit.
            if (Integer.parseInt(countView.getText().toString()) < 0) {
                ToastUtils.showLongRes(R.string.es);
            } else if (contentEdit.getText().toString().length() <= 0) {
                ToastUtils.showLongRes(R.string.lr);
            } else {
                // new File(URI) accepts only absolute hierarchical file: URIs; any other Uri
                // throws IllegalArgumentException, which the click handler catches.
                File f = new File(new URI(imageUri.toString()));
                // The dialog is created before saveFile so the result listener has one to update
                // or close.
                shareDialog = ShareDialog.showDialog(this);

                String content = contentEdit.getText().toString();
                if (!TextUtils.isEmpty(html5Url)) {
                    // With html5Url "h", the text "Hi" becomes "Hi h".
                    content += (" " + html5Url);
                }

                shareTarget.saveFile(f, content, true);

            }
        } catch (URISyntaxException e1) {
            e1.printStackTrace();
        } catch (OutOfMemoryError e) {
            // Running out of memory while sharing shows a toast and closes the screen.
            e.printStackTrace();
            ToastUtils.showShortRes(R.string.it);
            finish();
        }
    }

}
