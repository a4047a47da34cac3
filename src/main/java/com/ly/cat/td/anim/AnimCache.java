/*
 * Keeps one AnimationData per key for the life of the process. The first load() builds it from
 * key.anu and the image paths read as lines of imageBase.txt. Later calls hand back that same
 * shared instance. Every method is synchronized on the class, so threads see one map.
 */
package com.ly.cat.td.anim;

import com.ly.cat.td.game.DrawUtil;

import java.util.HashMap;

/**
 * Animation data loaded once per key: key.anu with the images listed in imageBase.txt.
 */
public final class AnimCache {

	private static final HashMap<String, AnimationData> cache = new HashMap<String, AnimationData>();

	private AnimCache() {
	}

	public static synchronized AnimationData load(String key, String imageBase) {
		AnimationData data = cache.get(key);
		if (data == null) {
			// A later call with the same key returns this data even if it passes a different
			// imageBase.
			data = new AnimationData(key + ".anu", DrawUtil.readLines(imageBase + ".txt"), false);
			cache.put(key, data);
		}
		return data;
	}

	/**
	 * Drops the data from the cache. Its images are left to the collector: enemies of the wave
	 * being left may still draw them from another thread.
	 */
	public static synchronized void release(AnimationData data) {
		// Collection.remove on the values view drops the first entry mapped to this instance,
		// whatever its key.
		cache.values().remove(data);
	}

	public static synchronized void clear() {
		cache.clear();
	}
}
