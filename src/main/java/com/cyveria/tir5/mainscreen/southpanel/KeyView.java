/*
 * Shows the note name for an integer spinner's value as bold text over a fixed background image,
 * and repaints whenever it receives a change event. The panel's size comes from the background
 * image, and setBounds pins it to the top-left corner at that size.
 */
package com.cyveria.tir5.mainscreen.southpanel;

import com.cyveria.tir5.cache.BufferedImageCache;
import com.cyveria.tir5.cache.FontCache;
import com.cyveria.tir5.guicontrols.TirSpinner;
import com.cyveria.tir5.mainscreen.TIR5Constants;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class KeyView extends JPanel implements ChangeListener
{

    private BufferedImage panelBG;
    private TirSpinner spinner;

    public KeyView(TirSpinner spinner)
    {
        this(spinner, "/southpanel/keyview/background.png");
    }

    /**
     * For views of other spinners: their own background, and the text of getText.
     */
    protected KeyView(TirSpinner spinner, String background)
    {
        setOpaque(false);
        this.spinner = spinner;

        try
        {
            // If the image fails to load, the exception is printed and no size is set.
            panelBG = BufferedImageCache.getInstance().getImage(background);
            setMinimumSize(new Dimension(panelBG.getWidth(), panelBG.getHeight()));
            setPreferredSize(new Dimension(panelBG.getWidth(), panelBG.getHeight()));
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        // Works on a copy of the graphics so the hints and font set here do not leak to the
        // caller; the copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        g2.drawImage(panelBG, 0, 0, getPreferredSize().width, getPreferredSize().height, null);

        g2.setFont(FontCache.getInstance().getFont("Courier-BOLD-14"));
        g2.setColor(Color.BLACK);
        // The spinner value must be an Integer, or the cast fails. The text's baseline sits at x
        // 10, y 23.
        g2.drawString(getText(((Integer) spinner.getValue()).intValue()), 10, 23);

        g2.dispose();
    }

    protected String getText(int value)
    {
        // The value is taken mod 12, so 14 gives index 2. Java's % keeps the sign, and getNoteName
        // moves a negative remainder up by 12, so -1 gives index 11.
        return TIR5Constants.getNoteName(value % 12);
    }

    @Override
    public void setBounds(int x, int y, int width, int height)
    {
        // Ignores the requested position and size: a layout asking for (40, 8, 300, 50) still gets
        // the panel at 0, 0 with the image's width and height.
        super.setBounds(0, 0, panelBG.getWidth(), panelBG.getHeight());
    }

    public void stateChanged(ChangeEvent e)
    {
        // A change event only triggers a repaint; paintComponent reads the spinner value again.
        repaint();
    }
}
