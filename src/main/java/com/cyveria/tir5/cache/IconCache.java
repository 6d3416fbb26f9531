/*
 * Keeps one ImageIcon per classpath resource path in a single shared map; getIcon is synchronized,
 * so concurrent first requests create only one icon.
 */
package com.cyveria.tir5.cache;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

public class IconCache {
	private static final IconCache iconCache = new IconCache();
	public static IconCache getInstance(){
		return iconCache;
	}
	

	private final Map<String, ImageIcon> icons = new HashMap<String, ImageIcon>();
	
	private IconCache(){}
	
	synchronized public ImageIcon getIcon(String resourcePath){
		if(!icons.containsKey(resourcePath)){
			icons.put(resourcePath, new ImageIcon(IconCache.class.getResource(resourcePath)));
		}
		return icons.get(resourcePath);
	}
}
