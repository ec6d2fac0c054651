package cn.garrilix.motu.storage;

import android.text.TextUtils;

import java.io.File;

/**
 * Helpers for deleting directories and checking file existence.
 */
public class FileUtils {

	/**
	 * 删除所有指定目录下的文件，再删除目录本身
	 * <p/>
	 * 
	 * @param dir
	 *            文件目录
	 * @return boolean 目录不存在时返回假，否则返回真。
	 */
	protected static boolean deleteFolder(String dir) {
		try {
			File dirFile = new File(dir);
			if (!dirFile.exists())
				return false;
			final File[] files = dirFile.listFiles();
			for (File file : files)
				if (file.isDirectory())
					deleteFolder(file.getPath());
				else
					file.delete();
			dirFile.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Judge file exist by file path, return true if exist, otherwise return false.
	 * 
	 * @param path
	 *            file relative path
	 * @return if file exist return ture, otherwise return false.
	 */
	public static boolean fileExists(String path) {
		// A null or empty path counts as missing.
		if (TextUtils.isEmpty(path)) {
			return false;
		}

		return (new File(path)).exists();
	}
}
