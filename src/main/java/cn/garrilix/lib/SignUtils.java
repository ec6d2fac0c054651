package cn.garrilix.lib;

import com.baidu.mobula.reportsdk.CodecUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignUtils {

    /** Lower-case hex MD5 of the UTF-8 bytes of text, the signature of a report request. */
    public static String sign(String text) {
        try {
            return CodecUtils.bytesToHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
