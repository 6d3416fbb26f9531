/*
 * Makes a round, image-only close button with three looks, one per dialog. setType loads four
 * images from IconCache into the JButton icon slots, and paintComponent draws one of them
 * according to the model state. contains limits hits to the ellipse inside the default image, so
 * the corners of the image's square do not react to the mouse. Every size getter reports the
 * default image's size.
 */
package com.cyveria.tir5.guicontrols;

import com.cyveria.tir5.cache.IconCache;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;

import javax.swing.DefaultButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;

public class CircleButton extends JButton
{
    public static final int TYPE_CLOSE = 1;
    public static final int TYPE_CLOSE_VOLUMEDIALOG = 2;
    public static final int TYPE_CLOSE_SELECTSONGDIALOG = 3;

    private ImageIcon defIcon;
    private ImageIcon presIcon;
    private ImageIcon disIcon;
    private ImageIcon focIcon;
    private int type;
    private String toolTipText;

    public CircleButton(int type)
    {
        super();
        // The button never takes keyboard focus when clicked.
        this.setFocusable(false);
        this.setType(type);
    }

    public int getType()
    {
        return this.type;
    }

    /**
     * Only the three TYPE_ constants have a case. Another value keeps the previous images, and on
     * the constructor's call it leaves defIcon null, so the size lines below throw
     * NullPointerException.
     */
    public void setType(int type)
    {
        this.type = type;
        switch(type)
        {
            // This type and TYPE_CLOSE_SELECTSONGDIALOG reuse the default image when disabled and
            // show the _f image for both pressed and rollover. Only the volume dialog type has a
            // separate disabled image.
            case CircleButton.TYPE_CLOSE:
                this.defIcon = IconCache.getInstance().getIcon("/dialog/x-closer.png");
                this.presIcon = IconCache.getInstance().getIcon("/dialog/x-closer_f.png");
                this.disIcon = IconCache.getInstance().getIcon("/dialog/x-closer.png");
                this.focIcon = IconCache.getInstance().getIcon("/dialog/x-closer_f.png");
                break;
            case CircleButton.TYPE_CLOSE_VOLUMEDIALOG:
                this.defIcon = IconCache.getInstance().getIcon("/volumedialog/xcloser.png");
                this.presIcon = IconCache.getInstance().getIcon("/volumedialog/xcloser_rollover.png");
                this.disIcon = IconCache.getInstance().getIcon("/volumedialog/xcloser_disabled.png");
                this.focIcon = IconCache.getInstance().getIcon("/volumedialog/xcloser_rollover.png");
                break;
            case CircleButton.TYPE_CLOSE_SELECTSONGDIALOG:
                this.defIcon = IconCache.getInstance().getIcon("/selectsongdialog/x-closer.png");
                this.presIcon = IconCache.getInstance().getIcon("/selectsongdialog/x-closer_f.png");
                this.disIcon = IconCache.getInstance().getIcon("/selectsongdialog/x-closer.png");
                this.focIcon = IconCache.getInstance().getIcon("/selectsongdialog/x-closer_f.png");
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
     * The hit area is the ellipse that fits the default image's bounds. For a 20x20 image the
     * center is (10,10) with radius 10, so (1,1), about 12.7 from the center, misses while (10,2)
     * hits. Swing uses contains for mouse targeting, so rollover and press follow this round
     * shape.
     */
    @Override
    public boolean contains(int x, int y)
    {
        return new Ellipse2D.Double(0, 0, this.defIcon.getIconWidth(), this.defIcon.getIconHeight()).contains(
                new Point2D.Double(x, y));
    }

    /**
     * Disabled outranks pressed, and pressed outranks rollover; a missing rollover image falls
     * back to the default one.
     */
    @Override
    protected void paintComponent(Graphics graphics)
    {
        // Painting on a disposed copy keeps these hints out of the caller's Graphics.
        Graphics2D g = (Graphics2D)graphics.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
        // The cast holds for the DefaultButtonModel that JButton installs; another model type
        // would throw ClassCastException.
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
     * Every size getter reads the default image afresh, so width and height always match that
     * image, whatever the setters were given.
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
