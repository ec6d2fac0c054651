/*
 * Checks how LibUtil.getSaveDir follows the save-folder settings in AppSettings once the default
 * folder is switched off. A picked folder is created and returned with a trailing slash. A folder
 * that can't be created yields the default save directory, which is then made as well.
 * AppSettings.init runs before each test against the current application.
 */
package cn.garrilix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibUtilTest {

    @Before
    public void setUp() {
        AppSettings.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aPickedFolderIsMadeAndEndsWithASlash() {
        File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked");
        AppSettings.setDirectoryDefault(false);
        AppSettings.setDirectoryDefaultPath(picked.getPath());

        assertEquals(picked.getPath() + "/", LibUtil.getSaveDir());
        assertTrue(picked.isDirectory());
    }

    @Test
    public void aPickedFolderThatCantBeMadeFallsBackToTheDefault() throws Exception {
        File plainFile = new File(RuntimeEnvironment.getApplication().getFilesDir(), "plain");
        // With a regular file as the parent, plain/sub can never become a directory, which forces
        // the fallback.
        assertTrue(plainFile.createNewFile());
        AppSettings.setDirectoryDefault(false);
        AppSettings.setDirectoryDefaultPath(new File(plainFile, "sub").getPath());

        assertEquals(LibUtil.getDefaultSaveDirectory(), LibUtil.getSaveDir());
        assertTrue(new File(LibUtil.getDefaultSaveDirectory()).isDirectory());
    }
}
