/*
 * Draws a horizontal JSlider with images in place of the look-and-feel: a shared thumb image and
 * one of three track images chosen by number. The private UI loads the images in its constructor,
 * before setUI installs it, so the thumb size is known when the slider lays out its thumb. The
 * slider's preferred size is taken from the track image.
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

public class MMDSlider extends JSlider
{

    private MMDSliderUI mmdUI;
    /**
     * The only type the UI's switch handles.
     */
    public static final int MMD = 1;

    public MMDSlider(int type, int num)
    {
        this.setOpaque(false);
        this.setOrientation(HORIZONTAL);
        mmdUI = new MMDSliderUI(type, num);
        this.setUI(mmdUI);
    }

    public void setThumbIcon()
    {
        mmdUI.setThumbIcon();
    }

    private class MMDSliderUI extends BasicSliderUI
    {

        private BufferedImage sliderThumb;
        private BufferedImage sliderTrack;

        public MMDSliderUI(int type, int num)
        {
            super(MMDSlider.this);

            try
            {
                // Loaded first because getThumbSize reads this image once the UI is installed.
                setThumbIcon();
                switch (type)
                {

                    case MMD:
                        // Numbers 1 and 2 pick their own track; any other number falls back to
                        // track3.
                        if (num == 1)
                        {
                            sliderTrack = BufferedImageCache.getInstance().getImage("/southpanel/slider/track1.png");
                        }
                        else if (num == 2)
                        {
                            sliderTrack = BufferedImageCache.getInstance().getImage("/southpanel/slider/track2.png");
                        }
                        else
                        {
                            sliderTrack = BufferedImageCache.getInstance().getImage("/southpanel/slider/track3.png");
                        }
                        break;
                }

                MMDSlider.this.setPreferredSize(new Dimension(sliderTrack.getWidth(), sliderTrack.getHeight()));
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

        }

        public void paintThumb(Graphics g)
        {
            g.drawImage(sliderThumb, (int) thumbRect.getX(), (int) thumbRect.getY(),
                    (int) thumbRect.getWidth(), (int) thumbRect.getHeight(), null);
        }

        /**
         * Left empty so no focus outline is drawn.
         */
        @Override
        public void paintFocus(Graphics g)
        {
        }

        public void paintTrack(Graphics g)
        {
            // Stretches the track over the whole slider, not only the track rectangle, so the
            // image fills the component.
            g.drawImage(sliderTrack, 0, 0, slider.getWidth(), slider.getHeight(), null);

        }

        @Override
        protected Dimension getThumbSize()
        {

            return new Dimension(sliderThumb.getWidth(), sliderThumb.getHeight());
        }

        /**
         * Reloads the thumb from the image cache; a load failure is logged and the previous thumb
         * kept.
         */
        public void setThumbIcon()
        {
            try
            {
                sliderThumb = BufferedImageCache.getInstance().getImage("/southpanel/slider/thumb.png");
            }
            catch (IOException ex)
            {
                Logger.getLogger(MMDSlider.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}
