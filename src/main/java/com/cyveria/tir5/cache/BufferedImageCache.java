/*
 * Loads each classpath image through ImageIO once and keeps it in one shared map, so later calls
 * with the same path return the same BufferedImage object.
 */
package com.cyveria.tir5.cache;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class BufferedImageCache {
	private static final BufferedImageCache bufferedImageCache = new BufferedImageCache();
	public static BufferedImageCache getInstance(){
		return bufferedImageCache;
	}
	

	private final Map<String, BufferedImage> images = new HashMap<String, BufferedImage>();
	
	private BufferedImageCache(){}
	
	synchronized public BufferedImage getImage(String resourcePath) throws IOException{
		
		// An IOException from the read leaves the map unchanged, so the same path is read again on
		// the next call.
		if(!images.containsKey(resourcePath)){
			try (InputStream in = BufferedImageCache.class.getResourceAsStream(resourcePath)) {
				images.put(resourcePath, ImageIO.read(in) );
			}
		}
		return images.get(resourcePath);
	}
}
