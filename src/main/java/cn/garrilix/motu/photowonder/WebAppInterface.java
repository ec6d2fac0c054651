/*
 * Reports activity results for photo, gallery and share requests made by a web page back to that
 * page's JavaScript. onActivityResult turns the request code and result code into a call to a
 * cancel, error or success callback whose name is held in a field. Any returned image URI is
 * decoded within maxWidth by maxHeight, compressed to JPEG by toBase64 and passed to the page as a
 * Base64 string. The script runs through evaluateJavascript on KitKat and later and through
 * loadUrl before that. The waitingForResult flag gates all of this and is cleared once a result is
 * dispatched.
 */
package cn.garrilix.motu.photowonder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import cn.garrilix.lib.IntentLauncher;
import cn.garrilix.lib.LibUtil;
import cn.garrilix.lib.ToastUtils;
import cn.garrilix.lib.UmengCount;
import cn.garrilix.lib.logging.BitmapUtils;
import cn.garrilix.lib.logging.Logger2;

import com.baidu.photowonder.R;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class WebAppInterface {
    protected final Activity activity;
    protected final WebView webView;
    /**
     * Static, so every instance shares one path under the library temp directory.
     */
    protected static final String webAppImagePath =
            LibUtil.getTempDir() + "webapp.jpg";

    /**
     * onActivityResult ignores every result while this is false, so it has to be true before a
     * request is launched.
     */
    protected boolean waitingForResult;
    /**
     * The three callback fields hold JavaScript function names that are pasted straight into the
     * script, each followed by a call with one string argument.
     */
    protected String successCallback;
    protected String errorCallback;
    protected String cancelCallback;
    /**
     * maxWidth and maxHeight are the bounds handed to BitmapUtils.decodeUri when a returned image
     * is decoded.
     */
    protected int maxWidth;
    protected int maxHeight;

    @SuppressLint("NewApi")
    public WebAppInterface(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.v("WebAppInterface", "onActivityResult");
        // If no branch appends anything, the script is just this prefix, as for request code 4
        // with a result other than OK or CANCELED, or for an unknown request code.
        String js = "javascript:";
        // Results that arrive while no request from the page is pending are dropped. The flag is
        // cleared at the end of every handled result, except a filtered camera crash, which waits
        // for the default camera's result.
        if (!waitingForResult) {
            return;
        }
        Uri imageUri = null;
        switch (requestCode) {
        // When the returned intent is null or carries no data, the URI comes from
        // LibUtil.getCaptureUri instead.
        case 1:
            if (resultCode == Activity.RESULT_OK) {
                if (data != null)
                    imageUri = data.getData();
                if (imageUri == null) {
                    imageUri = LibUtil.getCaptureUri(data);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                js += cancelCallback + "(\"User canceled default camera.\")";
            } else {
                js += errorCallback + "(\"\")";
            }
            break;
        case 2:
            if (resultCode == Activity.RESULT_OK && data != null) {
                // A crash flag relaunches the system capture intent under request code 1, so the
                // fallback photo comes back through case 1.
                if (data.getBooleanExtra("crash", false)) {
                    // 相机崩溃
                    Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    LibUtil.prepareCaptureIntent(intent);
                    IntentLauncher.startActivityForResultSafely(
                            activity, intent, 1);
                    UmengCount.onEvent(activity, "相机错误", "Filtered Camera Crash");
                    return;
                } else {
                    imageUri = data.getData();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                js += cancelCallback
                        + "(\"User canceled filtered camera.\")";
            } else {
                js += errorCallback + "(\"\")";
            }
            break;
        case 3:
            if (resultCode == Activity.RESULT_OK && data != null) {
                imageUri = data.getData();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                js += cancelCallback
                        + "(\"User canceled image selection.\")";
            } else {
                js += errorCallback + "(\"\")";
            }
            break;
        // A share returns no image, so success gets an empty string, and result codes other than
        // OK or CANCELED append nothing.
        case 4:
            if (resultCode == Activity.RESULT_OK) {
                js += successCallback + "(\"\")";
            } else if (resultCode == Activity.RESULT_CANCELED) {
                js += cancelCallback + "(\"User canceled sharing.\")";
            }
            break;
        }

        // imageUri is set only on OK paths, so cancel and error scripts never reach decoding.
        if (imageUri != null) {
            // 获取返回相片，通知js
            try {
                Bitmap bitmap = BitmapUtils.decodeUri(activity, imageUri, maxWidth, maxHeight);
                if (null == bitmap) {
                    js += errorCallback + "(\"Fail to take photo.\")";
                } else {
                    // NO_WRAP Base64 has only letters, digits, '+', '/' and '=', so putting it
                    // inside double quotes gives a valid string literal.
                    String base64 = toBase64(bitmap);
                    js += successCallback + "(\"" + base64 + "\")";
                }
            } catch (OutOfMemoryError e) {
                // Running out of memory while decoding shows a toast and reports the same error
                // text as a failed decode.
                ToastUtils.showShortRes(R.string.is);
                js += errorCallback + "(\"Fail to take photo.\")";
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                js += errorCallback + "(\"Fail to take photo.\")";
            }
        }

        // evaluateJavascript exists only from API 19, and its result value is ignored. In
        // evaluated code the "javascript:" prefix parses as a statement label, so one string works
        // for both calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ValueCallback<String> callback = new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    handleValue(value);
                }

                public void handleValue(String value) {
                }
            };
            webView.evaluateJavascript(js, callback);
        } else {
            webView.loadUrl(js);
        }

        waitingForResult = false;
    }

    /**
     * Compresses at JPEG quality 100 and encodes without line breaks. Returns an empty string if
     * an IOException is caught.
     */
    protected String toBase64(Bitmap image) {
        ByteArrayOutputStream bOut;
        String base64 = "";
        try {
            bOut = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 100, bOut);
            byte[] data;
            data = bOut.toByteArray();
            bOut.close();
            base64 = Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return base64;
    }

}
