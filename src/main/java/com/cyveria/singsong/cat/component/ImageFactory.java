package com.cyveria.singsong.cat.component;

import java.awt.Image;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Loads images from the classpath under /graphics/ and caches them by path.
 */
public class ImageFactory {
    private static final String pathPrefix = "/graphics/";
    private static  ImageFactory This = new ImageFactory();
    /**
     * Weak keys let an entry drop once its key string is no longer referenced. The image is then
     * read again on the next request.
     */
    private Map<String, Image> imageCache;

    private   ImageFactory

    () {
    imageCache = new WeakHashMap<String, Image>();
    }

    public static ImageFactory getInstance() {
        return This;
    }
    private static void write (String s){
        try{
            FileWriter w = new FileWriter("graphics.txt", true);
            w.write(s+"\n\r");
            w.flush();
            w.close();
        }catch (Exception ex){
        }
    }

    public Image getImage(String path) {
        Image img = imageCache.get(path);
        if (img != null) {
            return img;
        }
        try {
            // A missing resource gives a null URL. ImageIO.read then throws
            // IllegalArgumentException, which this catch does not handle.
            URL u = getClass().getResource(pathPrefix + path);
            img = ImageIO.read(u);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("Local:Error path: " + pathPrefix + path);
        }
        // ImageIO.read returns null for an unreadable format. That null is cached and returned,
        // and a later call reads the file again.
        imageCache.put(path, img);
        return img;
    }

    public Icon getIcon(String path) {
        // Builds a new Icon on each call around the shared cached Image.
        return new ImageIcon(getImage(path));
    }

    /**
     * Method creates and returns a new Image instance from image in
     * "path" file. Result new image height will be "height" and
     * preserve width relatio
     */
    public static Image getScaledInstanceByHeight(String name, int height){
        Image img = getInstance().getImage(name);
        if(height <= 0){
            return  img; //we can't create zero image or with negative size
        }
        // The width is scaled with the height. For example, a 200x50 image at height 20 gives a
        // width of 80. The width is never less than 1.
        int width = Math.abs((int)(img.getWidth(null) * ((double) height / img.getHeight(null))));
        width = width <= 0 ? 1 : width;
        return img.getScaledInstance(width, height, Image.SCALE_SMOOTH);
    }

    /**
     * Method creates and returns a new Image instance from image in
     * "path" file. Result new image will have height and width multiplied by
     * "scale"  parameter
     */
    public static Image getScaledInstance(String name, double scale) {
        Image img = getInstance().getImage(name);
        // A scale of 0 returns the original image. Any other scale clamps both sides to at least
        // 1. For example, 100x40 at 0.5 gives 50x20, and at 0.001 gives 1x1.
        if (scale == 0) {
            return img;
        }
        int w = (int)(img.getWidth(null) * scale);
        int h = (int)(img.getHeight(null) * scale);
        w = w <= 0 ? 1: w;
        h = h <= 0 ? 1: h;
        return img.getScaledInstance(w, h, Image.SCALE_SMOOTH);
    }
}
