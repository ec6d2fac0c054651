/*
 * Home item for picking a photo to edit: on tap it requires mounted external storage and shows an
 * error dialog otherwise. With storage present it opens ImagePickerActivity with pick mode set.
 */
package cn.garrilix.motu.home.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.garrilix.lib.IntentLauncher;
import cn.garrilix.lib.UmengCount;
import cn.garrilix.motu.dailog.SdcardUnmountedDialog;
import cn.garrilix.motu.imagepicker.ImagePickerActivity;
import cn.garrilix.motu.storage.StorageUtils;

import com.baidu.photowonder.R;

import org.json.JSONObject;

/**
 * <p>
 * Description: a welcome list item represents the funcionality of picking
 * photo to start mofical.
 * </p>
 * 
 */
public class PickPhotoItem extends PlainWelcomeItem {

    public PickPhotoItem(Context context, JSONObject jsonObject) {
        super(context, jsonObject);
    }

    @Override
    protected String getDefaultTitle() {
        return mContext.getResources().getString(R.string.j4);
    }

    @Override
    protected int getDefaultIconRes() {
        return R.drawable.h4;
    }

    @Override
    public void onItemClick(Context context) {
        if (!StorageUtils.isSdcardMounted()) {
            // As in the other storage-bound items, showing the dialog requires the context to be
            // an Activity.
            SdcardUnmountedDialog.newInstance().show(((Activity) context).getFragmentManager(), "");
        } else {
            UmengCount.onEvent(context, "首页按钮点击", "美化");
            Intent intent = new Intent();
            // The picker is started with the boolean extra is_pick_mode set to true.
            intent.putExtra("is_pick_mode", true);
            intent.setClass(context, ImagePickerActivity.class);
            // The launch goes through IntentLauncher instead of calling startActivity on the
            // context.
            IntentLauncher.startActivityOrOpenUrl(context, intent);
        }
    }
}
