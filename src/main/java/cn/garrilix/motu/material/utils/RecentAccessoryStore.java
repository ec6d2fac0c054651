/*
 * Keeps two most-recent-first lists of AccessoryInfo, each serialized with Java object streams to
 * its own file under materialDir. The boolean flag chooses the file and the size cap. Every public
 * method reads the whole list from disk, changes it, and writes it back. The methods are static
 * synchronized on the class, so the read-modify-write steps of different callers do not
 * interleave.
 */
package cn.garrilix.motu.material.utils;

import cn.garrilix.lib.CloseUtils;
import cn.garrilix.motu.download.DownloadStaticValues;
import cn.garrilix.motu.material.model.AccessoryInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RecentAccessoryStore {
	public static synchronized void addRecent(AccessoryInfo accessory,boolean ishd){
		// Removing first moves an existing equal entry to the front instead of duplicating it.
		// This relies on AccessoryInfo.equals.
		ArrayList<AccessoryInfo> recentList = loadList(ishd);
		recentList.remove(accessory);
		recentList.add(0,accessory);
		// The cap is 12 when the flag is true and 60 otherwise. A single removal is enough when
		// the list starts at the cap or below. For example, 60 stored plus 1 new makes 61, and the
		// oldest drops back to 60.
		int maxCount = ishd?12:60;
		if(recentList.size() > maxCount){
			recentList.remove(recentList.size()-1);
		}
		saveList(recentList,ishd);
	}

	private static synchronized void saveList(ArrayList<AccessoryInfo> recentList,boolean ishd) {
		if(ishd){
			writeToFile(recentList, DownloadStaticValues.materialDir+"meterial_ru.ser");
		}else{
			writeToFile(recentList, DownloadStaticValues.materialDir+"meterial_rd.ser");
		}
	}
	public static synchronized void writeToFile(ArrayList<AccessoryInfo> data, String filePath) {
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(filePath);
			ObjectOutputStream out = new ObjectOutputStream(fout);
			out.writeObject(data);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CloseUtils.closeQuietly(fout);
		}

	} 
	/**
	 * Returns an empty list, never null, when the file is absent, unreadable or holds the wrong
	 * class. The error is only printed.
	 */
	public static synchronized ArrayList<AccessoryInfo> readFromFile(String filePath) {

		ObjectInputStream oin;
		ArrayList<AccessoryInfo> returnData = new ArrayList<AccessoryInfo>();
		FileInputStream fin = null;

		try {
			fin = new FileInputStream(filePath);
			oin = new ObjectInputStream(fin);

			List<AccessoryInfo> nm = (List<AccessoryInfo>) oin.readObject();
			for(AccessoryInfo app : nm){
				returnData.add(app);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CloseUtils.closeQuietly(fin);
		}
		return returnData;
	}
	public static synchronized ArrayList<AccessoryInfo> loadList(boolean ishd) {
			return ishd?
					readFromFile(
							DownloadStaticValues.materialDir+"meterial_ru.ser")
							:readFromFile(
							DownloadStaticValues.materialDir+"meterial_rd.ser");
	}
	/**
	 * Asset entries are always kept. Any other entry is dropped unless both its file and its icon
	 * file still exist. The cleaned list is saved, and its size is returned.
	 */
	public static synchronized int removeInvalid(boolean isRu){
		ArrayList<AccessoryInfo> recentList = loadList(isRu);
		ArrayList<AccessoryInfo> invalids = new ArrayList<AccessoryInfo>();
		Iterator<AccessoryInfo> iterator = recentList.iterator();
		while(iterator.hasNext()){
			AccessoryInfo info = iterator.next();
			if(info.mIsAssert){
				continue;
			}
			File file = new File(info.mUrl);
			File iconFile = new File(info.mIconUrl);
			if(file.exists() && iconFile.exists()){
				continue;
			}else {
				invalids.add(info);
			}
		}
		recentList.removeAll(invalids);
		saveList(recentList, isRu);
		return recentList.size();
	}
}
