/*
 * Hosts four collage template fragments (simple, joint, classic, free) behind tab views and picks
 * the first one from the "type" intent extra. Each fragment is created lazily by tag through
 * createFragment, added to one container and switched by hide/show, with currentFragment holding
 * the visible one. The "more" button opens MaterialSecondaryActivity for result with request code
 * 11. On return, the top image is updated, a chosen template is passed back to the caller when the
 * activity was opened from edit, and each fragment held in the fields is refreshed.
 */
package cn.garrilix.motu.collage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.lib.UmengCount;
import cn.garrilix.motu.layout.TopBarLayout;
import cn.garrilix.motu.material.activity.BaseMaterialFragment;
import cn.garrilix.motu.material.activity.FragmentFactory;
import cn.garrilix.motu.material.activity.MaterialCenterListFragment;
import cn.garrilix.motu.material.activity.MaterialSecondaryActivity;
import cn.garrilix.motu.material.model.ProductInformation;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.material.utils.ProductUtils;
import cn.garrilix.motu.photowonder.BaseWonderFragmentActivity;

import com.baidu.photowonder.R;

/**
 * 拼图模板选择界面
 */
public class CollageTemplateSelectActivity extends BaseWonderFragmentActivity
        implements View.OnClickListener, TopBarLayout.OnBackClickListener {
    private TopBarLayout topBarLayout;
    /**
     * Assigned only by createFragment, so each stays null until its tab is first created;
     * refreshFragments skips the null ones.
     */
    private BaseMaterialFragment simpleFragment, jointFragment, classicFragment, freeFragment;
    private int supportNum;
    private Fragment currentFragment;
    private boolean fromEdit;
    private final String simpleSelectGuide = "simple_select_guide";
    /**
     * Used when the intent carries no "type" extra; it also decides which fragment shows first.
     */
    private ProductType productType = ProductType.JIGSAW_SIMPLE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFormat(PixelFormat.RGBA_8888);

        setContentView(R.layout.a1);
        cn.garrilix.lib.donwload.DownloadHelper.init(this);

        // Defaults to 0 when absent and is passed on to every fragment and to the material center.
        supportNum = getIntent().getIntExtra("support_num", 0);

        String typePath = getIntent().getStringExtra("type");
        if (!TextUtils.isEmpty(typePath)) {
            productType = ProductUtils.getTypeByName(typePath);
        }
        fromEdit = getIntent().getBooleanExtra("is_from_edit", false);

        // Must follow the intent reads, since createFragment uses productType, fromEdit and
        // supportNum.
        initViews();
        showInitialFragment();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        topBarLayout = (TopBarLayout) findViewById(R.id.ev);
        topBarLayout.setTitle(R.string.j8);
        topBarLayout.setOnBackClickListener(this);

        findViewById(R.id.ey).setOnClickListener(this);
        findViewById(R.id.f0).setOnClickListener(this);
        findViewById(R.id.f1).setOnClickListener(this);
        findViewById(R.id.f2).setOnClickListener(this);
        findViewById(R.id.f3).setOnClickListener(this);

        updateTopImage();
    }

    /**
     * 更新图片
     */
    private void updateTopImage() {
        // The same image view shows one drawable when jigsaw products are owned and another
        // otherwise.
        if (AppSettings.hasOwnedJigsawProducts()) {
            ((ImageView)findViewById(R.id.ez)).setImageResource(R.drawable.mx);
        } else {
            ((ImageView)findViewById(R.id.ez)).setImageResource(R.drawable.bz);
        }
    }

    /**
     * 显示初始的Fragment
     */
    private void showInitialFragment() {
        String tag = "simple_fragment_tag";
        // The three simple jigsaw types share the simple tab; types not listed keep the default
        // simple tag without marking any tab selected.
        switch (productType) {
            case JIGSAW_SIMPLE:
            case JIGSAW_SIMPLE_1_1:
            case JIGSAW_SIMPLE_3_4:
                tag = "simple_fragment_tag";
                setTabSelected(R.id.f0, true);
                break;
            case JIGSAW_CLASSIC:
                tag = "classic_fragment_tag";
                setTabSelected(R.id.f2, true);
                break;
            case JIGSAW_JOINT:
                tag = "joint_fragment_tag";
                setTabSelected(R.id.f1, true);
                break;
            case JIGSAW_BG:
                tag = "free_fragment_tag";
                setTabSelected(R.id.f3, true);
                break;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // A fragment already registered under the tag is reused and only shown; a new one is added
        // first.
        currentFragment = fragmentManager.findFragmentByTag(tag);
        if (currentFragment == null) {
            currentFragment = createFragment(tag);

            fragmentTransaction.add(R.id.ew, currentFragment, tag);
        }

        fragmentTransaction.show(currentFragment).commitAllowingStateLoss();
    }

    /**
     * For a tag not yet created, the fragment is added, shown and committed in the first branch,
     * and currentFragment is updated there. The second check then fails, so the transaction is
     * never committed twice. For a tag that is already visible, nothing happens.
     */
    private void switchFragment(String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment targetFragment = fragmentManager.findFragmentByTag(tag);
        if (targetFragment == null) {
            targetFragment = createFragment(tag);
            fragmentTransaction.add(R.id.ew, targetFragment, tag);

            fragmentTransaction.hide(currentFragment).show(targetFragment).commitAllowingStateLoss();
            currentFragment = targetFragment;
        }

        if (targetFragment != currentFragment) {

            fragmentTransaction.hide(currentFragment).show(targetFragment).commitAllowingStateLoss();
            currentFragment = targetFragment;
        }
    }

    /**
     * The simple tag keeps the incoming type when it is a simple jigsaw variant (for example
     * JIGSAW_SIMPLE_3_4) and otherwise uses JIGSAW_SIMPLE. Any tag not matched falls through to
     * the free fragment.
     */
    private BaseMaterialFragment createFragment(String tag) {
        BaseMaterialFragment fragment;
        if (tag.equals("simple_fragment_tag")) {
            if (productType.isSimpleJigsaw()) {
                simpleFragment = FragmentFactory.createFragment(productType, true, fromEdit, false, supportNum);
            } else {
                simpleFragment = FragmentFactory.createFragment(ProductType.JIGSAW_SIMPLE, true, fromEdit, false, supportNum);
            }
            fragment = simpleFragment;
        } else if (tag.equals("joint_fragment_tag")) {
            jointFragment = FragmentFactory.createFragment(ProductType.JIGSAW_JOINT, true, fromEdit, false, supportNum);
            fragment = jointFragment;
        } else if (tag.equals("classic_fragment_tag")) {
            classicFragment = FragmentFactory.createFragment(ProductType.JIGSAW_CLASSIC, true, fromEdit, false, supportNum);
            fragment = classicFragment;
        } else {
            freeFragment = FragmentFactory.createFragment(ProductType.JIGSAW_BG, true, fromEdit, false, supportNum);
            fragment = freeFragment;
        }
        return fragment;
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengCount.trackPageView(this, "进入拼图");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Each tab switches its fragment, then clears the other three tabs and marks itself
        // selected.
        switch (v.getId()) {
            // 简拼Tab
            case R.id.f0:
                switchFragment("simple_fragment_tag");
                findViewById(R.id.f1).setSelected(false);
                findViewById(R.id.f2).setSelected(false);
                findViewById(R.id.f3).setSelected(false);
                setTabSelected(R.id.f0, true);
                break;
            // 拼接Tab
            case R.id.f1:
                switchFragment("joint_fragment_tag");
                findViewById(R.id.f0).setSelected(false);
                findViewById(R.id.f2).setSelected(false);
                findViewById(R.id.f3).setSelected(false);
                setTabSelected(R.id.f1, true);
                break;
            // 经典Tab
            case R.id.f2:
                switchFragment("classic_fragment_tag");
                findViewById(R.id.f0).setSelected(false);
                findViewById(R.id.f1).setSelected(false);
                findViewById(R.id.f3).setSelected(false);
                setTabSelected(R.id.f2, true);
                break;
            // 自由Tab
            case R.id.f3:
                switchFragment("free_fragment_tag");
                findViewById(R.id.f0).setSelected(false);
                findViewById(R.id.f1).setSelected(false);
                findViewById(R.id.f2).setSelected(false);
                setTabSelected(R.id.f3, true);
                break;

            // 更多拼图
            case R.id.ey:
                UmengCount.onEvent(this, "选择模板页面点击", "更多拼图");
                // Always opens the store at JIGSAW_SIMPLE, whichever tab is active.
                openMaterialCenter(ProductType.JIGSAW_SIMPLE);

                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every result, so the top image reflects ownership after any returning activity.
        updateTopImage();
        if (requestCode == 11) {
            // A template picked in the store is handed back to this activity's caller only when
            // opened from edit; the fragments are still refreshed before finish takes effect.
            if (resultCode == Activity.RESULT_OK && fromEdit) {
                ProductInformation productInfo = (ProductInformation) data.getSerializableExtra("material_model");
                if (productInfo != null) {
                    Intent intent = new Intent(CollageTemplateSelectActivity.this, CollageTemplateSelectActivity.class);
                    intent.putExtra("material_model", productInfo);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
            // 返回后刷新各Fragment
            refreshFragments();
        }
    }

    /**
     * Each non-null fragment is cast to MaterialCenterListFragment before refresh.
     */
    private void refreshFragments() {
        if (simpleFragment != null) {
            ((MaterialCenterListFragment) simpleFragment).refresh();
        }
        if (jointFragment != null) {
            ((MaterialCenterListFragment) jointFragment).refresh();
        }
        if (classicFragment != null) {
            ((MaterialCenterListFragment) classicFragment).refresh();
        }
        if (freeFragment != null) {
            ((MaterialCenterListFragment) freeFragment).refresh();
        }
    }

    /**
     * 设置某个Tab的选中状态
     */
    private void setTabSelected(int selectedTabId, boolean selected) {
        findViewById(selectedTabId).setSelected(selected);
    }

    /**
     * 打开素材界面
     */
    private void openMaterialCenter(ProductType productType) {
        // Passes the edit flag, type path and supportNum under the same keys this activity reads.
        // Request code 11 is the one onActivityResult checks.
        Intent intent = new Intent(CollageTemplateSelectActivity.this, MaterialSecondaryActivity.class);
        intent.putExtra("is_from_edit", fromEdit);

        intent.putExtra("type", productType.getPath());

        intent.putExtra("support_num", supportNum);
        startActivityForResult(intent, 11);

        UmengCount.onEvent(CollageTemplateSelectActivity.this, "素材中心-进入商店", "来源场景" + productType.getPath());
    }
}
