/*
 * Full-screen screen that hosts a DecorationListFragment for reordering products. The top bar's
 * back action and its right text button both finish with RESULT_OK, an ACCESSORY type path and id
 * -1. The right button first saves the order, but only if the fragment reports a finished drag. On
 * recreation it reuses the fragment already in the R.id.jh container instead of adding another
 * one.
 */
package cn.garrilix.motu.material.activity.sort;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;

import cn.garrilix.motu.layout.TopBarLayout;
import cn.garrilix.motu.material.utils.ProductType;
import cn.garrilix.motu.photowonder.BaseWonderFragmentActivity;

import com.baidu.photowonder.R;

public class DecorationSortActivity extends BaseWonderFragmentActivity implements TopBarLayout.OnBackClickListener {

    private cn.garrilix.motu.material.activity.sort.DecorationListFragment listFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.bb);

        TopBarLayout topBarLayout = (TopBarLayout) findViewById(R.id.ji);
        topBarLayout.setOnBackClickListener(this);
        // The right text button saves the order and then returns; the back action only returns, so
        // any reordering is dropped.
        View rightView = topBarLayout.createTextButton(R.string.jv);
        topBarLayout.setRightView(rightView);
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSortOrder();
                returnAccessoryResult();
            }
        });

        // After recreation the fragment manager has already restored the fragment, and adding
        // another would stack a second list in the same container.
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.jh);
        if (restored instanceof DecorationListFragment) {
            listFragment = (DecorationListFragment) restored;
        } else {
            showSortFragment(0);
        }
    }

    @Override
    public void onBackClick() {
        returnAccessoryResult();
    }

    /**
     * Reuses the launching intent, so the caller's own extras come back along with type and id.
     */
    private void returnAccessoryResult() {
        Intent intent = getIntent();
        intent.putExtra("type", ProductType.ACCESSORY.getPath());
        intent.putExtra("id", -1);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void saveSortOrder() {
        // Writes only when a fragment exists and a drag has ended, which keeps settings unchanged
        // for a screen the user only viewed.
        if (listFragment != null && listFragment.isDataChanged()) {
            listFragment.persistOrder();
        }
    }

    private void showSortFragment(int index) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        if (listFragment == null) {
            listFragment = new DecorationListFragment();
            // commitAllowingStateLoss lets this run after state has been saved.
            fragmentTransaction.add(R.id.jh, listFragment).show(listFragment)
                    .commitAllowingStateLoss();
        } else {
            // If a fragment already exists, one transaction swaps it for a fresh instance in the
            // same container, which reloads the list.
            cn.garrilix.motu.material.activity.sort.DecorationListFragment fragment = new cn.garrilix.motu.material.activity.sort.DecorationListFragment();
            fragmentTransaction.remove(listFragment).add(R.id.jh, fragment).show(fragment)
                    .commitAllowingStateLoss();
            listFragment = fragment;
        }
    }
}
