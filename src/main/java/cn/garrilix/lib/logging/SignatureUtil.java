/*
 * Derives a short tag for the app's signing certificate and caches it in AppSettings. The first
 * signature's bytes are hashed with MD5 and written in base 36. Four known checksums map to fixed
 * tags, and any other checksum yields its first five characters.
 */
package cn.garrilix.lib.logging;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import cn.garrilix.lib.AppSettings;

import java.math.BigInteger;
import java.security.MessageDigest;

public class SignatureUtil {
    public static String getSignatureTag(Context context) {
        String signatureTag = AppSettings.getPastaKeySignature();
        // A stored tag is returned as is; only a missing one triggers the package lookup.
        if (signatureTag == null) {
            Logger2.i("SignatureCheckUtil", "Not signature found in global config. try to get a new one");

            Signature[] sigs = null;
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                sigs = info.signatures;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (sigs != null && sigs.length > 0) {
                // Only the first signature is checked.
                Signature signature = sigs[0];
                String checkSum = md5Base36(signature.toByteArray());
                if (checkSum != null) {
                    Logger2.i("SignatureCheckUtil", "signature checksum: " + checkSum);
                    if ("686xlnriyrf594cl10d02p6vs".equals(checkSum)) {
                        signatureTag = "r1";
                    } else if ("3ya3kmvchr0sy572vwothpb3c".equals(checkSum)) {
                        signatureTag = "r2";
                    } else if ("4xdm7oblwioop9e9sihzdiceo".equals(checkSum)) {
                        signatureTag = "d1";
                    } else if ("6q2f72pbvsundumlbh8qo54ta".equals(checkSum)) {
                        signatureTag = "d2";
                    } else {
                        // Unknown signatures still get a stable tag taken from their own checksum.
                        signatureTag = checkSum.substring(0, 5);
                    }

                    // Stored only when a checksum was computed; otherwise null is returned and the
                    // next call tries again.
                    AppSettings.setPastaKeySignature(signatureTag);
                }
            }
        }
        return signatureTag;
    }

    private static String md5Base36(byte[] data) {
        String ret = null;

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(data);
            byte[] digest = md5.digest();
            // The 16 digest bytes are read as a signed number; abs removes the sign, so the
            // base-36 text uses only 0-9 and a-z.
            ret = new BigInteger(digest).abs().toString(36);
        } catch (Exception e) {
            // On any exception ret stays null, which the caller treats as no checksum.
            Logger2.e("SignatureCheckUtil", "Should never happen! Exception: " + e);
        }

        return ret;
    }

}
