package com.miremex.util;

import com.miremex.engine.LRUCache;

/**
 * Keeps the images drawn last, at most the given number; the one used longest ago goes first.
 */
public class ImageCache extends LRUCache<Object, Object> {
	private static final long serialVersionUID = 1L;

	public ImageCache(int maxSize) {
		super(maxSize);
	}
}
