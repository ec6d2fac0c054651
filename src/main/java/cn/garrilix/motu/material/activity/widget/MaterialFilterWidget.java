/*
 * A MaterialItemWidget that also shows the product's name in a TextView. Every constructor chains
 * to the three-argument one, which looks up the name view after the superclass constructor has
 * run. bind lets the superclass bind first, then writes mProductName.
 */
package cn.garrilix.motu.material.activity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.garrilix.motu.image.cache.ImageLoader;
import cn.garrilix.motu.material.model.ProductInformation;

import com.baidu.photowonder.R;

public class MaterialFilterWidget extends MaterialItemWidget {
    private TextView nameView;

    public MaterialFilterWidget(Context context) {
        this(context, null);
    }

    public MaterialFilterWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialFilterWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        nameView = (TextView) findViewById(R.id.ns);
    }

    @Override
    public void bind(ProductInformation productInformation, ImageLoader imageLoader, boolean isGridView) {
        super.bind(productInformation, imageLoader, isGridView);

        // Runs after super.bind, so the name is set on every bind, including when the widget is
        // reused for another product.
        nameView.setText(productInformation.mProductName);
    }
}
