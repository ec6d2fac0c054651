/*
 * Drives DecorationSortActivity through its DecorationListFragment. One test reorders the list,
 * confirms, and compares the saved JSON with the list. The other recreates the activity and counts
 * the list fragments. The first test reads the fragment's adapter and products fields directly and
 * calls onDragFinished as a finished drag would.
 */
package cn.garrilix.motu.material.activity.sort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.motu.layout.TopBarLayout;
import cn.garrilix.motu.material.model.ProductInformation;

import com.baidu.photowonder.R;

import java.util.Collections;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Decoration sort: a reordered list is saved as a JSON array of product ids in
 * setting/hot_sort_json when the user confirms; leaving with back saves nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class DecorationSortActivityTest {

    @Test
    public void confirmedOrderIsSavedAsJson() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppSettings.init(app);
        ActivityController<DecorationSortActivity> ac = Robolectric.buildActivity(DecorationSortActivity.class, new Intent()).setup();
        DecorationSortActivity activity = ac.get();
        DecorationListFragment list = (DecorationListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.jh);
        // Waits at most 300 rounds for the adapter. Each round idles the main looper and sleeps 10
        // ms so a list loaded off the main thread can arrive.
        for (int i = 0; i < 300 && list.adapter == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // at least the store's "more" entry (id 0); one more product makes an order to change
        ProductInformation extra = new ProductInformation();
        extra.mProductId = 42;
        list.products.add(extra);
        // Reversing puts 42 at index 0, which differs from the loaded order.
        Collections.reverse(list.products);
        list.onDragFinished();

        ((TopBarLayout) activity.findViewById(R.id.ji)).getRightView().performClick();

        // The saved array must match the list id for id, in list order.
        JSONArray saved = new JSONArray(app.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("hot_sort_json", ""));
        assertEquals(list.products.size(), saved.length());
        for (int i = 0; i < saved.length(); i++) {
            assertEquals(list.products.get(i).mProductId, saved.getInt(i));
        }
        assertEquals(42, saved.getInt(0));
        // Confirming also returns RESULT_OK with type accessory and finishes the activity.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("accessory", shadowOf(activity).getResultIntent().getStringExtra("type"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreatedScreenKeepsOneList() {
        AppSettings.init(RuntimeEnvironment.getApplication());
        ActivityController<DecorationSortActivity> ac = Robolectric.buildActivity(DecorationSortActivity.class, new Intent()).setup();
        ac.recreate();
        int lists = 0;
        // Only top-level fragments are counted. A restored list plus a newly added one would give
        // 2.
        for (Fragment f : ac.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof DecorationListFragment) {
                lists++;
            }
        }
        assertEquals(1, lists);
    }
}
