/*
 * Shows a result-page card with a horizontal strip of effect thumbnails made from the saved image.
 * createView inflates and binds only once. Binding attaches a FilterAdapter, which starts
 * rendering thumbnails in the background as soon as it is built. Tapping a thumbnail returns that
 * filter's product type and id to the calling activity. The action button returns the portrait
 * effect type with id -1.
 */
package cn.garrilix.motu.photonow.result;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import cn.garrilix.motu.material.model.ImageFilters;
import cn.garrilix.motu.material.utils.ProductType;

import com.baidu.photowonder.R;
import com.meetme.android.horizontallistview.HorizontalListView;

public class EffectResultItem extends ResultItem {
    private TextView titleView;
    private Button actionButton;
    private HorizontalListView effectList;
    private View rootView;
    private Uri uri = null;
    private Activity activity;

    public EffectResultItem(Activity context, Uri uri) {
        super(context);
        this.uri = uri;
        activity = context;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.el, null);
            titleView = (TextView) rootView.findViewById(R.id.py);
            actionButton = (Button) rootView.findViewById(R.id.px);

            effectList = (HorizontalListView) rootView.findViewById(R.id.pz);
            effectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // FilterAdapter.getView tags each row with its ImageFilters under R.id.y. The
                    // placeholder row carries null and is ignored here.
                    ImageFilters filter = (ImageFilters) view.getTag(R.id.y);
                    if (null != filter) {
                        returnResult(filter.mProductType, filter.mProductId);
                    }
                }
            });
            // Bound only on first creation, so later createView calls keep the same adapter
            // instead of rendering the thumbnails again.
            bindContent();
        }

        return rootView;
    }

    public void bindContent() {
        titleView.setText(R.string.j6);

        actionButton.setText(R.string.nu);
        actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                logEvent("结果页功能点击", "特效");
                // Passes -1 as the id, unlike a thumbnail tap, which passes the filter's product
                // id.
                returnResult(ProductType.EFFECT_PORTRAIT, -1);
            }
        });

        FilterAdapter adapter = new FilterAdapter(activity, uri);
        effectList.setAdapter(adapter);
    }

    /**
     * The result intent carries exit false, the product type's path and the effect id, and the
     * activity finishes right after.
     */
    protected void returnResult(ProductType productId, int effectId) {
        Intent intent = new Intent();
        intent.putExtra("exit", false);
        intent.putExtra("type", productId.getPath());
        intent.putExtra("id", effectId);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
