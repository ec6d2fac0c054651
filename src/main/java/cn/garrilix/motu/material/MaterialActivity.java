/*
 * Hosts the material picker screen: it sets up a top bar and adds a PicksFragment that is told
 * whether the screen was opened from the editor, and it opens a secondary screen for one product
 * type. When the screen finishes, it detaches every listener from the tasks in the shared
 * DownloadManager and calls VolleyHttpWorker.releaseQueue for this activity.
 */
package cn.garrilix.motu.material;

import android.content.Intent;
import android.os.Bundle;

import cn.garrilix.lib.network.VolleyHttpWorker;
import cn.garrilix.motu.download.crypto.DesCipher;
import cn.garrilix.motu.layout.TopBarLayout;
import cn.garrilix.motu.material.activity.MaterialSecondaryActivity;
import cn.garrilix.motu.material.activity.picks.PicksFragment;
import cn.garrilix.motu.material.download.DownloadManager;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.photowonder.AutoFinishFragmentActivity;

import com.baidu.photowonder.R;

public class MaterialActivity extends AutoFinishFragmentActivity implements
        TopBarLayout.OnBackClickListener {
    private boolean fromEdit;

    private TopBarLayout topBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup sits in one try, so an exception from any step, including the DesCipher call,
        // skips the remaining steps and leaves the screen without its fragment instead of
        // crashing.
        try {
            setContentView(R.layout.de);
            DesCipher.ensureLicensed(this);
            fromEdit = this.getIntent().getBooleanExtra("is_from_edit", false);
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        topBar = (TopBarLayout) findViewById(R.id.o9);
        topBar.setOnBackClickListener(this);
        topBar.setBackgroundResource(R.color.w);
        topBar.setTitle(R.string.hf);
        PicksFragment pf = PicksFragment.newInstance(fromEdit);
        getSupportFragmentManager().beginTransaction().add(R.id.ew, pf)
                .show(pf).commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Tasks keep downloading; only their listeners are dropped, so no more progress reaches
        // this screen's views.
        DownloadManager.getInstance().removeAllListeners();
        VolleyHttpWorker.releaseQueue(this);
    }

    @Override
    public void onBackClick() {
        // Routed through finish so the listener cleanup there also runs for the top-bar back
        // button.
        finish();
    }

    public void startSecondaryActivity(ProductType type) {
        Intent intent = new Intent(this, MaterialSecondaryActivity.class);
        // The receiver gets the type's path string, not the enum value.
        intent.putExtra("type", type.getPath());
        startActivity(intent);
    }
}
