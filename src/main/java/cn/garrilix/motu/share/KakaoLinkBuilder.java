package cn.garrilix.motu.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;

public class KakaoLinkBuilder {
    private static KakaoLinkBuilder instance = null;
    private        Context  context;
    private static String    linkScheme = "kakaolink://sendurl";
    private static String    apiVersion = "2.0";
    private       String    url;
    private final static Charset utf8Charset = Charset.forName("UTF-8");
    private final static String charsetName  = utf8Charset.name();

    public static KakaoLinkBuilder getInstance(Context context) {
        if (instance != null) {
            return instance;
        } else {
            return new KakaoLinkBuilder(context);
        }
    }

    private KakaoLinkBuilder(Context context) {
        this.context = context;
        url = baseUrl();
    }

    private String baseUrl() {
        return linkScheme + "?";
    }

    private void launchIntent(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_SEND, Uri.parse(url)));
    }

    public void sendLink(Context context, String linkURL, String message, String appId, String appVer, String appName, String encoding) {
        // Blank means null or only whitespace; any blank argument throws IllegalArgumentException
        // before anything is built or sent.
        if(isBlank(linkURL) || isBlank(message) || isBlank(appId) || isBlank(appVer) || isBlank(appName) || isBlank(encoding)) {
            throw new IllegalArgumentException();
        }

        // message(message) bytes stream as UTF-8
        try {
            // When the encoding names UTF-8, the message is encoded to UTF-8 bytes and decoded
            // back as UTF-8; for any other encoding it is kept as given. An unknown encoding name
            // makes Charset.forName throw an unchecked exception, which is not caught here.
            if(utf8Charset.equals(Charset.forName(encoding)))
                message = new String(message.getBytes(encoding), charsetName);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Resetting to the base first keeps parameters from an earlier call from piling up in url.
        url = baseUrl();
        // 필수
        appendParam("url"   , linkURL      );
        appendParam("msg"   , message      );
        appendParam("apiver", apiVersion   );
        appendParam("appid" , appId        );
        appendParam("appver", appVer       );
        appendParam("appname",appName      );
        // Every parameter ends with "&", so the finished query also ends with "&" after type=link.
        appendParam("type"  , "link"       );

        // Launched with the context passed to this call, not the one stored by the constructor.
        launchIntent(context, url);
    }

    private boolean isBlank(String data) {
        return data == null || data.trim().length() == 0;
    }

    /**
     * URLEncoder does form encoding, so a space becomes "+": key msg with "hi there" appends
     * "msg=hi+there&". On an encoding failure the parameter is logged and left out.
     */
    private void appendParam(String key, String value) {
        try {
            String encodedValue = URLEncoder.encode(value, charsetName);
            url += key + "=" + encodedValue + "&";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }
}
