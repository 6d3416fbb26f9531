/*
 * Builds an image-only button for the up and down arrows of a spinner. setType loads four images
 * from IconCache for the chosen type and places them in the JButton icon slots. It also turns off
 * the fill, border and focus ring. paintComponent draws one of the four images from the model
 * state, and all three size getters return the default image's size, so layout always sizes the
 * button to that image.
 */
package com.cyveria.tir5.guicontrols;

import com.cyveria.tir5.cache.IconCache;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.DefaultButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;

public class Button extends JButton
{
    public static final int TYPE_SPINNER_UP = 1;
    public static final int TYPE_SPINNER_DOWN = 2;

    private ImageIcon defIcon;
    private ImageIcon presIcon;
    private ImageIcon disIcon;
    private ImageIcon focIcon;
    private int type;
    private String toolTipText;

    public Button(int type)
    {
        super();
        // Clicking the button never pulls keyboard focus away from other components.
        this.setFocusable(false);
        this.setType(type);
    }

    public int getType()
    {
        return this.type;
    }

    /**
     * The type must be TYPE_SPINNER_UP or TYPE_SPINNER_DOWN. Any other value keeps the previous
     * images, and on the constructor's call it leaves defIcon null, so the size lines below throw
     * NullPointerException.
     */
    public void setType(int type)
    {
        this.type = type;
        switch(type)
        {
            case Button.TYPE_SPINNER_UP:
                this.defIcon = IconCache.getInstance().getIcon("/spinner/upspinner.png");
                this.presIcon = IconCache.getInstance().getIcon("/spinner/upspinner_p.png");
                this.disIcon = IconCache.getInstance().getIcon("/spinner/upspinner_d.png");
                this.focIcon = IconCache.getInstance().getIcon("/spinner/upspinner_f.png");
                break;
            case Button.TYPE_SPINNER_DOWN:
                this.defIcon = IconCache.getInstance().getIcon("/spinner/downspinner.png");
                this.presIcon = IconCache.getInstance().getIcon("/spinner/downspinner_p.png");
                this.disIcon = IconCache.getInstance().getIcon("/spinner/downspinner_d.png");
                this.focIcon = IconCache.getInstance().getIcon("/spinner/downspinner_f.png");
                break;
        }
        this.setOpaque(false);
        this.setContentAreaFilled(false);
        this.setBorderPainted(false);
        this.setIcon(this.defIcon);
        this.setPressedIcon(this.presIcon);
        this.setDisabledIcon(this.disIcon);
        this.setRolloverIcon(this.focIcon);
        this.setFocusPainted(false);
        if(this.toolTipText != null)
            this.setToolTipText(this.toolTipText);
        this.setMinimumSize(new Dimension(this.defIcon.getIconWidth(), this.defIcon.getIconHeight()));
        this.setMinimumSize(new Dimension(this.defIcon.getIconWidth(), this.defIcon.getIconHeight()));
        this.setPreferredSize(new Dimension(this.defIcon.getIconWidth(), this.defIcon.getIconHeight()));
    }

    /**
     * Draws the chosen image at the origin instead of the JButton's own painting. The checks run
     * disabled, then pressed, then rollover, then default, so a disabled button shows its disabled
     * image even while held down. A null rollover image falls back to the default one.
     */
    @Override
    protected void paintComponent(Graphics graphics)
    {
        // Hints go on a copy that is disposed at the end, so the Graphics passed in keeps its
        // settings.
        Graphics2D g = (Graphics2D)graphics.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
        // The cast needs a DefaultButtonModel, which JButton installs by default; any other model
        // type throws ClassCastException here.
        DefaultButtonModel model = (DefaultButtonModel) this.getModel();
        if(!model.isEnabled())
            g.drawImage(this.disIcon.getImage(), 0, 0, null);
        else
            if(model.isPressed())
                g.drawImage(this.presIcon.getImage(), 0, 0, null);
            else
                if(model.isRollover() && this.focIcon != null)
                    g.drawImage(this.focIcon.getImage(), 0, 0, null);
                else
                    g.drawImage(this.defIcon.getImage(), 0, 0, null);
        g.dispose();
    }

    /**
     * Sizes are computed from the default image on each call, so the values stored by the set*Size
     * calls in setType do not change what layout receives.
     */
    @Override
    public Dimension getPreferredSize()
    {
        return new Dimension(this.defIcon.getIconWidth(), this.defIcon.getIconHeight());
    }

    @Override
    public Dimension getMaximumSize()
    {
        return new Dimension(this.defIcon.getIconWidth(), this.defIcon.getIconHeight());
    }

    @Override
    public Dimension getMinimumSize()
    {
        return new Dimension(this.defIcon.getIconWidth(), this.defIcon.getIconHeight());
    }
}
