package cn.garrilix.motu.photowonder;

import com.baidu.photowonder.R;

/**
 * Styleable attribute arrays of the app's custom views (declared in res/values/attrs_camera.xml).
 * Callers read the values by index: the index is the attr's place in its declare-styleable.
 */
public class AttrIds {

    public static class ProcessBtnAttrs {

        /** 0 filter key, 1 icon resource, 2 label. */
        public static final int[] FilterView = R.styleable.FilterView;

        /** 0 layout resource, 1 style number, 2 horizontal. */
        public static final int[] DownloadProcessBtn = R.styleable.DownloadProcessBtn;

        /** 0 item layout resource. */
        public static final int[] MaterialItemWidget = R.styleable.MaterialItemWidget;
    }
}
