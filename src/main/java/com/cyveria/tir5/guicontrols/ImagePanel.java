/*
 * Paints an image from BufferedImageCache as the panel background, either stretched to the panel
 * or centered at natural size, and uses the image size as its size hints.
 */
package com.cyveria.tir5.guicontrols;

import com.cyveria.tir5.cache.BufferedImageCache;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

public class ImagePanel extends JPanel
{
    private BufferedImage panelBG;
    /**
     * True stretches the image to fill the panel; false centers it unscaled.
     */
    private boolean scale = true;

    public ImagePanel(String source)
    {
        super();
        this.setOpaque(false);
        try
        {
            this.panelBG = BufferedImageCache.getInstance().getImage(source);
            this.setMinimumSize(new Dimension(this.panelBG.getWidth(), this.panelBG.getHeight()));
            this.setPreferredSize(new Dimension(this.panelBG.getWidth(), this.panelBG.getHeight()));
        }
        catch (IOException ex)
        {
            // After a load failure panelBG stays null and no size hints are set; only this log
            // entry records it.
            Logger.getLogger(ImagePanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public ImagePanel(String source, boolean scale)
    {
        this(source);
        this.scale = scale;
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D)g;
        // Centering uses integer division: a 200x100 panel with a 120x60 image draws at (40,20). A
        // smaller panel gives negative offsets, cropping both sides equally.
        if(this.scale)
            g2.drawImage(this.panelBG, 0, 0, this.getWidth(), this.getHeight(), null);
        else
            g2.drawImage(this.panelBG, (this.getWidth() - this.panelBG.getWidth()) / 2, (this.getHeight() -
                    this.panelBG.getHeight()) / 2, this.panelBG.getWidth(), this.panelBG.getHeight(), null);
    }
}
