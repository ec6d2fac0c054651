/*
 * Finds out which process the code runs in by reading /proc/self/cmdline, falling back to the
 * application's declared processName, and compares the result with a fixed main-process name.
 */
package cn.garrilix.lib.logging;

import android.text.TextUtils;

import cn.garrilix.motu.photowonder.PhotoWonderApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class ProcessUtil {

    private static String mainProcessName = "com.baidu.photowonder";

    @SuppressWarnings("unused")
    private static String postProcessName = "com.baidu.photowonder.post";

    public static boolean isMainProcess() {
        String processName = getProcessName();
        // An empty or null name never counts as the main process; the match is exact and
        // case-sensitive.
        if (!TextUtils.isEmpty(processName) && processName.equals(mainProcessName))
            return true;
        return false;
    }

    public static String getProcessName() {
        BufferedReader bufferReader = null;
        File file = new File("/proc/self/cmdline");
        String content = null;
        try {
            if (file.exists() && !file.isDirectory()) {
                bufferReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                // cmdline holds NUL-separated arguments with no line break, so readLine returns
                // them all; trim strips the trailing NUL characters because they are below the
                // space character.
                content = bufferReader.readLine();
                if (TextUtils.isEmpty(content)) {
                    return PhotoWonderApplication.getInstance().getApplicationInfo().processName;
                }
                return content.trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferReader != null) {
                try {
                    bufferReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached when the file is absent or reading threw an exception.
        return PhotoWonderApplication.getInstance().getApplicationInfo().processName;
    }

}
