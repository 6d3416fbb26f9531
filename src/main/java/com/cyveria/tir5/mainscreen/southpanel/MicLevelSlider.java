/*
 * Makes a mic level slider drawn only from cached images through the inner FunnySliderUI delegate.
 * The track image is stretched over the whole slider, and the thumb image is drawn into the
 * thumbRect that BasicSliderUI computes. The track image also sets the slider's preferred size,
 * and focus painting is suppressed. setThumbIcon reloads the thumb image from the cache.
 */
package com.cyveria.tir5.mainscreen.southpanel;

import com.cyveria.tir5.cache.BufferedImageCache;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * @description this class will take care of the mic level slider 
 */
public class MicLevelSlider extends JSlider {
    
    /**
     * Kept so that setThumbIcon can reach the delegate after construction.
     */
    private FunnySliderUI funnyUI;
    
    public MicLevelSlider() {
        super();
        
        // Non-opaque, so the area around the track image shows the parent's background.
        setOpaque(false);
        funnyUI = new FunnySliderUI();
        setUI(funnyUI);
    }
    
    public void setThumbIcon() {
        funnyUI.setThumbIcon();
    }
    
    private class FunnySliderUI extends BasicSliderUI {

        private BufferedImage sliderThumb;
        private BufferedImage sliderTrack;

        public FunnySliderUI() {
            super(MicLevelSlider.this);
            try {
                // The thumb must be loaded before setUI installs this delegate, because
                // getThumbSize reads sliderThumb's dimensions while the base UI lays out the
                // thumb.
                setThumbIcon();
                sliderTrack = BufferedImageCache.getInstance().getImage("/southpanel/miclevel/track.png");
                MicLevelSlider.this.setPreferredSize(new Dimension(sliderTrack.getWidth(), sliderTrack.getHeight()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void paintFocus(Graphics g) {
        }

        @Override
        public void paintThumb(Graphics g) {
            g.drawImage(sliderThumb, (int) thumbRect.getX(), (int) thumbRect.getY(),
                    (int) thumbRect.getWidth(), (int) thumbRect.getHeight(), null);
        }

        @Override
        public void paintTrack(Graphics g) {
            // Ignores trackRect and stretches the image from the slider's origin over its full
            // current size.
            g.drawImage(sliderTrack, 0, 0, slider.getWidth(), slider.getHeight(), null);
        }

        @Override
        protected Dimension getThumbSize() {
            return new Dimension(sliderThumb.getWidth(), sliderThumb.getHeight());
        }
        
        @Override
        protected void calculateThumbLocation() {
            super.calculateThumbLocation();
            // After the base class places the thumb, it is moved 2 px down to line up with the
            // track image.
            thumbRect.y += 2;
        }
        
        public void setThumbIcon() {
            try {
                sliderThumb = BufferedImageCache.getInstance().getImage("/southpanel/slider/thumb.png");
            } catch (IOException ex) {
                Logger.getLogger(MicLevelSlider.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}
