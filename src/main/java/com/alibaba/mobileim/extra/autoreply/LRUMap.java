/*
 * A LinkedHashMap kept in insertion order that works as a least-recently-used cache: get and put
 * move a key to the end, and put trims the oldest entries once the map has grown past its limit.
 * Every overridden method is synchronized on the map.
 */
package com.alibaba.mobileim.extra.autoreply;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class LRUMap<K, V> extends LinkedHashMap<K, V> {

	private static final long serialVersionUID = 281711306317157895L;
	private int maxCount = 30;

	public LRUMap(){
		super();
	}
	
	public LRUMap(int maxCount) {
		super();
		this.maxCount = maxCount;
	}

	@Override
	public synchronized V get(Object key) {
		// Reading a key re-inserts it through remove then put, which makes it the newest entry; an
		// absent key returns null and leaves the order alone.
		if (containsKey(key)) {
			V obj = remove(key);
			put((K)key, obj);	
		} else {
			return null;
		}
		return super.get(key);
	}
	
	@Override
	public synchronized V put(K key, V value) {
		// The check runs before the insert, so the map can hold maxCount+1 entries; with maxCount
		// 30 and 31 entries, index is 1 + 30/4 = 8, so the eight oldest keys go.
		if (size() > maxCount) {
			Iterator<K> it = keySet().iterator();

			int index = size() - maxCount;//一般只有一次
			index += maxCount / 4;//提前进行删除
			// Keys are first collected into a list because removing entries while iterating keySet
			// would break the iterator.
			List<K> lk = new ArrayList<K>();
			if (it != null) {
				for (int i = 0 ; i < index && it.hasNext(); i++) {
					lk.add(it.next());
				}
				for (K k : lk) {
					remove(k);
				}
			}
		}
		// Removing first moves an existing key to the end, since an insertion-ordered map keeps a
		// replaced key in its old position.
		if (containsKey(key))
			remove(key);
		return super.put(key, value);
	}

	@Override
	public synchronized void clear() {
		super.clear();
	}

	@Override
	public synchronized V remove(Object key) {
		return super.remove(key);
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}
}
