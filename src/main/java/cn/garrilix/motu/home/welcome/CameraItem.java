/*
 * Home camera item: a tap calls the static launchCamera, which first requires mounted external
 * storage and shows an error dialog if it is missing. With storage present, launchCamera starts
 * either the GPU camera activity or the system image-capture intent for a result, and logs which
 * one it used.
 */
package cn.garrilix.motu.home.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.MediaStore;

import cn.garrilix.gpucamera.ActivityGPUCamera;
import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.IntentLauncher;
import cn.garrilix.lib.LibUtil;
import cn.garrilix.lib.UmengCount;
import cn.garrilix.motu.dailog.SdcardUnmountedDialog;
import cn.garrilix.motu.storage.StorageUtils;

import com.baidu.photowonder.R;

import org.json.JSONObject;

/**
 * Description: 
 * 首页拍照条目：满足条件时打开特效相机，否则打开系统相机
 *
 */
public class CameraItem extends PlainWelcomeItem {

    public CameraItem(Context context, JSONObject jsonObject) {
        super(context, jsonObject);
    }

    @Override
    protected String getDefaultTitle() {
        return mContext.getResources().getString(R.string.m7);
    }

    @Override
    protected int getDefaultIconRes() {
        return R.drawable.h2;
    }

    @Override
    public void onItemClick(Context context) {
        launchCamera(context);
    }

    /**
     * Starts a camera only when context is an Activity; for any other context nothing is launched
     * after the tap is logged.
     */
    public static void launchCamera(Context context) {
        if (!StorageUtils.isSdcardMounted()) {
            SdcardUnmountedDialog.newInstance().show(((Activity) context).getFragmentManager(), "");
        } else {
            UmengCount.onEvent(context, "首页按钮点击", "拍照");
            Activity activity = null;
            if (context instanceof Activity) {
                activity = (Activity) context;
            }

            if (activity != null) {
                // The GPU camera is chosen only when the string resource reads true, ignoring
                // case, the API level is at least 8 and the saved camera type is 2; a type of 1,
                // for example, falls through to the system camera.
                if (context.getString(R.string.oa).equalsIgnoreCase("true")
                        && Build.VERSION.SDK_INT >= 8 && AppSettings.getCameraType() == 2) {
                    // Started with request code 4, distinct from the code 2 used for the system
                    // camera below.
                    activity.startActivityForResult(new Intent(activity, ActivityGPUCamera.class),
                            4);
                    UmengCount.onEvent(activity,
                            "特效相机使用", "特效相机");
                } else {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // LibUtil prepares the capture intent before the safe launcher starts it with
                    // request code 2.
                    LibUtil.setupCaptureIntent(intent);
                    IntentLauncher.startActivityForResultSafely(activity, intent,
                            2);
                    UmengCount.onEvent(activity,
                            "特效相机使用", "系统相机");
                }
            }
        }
    }
}
