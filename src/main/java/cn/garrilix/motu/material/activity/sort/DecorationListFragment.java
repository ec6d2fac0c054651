/*
 * Shows a draggable list of products and saves their order as a JSON array of product ids.
 * initList hides the list and posts message 0 to LoadHandler on a background HandlerThread. That
 * handler fetches the home product list into the shared products field, then sends message 2 to
 * mHandler, which wraps products in a ProductListAdapter and shows the list. When a drag ends,
 * dataChanged is set, and a later persistOrder call stores the ids under mProductType. onDestroy
 * calls release, which detaches the adapter and quits the loader thread.
 */
package cn.garrilix.motu.material.activity.sort;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.logging.Logger2;
import cn.garrilix.motu.layout.DragListView;
import cn.garrilix.motu.layout.ProductListAdapter;
import cn.garrilix.motu.material.activity.BaseMaterialFragment;
import cn.garrilix.motu.material.model.ProductInformation;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.material.utils.ProductUtils;

import com.baidu.photowonder.R;

import java.util.List;

import org.json.JSONArray;

public class DecorationListFragment extends BaseMaterialFragment implements DragListView.DragDataChangedListener {
    protected String logTag2 = "SortDecorationFragment";
    protected DragListView listView = null;
    protected ProductListAdapter adapter;
    protected List<ProductInformation> products = null;
    protected HandlerThread loaderThread = null;
    protected Handler loadHandler;
    /**
     * Chooses the AppSettings key that persistOrder writes under; it starts as HOT and nothing in
     * this class changes it.
     */
    protected ProductType mProductType = ProductType.HOT;
    protected int sortIndex = 0;
    protected int layoutId = R.layout.bc;

    /**
     * Set by the first finished drag and never reset here, so once true it stays true for the life
     * of the fragment.
     */
    protected boolean dataChanged = false;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // for the first time
        if (contentView == null) {
            // contentView survives view recreation, so inflating, wiring the drag listener and the
            // first load happen only once per fragment instance.
            contentView = (ViewGroup) inflater.inflate(layoutId, container, false);

            listView = (DragListView) contentView.findViewById(R.id.jj);
            listView.setDragDataChangedListener(this);

            initList();
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    public void initList() {
        // The thread is created lazily; release sets it back to null, so a call after release
        // starts a new thread and handler.
        if (loaderThread == null) {
            loaderThread = new HandlerThread("init_list");
            loaderThread.start();
            loadHandler = new LoadHandler(loaderThread.getLooper());
        }

        // The list stays hidden until mHandler installs the adapter, so an empty or stale list is
        // never shown while loading.
        listView.setVisibility(View.INVISIBLE);
        // What 0 matches LoadHandler.CMD_INIT_ALL, the only command that handler acts on.
        Message message = loadHandler.obtainMessage(0);
        loadHandler.sendMessage(message);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger2.i(logTag2, "onDestroy(): quit");
        release();
    }

    public void release() {
        if (listView != null) {
            listView.setAdapter(null);
        }

        if (adapter != null) {
            adapter = null;
        }

        // quit stops the looper and drops any load messages still queued; the fields are cleared
        // so that initList can start over.
        if (loaderThread != null) {
            loaderThread.quit();
        }
        loaderThread = null;
        loadHandler = null;
    }

    private class LoadHandler extends Handler {
        protected static final int CMD_INIT_ALL = 0;

        private LoadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case CMD_INIT_ALL:
                    if (products != null) {
                        products.clear();
                        products = null;
                    }
                    // Runs on the loader thread; mHandler reads the new list only after the
                    // message below arrives.
                    products = ProductUtils.getHomeProductList(getActivity());

                    mHandler.sendEmptyMessage(2);
                    break;
            }
        }
    }

    @Override
    public void onDragFinished() {
        dataChanged = true;
    }


    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * adapter and visibility changes happen there; only what 2 is handled.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 2:
                    if (listView.getVisibility() != View.VISIBLE) {
                        listView.setVisibility(View.VISIBLE);
                    }
                    // A fresh adapter is built on every load, so no adapter keeps a reference to a
                    // list that LoadHandler has cleared.
                    adapter = new ProductListAdapter(getActivity(), products);
                    listView.setAdapter(adapter);
                    break;
            }
        }
    };

    /**
     * Ids are written in the order the products list holds when called; for ids 5, 9, 2 the stored
     * string is [5,9,2]. products must already be loaded, because a null list throws here.
     */
    public void persistOrder() {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < products.size(); i++) {
            jsonArray.put(products.get(i).mProductId);
        }

        AppSettings.setProductSortJson(mProductType, jsonArray.toString());
    }
}
