package cn.garrilix.motu.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import cn.garrilix.lib.NetworkUtils;
import cn.garrilix.motu.share.activity.TwitterLoginActivity;
import cn.garrilix.motu.share.twitter.TwitterStatusPoster;

import com.baidu.photowonder.R;

import java.io.File;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.UnknownHostException;

import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * Share target for Twitter: signs in through TwitterLoginActivity (OAuth 1), keeps the account's
 * token, and posts a status with the picture through TwitterStatusPoster.
 *
 * Sign-in results go to the callback's onShareError: 0 signed in, 1 cancelled, 2 no network,
 * -1 failed. Post results go to onShareSuccess(status, httpCode): 0 posted, 1 network unavailable,
 * 2 refused by the server (httpCode tells why), 5 request error, 6 timed out, 7 content refused
 * (HTTP 403).
 */
public class Twitter extends ShareTarget {
    public static final int REQUEST_LOGIN = 1001;

    private static final String PREFS = "share_twitter";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_TOKEN_SECRET = "token_secret";
    private static final String KEY_SCREEN_NAME = "screen_name";

    private final Context appContext;
    /**
     * Set by shareWithText: a signed-in share posts at once instead of opening the compose screen.
     */
    private boolean postDirectly = false;

    public Twitter(Activity activity) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
    }

    private SharedPreferences prefs() {
        return appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public Boolean isAvailable() {
        return !TextUtils.isEmpty(prefs().getString(KEY_TOKEN, null));
    }

    @Override
    public String getDescription() {
        String name = prefs().getString(KEY_SCREEN_NAME, null);
        return TextUtils.isEmpty(name) ? null : "@" + name;
    }

    @Override
    public String getName() {
        return appContext.getString(R.string.lt);
    }

    /**
     * The settings screen calls this to sign in (SettingShareActivity.onChannelClick).
     */
    @Override
    public int getSortOrder() {
        login();
        return 0;
    }

    private void login() {
        if (!NetworkUtils.isNetworkAvailable(appContext)) {
            reportLogin(2);
            return;
        }
        activity.startActivityForResult(new Intent(activity, TwitterLoginActivity.class), REQUEST_LOGIN);
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_LOGIN) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("login", false)) {
            prefs().edit()
                    .putString(KEY_TOKEN, data.getStringExtra(TwitterLoginActivity.EXTRA_TOKEN))
                    .putString(KEY_TOKEN_SECRET, data.getStringExtra(TwitterLoginActivity.EXTRA_TOKEN_SECRET))
                    .putString(KEY_SCREEN_NAME, data.getStringExtra(TwitterLoginActivity.EXTRA_SCREEN_NAME))
                    .apply();
            reportLogin(0);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            reportLogin(1);
        } else {
            reportLogin(-1);
        }
    }

    private void reportLogin(int result) {
        if (callback != null) {
            callback.onShareError(result);
        }
    }

    /**
     * Signed in: reports 0, and the caller opens the compose screen (or, after shareWithText, the
     * picture is posted with text at once). Otherwise signs in first. Returns false: the result
     * comes later through the callback.
     */
    @Override
    public boolean share(Activity activity, String text, Uri uri, ShareResultListener listener) {
        this.activity = activity;
        callback = listener;
        if (!isAvailable()) {
            login();
        } else if (postDirectly) {
            saveFile(new File(uri.getPath()), text);
        } else {
            reportLogin(0);
        }
        return false;
    }

    @Override
    public boolean shareWithText(Activity activity, Uri path, String tag, String text, String link,
            ShareResultListener callback, boolean abandonOriginPic) {
        postDirectly = true;
        return super.shareWithText(activity, path, tag, text, link, callback, abandonOriginPic);
    }

    /**
     * Posts text with the picture file on a background thread; the status goes to the callback's
     * onShareSuccess.
     */
    @Override
    protected int saveFile(final File file, final String text) {
        final String token = prefs().getString(KEY_TOKEN, null);
        final String tokenSecret = prefs().getString(KEY_TOKEN_SECRET, null);
        new Thread("twitter-post") {
            @Override
            public void run() {
                int status;
                int httpCode = 0;
                if (!NetworkUtils.isNetworkAvailable(appContext)) {
                    status = 1;
                } else {
                    try {
                        new TwitterStatusPoster(token, tokenSecret).postStatusWithMedia(text, file);
                        status = 0;
                    } catch (HttpResponseException e) {
                        httpCode = e.getStatusCode();
                        status = httpCode == 403 ? 7 : 2;
                    } catch (ConnectTimeoutException e) {
                        status = 6;
                    } catch (InterruptedIOException e) {
                        status = 6;
                    } catch (UnknownHostException e) {
                        status = 1;
                    } catch (ConnectException e) {
                        status = 1;
                    } catch (Exception e) {
                        e.printStackTrace();
                        status = 5;
                    }
                }
                if (callback != null) {
                    callback.onShareSuccess(status, httpCode);
                }
            }
        }.start();
        return 0;
    }

    @Override
    public void logout() {
        prefs().edit().clear().apply();
    }

    @Override
    public void release() {
        activity = null;
    }
}
