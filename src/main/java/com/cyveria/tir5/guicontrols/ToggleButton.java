/*
 * A toggle button drawn entirely from one of three image sets, picked by a type constant.
 * Construction fetches four images from the shared icon cache and turns off Swing's own
 * background, border and focus painting. paintComponent then draws one image at the origin, chosen
 * from the model's enabled and selected state. Every size query reports the selected image's
 * dimensions, and hit testing uses the full image for the volume dialog type but an inset rounded
 * rectangle for the others.
 */
package com.cyveria.tir5.guicontrols;

import com.cyveria.tir5.cache.IconCache;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

public class ToggleButton extends JToggleButton {
    /**
     * Type constants passed to the constructor; each picks an image set in setType.
     */
    public static final int VO_PLAY = 1;
    public static final int METRO = 2;
    public static final int VOLUMEDIALOG = 3;

    /**
     * The selected image decides the size and hit area of every button, not just what is drawn
     * when selected.
     */
    private ImageIcon selectedIcon;
    private ImageIcon notSelectedIcon;
    private ImageIcon disabledIcon;
    private ImageIcon rolloverIcon;
    private int type;

    public ToggleButton(int type) {
        super();
        this.type = type;
        this.setType(type);
    }

    /**
     * Only the three type constants load images; any other value leaves all icons unset, so the
     * size calls at the end need a known type.
     */
    private void setType(int type) {
        this.type = type;
        switch(type) {
            case VO_PLAY:
                selectedIcon = IconCache.getInstance().getIcon("/southpanel/voplay/voplay_f.png");
                notSelectedIcon = IconCache.getInstance().getIcon("/southpanel/voplay/voplay_p.png");
                disabledIcon = IconCache.getInstance().getIcon("/southpanel/voplay/voplay_d.png");
                rolloverIcon = IconCache.getInstance().getIcon("/southpanel/voplay/voplay.png");
                break;
            case METRO:
                selectedIcon = IconCache.getInstance().getIcon("/southpanel/metro/metro_f.png");
                notSelectedIcon = IconCache.getInstance().getIcon("/southpanel/metro/metro_p.png");
                disabledIcon = IconCache.getInstance().getIcon("/southpanel/metro/metro_d.png");
                rolloverIcon = IconCache.getInstance().getIcon("/southpanel/metro/metro.png");
                break;
            case VOLUMEDIALOG:
                selectedIcon = IconCache.getInstance().getIcon("/volumedialog/checkbox_checked.png");
                notSelectedIcon = IconCache.getInstance().getIcon("/volumedialog/checkbox.png");
                disabledIcon = IconCache.getInstance().getIcon("/volumedialog/checkbox.png");
                rolloverIcon = IconCache.getInstance().getIcon("/volumedialog/checkbox.png");
                break;
            default:
                break;

        }
        // Without these, the look and feel would paint a background and border around the image
        // and a focus mark on it.
        this.setOpaque(false);
        this.setContentAreaFilled(false);
        this.setBorderPainted(false);
        // paintComponent below never calls the superclass, so these icons are not what draws the
        // button; they only set the button's icon properties.
        this.setIcon(selectedIcon);
        this.setPressedIcon(notSelectedIcon);
        this.setDisabledIcon(disabledIcon);
        this.setRolloverIcon(rolloverIcon);
        this.setFocusPainted(false);
        this.setMinimumSize(new Dimension(selectedIcon.getIconWidth(), selectedIcon.getIconHeight()));
        this.setMinimumSize(new Dimension(selectedIcon.getIconWidth(), selectedIcon.getIconHeight()));
        this.setPreferredSize(new Dimension(selectedIcon.getIconWidth(), selectedIcon.getIconHeight()));
    }

    /**
     * Draws on a copy of the Graphics so the rendering hints never leak into the caller's context.
     * The disabled check comes first, so a disabled selected button shows the disabled image.
     */
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING,
            RenderingHints.VALUE_RENDER_SPEED);

        JToggleButton.ToggleButtonModel model = (JToggleButton.ToggleButtonModel) this.getModel();
        if (!model.isEnabled()) {
            g2d.drawImage(disabledIcon.getImage(), 0, 0, null);
        } else if (model.isSelected()) {
            g2d.drawImage(selectedIcon.getImage(), 0, 0, null);
        } else if (!model.isSelected()) {
            g2d.drawImage(notSelectedIcon.getImage(), 0, 0, null);
        }

        g2d.dispose();
    }

    /**
     * For the non-checkbox types, the clickable area is shrunk by 3 px on every side with 6 px
     * rounded corners. A 40×30 image gives a region from (3,3) of size 34×24, so a click at (1,15)
     * misses.
     */
    public boolean contains(int x, int y) {
        if (type == VOLUMEDIALOG) {
            return new Rectangle2D.Double(0.0, 0.0, selectedIcon.getIconWidth(), selectedIcon.getIconHeight()).contains(new Point2D.Double(x, y));
        }
        return new RoundRectangle2D.Double(3.0, 3.0, selectedIcon.getIconWidth() - 6.0,
            selectedIcon.getIconHeight() - 6, 6.0, 6.0).contains(new Point2D.Double(x, y));
    }

    /**
     * These getters ignore any stored size and always rebuild it from the selected image, so
     * layout managers cannot stretch or shrink the button.
     */
    public Dimension getPreferredSize() {
        return new Dimension(selectedIcon.getIconWidth(), selectedIcon.getIconHeight());
    }

    public Dimension getMaximumSize() {
        return new Dimension(selectedIcon.getIconWidth(), selectedIcon.getIconHeight());
    }

    public Dimension getMinimumSize() {
        return new Dimension(selectedIcon.getIconWidth(), selectedIcon.getIconHeight());
    }
}
