/*
 * Sends the same entry points as Kakao to the story app instead. Both share overloads check
 * isKakaoStoryAvailable and show R.string.lg when it fails, and shareWithText becomes an image
 * share; the link's image and all logging come from Kakao.
 */
package cn.garrilix.motu.share;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import cn.garrilix.lib.ToastUtils;

import com.baidu.photowonder.R;

public class KakaoStory extends Kakao {

	public KakaoStory(Context ctx) {
		super(ctx);
	}

	@Override
	public boolean share(Activity activity, Uri uri, String link,
			String title, String text, ShareResultListener listener, boolean flag) {
		if (! isKakaoStoryAvailable()) {
			ToastUtils.showShortRes(R.string.lg);
		} else {
			// text becomes the desc, ext is null and the Uri string is the content; a null text
			// makes the Hashtable in sendKakaoStoryLink throw.
			sendKakaoStoryLink(text, null, uri.toString());
		}
		return true;
	}

	@Override
	public boolean shareWithText(Activity activity, Uri uri, String link,
			String title, String text, ShareResultListener listener, boolean flag) {
		// title fills the content argument, which the image share does not use, so only uri goes
		// out.
		return share(activity, title, uri, listener);
	}

	@Override
	public boolean share(Activity activity, String content,
			Uri uri, ShareResultListener listener) {
		if (! isKakaoStoryAvailable()) {
			ToastUtils.showShortRes(R.string.lg);
		} else {
			shareToKakaoStory(uri);
		}
		return true;
	}
}
