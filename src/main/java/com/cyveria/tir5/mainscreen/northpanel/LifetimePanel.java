/*
 * Paints a background image and one line of title text, shrinking the bold font until the text
 * fits a fixed field and centring it horizontally there. setSongTitle stores the text and requests
 * a repaint. The panel's size comes from the background image and stays unset if that image fails
 * to load.
 */
package com.cyveria.tir5.mainscreen.northpanel;

import com.cyveria.tir5.cache.BufferedImageCache;
import com.cyveria.tir5.cache.FontCache;
import com.cyveria.tir5.mainscreen.TIR5Model;
import com.cyveria.tir5.mainscreen.TIR5PropertyListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

/**
 * Shows the title of the current song.
 */
public class LifetimePanel extends JPanel implements TIR5PropertyListener {

    private BufferedImage panelBG;
    private String songTitle = "";
    
    /**
     * Text field inside the background: x 10, y 31, 323 wide, 33 high; its y is the reference
     * baseline in paintComponent.
     */
    private final Rectangle fieldBounds = new Rectangle(10, 31, 323, 33);
    public LifetimePanel() {
        setOpaque(false);
        try {
            panelBG = BufferedImageCache.getInstance().getImage("/northpanel/lifetimepanel/background.png");

            setMinimumSize(new Dimension(panelBG.getWidth(), panelBG.getHeight()));
            setPreferredSize(new Dimension(panelBG.getWidth(), panelBG.getHeight()));
        } catch (IOException ex) {
            Logger.getLogger(LifetimePanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D)g.create();
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.drawImage(panelBG, 0, 0, getWidth(), getHeight(), null);

        // Find the largest font size that fits the title into the field
        g2.setColor(Color.BLACK);
        int fontSize = 27;
        boolean fit = false;
        Rectangle2D titleSize = null;
        
        // Tries sizes 27, 26, 25 and so on: a title measuring 400 pixels at size 27 keeps
        // shrinking until its width is at most 323 and its height at most 33. fontSize is still
        // decremented after the fitting font is set, but the font in use stays the fitting one.
        while(!fit) {
            g2.setFont(FontCache.getInstance().getFont("Arial-BOLD-" + fontSize));
            titleSize = g2.getFontMetrics().getStringBounds(songTitle, g2);
            if(titleSize.getWidth() <= fieldBounds.width && titleSize.getHeight() <= fieldBounds.height) {
                // Got a size that fit
                fit = true;
            }
            fontSize--;
        }
        // For a title 300 wide and 31 high, x is 11 and y is 1, so the string is drawn at x 21
        // with its baseline at 30.
        int x = (int)((double)(fieldBounds.width - titleSize.getWidth())/(double)2);
        int y = (int)((double)(fieldBounds.height - titleSize.getHeight())/(double)2);

        g2.drawString(songTitle, fieldBounds.x + x, fieldBounds.y - y);
        g2.dispose();
    }

    @Override
    public void propertyChanged(TIR5Model model, int name, Object value) {
    }

    /**
     * Set Title of song in panel
     * @param songTitle the title to show
     */
    public void setSongTitle(String songTitle) {
        this.songTitle = songTitle;
        repaint();
    }
}
