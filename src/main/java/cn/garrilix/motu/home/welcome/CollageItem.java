/*
 * Home collage item: on tap it checks that external storage is mounted and shows an error dialog
 * if it is not. Otherwise it logs the tap and the app language, then opens the collage template
 * picker.
 */
package cn.garrilix.motu.home.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.garrilix.lib.UmengCount;
import cn.garrilix.motu.collage.CollageTemplateSelectActivity;
import cn.garrilix.motu.dailog.SdcardUnmountedDialog;
import cn.garrilix.motu.photowonder.AppInfo;
import cn.garrilix.motu.storage.StorageUtils;

import com.baidu.photowonder.R;

import org.json.JSONObject;

public class CollageItem extends PlainWelcomeItem {
    public CollageItem(Context context, JSONObject jsonObject) {
        super(context, jsonObject);
    }

    @Override
    protected String getDefaultTitle() {
        return mContext.getResources().getString(R.string.n6);
    }

    @Override
    protected int getDefaultIconRes() {
        return R.drawable.h3;
    }

    @Override
    public void onItemClick(Context context) {
        if (!StorageUtils.isSdcardMounted()) {
            // The dialog branch casts context to Activity to reach its fragment manager, so
            // callers pass an Activity.
            SdcardUnmountedDialog.newInstance().show(((Activity) context).getFragmentManager(), "");
        } else {
            UmengCount.onEvent(context, "首页按钮点击", "拼图");
            UmengCount.onEvent(context,
                    "首页进入拼图", AppInfo.getInstance().getLanguage());
            // No result is needed, so a plain startActivity is used here, unlike the camera item.
            context.startActivity(new Intent(context, CollageTemplateSelectActivity.class));
        }
    }
}
