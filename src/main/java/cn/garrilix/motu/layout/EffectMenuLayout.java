/*
 * Bottom menu for applying photo effects, made of a selector bar for four effect categories, a
 * horizontal list of the effects in the chosen category, a degree bar with a percent label, and a
 * hold-to-compare button. The five-argument constructor wires these views and shows the list for
 * the given category and product id; the two-argument one leaves them unset. Choosing a category
 * or calling updateProduct rebuilds the adapter through showEffectList, whose load callback
 * applies either the original effect or currentProductId through onItemClick. List clicks set
 * currentProductId, and a category change resets it to -1.
 */
package cn.garrilix.motu.layout;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrilix.lib.UmengCount;
import cn.garrilix.lib.filters.SmoothSkinProcessor;
import cn.garrilix.lib.view.BottomSelectorView;
import cn.garrilix.motu.adapter.EffectListAdapter;
import cn.garrilix.motu.effectlib.EffectEntry;
import cn.garrilix.motu.image.ImageControl;
import cn.garrilix.motu.image.ImageEditor;
import cn.garrilix.motu.material.model.ImageFilters;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.photowonder.PhotoWonder;

import com.baidu.photowonder.R;

import java.util.HashMap;

/**
 * 功能: 底部菜单滤镜类型选择；
 */
public class EffectMenuLayout extends RelativeLayout implements View.OnTouchListener,
        AdapterView.OnItemClickListener, BottomSelectorView.OnItemSelectedListener {

    /**
     * 四大滤镜对应的胶片 界面的 title 和各种类型
     */
    private final int[] tabNameArrays = new int[]{
            R.array.t,
            R.array.r,
            R.array.s,
            R.array.w};
    /**
     * Parallel to tabNameArrays: entry i in the selector bar stands for productTypes[i].
     */
    private final ProductType[] productTypes = new ProductType[]{
            ProductType.EFFECT_PORTRAIT,
            ProductType.EFFECT_CLASSIC,
            ProductType.EFFECT_SCENE,
            ProductType.EFFECT_ART};
    private ProductType currentProductType = null;
    private int currentProductId = -1;
    EffectListAdapter effectAdapter = null;
    private String savedText = "";
    private ImageEditor editorContext;
    private BottomSelectorView selectorView;

    /**
     * 用于显示效果列表的 HorizontalListView
     */
    private com.meetme.android.horizontallistview.HorizontalListView horizontalListView;
    private View rootView;
    private Context mContext;
    private ImageControl previewControl;

    private EditLayoutController mLayoutController;

    public VerticalDegreeBarLayout degreeBarLayout;
    private TextView comparePressView;
    // 显示透明度百分比
    private TextView alphaTextView;
    /**
     * 按名称保存的效果参数值
     */
    private HashMap<String, Integer> valueMap;

    public EffectMenuLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public EffectMenuLayout(Context context, AttributeSet attr, ImageEditor editorContext,
                            ProductType selectedProduct, int defaultId) {
        this(context, attr);
        // SDK 19 及以下使用另一组标题
        if (Build.VERSION.SDK_INT <= 19) {
            tabNameArrays[3] = R.array.v;
        }
        this.mContext = context;
        this.editorContext = editorContext;
        mLayoutController = editorContext.getLayoutController();
        this.currentProductType = selectedProduct;
        this.currentProductId = defaultId;
        // 初始化菜单
        // 首先加载整体的Layout布局
        rootView = LayoutInflater.from(context).inflate(R.layout.br, this);
        // 加载底部的类型选择栏
        selectorView = (BottomSelectorView) rootView.findViewById(R.id.ks);
        selectorView.setOnItemClickListener(this);
        //效果列表
        horizontalListView = (com.meetme.android.horizontallistview.HorizontalListView)rootView
                .findViewById(R.id.kt);
        //滑动杆
        degreeBarLayout = (VerticalDegreeBarLayout) rootView.findViewById(R.id.kv);
        degreeBarLayout.setVisibility(GONE);
        alphaTextView = (TextView) rootView.findViewById(R.id.kw);
        alphaTextView.setVisibility(GONE);

        //初始化 对比的textView按钮；
        comparePressView = (TextView) rootView.findViewById(R.id.ku);
        comparePressView.setOnTouchListener(this);
        comparePressView.setVisibility(View.INVISIBLE);
        //预览图像
        previewControl = editorContext.getCropImage();
        // The preview image view is added to the editor's content layout, kept hidden, and fixed
        // so it cannot be panned or zoomed; setCompareMode toggles it later.
        editorContext.getContentLayout().addView(previewControl.getImageView());
        previewControl.getImageView().setVisibility(GONE);
        previewControl.setTranslatable(false);
        previewControl.setScalable(false);

        valueMap = new HashMap<String, Integer>();
        //将选中的项设置为传入的类型；
        for (int i = 0; i < productTypes.length; i++) {
            // Marks the bar entry whose type matches; no entry is marked when selectedProduct is
            // not one of the four types.
            if (productTypes[i].equals(currentProductType)) {
                selectorView.setSelectedItem(i);
            }
        }
        //显示效果列表
        showEffectList(currentProductId, currentProductType);
    }

    public com.meetme.android.horizontallistview.HorizontalListView getBounceGallery() {
        return horizontalListView;
    }

    /**
     * 设置滤镜中 的 滑块对比部分是否可见。
     */
    public void setDegreeBarVisible(boolean visible) {
        if (visible) {
            degreeBarLayout.setVisibility(VISIBLE);
            alphaTextView.setVisibility(VISIBLE);
            comparePressView.setVisibility(VISIBLE);
        } else {
            degreeBarLayout.setVisibility(GONE);
            alphaTextView.setVisibility(GONE);
            comparePressView.setVisibility(GONE);
        }
    }
    /**
     * 设置滤镜 右侧滑动的 透明度百分比
     */
    public void setAlphaText(int value) {
        alphaTextView.setText(value + "%");
    }
    public ImageControl getPreviewView() {
        return previewControl;
    }
    /**
     * Returns the stored value for key, or defaultInt when there is no map or no such key; a key
     * stored with null returns null.
     */
    public Integer getValueOrDefault(String key, int defaultInt) {
        return valueMap == null || !valueMap.containsKey(key) ? Integer.valueOf(defaultInt) : valueMap.get(key);
    }
    /**
     * Does nothing when the map is absent, which happens only with the two-argument constructor.
     */
    public void putValue(String key, Integer value) {
        if (valueMap != null) {
            valueMap.put(key, value);
        }
    }

    /**
     * 滤镜 类型 选择；
     */
    @Override
    public boolean onItemSelected(int position) {
        // position indexes productTypes, so it must be 0 to 3. Reselecting the current type does
        // nothing; a new type clears currentProductId so the rebuilt list applies the original
        // effect. The selection is always reported as handled.
        if (!productTypes[position].equals(currentProductType)) {
            currentProductId = -1;
            showEffectList(currentProductId, productTypes[position]);
        }
        return true;
    }

    private void resetEffectState() {
    }

    /**
     * 展示 所有的 滤镜图片;
     */
    private void showEffectList(int productId, ProductType productType) {
        // Without an editor or a ground image nothing changes, including currentProductType and
        // the existing adapter.
        if (editorContext == null || editorContext.getGroundImage() == null) {
            return;
        }

        currentProductType = productType;
        for (int index = 0; index < productTypes.length; index++) {
            if (productTypes[index].equals(currentProductType)) {
                selectorView.setSelectedItem(index);
            }
        }
        resetEffectState();
        //构建效果列表adapter
        effectAdapter = new EffectListAdapter(mContext, currentProductType, editorContext);
        //列表加载完成后的回调
        effectAdapter.setOnLoadFinishedListener(new EffectListAdapter.OnLoadFinishedListener() {
            @Override
            public void onLoadFinished(boolean hasOriginPic) {
                if (hasOriginPic) {//隐藏透明度调节
                    EffectMenuLayout.this.setDegreeBarVisible(false);
                }
                //如果没有指定滤镜ID则应用原图效果
                if (currentProductId < 0) {
                    applyOriginalEffect();
                } else {//否则应用指定的滤镜。
                    onItemClick(
                            horizontalListView,
                            null,
                            effectAdapter
                                    .getPositionOfProduct(currentProductId),
                            currentProductId);
                }

                // After each load, the bottom-menu view with id h4 is deselected and
                // SmoothSkinProcessor is reset.
                mLayoutController.getBottomMenu().findViewById(R.id.h4).setSelected(false);

                SmoothSkinProcessor.reset();
            }
        });
        horizontalListView.setAdapter(effectAdapter);
        horizontalListView.setOnItemClickListener(this);
        effectAdapter.notifyDataSetChanged();
    }

    // 按住对比按钮时进入对比模式，松开时退出
    public boolean onTouch(View v, MotionEvent event) {
        // Only presses on the compare view change the mode: down enters compare and up leaves it.
        // Every event is consumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.ku:
                    setCompareMode(true);
                    break;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            switch (v.getId()) {
                case R.id.ku:
                    setCompareMode(false);
                    break;
            }
        }
        return true;
    }

    /**
     * Entering compare hides the preview image view, saves the current title, shows string nc as
     * the title and records the click through UmengCount. Leaving shows the preview again and
     * restores the saved title.
     */
    private void setCompareMode(boolean enable) {// 显示对比模式
        if (enable) {
            previewControl.getImageView().setVisibility(GONE);
        } else {
            previewControl.getImageView().setVisibility(VISIBLE);
        }
        if (enable) {
            savedText = mLayoutController.getTitle().toString();
            mLayoutController.setTitleRes(R.string.nc);
            //友盟统计对比点击
            UmengCount.onCompareButtonClick("特效",mLayoutController);
        } else {
            mLayoutController.setTitle(savedText);
        }
    }

    /**
     * 特效列表点击
     */
    @Override
    public void onItemClick(AdapterView<?> view, View v, int position, long id) {
        // Position 0 is not an effect; it opens the secondary material screen for the current
        // category. Other positions apply their filters only when the adapter has one, then update
        // currentProductId and the highlighted item.
        if (position == 0) {
            ((PhotoWonder) mLayoutController.getActivity()).openMaterialSecondary(currentProductType);
        } else {
            ImageFilters imageFilters = effectAdapter.getFilterAt(position);
            if (imageFilters != null) {
                currentProductId = imageFilters.getProductId();
                mLayoutController.applyImageFilters(imageFilters);
                effectAdapter.setSelectedItem(position);
                effectAdapter.notifyDataSetChanged();
            }
        }
    }

    public void updateProduct(ProductType productType, int productId) {
        // The same category with a product id of 0 or less only refreshes the existing adapter;
        // anything else rebuilds the list so the load callback can apply productId.
        if (productType == currentProductType && productId <= 0) {
            resetEffectState();
            if (effectAdapter != null) {
                effectAdapter.refresh();
            }
        } else {
            currentProductId = productId;
            showEffectList(currentProductId, productType);
        }
    }

    /**
     * Applies the original image through the controller as an effect entry whose display name is
     * string nc.
     */
    private void applyOriginalEffect() {
        EffectEntry entryItem = new EffectEntry(
                mLayoutController.getActivity().getResources().getString(R.string.nc),
                "OneKeyOriginalEffect", "Orignal");
        mLayoutController.applyEffectItem(entryItem);
    }

}
