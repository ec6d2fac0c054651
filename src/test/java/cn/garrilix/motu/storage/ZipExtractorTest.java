/*
 * Tests how ZipExtractor names folders and handles entries. The zip helper writes an archive into
 * ZipExtractor.zipsDir; unzipToFolder extracts it into a new numbered folder under unzipDir;
 * unzipFile has to refuse an entry whose path leaves the target. The tests share those static
 * directories, so expected numbers are worked out from what is already there.
 */
package cn.garrilix.motu.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZipExtractorTest {

    private static File zip(String name, String... entries) throws IOException {
        File f = new File(ZipExtractor.zipsDir, name);
        f.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
            for (String e : entries) {
                out.putNextEntry(new ZipEntry(e));
                // A name ending in "/" becomes a directory entry with no data. A file gets
                // "content of" plus its name, so what is read back can be checked.
                if (!e.endsWith("/")) out.write(("content of " + e).getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return f;
    }

    @Test
    public void unzipsIntoANewNumberedFolder() throws Exception {
        File zip = zip("pics.zip", "a/", "a/one.txt", "two.txt");
        new File(ZipExtractor.unzipDir).mkdirs();
        // Counting the existing entries keeps the expected number independent of folders left by
        // other tests; for example, with 2 present the first run gives pics(3).
        int present = new File(ZipExtractor.unzipDir).list().length;
        String out = ZipExtractor.unzipToFolder(zip.getPath());
        assertTrue(out, out.endsWith("/unzip/pics(" + (present + 1) + ")/"));
        assertEquals("content of a/one.txt", new String(Files.readAllBytes(new File(out, "a/one.txt").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(out, "two.txt").isFile());
        // A second extraction of the same zip gets the next number rather than reusing the first
        // folder.
        assertTrue(ZipExtractor.unzipToFolder(zip.getPath()).endsWith("/unzip/pics(" + (present + 2) + ")/"));
    }

    @Test
    public void skipsTheNumberOfAFolderStillThere() throws Exception {
        File zip = zip("pics.zip", "two.txt");
        String first = ZipExtractor.unzipToFolder(zip.getPath());
        String second = ZipExtractor.unzipToFolder(zip.getPath());
        // Removing the first folder frees a lower number, yet the third extraction still must not
        // land in the second's folder.
        ZipExtractor.removeFolder(first);
        assertFalse(second, ZipExtractor.unzipToFolder(zip.getPath()).equals(second));
    }

    @Test
    public void refusesEntriesOutsideTheTarget() throws Exception {
        // If written, the entry would land in unzipDir beside the target folder evil instead of
        // inside it.
        File zip = zip("evil.zip", "../outside.txt");
        File target = new File(ZipExtractor.unzipDir, "evil");
        try {
            ZipExtractor.unzipFile(zip.getPath(), target.getPath());
            fail();
        } catch (IOException expected) {
            // The refusal must come before anything is written outside the target.
            assertFalse(new File(ZipExtractor.unzipDir, "outside.txt").exists());
        }
    }
}
