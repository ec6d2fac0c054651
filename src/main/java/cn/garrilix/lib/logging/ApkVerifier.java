package cn.garrilix.lib.logging;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import cn.garrilix.lib.CloseUtils;
import com.baidu.mobula.reportsdk.CodecUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Checks downloaded APKs before they are installed. Every check fails closed: a file that can't
 * be read, or an empty expected value, does not pass.
 */
public final class ApkVerifier {

    private ApkVerifier() {
    }

    /**
     * True when the archive is a readable APK whose first signing certificate has the MD5 digest
     * the server announced (hex, either case).
     */
    public static boolean verify(Context context, String apkPath, String expectedSignature) {
        PackageInfo info = readArchive(context, apkPath);
        if (info == null || TextUtils.isEmpty(expectedSignature) || info.signatures == null
                || info.signatures.length == 0) {
            return false;
        }
        Signature signature = info.signatures[0];
        String digest;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            digest = CodecUtils.bytesToHex(md5.digest(signature.toByteArray()));
        } catch (Exception e) {
            return false;
        }
        return digest.equalsIgnoreCase(expectedSignature.trim());
    }

    /**
     * As verify(), and the archive must also be packageName at exactly versionCode.
     */
    public static boolean verify(Context context, String apkPath, String expectedSignature,
            int versionCode, String packageName) {
        PackageInfo info = readArchive(context, apkPath);
        if (info == null || !TextUtils.equals(info.packageName, packageName)
                || info.versionCode != versionCode) {
            return false;
        }
        return verify(context, apkPath, expectedSignature);
    }

    /** True when the file's MD5 digest equals checksum (hex, either case). */
    public static boolean verifyChecksum(Context context, String path, String checksum) {
        if (TextUtils.isEmpty(checksum)) {
            return false;
        }
        InputStream in = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                md5.update(buffer, 0, read);
            }
            return CodecUtils.bytesToHex(md5.digest()).equalsIgnoreCase(checksum.trim());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            CloseUtils.closeQuietly(in);
        }
    }

    private static PackageInfo readArchive(Context context, String apkPath) {
        if (context == null || apkPath == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageArchiveInfo(apkPath,
                    PackageManager.GET_SIGNATURES);
        } catch (Exception e) {
            return null;
        }
    }
}
