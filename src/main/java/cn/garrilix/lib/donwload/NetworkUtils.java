/*
 * Opens HTTP GET connections with fixed timeouts and checks response headers for byte-range
 * support, alongside URL constants built from serverUrl.
 */
package cn.garrilix.lib.donwload;

import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

public class NetworkUtils {

    /**
     * The derived URLs below are built once during class initialisation, so assigning serverUrl
     * later leaves them unchanged.
     */
    public static String serverUrl = "http://app.photo.example";
    private static String feedbackUrl = NetworkUtils.serverUrl + "/feedback.php?";
    private static String versionCheckUrl = NetworkUtils.serverUrl + "/getversion.php?";
    private final static String themeDownloadUrl
            = NetworkUtils.serverUrl + "/theme/downloadTheme.php?";

    /**
     * Only configures the connection; nothing is sent until the caller connects or reads. The cast
     * throws ClassCastException for schemes other than HTTP or HTTPS.
     */
    public static URLConnection openConnection2(final String url)
            throws SocketTimeoutException, MalformedURLException, IOException {
        URL httpUrl = new URL(url);
        final URLConnection connection = httpUrl.openConnection();
        ((HttpURLConnection) connection).setConnectTimeout(5000);
        ((HttpURLConnection) connection).setReadTimeout(30000);
        ((HttpURLConnection) connection).setAllowUserInteraction(false);
        ((HttpURLConnection) connection).setInstanceFollowRedirects(true);
        ((HttpURLConnection) connection).setRequestMethod("GET");

        return connection;
    }

    /**
     * True when Accept-Ranges is exactly "bytes" or Content-Range starts with "bytes", as in
     * "bytes 0-99/500"; missing headers give false. Reading a header connects the connection if it
     * is not yet connected.
     */
    public static boolean supportsResume(final URLConnection connection) {
        String acceptRanges = connection.getHeaderField("Accept-Ranges");
        if (TextUtils.equals(acceptRanges, "bytes")) {
            return true;
        }

        String contentRange = connection.getHeaderField("Content-Range");
        if (contentRange != null && contentRange.startsWith("bytes")) {
            return true;
        }

        return false;
    }
}
