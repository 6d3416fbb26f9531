/*
 * A JLabel whose text constructors set the font FontCache returns for the name Helvetica-PLAIN-10,
 * and which can paint with antialiasing and quality rendering hints; the flag can be switched at
 * any time.
 */
package com.cyveria.tir5.guicontrols;

import com.cyveria.tir5.cache.FontCache;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JLabel;

public class Label extends JLabel
{
    private boolean antialiazingEnabled;

    public Label(String text, int horizontalAlignment)
    {
        super(text, horizontalAlignment);
        this.setFont(FontCache.getInstance().getFont("Helvetica-PLAIN-10"));
    }

    /**
     * Text-only labels start left-aligned with antialiasing off, by chaining through the two
     * constructors below.
     */
    public Label(String text)
    {
        this(text, false);
    }

    public Label(String text, boolean antialiazingEnabled)
    {
        this(text, JLabel.LEFT);
        // Set after the chained constructor returns, so it overrides the field's default false.
        this.antialiazingEnabled = antialiazingEnabled;
    }

    /**
     * The icon constructor skips the FontCache font and turns antialiasing on.
     */
    public Label(Icon icon)
    {
        super(icon);
        this.antialiazingEnabled = true;
    }

    @Override
    protected void paintComponent(Graphics graphics)
    {
        if(this.antialiazingEnabled)
        {
            // Hints go on a copy that is disposed after painting, so the caller's Graphics keeps
            // its settings.
            Graphics2D g = (Graphics2D) graphics.create();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            super.paintComponent(g);
            g.dispose();
        }
        else
            super.paintComponent(graphics);
    }

    public boolean isAntialiazingEnabled()
    {
        return antialiazingEnabled;
    }

    public void setAntialiazingEnabled(boolean antialiazingEnabled)
    {
        this.antialiazingEnabled = antialiazingEnabled;
    }
}
