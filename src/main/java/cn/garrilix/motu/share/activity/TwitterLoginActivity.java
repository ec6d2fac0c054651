/*
 * Runs an OAuth 1 sign-in in a WebView with the signpost library. onCreate builds the consumer and
 * provider from TwitterConfig, fetches a request token on a background thread and loads the
 * authorize page it returns. When that page redirects to CALLBACK_URL, the WebViewClient takes the
 * verifier, and fetchAccessToken trades it on a second thread using the same consumer. Both
 * threads end through finishWithLogin, which returns to the UI thread before setting the result.
 */
package cn.garrilix.motu.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.garrilix.motu.share.twitter.TwitterConfig;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

/**
 * Twitter sign-in (OAuth 1): gets a request token, shows the authorize page, and on the callback
 * trades the verifier for the account's access token. Finishes with RESULT_OK and extra "login"
 * true plus the token, secret and screen name; "login" false when a step failed; RESULT_CANCELED
 * on back or when the user declines.
 */
public class TwitterLoginActivity extends Activity {
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_TOKEN_SECRET = "token_secret";
    public static final String EXTRA_SCREEN_NAME = "screen_name";
    /**
     * Sent with the request token so the authorize page knows where to return; the WebView matches
     * it by prefix, so query parameters may follow it.
     */
    static final String CALLBACK_URL = "motulite://twitter/callback";

    /**
     * Shared by both worker threads: the consumer keeps the request token from the first step for
     * the access step, so the two steps must run in that order on these same instances.
     */
    private CommonsHttpOAuthConsumer consumer;
    private CommonsHttpOAuthProvider provider;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TwitterConfig config = new TwitterConfig();
        consumer = new CommonsHttpOAuthConsumer(config.getAppId(), config.getLinkUrl());
        provider = new CommonsHttpOAuthProvider(config.getAppVersion(), config.getAppName(),
                config.getMessage());

        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading the custom scheme itself; any
                // other URL returns false and loads normally.
                if (url.startsWith(CALLBACK_URL)) {
                    String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
                    // A callback without oauth_verifier, as when access is declined, ends as
                    // canceled rather than as a failed login.
                    if (verifier == null) {
                        setResult(RESULT_CANCELED);
                        finish();
                    } else {
                        fetchAccessToken(verifier);
                    }
                    return true;
                }
                return false;
            }
        });
        setContentView(webView);
        // The default result, so leaving with back before any step completes reports
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);

        new Thread("twitter-request-token") {
            @Override
            public void run() {
                try {
                    final String authorizeUrl = provider.retrieveRequestToken(consumer, CALLBACK_URL);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(authorizeUrl);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    finishWithLogin(null);
                }
            }
        }.start();
    }

    private void fetchAccessToken(final String verifier) {
        new Thread("twitter-access-token") {
            @Override
            public void run() {
                try {
                    provider.retrieveAccessToken(consumer, verifier);
                    Intent data = new Intent();
                    data.putExtra(EXTRA_TOKEN, consumer.getToken());
                    data.putExtra(EXTRA_TOKEN_SECRET, consumer.getTokenSecret());
                    // Read from the extra parameters of the access-token response; it is null when
                    // that response has no screen_name.
                    data.putExtra(EXTRA_SCREEN_NAME, provider.getResponseParameters().getFirst("screen_name"));
                    finishWithLogin(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    finishWithLogin(null);
                }
            }
        }.start();
    }

    /**
     * data null: the sign-in failed.
     */
    private void finishWithLogin(final Intent data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A failure gets a fresh Intent so the caller can still read login=false; the
                // result code is RESULT_OK either way.
                Intent result = data == null ? new Intent() : data;
                result.putExtra("login", data != null);
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
