package cn.garrilix.lib;

import com.baidu.mobula.reportsdk.CodecUtils;

import java.io.Closeable;

public class CloseUtils {

    /** Closes c, ignoring null and any IOException. */
    public static void closeQuietly(Closeable c) {
        CodecUtils.closeQuietly(c);
    }
}
