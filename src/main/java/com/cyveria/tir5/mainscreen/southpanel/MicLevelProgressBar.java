/*
 * Paints a microphone level bar as a background image plus a segmented progress image cropped to
 * the current value on a 0 to 100 range.
 */
package com.cyveria.tir5.mainscreen.southpanel;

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

public class MicLevelProgressBar extends JProgressBar
{

    private static int MAX_VALUE = 100;
    private BufferedImage background;
    private BufferedImage progress;

    public MicLevelProgressBar()
    {
        super(0, MAX_VALUE);
        setValue(0);
        setOpaque(false);
        setBorderPainted(false);
        try
        {
            background = BufferedImageCache.getInstance().getImage("/southpanel/miclevel/progressbar.png");
            progress = BufferedImageCache.getInstance().getImage("/southpanel/miclevel/progress.png");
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
        Graphics2D g2 = (Graphics2D) g.create();
        g2.drawImage(background, 0, 0, getWidth(), getHeight(), null);

        // 17 segments, each 7 px wide with a 2 px gap between them
        int value = getValue();
        // The model keeps the value within 0..100, so count runs from 0 to 17 with integer
        // division: 50 gives 850 / 100 = 8 segments, and 5 gives 0.
        int count = 17 * value / MAX_VALUE;
        // Eight segments span 8 * 7 + 7 * 2 = 70 px and all 17 span 151 px; zero segments give
        // width 0, so nothing is drawn.
        int width = count * 7 + (count > 0 ? (count - 1) * 2 : 0);
        // Source and target widths match, so the progress image is cropped rather than scaled, and
        // it is drawn at offset 5, 4 inside the background.
        g2.drawImage(progress, 5, 4, 5 + width, 4 + progress.getHeight(), 0, 0, width, progress.getHeight(), null);

        g2.dispose();
    }
}
