/*
 * Shares to Kakao's messenger and story apps using the Context supplied at construction, not the
 * Activity passed to each share call. The availability checks ask the PackageManager for
 * activities that accept ACTION_SEND with the kakaolink or storylink scheme, and the share methods
 * consult them first and fall back to a toast. Images go out as image/png ACTION_SEND intents
 * pinned to one package. Links go through KakaoLinkBuilder or KakaoStoryClient, along with the app
 * id, version name and label. Every image and link path logs through logShareEvent, while
 * shareWithText sends plain text straight to the messenger and returns whether it launched.
 */
package cn.garrilix.motu.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import cn.garrilix.lib.AppConfig;
import cn.garrilix.lib.UmengCount;
import cn.garrilix.lib.ToastUtils;

import com.baidu.photowonder.R;

import java.io.File;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class Kakao extends ShareTarget {

	private Context mContext = null;
	/**
	 * These URIs are used only to resolve activities, never as share payloads.
	 */
	private static String kakaoLinkUrl = "kakaolink://sendurl";
	private static String kakaoStoryUrl = "storylink://posting";
	private String charset = "UTF-8";

	public Kakao(Context ctx) {
		mContext = ctx;
	}

	public boolean isKakaoTalkAvailable() {
		Uri uri = Uri.parse(kakaoLinkUrl);
		Intent intent = new Intent(Intent.ACTION_SEND, uri);
		List<ResolveInfo> infos = mContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		// True only when the list is non-null and holds at least one match.
		return infos == null || infos.size() <= 0 ? false : true;
	}
	public boolean isKakaoStoryAvailable() {
		Uri uri = Uri.parse(kakaoStoryUrl);
		Intent intent = new Intent(Intent.ACTION_SEND, uri);
		intent.setPackage("com.kakao.story");
		List<ResolveInfo> infos = mContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return infos == null || infos.size() <= 0 ? false : true;
	}

    public void shareToKakaoTalk(Uri uri) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/png");
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			shareIntent.setPackage("com.kakao.talk");
			// startActivity throws ActivityNotFoundException if com.kakao.talk is absent, which is
			// why share checks isKakaoTalkAvailable before calling this.
			mContext.startActivity(shareIntent);
			logShareEvent("KakaoTalk");
    }

	public void sendKakaoTalkLink(String url, String text) {
		// With no context nothing is sent and no event is logged.
		if (mContext != null) {
			KakaoLinkBuilder builder = KakaoLinkBuilder.getInstance(mContext.getApplicationContext());
			String appId = mContext.getPackageName();
			String appVer = AppConfig.getAppVersionName(mContext);
			String appName = mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()).toString();
			// The app id is the package name; the version name, the label and the UTF-8 charset
			// travel with it.
			builder.sendLink(mContext, url, text, appId, appVer, appName, charset);
			logShareEvent("KakaoTalk");
		}
	}

    public void shareToKakaoStory(Uri uri) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/png");
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			shareIntent.setPackage("com.kakao.story");
			mContext.startActivity(shareIntent);
			logShareEvent("KakaoStory");
    }

	public void sendKakaoStoryLink(String desc, String ext, String content) {
			final String URL = "http://images.example/share/sharetokakaostory2.jpg";

			String appId = mContext.getPackageName();
			String appVer = AppConfig.getAppVersionName(mContext);
			String appName = mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()).toString();

			// Hashtable rejects null values, so a null desc throws NullPointerException before
			// anything is sent; the initial capacity of 1 simply grows.
			Map<String, Object> urlInfo = new Hashtable<String, Object>(1);
			urlInfo.put("title", appName);
			urlInfo.put("desc", desc);
			// The image is always the fixed URL above, wrapped in a one-element array, so no local
			// image is attached.
			urlInfo.put("imageurl", new String[] {URL});
			urlInfo.put("type", "article");

			KakaoStoryClient kakaoStoryClient = KakaoStoryClient.getInstance(mContext.getApplicationContext());
			kakaoStoryClient.sendLink(mContext, content, appId, appVer, appName, charset, urlInfo);
			logShareEvent("KakaoStory");
	}

	private void logShareEvent(String channel) {
		// "KakaoTalk" maps to channel id 10; any other string, "KakaoStory" included, maps to 11.
		if (channel.equals("KakaoTalk")) {
			UmengCount.onEvent(
					mContext,
					"新分享成功",
					ShareChannelNames.getChannelName(10));
		} else {
			UmengCount.onEvent(
					mContext,
					"新分享成功",
					ShareChannelNames.getChannelName(11));
		}
		UmengCount.getShareMode();
		// The next two events carry the raw channel string, and the share mode is reset only after
		// all three events have been sent.
		UmengCount.onEvent(mContext, "分享成功", channel);
		UmengCount.onEvent(mContext, "整体分享成功", channel);
		UmengCount.resetShareMode();
	}

	@Override
	public Boolean isAvailable() {
		return false;
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public int getSortOrder() {
		return 0;
	}

	@Override
	protected int saveFile(File file, String fileLongDesc) {
		return 0;
	}

	@Override
	public void logout() {
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public void release() {
	}

	@Override
	public boolean share(Activity activity, Uri uri, String link,
			String title, String text, ShareResultListener listener, boolean flag) {
		if (! isKakaoTalkAvailable()) {
			ToastUtils.showShortRes(R.string.li);
		} else {
			// The image Uri's string, not link, is sent as the URL; title, listener and flag are
			// ignored.
			sendKakaoTalkLink(uri.toString(), text);
		}

		return true;
	}

	@Override
	public boolean share(Activity activity, String content,
			Uri uri, ShareResultListener listener) {
		if (! isKakaoTalkAvailable()) {
			ToastUtils.showShortRes(R.string.li);
		} else {
			shareToKakaoTalk(uri);
		}
		return true;
	}

	@Override
	public boolean shareWithText(Activity activity, Uri uri, String link,
			String title, String text, ShareResultListener listener, boolean flag) {
        try {
            final PackageManager packageManager = activity.getPackageManager();

            Intent shareIntent = packageManager.getLaunchIntentForPackage("com.kakao.talk");
            ResolveInfo kakao = null;

            // When the messenger has a launch intent, that intent is replaced by a bare text/plain
            // ACTION_SEND, which is then matched against every handler.
            if (shareIntent != null) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
            }

            final List<ResolveInfo> matches = packageManager
                    .queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
            // Takes the first resolved activity whose package equals com.kakao.talk, ignoring
            // case.
            for (ResolveInfo info : matches) {
                if (info.activityInfo.packageName.equalsIgnoreCase("com.kakao.talk")) {
                    kakao = info;
                    break;
                }
            }

            if (kakao != null) {
                // Naming the component explicitly skips the system chooser.
                shareIntent.setComponent(new ComponentName(kakao.activityInfo.packageName,
                        kakao.activityInfo.name));

                shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                // Text and link are joined by a newline: text "Hi" with link "u" gives "Hi\nu".
                shareIntent.putExtra(Intent.EXTRA_TEXT, text + "\n"
                        + link);
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                activity.startActivity(shareIntent);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when no matching activity was found, or after any exception has been printed.
        return false;
	}

}
