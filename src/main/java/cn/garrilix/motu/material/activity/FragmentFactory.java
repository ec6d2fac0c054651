/*
 * Builds the material-list fragment for a ProductType and hands it a FragmentParam looked up from
 * a static map keyed by type. The map is filled by initFragmentParams on the first createFragment
 * call and then shared by all later calls. FragmentParam bundles a title, a fragment name string,
 * an API level and two layout resource ids, and is Parcelable. Either createFragment overload gets
 * a null FragmentParam for a type with no map entry.
 */
package cn.garrilix.motu.material.activity;

import android.os.Parcel;
import android.os.Parcelable;

import cn.garrilix.motu.collage.CollageTemplateFragment;
import cn.garrilix.motu.material.utils.ProductType;

import com.baidu.photowonder.R;

import java.util.HashMap;
import java.util.Map;

public class FragmentFactory {
    /**
     * Null until the first createFragment call fills it through initFragmentParams; later calls
     * reuse it.
     */
    private static Map<ProductType, FragmentParam> fragmentParams;

    /**
     * Always builds a MaterialListFragment, whatever the type, passing the type's FragmentParam
     * through.
     */
    public static BaseMaterialFragment createFragment(ProductType type, boolean isEdit, boolean useDefaultLayout) {
        if (fragmentParams == null) {
            initFragmentParams();
        }

        // HashMap.get returns null for a type that was never put, so the fragment then receives a
        // null param.
        BaseMaterialFragment result = MaterialListFragment.newInstance(type, isEdit, useDefaultLayout, fragmentParams.get(type));

        return result;
    }

    /**
     * Picks the fragment class from the type: simple-jigsaw types get a CollageTemplateFragment
     * and every other type gets a MaterialCenterListFragment. Both receive the same extra
     * arguments and the mapped FragmentParam.
     */
    public static BaseMaterialFragment createFragment(ProductType type, boolean isEdit, boolean useDefaultLayout,
            boolean useList, int lightApkVersionCode) {
        if (fragmentParams == null) {
            initFragmentParams();
        }
        BaseMaterialFragment result;

        if (type.isSimpleJigsaw()) {
            result = CollageTemplateFragment.newInstance2(type, isEdit, useDefaultLayout, useList, lightApkVersionCode, fragmentParams.get(type));
        } else {
            result = MaterialCenterListFragment.newInstance(type, isEdit, useDefaultLayout, useList, lightApkVersionCode, fragmentParams.get(type));
        }

        return result;
    }

    /**
     * Holds the per-type settings that a material fragment is built with; fields are set once in a
     * constructor and only exposed through getters.
     */
    public static class FragmentParam implements Parcelable {

        /**
         * Lets Android rebuild a FragmentParam from a Parcel through the private Parcel
         * constructor, and allocate typed arrays of it.
         */
        public static Parcelable.Creator<FragmentParam> CREATOR = new Parcelable.Creator<FragmentParam>() {
            @Override
            public FragmentParam createFromParcel(Parcel in) {
                return new FragmentParam(in);
            }

            @Override
            public FragmentParam[] newArray(int size) {
                return new FragmentParam[size];
            }
        };

        private String title;

        private int itemLayoutId;

        private String fragmentName;

        private int apiLevel;

        private int layoutId;

        /**
         * Argument order differs from field declaration order: the fourth argument is the page
         * layout id and the fifth is the per-item layout id, as the initFragmentParams calls rely
         * on.
         */
        public FragmentParam(String title, String fragmentName, int apiLevel, int layoutId, int itemLayoutId) {
            this.title = title;
            this.fragmentName = fragmentName;
            this.apiLevel = apiLevel;
            this.layoutId = layoutId;
            this.itemLayoutId = itemLayoutId;
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them (title, fragmentName,
         * apiLevel, layoutId, itemLayoutId); changing one side without the other would shift every
         * later value.
         */
        private FragmentParam(Parcel in) {
            title = in.readString();
            fragmentName = in.readString();
            apiLevel = in.readInt();
            layoutId = in.readInt();
            itemLayoutId = in.readInt();
        }

        public String getTitle() {
            return title;
        }

        public String getFragmentName() {
            return fragmentName;
        }

        public int getApiLevel() {
            return apiLevel;
        }

        public int getLayoutId() {
            return layoutId;
        }

        public int getItemLayoutId() {
            return itemLayoutId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Write order here is the contract for the Parcel constructor above; new fields must be
         * appended to both in the same position.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(fragmentName);
            dest.writeInt(apiLevel);
            dest.writeInt(layoutId);
            dest.writeInt(itemLayoutId);
        }


    }

    /**
     * Fills the type-to-param table; every entry uses API level 21 and one of a few shared layout
     * pairs.
     */
    private  static void initFragmentParams(){
        if (fragmentParams == null)
            fragmentParams = new HashMap<ProductType, FragmentParam>();

        // Sticker-style, frame, border, background, bubble and scrawl types all share the
        // R.layout.bw page layout with the R.layout.da item layout.
        fragmentParams.put(ProductType.ACCESSORY, new FragmentParam("贴纸-饰品", "DecorationFragment", 21, R.layout.bw, R.layout.da));
        fragmentParams.put(ProductType.HOT, new FragmentParam("贴纸-热门", "DecorationFragment", 21, R.layout.bw, R.layout.da));
        fragmentParams.put(ProductType.STICKER, new FragmentParam("贴纸-贴纸", "DecorationFragment", 21, R.layout.bw, R.layout.da));
        fragmentParams.put(ProductType.TEXT, new FragmentParam("贴纸-文字", "DecorationFragment", 21, R.layout.bw, R.layout.da));
        fragmentParams.put(ProductType.FRAME_N, new FragmentParam("相框", "FrameFragment", 21, R.layout.bw, R.layout.da));
        fragmentParams.put(ProductType.FRAME_HV, new FragmentParam("相框", "FrameFragment", 21, R.layout.bw, R.layout.da));
        fragmentParams.put(ProductType.JIGSAW_F, new FragmentParam("边框", "JigsawFragment", 21, R.layout.bw, R.layout.da));
        fragmentParams.put(ProductType.JIGSAW_BG, new FragmentParam("背景", "JigsawFragment", 21, R.layout.bw, R.layout.da));
        fragmentParams.put(ProductType.BUBBLE, new FragmentParam("文字泡泡", "BubbleFragment", 21, R.layout.bw, R.layout.da));
        fragmentParams.put(ProductType.SCRAWL, new FragmentParam("涂鸦", "ScrawlFragment", 21, R.layout.bw, R.layout.da));
        // Filter types use the R.layout.c0 page layout; the four EFFECT types use item layout d7,
        // while NB_NEWS and NB_KTV use item layout cs.
        fragmentParams.put(ProductType.EFFECT_PORTRAIT, new FragmentParam("滤镜", "FilterFragment", 21, R.layout.c0, R.layout.d7));
        fragmentParams.put(ProductType.EFFECT_CLASSIC, new FragmentParam("滤镜", "FilterFragment", 21, R.layout.c0, R.layout.d7));
        fragmentParams.put(ProductType.EFFECT_SCENE, new FragmentParam("滤镜", "FilterFragment", 21, R.layout.c0, R.layout.d7));
        fragmentParams.put(ProductType.EFFECT_ART, new FragmentParam("滤镜", "FilterFragment", 21, R.layout.c0, R.layout.d7));
        fragmentParams.put(ProductType.NB_NEWS, new FragmentParam("大片", "FilterFragment", 21, R.layout.c0, R.layout.cs));
        fragmentParams.put(ProductType.NB_KTV, new FragmentParam("大片", "FilterFragment", 21, R.layout.c0, R.layout.cs));
        // Collage types choose between page layouts c3, bx and by, paired with item layout cy or
        // cw.
        fragmentParams.put(ProductType.JIGSAW_SIMPLE, new FragmentParam("简约", "CollageFragment", 21, R.layout.c3, R.layout.cy));
        fragmentParams.put(ProductType.JIGSAW_SIMPLE_1_1, new FragmentParam("简约", "CollageFragment", 21, R.layout.c3, R.layout.cy));
        fragmentParams.put(ProductType.JIGSAW_SIMPLE_3_4, new FragmentParam("简约", "CollageFragment", 21, R.layout.c3, R.layout.cy));
        fragmentParams.put(ProductType.JIGSAW_JOINT, new FragmentParam("拼接", "CollageFragment", 21, R.layout.bx, R.layout.cy));
        fragmentParams.put(ProductType.JIGSAW_CLASSIC, new FragmentParam("经典", "CollageFragment", 21,R.layout.by, R.layout.cw));
        fragmentParams.put(ProductType.JIGSAW_BG, new FragmentParam("自由", "CollageFragment", 21,R.layout.by, R.layout.cw));
    }
}
