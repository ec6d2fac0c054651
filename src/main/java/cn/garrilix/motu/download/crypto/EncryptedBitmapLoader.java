/*
 * Reads an image file laid out as a 4-byte big-endian length, that many DES-encrypted bytes, then
 * the plain rest. It decrypts the head with DesCipher's current key, copies it in front of the
 * remaining bytes and decodes the result, returning null if the file is missing, decryption fails
 * or any error occurs.
 */
package cn.garrilix.motu.download.crypto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.garrilix.lib.CloseUtils;
import cn.garrilix.lib.exception.EncryptException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

//Load the Material image which are stored in the single encrypt format
//Encrypt format is the 4 bytes of the first encrypted data and the other normal data
public class EncryptedBitmapLoader {
    public static Bitmap loadEncryptedBitmap(String imagePath) {
	Bitmap bm = null;
	if (imagePath != null) {
	    File imageFile = new File(imagePath);
	    if (imageFile.exists()) {
		long fileLength = imageFile.length();
		InputStream is = null;
		try {
		    int len = (int) fileLength;
		    is = new FileInputStream(imagePath);
		    byte[] buffer = new byte[len];
		    byte[] encryptBuffer1 = new byte[4];
		    // E.g. a prefix {0,0,2,8} means the next 520 bytes are the encrypted head.
		    is.read(encryptBuffer1, 0, 4);
		    int buffer1Len = DesCipher.bytesToInt(encryptBuffer1);
		    byte[] encryptBuffer2 = new byte[buffer1Len];
		    is.read(encryptBuffer2, 0, buffer1Len);
		    byte[] decryptedBuffer = null;
		    try {
			// A decrypt failure is swallowed, leaving decryptedBuffer null, so no bitmap is
			// decoded.
			decryptedBuffer = DesCipher.decrypt(encryptBuffer2);
		    } 
		    catch (EncryptException e) {
			
		    }

		    if (decryptedBuffer != null) {
			int j = 0;
			int decryptLen = decryptedBuffer.length; 
			for (int i = 0; i < decryptLen; i ++, j ++) {
			    buffer[j] = decryptedBuffer[i];
			}
			// The plain remainder is read straight after the decrypted head; len - decryptLen is
			// the most that can fit.
			is.read(buffer, j, len - decryptLen);
			bm = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
		    }
		    is.close();
		}
		catch (Exception e) {
		    e.printStackTrace();
		}
		catch (OutOfMemoryError e) {
		    e.printStackTrace();
		}
		finally {
		    CloseUtils.closeQuietly(is);
		}
	    }
	}
	return bm;
    }
}
