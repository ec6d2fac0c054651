/*
 * Shows the free-collage templates as a row of square thumbnails and reports a tap through
 * FreeTemplateCallback. setPicNum rebuilds the template list and the row together, so a
 * thumbnail's child index equals its template's list index, which select and getCurrentTemplate
 * rely on. select keeps current and each thumbnail's selected state in step. The close view only
 * forwards to the callback. Each tap reads the callback field when it happens, so setCallback may
 * come before or after setPicNum.
 */
package cn.garrilix.motu.collage.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.garrilix.lib.logging.BitmapUtils;
import cn.garrilix.motu.download.crypto.EncryptedBitmapLoader;
import cn.garrilix.motu.material.model.ProductInformation;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.material.utils.ProductUtils;

import com.baidu.photowonder.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自由拼图的模板面板：列出自由模板（照片的摆放方式），点选即换。
 */
public class FreeTemplateEditorWidget extends LinearLayout {

    public interface FreeTemplateCallback {
        /** colorIndex is the colour the template suggests, -1 for none. */
        void onFreeTemplateSelected(ProductInformation product, int colorIndex);

        void onFreeTemplateEditorClose();
    }

    private FreeTemplateCallback callback;
    private LinearLayout listRow;
    private List<ProductInformation> templates = new ArrayList<ProductInformation>();
    /**
     * Index into templates of the chosen one. It stays 0 when the list is empty, and
     * getCurrentTemplate turns that case into null.
     */
    private int current = 0;

    public FreeTemplateEditorWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.free_editor_collage, this, true);
        // The inflate call above attached the layout to this view, so tag lookups search its
        // children; "templates" is the row the thumbnails go into.
        listRow = (LinearLayout) findViewWithTag("templates");
        findViewWithTag("close").setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onFreeTemplateEditorClose();
                }
            }
        });
    }

    public void setCallback(FreeTemplateCallback callback) {
        this.callback = callback;
    }

    /**
     * Lists the free templates (they place any number of photos) for picNum photos and selects
     * the first.
     */
    public void setPicNum(int picNum) {
        // The list is replaced rather than appended to, and the row is emptied next, so a repeated
        // call leaves no stale thumbnails or indexes.
        templates = ProductUtils.loadCollageTemplates(ProductType.JIGSAW_FREE, getContext(), 0, false);
        current = 0;
        listRow.removeAllViews();
        int size = getResources().getDimensionPixelSize(R.dimen.thumb_collage);
        for (int i = 0; i < templates.size(); i++) {
            final int index = i;
            ProductInformation template = templates.get(i);
            ImageView thumb = new ImageView(getContext());
            thumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
            thumb.setBackgroundResource(R.drawable.item_bg_collage);
            // Built-in templates are decoded from assets and downloaded ones through the encrypted
            // loader. A null bitmap leaves a thumbnail that shows only its background but can
            // still be tapped.
            Bitmap bitmap = template.isAssetType()
                    ? BitmapUtils.decodeAsset(getContext(), template.getResourcePath())
                    : EncryptedBitmapLoader.loadEncryptedBitmap(template.getResourcePath());
            if (bitmap != null) {
                thumb.setImageBitmap(bitmap);
            }
            thumb.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                    if (callback != null) {
                        // Free templates suggest no colour, so -1 is always passed here.
                        callback.onFreeTemplateSelected(templates.get(index), -1);
                    }
                }
            });
            listRow.addView(thumb, new LinearLayout.LayoutParams(size, size));
        }
        // Marks the first thumbnail. With an empty list nothing is marked and current stays 0.
        select(0);
    }

    private void select(int index) {
        current = index;
        for (int i = 0; i < listRow.getChildCount(); i++) {
            listRow.getChildAt(i).setSelected(i == index);
        }
    }

    /** The template chosen; null when there is none. */
    public ProductInformation getCurrentTemplate() {
        // With an empty list, 0 < 0 fails and null is returned.
        return current < templates.size() ? templates.get(current) : null;
    }
}
