/*
 * Shows a vertical slider drawn with bitmaps through an inner BasicSliderUI subclass. The UI loads
 * the thumb images, then the track image, and sizes the slider to the track. It replaces track,
 * thumb and focus painting and reports the thumb image's size, so the inherited geometry code
 * places the thumb by that size.
 */
package com.cyveria.tir5.volumecontroldialog;

import com.cyveria.tir5.cache.BufferedImageCache;
import com.cyveria.tir5.mainscreen.southpanel.MicLevelSlider;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicSliderUI;

public class VolumeDialogSlider extends JSlider
{

    private VolumeDialogSliderUI customUI;

    public VolumeDialogSlider()
    {
        super(SwingUtilities.VERTICAL);

        setOpaque(false);

        // The UI is built before setUI, so its images are already loaded when installing it
        // computes geometry through getThumbSize.
        customUI = new VolumeDialogSliderUI();
        setUI(customUI);
    }
    
    private class VolumeDialogSliderUI extends BasicSliderUI
    {

        private BufferedImage sliderThumb;
        private BufferedImage sliderThumbDisabled;
        private BufferedImage sliderTrack;
        
        public VolumeDialogSliderUI()
        {
            super(VolumeDialogSlider.this);
            
            try
            {
                setThumbIcon();
                sliderTrack = BufferedImageCache.getInstance().getImage("/volumedialog/vertical_slider_track.png");
                VolumeDialogSlider.this.setPreferredSize(new Dimension(sliderTrack.getWidth(), sliderTrack.getHeight()));
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        
        /**
         * The image is chosen by the slider's enabled state and drawn unscaled at thumbRect's
         * top-left corner.
         */
        @Override
        public void paintThumb(Graphics g)
        {  
            if(VolumeDialogSlider.this.isEnabled())
                g.drawImage(sliderThumb, (int)thumbRect.getX(), (int)thumbRect.getY(), null);
            else
                g.drawImage(sliderThumbDisabled, (int)thumbRect.getX(), (int)thumbRect.getY(), null);
        }

        /**
         * Drawn unscaled at the component origin, independent of trackRect.
         */
        @Override
        public void paintTrack(Graphics g)
        {
            g.drawImage(sliderTrack, 0, 0, null);   
        }
        
        /**
         * Empty, so no focus indicator is drawn.
         */
        @Override
        public void paintFocus(Graphics g) {}


        @Override
        protected Dimension getThumbSize()
        {
            return new Dimension(sliderThumb.getWidth(), sliderThumb.getHeight());
        }
        
        @Override
        protected void calculateThumbLocation() 
        {
           super.calculateThumbLocation();

        }

        /**
         * Loads both thumb images; an IOException is logged and leaves the fields as they were.
         */
        public void setThumbIcon()
        {
            try
            {               
                sliderThumb = BufferedImageCache.getInstance().getImage("/volumedialog/vertical_slider_thumb.png");
                sliderThumbDisabled = BufferedImageCache.getInstance().getImage("/volumedialog/vertical_slider_thumb_disabled.png");

            }
            catch (IOException ex)
            {
                Logger.getLogger(MicLevelSlider.class.getName()).log(Level.SEVERE, null, ex);
            }
        }


    }
}
