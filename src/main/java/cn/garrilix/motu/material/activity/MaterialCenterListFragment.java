/*
 * Lists collage templates for one product type, loading them off the main thread in manage mode
 * and otherwise using the parent's paged network fetch. In manage mode,
 * ProductUtils.loadCollageTemplates runs through a bolts Task, and its continuation runs on the UI
 * thread. That continuation updates the manager activity's button and the adapter footer, then
 * hands the list to appendProducts. appendProducts adds to the products list shared with the
 * adapter and shows the empty view when that list stays empty. refresh empties the list before the
 * parent reloads it.
 */
package cn.garrilix.motu.material.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import cn.garrilix.motu.material.model.ProductInformation;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.material.utils.ProductUtils;

import com.baidu.photowonder.R;
import com.thirdsrc.pulltorefresh.library.PullToRefreshBase;

import java.util.List;
import java.util.concurrent.Callable;

public class MaterialCenterListFragment extends MaterialListFragment {
    /**
     * Packs the options under the argument keys that MaterialListFragment.onCreate reads back.
     * supportFree is stored as from_edit and supportFrame as from_material_center, so callers must
     * keep that argument order. The type is saved by its path and rebuilt with
     * ProductUtils.getTypeByName.
     */
    public static MaterialCenterListFragment newInstance(ProductType productType, boolean manageMode, boolean supportFree, boolean supportFrame, int supportNum, FragmentFactory.FragmentParam param) {
        MaterialCenterListFragment fragment = new MaterialCenterListFragment();
        Bundle args = new Bundle();
        args.putBoolean("manage_mode", manageMode);
        args.putBoolean("from_edit", supportFree);
        args.putString("product_type", productType.getPath());
        args.putInt("support_num", supportNum);
        args.putBoolean("from_material_center", supportFrame);
        args.putParcelable("fragment_param", param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void refresh() {
        // The list must be emptied first because appendProducts adds to it rather than replacing
        // it; without this, each refresh would repeat every row.
        if (products != null && products.size() > 0) {
            products.clear();
        }

        super.refresh();
    }

    @Override
    protected void loadData() {
        if (manageMode) {
            if (gridView != null) {
                // Pull-to-refresh is switched off because the templates come back whole from a
                // single call, with no further pages to fetch.
                gridView.setMode(PullToRefreshBase.Mode.DISABLED);
            }

            setLoading(true);
            // The load runs on a background thread, and the continuation is posted to
            // Task.UI_THREAD_EXECUTOR so that views and the adapter are only touched on the UI
            // thread.
            Task.callInBackground(new Callable<List<ProductInformation>>() {
                @Override
                public List<ProductInformation> call() throws Exception {
                    return ProductUtils.loadCollageTemplates(mProductType, getActivity(), supportNum, fromMaterialCenter);
                }
            }).continueWith(new Continuation<List<ProductInformation>, Object>() {
                @Override
                public Object then(Task<List<ProductInformation>> task) throws Exception {
                    setLoading(false);

                    // An exception in the background call leaves the task faulted; the result is
                    // not read, and the empty view is shown instead.
                    if (task.isFaulted()) {
                        showEmptyView(true);
                        return null;
                    }

                    List<ProductInformation> products = task.getResult();

                    // 管理模式下,更新管理页的管理按钮
                    if (getActivity() != null && getActivity() instanceof MaterialManagerActivity) {
                        // && binds tighter than ||, so this holds in two cases: a visible
                        // joint-jigsaw page opened from the material center, or any simple-jigsaw
                        // type whatever its visibility. In both cases the button is enabled only
                        // if at least one template came back.
                        if (userVisible && fromMaterialCenter && mProductType == ProductType.JIGSAW_JOINT
                                || mProductType.isSimpleJigsaw()) {
                            ((MaterialManagerActivity) getActivity()).setManageEnabled(products.size() > 0);
                        }
                    }

                    // 添加EXTRA_ITEM
                    if (!fromMaterialCenter && (mProductType != ProductType.JIGSAW_CLASSIC)) {
                        // The adapter then reports one extra cell past the last product, and its
                        // synthetic template gets supportNum as its support number.
                        adapter.setFooterVisible(true);
                        adapter.setPlaceholderId(supportNum);
                    }

                    appendProducts(products, false);
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        } else {
            loadProducts();
        }
    }

    @Override
    protected void appendProducts(List<ProductInformation> newProducts, boolean hasMore) {
        super.appendProducts(newProducts, hasMore);

        // Runs after the parent has added the new items, so an empty result, or an early return
        // because the activity is gone, leaves the list empty and brings up the empty view.
        if (products != null && products.size() == 0) {
            showEmptyView(true);
        }
    }

    @Override
    protected void showEmptyView(boolean show) {
        if (contentView == null) {
            return;
        }

        // Before the stub has been inflated this lookup returns null, and that is how the first
        // show is told apart from later ones.
        View emptyView = contentView.findViewById(R.id.lk);

        if (show) {
            if (emptyView == null) {
                // Inflating a ViewStub swaps it for its layout; the icon and text are set only on
                // this inflation.
                ViewStub emptyViewStub = (ViewStub) contentView.findViewById(R.id.lj);
                if (emptyViewStub != null) {
                    View view = emptyViewStub.inflate();
                    ImageView emptyIcon = (ImageView)contentView.findViewById(R.id.o_);
                    emptyIcon.setImageResource(R.drawable.mj);
                    TextView emptyText = (TextView)contentView.findViewById(R.id.oa);
                    emptyText.setText(R.string.d7);
                    view.setVisibility(View.VISIBLE);
                }
            } else {
                if (emptyView.getVisibility() != View.VISIBLE) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // If the stub was never inflated there is nothing to hide, so the call does nothing.
            if (emptyView != null) {
                if (emptyView.getVisibility() == View.VISIBLE) {
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
    }
}
