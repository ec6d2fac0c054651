package cn.garrilix.motu.download.crypto;

import cn.garrilix.lib.exception.EncryptException;
import cn.garrilix.motu.download.DownloadStaticValues;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class EncryptedFileOutputStream extends FileOutputStream {
	private DownloadStaticValues.DataType dataType;
	private boolean firstWrite = true;
	private EncryptErrorHandler errorHandler;

	public EncryptedFileOutputStream(File file, DownloadStaticValues.DataType type) throws FileNotFoundException {
		super(file);
		dataType = type;
		firstWrite = true;
	}

	private void handleEncryptError(EncryptException e) throws IOException {
		if (errorHandler != null && errorHandler.onEncryptError(e)) {
			firstWrite = false;
			throw new IOException("EncryptException");
		}
	}


	/*********************************************************/
	/*   若要对download material进行加密机制的修改：          */
	/*	要保证读写操作对数据操作的统一性                     */
	/*	要保证读写加密机制和文件类型对读写加密算法的对应关系 */
	/**********************************************************/

	/**
	 * Writes count bytes from the byte array buffer starting at position
	 * offset to this stream. The first call encrypts the head of the data
	 * and stores the encrypted length in front of it; later calls write
	 * the bytes unchanged.
	 *
	 * @param buffer - bytes to write
	 * @param offset - offset in buffer to get bytes
	 * @param count - number of bytes in the buffer to write
	 */
	@Override
	public void write(byte[] buffer, int offset, int count) throws IOException {
		if (!firstWrite) {
			super.write(buffer, offset, count);
		} else {
			int encryptSize = 512;
			if (dataType  == DownloadStaticValues.DataType.ICON_FILE) {
				encryptSize = 256;
			}
			if (count <= encryptSize) {
				byte[] bytes = null;
				try {
					bytes = DesCipher.encrypt(Arrays.copyOfRange(buffer, offset, offset + count));
				} catch (EncryptException e) {
					e.printStackTrace();
					handleEncryptError(e);
					return;
				}
				int len = bytes.length;
				//store the buffer length into the file now
				super.write(DesCipher.intToBytes(len), 0, 4);
				super.write(bytes, 0, len);
			} else {
				byte[] encryptedBuffer = new byte[encryptSize];
				for (int i = 0, j = offset; i < encryptSize; i ++, j++) {
					encryptedBuffer[i] = buffer[j];
				}

				byte[] encryptedBytes = null;
				try {
					encryptedBytes = DesCipher.encrypt(encryptedBuffer);
				} catch (EncryptException e) {
					e.printStackTrace();
					handleEncryptError(e);
					return;
				}

				int len = encryptedBytes.length;
				//store the buffer length into the file now
				super.write(DesCipher.intToBytes(len), 0, 4);
				super.write(encryptedBytes, 0, len);
				super.write(buffer, offset + encryptSize, count - encryptSize);
			}
			firstWrite = false;
		}
	}

	/**
	 * Writes the entire contents of the byte array buffer to
	 * this stream.
	 *
	 * @param buffer the buffer to be written.
	 */
	@Override
	public void write(byte[] buffer) throws IOException {
		if (firstWrite) {
			handleEncryptError(new EncryptException("functions not support error"));
		} else {
			super.write(buffer);
		}
	}

	/**
	 * Writes one byte to this stream.
	 *
	 * @param oneByte the byte to write
	 */
	@Override
	public void write(int oneByte) throws IOException {
		if (firstWrite) {
			handleEncryptError(new EncryptException("functions not support error"));
		} else {
			super.write(oneByte);
		}
	}


	// Encrypt error handling interface
	public interface EncryptErrorHandler {
		// return true to abort the write with an IOException, otherwise the write is skipped
		boolean onEncryptError(EncryptException e);
	}
}
