package cn.garrilix.gpucamera;

import jp.co.cyberagent.android.gpuimage.d;

/**
 * 滤镜条目封装
 * 包括 text, icon, et.al.
 */
public class FilterItem {

    /**
     * 滤镜名字标识
     */
    public String label;

    /**
     * 滤镜显示名字
     */
    public String name;

    /**
     * 滤镜图标
     */
    public int iconId;

    /**
     * GPUFilter 滤镜
     */
    public d gpuFilter;

    /**
     * 构造
     * @param label 滤镜ID
     * @param name 滤镜名称
     * @param iconId 滤镜图标ID
     * @param gpuFilter 滤镜引用
     */
    public FilterItem(final String label, final String name, final int iconId, final d gpuFilter) {
        this.label = label;
        this.name = name;
        this.iconId = iconId;
        // May be null. FilterManager creates items with null and sets this from createFilter each
        // time the item is selected.
        this.gpuFilter = gpuFilter;
    }
}
