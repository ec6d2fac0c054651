/*
 * Checks that choosing a bundled template in the template chooser passes it to the image picker.
 * The test opens the activity and waits for the background load by polling the grid's adapter
 * while idling the main looper. It takes the first entry that is a CollageTemplate and clicks it
 * through the GridView. It then compares the id and type carried by the started picker intent with
 * the chosen product.
 */
package cn.garrilix.motu.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import cn.garrilix.motu.collage.model.CollageTemplate;
import cn.garrilix.motu.imagepicker.ImagePickerActivity;
import cn.garrilix.motu.material.activity.ProductGridAdapter;
import cn.garrilix.motu.material.model.ProductInformation;

import com.baidu.photowonder.R;
import com.thirdsrc.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollageTemplateSelectActivityTest {

    /** The simple tab lists the bundled templates (loaded in the background); a tap opens the picker with it. */
    @Test
    public void aTemplateTappedInTheSimpleTabOpensThePickerInCollageModeWithIt() throws Exception {
        CollageTemplateSelectActivity activity =
                Robolectric.buildActivity(CollageTemplateSelectActivity.class).setup().get();
        // The tab f0 must already be selected on launch, before any tap.
        assertTrue(activity.findViewById(R.id.f0).isSelected());

        // The grid lives in la inside the page ew, and the plain GridView is reached through
        // getRefreshableView.
        PullToRefreshGridView grid = (PullToRefreshGridView) activity.findViewById(R.id.ew).findViewById(R.id.la);
        GridView gridView = (GridView) grid.getRefreshableView();
        ProductGridAdapter adapter = null;
        int position = -1;
        // Makes up to 100 passes with 50 ms sleeps, about 5 s, and stops once a template is found.
        // The adapter is read afresh each pass because it may not yet be a ProductGridAdapter.
        for (int wait = 0; wait < 100 && position < 0; wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            ListAdapter current = gridView.getAdapter();
            if (current instanceof ProductGridAdapter) {
                adapter = (ProductGridAdapter) current;
                for (int i = 0; i < adapter.getCount() && position < 0; i++) {
                    // Grid entries of other product kinds are skipped, so position points at the
                    // first template.
                    if (adapter.getProduct(i) instanceof CollageTemplate) {
                        position = i;
                    }
                }
            }
            if (position < 0) {
                Thread.sleep(50);
            }
        }
        assertTrue("no template listed", position >= 0);
        ProductInformation chosen = adapter.getProduct(position);

        // A view built by the adapter serves as the clicked view. performItemClick invokes the
        // item click listener with that position and id.
        View item = adapter.getView(position, null, gridView);
        gridView.performItemClick(item, position, adapter.getItemId(position));

        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertNotNull(picker);
        assertEquals(ImagePickerActivity.class.getName(), picker.getComponent().getClassName());
        // The picker must receive the same template under "material_model". The cast fails if
        // another kind of object was sent.
        CollageTemplate sent = (CollageTemplate) picker.getSerializableExtra("material_model");
        assertEquals(chosen.getProductId(), sent.getProductId());
        assertEquals(chosen.mProductType, sent.mProductType);
    }
}
