/*
 * Tests how CollageTemplate reads a downloaded config. Each test writes a JSON string to a file
 * named config in a fresh temporary folder, points a JIGSAW_SIMPLE template at that folder and
 * loads it. It then checks the supported photo counts, the cells of the layout for a chosen count,
 * the text and the background. AppSettings is initialised with the test application before any
 * template is loaded.
 */
package cn.garrilix.motu.collage.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.garrilix.lib.AppSettings;
import cn.garrilix.motu.collage.model.template.ShapedElement;
import cn.garrilix.motu.material.utils.ProductType;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CollageTemplateTest {
    /**
     * Declares two layouts, with counts 2 and 3. The 3-photo layout is 1360 high and adds a type 2
     * cell with six vertex numbers (three points), a text area and a default background colour.
     * The first cell of the 2-photo layout is rotated by 5.
     */
    private static final String CONFIG = "{\"layouts\": ["
            + "{\"count\": 2, \"width\": 1020, \"height\": 1020, \"ImageArray\": ["
            + "{\"type\": 1, \"rotate\": 5, \"size\": [500, 1000], \"centre\": [255, 510]},"
            + "{\"type\": 1, \"rotate\": 0, \"size\": [500, 1000], \"centre\": [765, 510]}]},"
            + "{\"count\": 3, \"width\": 1020, \"height\": 1360, \"ImageArray\": ["
            + "{\"type\": 1, \"rotate\": 0, \"size\": [1000, 660], \"centre\": [510, 340]},"
            + "{\"type\": 2, \"vertex\": [0, 0, 490, 0, 0, 660], \"size\": [490, 660], \"centre\": [255, 1020]},"
            + "{\"type\": 1, \"rotate\": 0, \"size\": [490, 660], \"centre\": [765, 1020]}],"
            + "\"TextArray\": [{\"rect\": [100, 1200, 900, 1300], \"text\": \"Hi\", \"textSize\": 48, \"textColor\": \"#333333\"}],"
            + "\"Background\": {\"DefaultColor\": \"#FFEEDD\"}}]}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppSettings.init(context);
    }

    private CollageTemplate downloaded(String config) throws Exception {
        File dir = folder.newFolder();
        // The file must be named config and sit in the folder given to loadFromPath. The stream is
        // closed before the template is loaded.
        FileOutputStream out = new FileOutputStream(new File(dir, "config"));
        out.write(config.getBytes("UTF-8"));
        out.close();
        CollageTemplate template = new CollageTemplate();
        // The type is set before loading, and the tip test below changes it afterwards.
        template.mProductType = ProductType.JIGSAW_SIMPLE;
        template.loadFromPath(dir.getPath());
        template.loadTemplate(context);
        return template;
    }

    @Test
    public void parsesCountsAndTheCellsOfTheLayoutForThePhotoCount() throws Exception {
        CollageTemplate template = downloaded(CONFIG);
        // The list holds 1, 2 and 3, although the config declares layouts only for counts 2 and 3.
        assertEquals(Arrays.asList(1, 2, 3), template.getUsedPositionList(context));
        assertTrue(template.supportsRatio(context, 3));
        assertFalse(template.supportsRatio(context, 4));
        assertFalse(template.shouldClosePicker(context));

        // loadLayout selects the layout for 3 photos, and the getters below reflect it until the
        // next loadLayout call.
        template.loadLayout(context, 3);
        List<ShapedElement> cells = template.getShapedElements();
        assertEquals(3, cells.size());
        assertEquals(2, cells.get(1).getType());
        assertEquals(Arrays.asList(0, 0, 490, 0, 0, 660), cells.get(1).getVertices());
        assertEquals(765, cells.get(2).getCenterX());
        assertEquals(1360, template.getTemplateHeight(3));
        assertEquals("Hi", template.getTextElements().get(0).getText());
        // The colour #FFEEDD is read as opaque ARGB 0xFFFFEEDD.
        assertEquals(0xFFFFEEDD, template.getPatternBackground().getColor());

        template.loadLayout(context, 2);
        // Loading count 2 replaces the cells with the 2-photo layout, whose first cell is rotated
        // by 5.
        assertEquals(5f, template.getShapedElements().get(0).getRotate(), 0f);
        assertEquals(1020, template.getTemplateHeight(2));
    }

    @Test
    public void unreadableTemplateTakesNoPhotosAndClosesThePicker() throws Exception {
        // Invalid JSON raises no exception: every query returns an empty or negative result, and
        // the picker is told to close.
        CollageTemplate template = downloaded("not json");
        assertTrue(template.getUsedPositionList(context).isEmpty());
        assertFalse(template.supportsRatio(context, 2));
        assertTrue(template.shouldClosePicker(context));
        template.loadLayout(context, 2);
        // Loading a layout from an unreadable template leaves an empty cell list.
        assertEquals(0, template.getShapedElements().size());
    }

    @Test
    public void editorTipIsStoredAndShownOncePerType() throws Exception {
        CollageTemplate simple = downloaded(CONFIG);
        // The first call reports that the tip is due and records it, so the second call reports it
        // is not.
        assertTrue(simple.needShowTip(context));
        assertFalse(simple.needShowTip(context));
        CollageTemplate joint = downloaded(CONFIG);
        // Changing the type on a new template gives a tip that has not been shown yet, so the flag
        // is kept per type.
        joint.mProductType = ProductType.JIGSAW_JOINT;
        assertTrue(joint.needShowTip(context));
    }
}
