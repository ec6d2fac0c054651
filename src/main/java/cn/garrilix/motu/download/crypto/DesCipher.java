/*
 * Keeps one process-wide DES key built from the device ID and uses it both for a key-file check
 * and for encrypting and decrypting byte blocks. initKey builds the key, then either writes the
 * encrypted key string to the key file when none exists, or decrypts the existing file and
 * compares it, recording the result in keyValid. encrypt and decrypt use whatever key the last
 * initKey set. ensureLicensed runs initKey and may show a dialog that offers to wipe data and
 * retry or to finish the activity. bytesToInt and intToBytes convert the 4-byte big-endian length
 * prefix of the encrypted file format.
 */
package cn.garrilix.motu.download.crypto;

import android.app.Activity;
import android.content.Context;

import cn.garrilix.lib.LibUtil;
import cn.garrilix.lib.exception.EncryptException;
import cn.garrilix.lib.logging.PackageUtils;
import cn.garrilix.motu.dialog.MotuAlertDialog;
import cn.garrilix.motu.download.DownloadStaticValues;
import cn.garrilix.motu.download.DownloadUtils;
import cn.garrilix.motu.storage.ZipExtractor;

import com.baidu.photowonder.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesCipher {
	/**
	 * Null until initKey runs; encrypt and decrypt depend on it.
	 */
	private static Key key = null;
	private static boolean keyInitialized = false;
	private static boolean keyValid = false;

	/**
	 * An early return in initKey on a length mismatch leaves keyInitialized false, so this reports
	 * false there as well.
	 */
	public static boolean isKeyValid() {
		if (keyInitialized) {
			return keyValid;
		}
		return false;
	}

	private static final String keyFilePath = DownloadStaticValues.materialDir + "ntc";
	private static byte[] readKeyFile() {
		byte[] bytes = null;
		// Only one read call of at most 64 bytes is made; whatever it returns becomes the key file
		// content.
		byte[] buffer = new byte[64];
		InputStream is = null;
		int len;
		try {
			(new File(DownloadStaticValues.materialDir)).mkdirs();
			is = new FileInputStream(keyFilePath);
			len = is.read(buffer);
			// An empty file yields null, which initKey treats like a missing file and overwrites.
			if ((len == -1) || (len <= 0)) {
				return null;
			}
			bytes = new byte[len];
			for (int i = 0; i < len; i ++) {
				bytes[i] = buffer[i];
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bytes;
	}

	/**
	 * initKey ignores the result, so a failed write still leaves keyValid true.
	 */
	private static boolean writeKeyFile(byte[] bytes) {
		boolean res = false;
		OutputStream os = null;
		try {
			os = new FileOutputStream(keyFilePath);
			os.write(bytes, 0, bytes.length);
			os.flush();
			os.close();
			res = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}

	public static boolean ensureLicensed(final Activity activity) {
		// 认证不通过时提示用户：清除数据后重试，或退出
		boolean res = false;
		initKey(activity);

		// When isNtcMissing() returns false, a non-cancelable dialog is shown and false is
		// returned; the retry button deletes the key file and data dir and reruns initKey, which
		// writes a fresh key file.
		if (!DownloadUtils.isNtcMissing()) {
			MotuAlertDialog dialog = new MotuAlertDialog(activity);
			dialog.setCancelable(false);
			dialog.setMessage(activity.getString(R.string.gj))
			      .setPositiveButton(activity.getString(R.string.nq), new MotuAlertDialog.ButtonClickListener() {
				      @Override
				      public void onClick() {
					      DownloadUtils.deleteNtcFile();
					      ZipExtractor.removeFolder(LibUtil.getDataDir());
					      DesCipher.initKey(activity);
				      }
			      })
			      .setNegativeButton(activity.getString(R.string.nh), new MotuAlertDialog.ButtonClickListener() {
				      @Override
				      public void onClick() {
					      activity.setResult(Activity.RESULT_OK);
					      activity.finish();
				      }
			      })
			      .show();
		} else {
			res = true;
		}

		return res;
	}

	public static Key initKey(Context context) {
		/*
		 * 1 如果没有ntc文件,用当前key加密key字符串后写入文件ntc
		 * 2 如果有,解密ntc文件内容,判断和当前key字符串是否一致
		 */
		final String str = "DEFAULT_KEY_PLACEHOLDER";
		String strTmp = PackageUtils.getDeviceIdOrDefault(context, str);
		byte[] tmpByteString = strTmp.getBytes();
		String keyString;

		// DESKeySpec needs at least 8 bytes, so a device ID shorter than that falls back to the
		// default string.
		if (tmpByteString.length < 8) {
			keyString = str;
		} else {
			keyString = strTmp;
		}

		// Kept false until the end so isKeyValid reports false while rebuilding or after an early
		// exit.
		keyInitialized = false;

		try {
			// 初始化密钥
			// 生成密钥
			DESKeySpec dks = new DESKeySpec(keyString.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			key = keyFactory.generateSecret(dks);

			byte[] bytes = readKeyFile();
			if (bytes != null) {
				// try decrypt && compare with deviceId
				Cipher cipher = Cipher.getInstance("DES");
				cipher.init(Cipher.DECRYPT_MODE, key);
				byte[] decryptBuffers = cipher.doFinal(bytes);
				byte[] originBuffers = keyString.getBytes();
				// All bytes are compared; they match only when the file was written with the same
				// key string.
				if ((decryptBuffers.length == originBuffers.length)) {
					keyValid = true;
					for (int i = 0; i < decryptBuffers.length; i ++) {
						if (decryptBuffers[i] != originBuffers[i]) {
							keyValid = false;
						}
					}
				} else {
					keyValid = false;
					return key;
				}
			} else {
				// try to encrypt && write key file
				Cipher cipher = Cipher.getInstance("DES");
				cipher.init(Cipher.ENCRYPT_MODE, key);
				byte[] encryptedBuffers = cipher.doFinal(keyString.getBytes());
				writeKeyFile(encryptedBuffers);
				keyValid = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, e.g. BadPaddingException from a file written with another key, marks
			// the key invalid but still returns the key.
			keyValid = false;
		}
		keyInitialized = true;
		return key;
	}

	/**
	 * Only IllegalBlockSizeException and BadPaddingException become EncryptException; other
	 * failures are logged and null is returned.
	 */
	public static byte[] encrypt(byte[] src) throws EncryptException {
		byte[] encryptedBytes = null;
		try {
			// init Cipher
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			encryptedBytes = cipher.doFinal(src);
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof IllegalBlockSizeException || e instanceof BadPaddingException) {
				throw new EncryptException("error when encrypt");
			}
		}
		return encryptedBytes;
	}

	public static byte[] decrypt(byte[] src) throws EncryptException {
		byte[] decryptedBytes = null;
		try {
			// init Cipher
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, key);
			decryptedBytes = cipher.doFinal(src);
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof IllegalBlockSizeException || e instanceof BadPaddingException) {
				throw new EncryptException("error when decrypt");
			}
		}
		return decryptedBytes;
	}

	/**
	 * Big-endian from the first 4 bytes, e.g. {0,0,2,8} gives 520.
	 */
	public static int bytesToInt(byte[] b) {
		int value = 0;
		for (int i = 0; i < 4; i++) {
			int shift = (4 - 1 - i) * 8;
			value += (b[i] & 0x000000FF) << shift;
		}
		return value;
	}

	/**
	 * Inverse of bytesToInt, e.g. 520 gives {0,0,2,8}.
	 */
	public static byte[] intToBytes(int value) {
		byte[] b = new byte[4];
		for (int i = 0; i < 4; i++) {
			int offset = 8 * (4 - 1 - i);
			b[i] = (byte) ((value >>> offset) & 0xFF);
		}
		return b;
	}
}
