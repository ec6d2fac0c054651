/*
 * Extracts ZIP archives into folders under a photowonder directory on external storage.
 * unzipToFolder picks a fresh numbered folder name under unzipDir and hands off to unzipFile.
 * unzipFile streams each entry to disk after resolveEntry checks that its canonical path lies
 * inside the target folder. removeFolder deletes a folder tree through FileUtils.deleteFolder.
 */
package cn.garrilix.motu.storage;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {
    /**
     * All these paths are fixed when the class loads, from the external storage directory at that
     * moment.
     */
    public static final String baseDir = Environment.getExternalStorageDirectory() + "/photowonder/";
    public static final String zipsDir = baseDir + "zips/";
    public static final String picsZipPath = zipsDir + "pics.zip";
    public static final String unzipDir = baseDir + "unzip/";

    /**
     * 解压 zip 到 unzip 目录下的新文件夹，并返回该文件夹路径
     *
     * @param zipFilePath
     *            ZIP的名称
     * @throws Exception
     */
    public static String unzipToFolder(String zipFilePath) throws Exception {
        File tempFile = new File(unzipDir);
        if (!tempFile.exists()) {
            tempFile.mkdirs();
        }
        // The suffix starts from the count of everything already in unzipDir and skips any
        // folder that already exists. With 3 entries present, the next folder gets "(4)" if free.
        int nextIndex = tempFile.list().length + 1;
        // Both ".zip" and ".ZIP" are removed wherever they appear in the file name, not only at
        // the end.
        String stem = new File(zipFilePath).getName().replace(".zip", "").replace(".ZIP", "");
        while (new File(unzipDir + stem + "(" + nextIndex + ")").exists()) {
            nextIndex++;
        }
        String folderIndex = String.valueOf(nextIndex);

        File zipFile = new File(zipFilePath);
        // If the zip path does not exist, the bare stem without a numbered suffix is used.
        String folderName = zipFile.exists() ?
                zipFile.getName().replace(".zip", "").replace(".ZIP", "") + "(" + folderIndex + ")" :
                zipFile.getName().replace(".zip", "").replace(".ZIP", "");
        String outPath = unzipDir + folderName + "/";

        File desDir = new File(outPath);
        if (!desDir.exists()) {
            desDir.mkdirs();
        }
        unzipFile(zipFilePath, outPath);
        return outPath;
    }


    /**
     *  解压zip文件包
     *  @param zipFilePath
     *              ZIP的名称
     *  @param unZipFolder
     *              ZIP解压目录
     *  @throws Exception
     */
    public static void unzipFile(String zipFilePath, String unZipFolder) throws Exception {
        File desDir = new File(unZipFolder);
        if (!desDir.exists()) {
            desDir.mkdirs();
        }

        // The stream is opened before the try, so a failure to open leaves nothing to close.
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFilePath));
        ZipEntry zipEntry;
        String szName = "";

        try {
        while ((zipEntry = inZip.getNextEntry()) != null) {
            szName = zipEntry.getName();

            if (zipEntry.isDirectory()) {

                // strip the trailing separator of the directory entry
                szName = szName.substring(0, szName.length() - 1);
                // Directory entry names end in one separator, removed above, so "a/b/" becomes
                // "a/b".
                File folder = resolveEntry(desDir, unZipFolder + File.separator + szName, szName);
                folder.mkdirs();
            } else {
                // Parent folders are created for file entries as well, since a file can arrive
                // before its own directory entry or with none at all.
                File file = resolveEntry(desDir, unZipFolder + File.separator + szName, szName);
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                file.createNewFile();
                // get the output stream of the file
                FileOutputStream out = new FileOutputStream(file);
                try {
                    int len;
                    byte[] buffer = new byte[1024];
                    // read (len) bytes into buffer
                    while ((len = inZip.read(buffer)) != -1) {
                        // write (len) byte from buffer at the position 0
                        if(len == 0) {
                            // read returns -1 at the end of the current entry, so each file gets
                            // only its own bytes; a 0 return also ends that file.
                            break;
                        }
                        out.write(buffer, 0, len);
                        out.flush();
                    }
                } finally {
                    // Each output file is closed even if a read or write throws.
                    out.close();
                }
            }
        }
        } finally {
            // The archive stream closes on both success and failure, and files already written
            // stay on disk.
            inZip.close();
        }
    }

    /**
     * Canonical paths resolve "..", so an entry such as "../x" lands outside the base and is
     * rejected with an IOException, which aborts the whole extraction. The added separator stops a
     * sibling such as "a(1)x" from passing as a child of "a(1)".
     */
    private static File resolveEntry(File baseDir, String path, String entryName) throws IOException {
        File file = new File(path);
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator)) {
            throw new IOException("Entry is outside of the target dir: " + entryName);
        }
        return file;
    }

    /**
     * Returns false only when the path does not exist; otherwise it returns true, whether or not
     * every delete succeeded.
     */
    public static boolean removeFolder(String filePath) {
        return FileUtils.deleteFolder(filePath);
    }

}
