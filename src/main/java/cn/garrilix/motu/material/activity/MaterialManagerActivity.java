/*
 * Shows one material category in manage mode. The type, support_num and is_from_edit extras pick
 * and configure a tab or list fragment for the container, and the top bar title is set for each
 * category. A right-hand button toggles between manage and done: entering edit mode hides the left
 * view and calls the EditModeListener, and leaving restores it and calls the NormalModeListener.
 * Back leaves edit mode if it is active and otherwise finishes. Finishing clears download
 * listeners and releases the request queue, and an OK result for request 100 is passed to the
 * caller.
 */
package cn.garrilix.motu.material.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.garrilix.lib.network.VolleyHttpWorker;
import cn.garrilix.motu.download.crypto.DesCipher;
import cn.garrilix.motu.layout.TopBarLayout;
import cn.garrilix.motu.material.activity.a.CollageTabFragment;
import cn.garrilix.motu.material.activity.a.EffectTabFragment;
import cn.garrilix.motu.material.activity.a.FrameTabFragment;
import cn.garrilix.motu.material.activity.a.StickerTabFragment;
import cn.garrilix.motu.material.download.DownloadManager;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.material.utils.ProductUtils;
import cn.garrilix.motu.photowonder.AutoFinishFragmentActivity;

import com.baidu.photowonder.R;

/**
 * Description : 素材管理界面
 */
public class MaterialManagerActivity extends AutoFinishFragmentActivity implements View.OnClickListener, TopBarLayout.OnBackClickListener {
    private TopBarLayout topBar;
    private View manageButton;
    private View doneButton;

    private EditModeListener editModeListener;
    private NormalModeListener normalModeListener;

    /**
     * Passed on only to collage fragments; 0 when the extra is absent.
     */
    private int supportNum;//支持素材数
    private boolean isFromEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup is only logged, and the activity stays open with whatever was
        // set up before it.
        try {
            setContentView(R.layout.dg);
            DesCipher.ensureLicensed(this);
            // Must run before showProductFragment, because createFragment calls methods on topBar.
            initTopBar();
            supportNum = getIntent().getIntExtra("support_num", 0);
            isFromEdit = getIntent().getBooleanExtra("is_from_edit", false);
            showProductFragment(ProductUtils.getTypeByName(getIntent().getStringExtra("type")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every finish path, whether from back or from relaying a result, so cleanup is
        // not tied to onDestroy.
        DownloadManager.getInstance().removeAllListeners();
        VolleyHttpWorker.releaseQueue(MaterialManagerActivity.this);
    }

    private void initTopBar() {
        topBar = (TopBarLayout) findViewById(R.id.ob);
        topBar.setOnBackClickListener(this);

        // 初始化“管理”和“完成”按钮
        manageButton = View.inflate(MaterialManagerActivity.this, R.layout.dj, null);
        ((TextView) manageButton).setText(R.string.i7);
        doneButton = View.inflate(MaterialManagerActivity.this, R.layout.dj, null);
        ((TextView) doneButton).setText(R.string.he);
        topBar.setRightView(manageButton);
        manageButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
    }

    public void showProductFragment(final ProductType productType) {
        BaseMaterialFragment fragment = createFragment(productType);
        // replace drops any fragment already in the container. commitAllowingStateLoss lets the
        // commit go through even after state has been saved, but the change is lost if the
        // activity is restored.
        this.getSupportFragmentManager().beginTransaction().replace(R.id.ew, fragment).show(fragment).commitAllowingStateLoss();
    }

    private BaseMaterialFragment createFragment(final ProductType productType) {
        int titleId;
        BaseMaterialFragment fragment;

        // Each listed branch sets titleId. Tab categories also hide the top bar underline, while
        // bubble, scrawl and mosaic list fragments are bound to this activity instead. The default
        // case gives a null fragment and title 0.
        switch (productType) {
            case STICKER:
            case ACCESSORY:
            case TEXT:
            case HOT:
                //贴图版
                titleId = R.string.hy;
                topBar.setUnderlineVisible(false);
                fragment = StickerTabFragment.newInstance(productType, true, isFromEdit);
                break;

            case FRAME_N:
            case FRAME_HV:
                //边框版
                titleId = R.string.i1;
                topBar.setUnderlineVisible(false);
                fragment = FrameTabFragment.newInstance(productType, true, isFromEdit);
                break;

            case JIGSAW_SIMPLE:
            case JIGSAW_JOINT:
            case JIGSAW_CLASSIC:
            case JIGSAW_F:
            case JIGSAW_BG:
            case JIGSAW_SIMPLE_1_1:
            case JIGSAW_SIMPLE_3_4:
                //拼图版
                titleId = R.string.i2;
                topBar.setUnderlineVisible(false);
                fragment = CollageTabFragment.newInstance(productType, supportNum, true, isFromEdit);
                break;

            // The cast assumes the factory returns a MaterialListFragment for these types, so
            // bindActivity can be called on it.
            case BUBBLE:
                //气泡版
                fragment = FragmentFactory.createFragment(ProductType.BUBBLE, true, isFromEdit);
                ((MaterialListFragment) fragment).bindActivity(this);
                titleId = R.string.hz;
                break;

            case SCRAWL:
                //涂鸦版
                fragment = FragmentFactory.createFragment(ProductType.SCRAWL, true, isFromEdit);
                ((MaterialListFragment) fragment).bindActivity(this);
                titleId = R.string.i4;
                break;

            case MOSAIC:
                //马赛克版
                fragment = FragmentFactory.createFragment(ProductType.MOSAIC, true, isFromEdit);
                ((MaterialListFragment) fragment).bindActivity(this);
                titleId = R.string.i3;
                break;

            case EFFECT_ART:
            case EFFECT_PORTRAIT:
            case EFFECT_CLASSIC:
            case EFFECT_SCENE:
                //特效版
                titleId = R.string.i0;
                topBar.setUnderlineVisible(false);
                fragment = EffectTabFragment.newInstance(productType, true, isFromEdit);
                break;
            default:
                fragment = null;
                titleId = 0;
                break;
        }

        setTopBarTitle(titleId);
        return fragment;
    }

    private void setTopBarTitle(int titleId) {
        topBar.setOnBackClickListener(this);
        topBar.setTitle(titleId);
    }

    @Override
    public void onBackClick() {
        // 编辑模式下的点击返回，为取消编辑
        if (topBar.getRightView() == doneButton) {
            topBar.setRightView(manageButton);
            topBar.setTitle(0);
            topBar.getLeftView().setVisibility(View.VISIBLE);
            normalModeListener.onClicked();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Handled here without calling super, so the default back behaviour does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackClick();
            return false;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result for request 100 is forwarded with the same data to this activity's caller,
        // and then the screen closes; all other results are ignored.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        View rightView = topBar.getRightView();

        // Both buttons come from one layout and so share an id, which means the id check only
        // confirms that a right-slot button was clicked. Identity with manageButton then decides
        // the direction. Nothing happens until both mode listeners are registered.
        if (viewId == rightView.getId() && editModeListener != null && normalModeListener != null) {
            if (rightView == manageButton) {
                // 右边显示完成，设置标题，进入编辑模式
                topBar.setRightView(doneButton);
                topBar.setTitle(R.string.i8);
                topBar.getLeftView().setVisibility(View.INVISIBLE);
                editModeListener.onClicked();
            } else {
                topBar.setRightView(manageButton);
                topBar.setTitle(0);
                topBar.getLeftView().setVisibility(View.VISIBLE);
                normalModeListener.onClicked();
            }
        }
    }

    /**
     * 设置管理按钮是否可点击及其文字颜色
     */
    public void setManageEnabled(boolean enabled) {
        // Null until initTopBar has run, in which case the call does nothing.
        if (manageButton != null) {
            manageButton.setEnabled(enabled);

            // Disabled text uses colour df and enabled text uses dc, so the look follows the
            // enabled state.
            if (!enabled) {
                ((TextView) manageButton).setTextColor(getResources().getColor(R.color.df));
            } else {
                ((TextView) manageButton).setTextColor(getResources().getColor(R.color.dc));
            }
        }
    }

    public void setEditModeListener(EditModeListener editModeChangeListener) {
        // This listener and the normal-mode one must both be set before the manage toggle
        // responds.
        this.editModeListener = editModeChangeListener;
    }

    public void setNormalModeListener(NormalModeListener normalModeChangeListener) {
        this.normalModeListener = normalModeChangeListener;
    }

    //编辑-正常 回调
    public static interface EditModeListener {
        public void onClicked();
    }

    public static interface NormalModeListener {
        public void onClicked();
    }
}
