package cn.garrilix.motu.material.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.garrilix.lib.UmengCount;
import cn.garrilix.lib.PageRouter;
import cn.garrilix.lib.network.VolleyHttpWorker;
import cn.garrilix.motu.download.crypto.DesCipher;
import cn.garrilix.motu.layout.TopBarLayout;
import cn.garrilix.motu.material.activity.a.CollageTabFragment;
import cn.garrilix.motu.material.activity.a.EffectTabFragment;
import cn.garrilix.motu.material.activity.a.FrameTabFragment;
import cn.garrilix.motu.material.activity.a.MaterialTabFragment;
import cn.garrilix.motu.material.activity.a.StickerTabFragment;
import cn.garrilix.motu.material.download.DownloadManager;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.material.utils.ProductUtils;
import cn.garrilix.motu.photowonder.AutoFinishFragmentActivity;

import com.baidu.photowonder.R;

/**
 * Browses one material category. onCreate reads is_from_edit, handles any jump or jumptype extra
 * by starting the detail or manage screen, and then builds the top bar and the category's tab or
 * list fragment. The top bar's right text opens MaterialManagerActivity for the current category
 * with request code 100, and an OK result from it is handed back to this activity's caller. Back
 * always finishes with OK and returns the launch intent, with the category path and id -1 added.
 * onNewIntent re-runs jump handling only for intents without a type extra.
 */
public class MaterialSecondaryActivity extends AutoFinishFragmentActivity implements TopBarLayout.OnBackClickListener{

    private TopBarLayout topBar;
    private ProductType mProductType;
    private int supportNum;
    private boolean isFromEdit;

    private final String downloadGuideKey = "simple_download_guide";
    //当前展示的素材Fragment
    private BaseMaterialFragment currentFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.dk);
            DesCipher.ensureLicensed(this);
            // Must be read before handleJumpIntent, which forwards it to the detail screen.
            isFromEdit = getIntent().getBooleanExtra("is_from_edit", false);
            // Jump handling starts its target screen before this activity has built its own top
            // bar and fragment, and setup then carries on underneath.
            handleJumpIntent(getIntent());
            initTopBar();
            // Kept so that onBackClick can return this category's path.
            mProductType = ProductUtils.getTypeByName(getIntent().getStringExtra("type"));
            supportNum = getIntent().getIntExtra("support_num", 0);
            showProductFragment(mProductType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Intents carrying a type are ignored. Only type-less ones go to jump handling, and the
        // category already shown never changes here.
        if (TextUtils.isEmpty(intent.getStringExtra("type"))) {
            handleJumpIntent(intent);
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
        // Cleanup runs on every finish path, including back and relaying the manager screen's
        // result.
        DownloadManager.getInstance().removeAllListeners();
        VolleyHttpWorker.releaseQueue(MaterialSecondaryActivity.this);
    }

    private void initTopBar() {
        topBar = (TopBarLayout) findViewById(R.id.ob);
        topBar.setOnBackClickListener(this);
    }

    public void showProductFragment(final ProductType productType) {
        // Remembered so that the right-hand button can read the shown fragment's category.
        currentFragment = createFragment(productType);
        this.getSupportFragmentManager().beginTransaction().replace(R.id.ew, currentFragment).show(currentFragment).commitAllowingStateLoss();
    }

    private BaseMaterialFragment createFragment(final ProductType productType) {
        // These defaults stay in place for types not listed, so setupTopBar gets resource id 0 and
        // replace gets a null fragment.
        int titleId = 0;
        int rightTextId = 0;
        BaseMaterialFragment fragment = null;
        switch (productType) {
            case STICKER:
            case ACCESSORY:
            case TEXT:
            case HOT:
                //贴图版
                titleId = R.string.j5;
                // titleId heads the page, and rightTextId labels the button that opens the manager
                // screen for this category.
                rightTextId = R.string.hy;
                topBar.setUnderlineVisible(false);
                fragment = StickerTabFragment.newInstance(productType, false, isFromEdit);
                break;
            case FRAME_N:
            case FRAME_HV:
                //边框版
                titleId = R.string.j7;
                rightTextId = R.string.i1;
                topBar.setUnderlineVisible(false);
                fragment = FrameTabFragment.newInstance(productType, false, isFromEdit);
                break;
            case JIGSAW_SIMPLE:
            case JIGSAW_JOINT:
            case JIGSAW_CLASSIC:
            case JIGSAW_F:
            case JIGSAW_BG:
            case JIGSAW_SIMPLE_1_1:
            case JIGSAW_SIMPLE_3_4:
                //拼图版
                titleId = R.string.j8;
                rightTextId = R.string.i2;
                topBar.setUnderlineVisible(false);
                fragment = CollageTabFragment.newInstance(productType, supportNum, false, isFromEdit);
                break;
            // List categories leave the underline as it is and are not bound to an activity,
            // unlike in the manager screen.
            case BUBBLE:
                //气泡版
                rightTextId = R.string.hz;
                fragment = FragmentFactory.createFragment(ProductType.BUBBLE, false, isFromEdit);
                titleId = R.string.jb;
                break;
            case SCRAWL:
                //涂鸦版
                rightTextId = R.string.i4;
                fragment = FragmentFactory.createFragment(ProductType.SCRAWL, false, isFromEdit);
                titleId = R.string.ja;
                break;
            case MOSAIC:
                //马赛克版
                rightTextId = R.string.i3;
                fragment = FragmentFactory.createFragment(ProductType.MOSAIC, false, isFromEdit);
                titleId = R.string.j9;
                break;
            case EFFECT_ART:
            case EFFECT_PORTRAIT:
            case EFFECT_CLASSIC:
            case EFFECT_SCENE:
                //特效版
                titleId = R.string.j6;
                rightTextId = R.string.i0;
                topBar.setUnderlineVisible(false);
                fragment = EffectTabFragment.newInstance(productType, false, isFromEdit);
                break;
        }

        setupTopBar(titleId, rightTextId);
        return fragment;
    }


    private void setupTopBar(int titleId, int productTypeId) {

        // A new right view is inflated on each call and replaces the previous one in the top bar.
        TextView textView = (TextView) View.inflate(MaterialSecondaryActivity.this, R.layout.dj, null);
        textView.setText(productTypeId);
        topBar.setRightView(textView);

        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MaterialSecondaryActivity.this, MaterialManagerActivity.class);
                // Stays empty unless the current fragment is a tab or list fragment; otherwise it
                // carries that fragment's type path, which the manager maps back with
                // getTypeByName.
                String type = "";
                if (currentFragment instanceof MaterialTabFragment){
                    type = ((MaterialTabFragment) currentFragment).getProductType().getPath();
                }else if (currentFragment instanceof MaterialListFragment){
                    type = ((MaterialListFragment) currentFragment).getProductType().getPath();
                }
               intent.putExtra("type", type);

                intent.putExtra("support_num", supportNum);
                intent.putExtra("is_from_edit", isFromEdit);

                // Request code 100 matches onActivityResult, which relays an OK result and
                // finishes.
                startActivityForResult(intent, 100);

                // The analytics label ends with the type path, so the event records which category
                // was opened.
                UmengCount.onEvent(MaterialSecondaryActivity.this,
                        "\u7d20\u6750\u4e2d\u5fc3-\u5404\u7c7b\u7d20\u6750\u7ba1\u7406\u9875\u9762\u7684\u5c55\u73b0\u91cf",
                        "\u70b9\u51fb\u7ba1\u7406\u6309\u94ae\u8fdb\u5165 " + type);
            }
        });

        // Replaces the top bar's left view. When launched from edit, its text becomes string jv,
        // and a click takes the same onBackClick path as the back key.
        TextView textView1 = (TextView) View.inflate(MaterialSecondaryActivity.this, R.layout.dl, null);
        Intent intent = getIntent();
        if (intent.getBooleanExtra("is_from_edit", false)) {
            textView1.setText(getString(R.string.jv));
        }
        topBar.setLeftView(textView1);
        textView1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });
        topBar.setTitle(titleId);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackClick();
            // Returns true to consume the key without calling super, so only onBackClick handles
            // back.
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void onBackClick() {
        // The launching intent is reused as the result data, so the caller gets its own extras
        // back, with type set to the current path and id set to -1.
        Intent intent = getIntent();
        intent.putExtra("type", mProductType.getPath());
        intent.putExtra("id", -1);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    /**
     * 处理intent中的跳转参数
     */
    private void handleJumpIntent(Intent intent) {
        String idString = intent.getStringExtra("jump");
        if (!TextUtils.isEmpty(idString)) {
            // A non-numeric jump value is logged and the detail screen still opens with id -1; for
            // example "42" gives 42 and "abc" gives -1.
            int id = -1;

            try {
                id = Integer.parseInt(idString);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            Intent detailIntent = new Intent(this, MaterialDetailActivity.class);
            detailIntent.putExtra("material_id", id);
            detailIntent.putExtra("is_from_edit", isFromEdit);
            startActivity(detailIntent);
            // Both jump paths report the incoming intent through PageRouter.trackViewIntent.
            PageRouter.trackViewIntent(this, intent);
        } else {
            // Checked only when jump is empty. Only jumptype is put on the manager intent, so
            // type, support_num and is_from_edit fall back to the manager's defaults.
            idString = intent.getStringExtra("jumptype");
            if (!TextUtils.isEmpty(idString)) {
                Intent materialManagerIntent = new Intent(this, MaterialManagerActivity.class);
                materialManagerIntent.putExtra("jumptype", idString);
                startActivity(materialManagerIntent);
                PageRouter.trackViewIntent(this, intent);
                UmengCount.onEvent(this,
                        "\u7d20\u6750\u4e2d\u5fc3-\u5404\u7c7b\u7d20\u6750\u7ba1\u7406\u9875\u9762\u7684\u5c55\u73b0\u91cf",
                        "\u6d88\u606f\u63a8\u9001\u8fdb\u7ba1\u7406\u9875");
            }
        }
    }
}
