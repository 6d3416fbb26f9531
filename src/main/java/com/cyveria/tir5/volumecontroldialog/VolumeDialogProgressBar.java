/*
 * Draws a vertical progress bar from two images: a background stretched to the component and a
 * segmented progress image of which only the bottom rows are shown, so the fill grows upward with
 * the value. The range is 0 to MAX_VALUE, and the background image sets the minimum and preferred
 * size.
 */
package com.cyveria.tir5.volumecontroldialog;

import com.cyveria.tir5.cache.BufferedImageCache;
import com.cyveria.tir5.guicontrols.ImagePanel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JProgressBar;

public class VolumeDialogProgressBar extends JProgressBar
{

    private static int MAX_VALUE = 100;
    private BufferedImage background, progress;

    public VolumeDialogProgressBar()
    {
        super(0, MAX_VALUE);

        setValue(0);
        setOpaque(false);
        setBorderPainted(false);

        try
        {
            background = BufferedImageCache.getInstance().getImage("/volumedialog/progressbar.png");
            progress = BufferedImageCache.getInstance().getImage("/volumedialog/progress.png");

            setMinimumSize(new Dimension(background.getWidth(), background.getHeight()));
            setPreferredSize(new Dimension(background.getWidth(), background.getHeight()));
        }
        catch (IOException ex)
        {
            Logger.getLogger(ImagePanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        Graphics2D g2 = (Graphics2D)g.create();
        
        g2.drawImage(background, 0, 0, getWidth(), getHeight(), null);
        
        int value = getValue();

        // The progress image consists of 17 segments, 9 px high with 2 px gaps
        int count = (17 * value) / MAX_VALUE;
        // Height is the number of rows cropped from the top. For value 50, count is 850/100 = 8,
        // so 8*9 + 7*2 = 86 bottom rows are shown; value 0 keeps the full height as the crop and
        // draws nothing.
        int height = progress.getHeight() - count*9 - (count > 0 ? (count-1)*2 : 0);
        // Clamped so that a high count on a short image still gives a valid source row.
        height = Math.max(height, 0);
        
        // Centres the progress image within the background image's own size, not within the
        // component's current size.
        int horMargin = (background.getWidth() - progress.getWidth()) / 2;
        int verMargin = (background.getHeight() - progress.getHeight()) / 2;
         
        g2.drawImage(progress, horMargin, verMargin+height, background.getWidth()-horMargin, background.getHeight()-verMargin, 0, height, progress.getWidth(), progress.getHeight(), null);

        g2.dispose();
    }
}
