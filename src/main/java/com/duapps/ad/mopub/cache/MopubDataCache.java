/*
 * Caches MPData records for use across threads, newest first: add inserts at the head unless an
 * equal record is already present, poll removes from the head, and countValid drops records that
 * are no longer valid while counting the rest.
 */
package com.duapps.ad.mopub.cache;

import com.duapps.ad.mopub.model.MPData;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Mopub 广告缓存
 */
public class MopubDataCache {


	/**
	 * 使用队列进行管理
	 */
	private final List<MPData> queue = Collections.synchronizedList(new LinkedList<MPData>());

	/**
	 * 添加元素
	 */
	public void add(MPData data) {
		if(!queue.contains(data)) {
			synchronized (queue) {
				// Inserting at index 0 means poll returns the most recently added record.
				queue.add(0, data);
			}
		}
	}
	
	/**
	 * 计数有效元素个数，并移除失效元素
	 */
	public int countValid() {
		int count = 0;
		// A synchronized list must be locked by hand while iterating, or other threads could
		// change it mid-loop.
		synchronized (queue) {
			Iterator<MPData> iterator = queue.iterator();
			while(iterator.hasNext()) {
				MPData nativeAd = iterator.next();
				if(nativeAd.isValid()) {
					count++;
				} else {
					// Pruning is a side effect of counting, so any call to countValid shrinks the
					// queue.
					iterator.remove();
				}
			}
		}
		return count;
	}
	
	/**
	 * 获取元素
	 */
	public MPData poll() {
		synchronized (queue) {
			return queue.isEmpty() ? null : queue.remove(0);
		}
	}
	
	/**
	 * 清除缓存
	 */
	public void clear() {
		synchronized (queue) {
			queue.clear();
		}
	}


}
