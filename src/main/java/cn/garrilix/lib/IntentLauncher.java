/*
 * Starts activities and other apps, turning ActivityNotFoundException into a false return and, in
 * some cases, a short toast. Each start method tries the launch once and catches only that
 * exception, so other exceptions reach the caller. startActivityOrOpenUrl shows a toast only for
 * web links, and startActivityForResultSafely picks its toast by action through showNotFoundToast.
 * launchApp delegates to launchAppByPackage, which looks up the package, resolves its ACTION_MAIN
 * activities and starts one by explicit component.
 */
package cn.garrilix.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.baidu.photowonder.R;

import java.util.List;

public class IntentLauncher {
	
	/**
	 * 通用的调用Activity
	 * @param resouceStringId 不存在时显示的通用字符串
	 */
    public static boolean startActivitySafely(Context context,Intent intent, int resouceStringId) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only when the launch threw, so the caller's string resource is shown only when
        // no activity handles the intent.
        ToastUtils.showShortRes(resouceStringId);
        return false;
    }

    /**
     * 启动activity，如果不存在且为网页链接，则提示
     * @return 如果启动Activity成功，则返回为true，否则返回为false
     */
    public static boolean startActivityOrOpenUrl(Context context,Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Uri uri = intent.getData();
            // Only http and https data gets the n3 toast; a null URI or any other scheme, for
            // example a tel: link, returns false with no message.
            if(uri!=null && (uri.toString().startsWith("http://") || uri.toString().startsWith("https://"))) {
                ToastUtils.showShortRes(R.string.n3);
                return false;
            }
        }
        return false;
    }

    /**
     * 调用Activity并等待结果，不存在时按action提示
     */
    public static boolean startActivityForResultSafely(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent,requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        showNotFoundToast(intent.getAction());
        return false;
    }
	
	/**
	 * Only the image-capture and get-content actions have a message; any other action, including
	 * null, shows nothing.
	 */
	private static void showNotFoundToast(String action){
		if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
			ToastUtils.showShortRes(R.string.ma);
		} else if (Intent.ACTION_GET_CONTENT.equals(action)) {
			ToastUtils.showShortRes(R.string.m_);
		}
	}
	/**
	 * 启动指定包名相关的app
	 */
	public static void launchApp(Context context,String packageName) {
		launchAppByPackage(context, packageName, null);
	}


	// ==================================启动指定包名的app=============================
	/**
	 * @param className if className is set null, find className automatically
	 */
	public static void launchAppByPackage(Context context, String packageName, String className) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packageInfo == null) {
			// NameNotFoundException leaves packageInfo null, so an uninstalled package ends here
			// with a toast and no launch.
			ToastUtils.showShort(packageName + " not install");
		} else {
			Intent intentToResolve = new Intent(Intent.ACTION_MAIN, null);
			intentToResolve.setPackage(packageInfo.packageName);

			PackageManager pm = context.getPackageManager();
			// No category is set, so matching relies on ACTION_MAIN and the package alone.
			List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intentToResolve, 0);
			//从返回列表的第一个开始即可
			ResolveInfo resolveActivity = resolveInfoList.isEmpty() ? null : resolveInfoList.iterator().next();
			// An empty result list leaves resolveActivity null, so nothing starts and no toast is
			// shown.
			if (resolveActivity != null){
				String activityPackageName = resolveActivity.activityInfo.packageName;
				// A caller-given className overrides the resolved one but is still paired with the
				// resolved package, so it must name an activity in that package.
				if(TextUtils.isEmpty(className)){
					className = resolveActivity.activityInfo.name;
				}
				Intent intent = new Intent(Intent.ACTION_MAIN);
				//Launch Activity without creating new task
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setComponent(new ComponentName(activityPackageName, className));
				context.startActivity(intent);
			}
		}
	}
}
