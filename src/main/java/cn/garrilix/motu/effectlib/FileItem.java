/*
 * Plain holder for a file's source path, target path, name and selection flag.
 */
package cn.garrilix.motu.effectlib;

public class FileItem {
	public String sourcePath;
	public String targetPath;
	public String fileName;
	public boolean selected;
}
