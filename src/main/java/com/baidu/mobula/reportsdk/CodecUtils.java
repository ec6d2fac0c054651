/*
 * Static helpers that turn bytes into lowercase hex text, gzip-compress a string's UTF-8 bytes
 * into a byte array, and close a stream while ignoring IOException.
 */
package com.baidu.mobula.reportsdk;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class CodecUtils {

    private static String cachedValue = "";

    /**
     * 字节数组转16进制字符串
     *
     * @param b 字节数组
     * @return 16进制字符串
     */
    public static String bytesToHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xFF turns a negative byte into 0..255, so -1 gives ff and 10 gives a,
            // which is padded to 0a; the output is always two characters per byte.
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    public static void closeQuietly(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignore) {
            }
        }
    }

    public static byte[] gzipCompress(String value) throws IOException {

        byte[] compressedData;
        // Null or empty input yields a zero-length array, not a gzip header with an empty body.
        if ((value == null) || (value.length() == 0)) {
            compressedData = new byte[0];
        } else {
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(result);
            gzip.write(value.getBytes("UTF-8"));
            // Closing writes the gzip trailer, so it must come before toByteArray or the result is
            // cut short.
            gzip.close();
            compressedData = result.toByteArray();
        }
        return compressedData;
    }

    public static String getCachedValue() {
        return cachedValue;
    }

}
