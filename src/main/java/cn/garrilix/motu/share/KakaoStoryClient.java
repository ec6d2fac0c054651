package cn.garrilix.motu.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a storylink posting URL (post text, app identity and the link card as JSON "urlinfo")
 * and fires it as an ACTION_SEND intent to KakaoStory, like KakaoLinkBuilder does for KakaoTalk.
 */
public class KakaoStoryClient {
    private static final String LINK_SCHEME = "storylink://posting";
    private static final String API_VERSION = "1.0";

    /**
     * Returns a fresh client on each call; the context is not used.
     */
    public static KakaoStoryClient getInstance(Context context) {
        return new KakaoStoryClient();
    }

    /**
     * urlInfo values are strings or string arrays (e.g. "imageurl"); arrays become JSON arrays.
     */
    public void sendLink(Context context, String post, String appId, String appVer, String appName,
            String encoding, Map<String, Object> urlInfo) {
        StringBuilder url = new StringBuilder(LINK_SCHEME).append('?');
        try {
            append(url, "post", post, encoding);
            append(url, "appid", appId, encoding);
            append(url, "appver", appVer, encoding);
            append(url, "apiver", API_VERSION, encoding);
            append(url, "appname", appName, encoding);
            if (urlInfo != null) {
                JSONObject info = new JSONObject();
                for (Map.Entry<String, Object> e : urlInfo.entrySet()) {
                    Object value = e.getValue();
                    // A String[] such as imageurl {"a","b"} becomes the JSON array ["a","b"];
                    // other values are put as they are.
                    if (value instanceof String[]) {
                        JSONArray array = new JSONArray();
                        for (String s : (String[]) value) {
                            array.put(s);
                        }
                        value = array;
                    }
                    info.put(e.getKey(), value);
                }
                // The whole JSON text is URL-encoded as a single parameter value.
                append(url, "urlinfo", info.toString(), encoding);
            }
        } catch (UnsupportedEncodingException e) {
            // An unknown encoding name or a JSON error surfaces as IllegalArgumentException.
            throw new IllegalArgumentException(e);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse(url.toString()));
        // With the package set, startActivity throws ActivityNotFoundException when KakaoStory is
        // not installed.
        intent.setPackage("com.kakao.story");
        context.startActivity(intent);
    }

    private static void append(StringBuilder url, String key, String value, String encoding)
            throws UnsupportedEncodingException {
        if (value != null) {
            url.append(key).append('=').append(URLEncoder.encode(value, encoding)).append('&');
        }
    }
}
