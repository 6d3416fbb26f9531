/*
 * Vertical scroll bar for the song list whose look comes entirely from cached images. The
 * constructor sets a step size and installs the private UI delegate. The delegate loads a thumb
 * image, a track image and up/down arrow icons once, then reuses them whenever Swing asks for
 * buttons, thumb sizes or painting. The arrow buttons are sized to their icons, and the thumb
 * keeps its image's size rather than following the visible extent.
 */
package com.cyveria.tir5.selectsongdialog;

import com.cyveria.tir5.cache.BufferedImageCache;
import com.cyveria.tir5.cache.IconCache;
import com.cyveria.tir5.mainscreen.southpanel.SouthPanel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.plaf.basic.BasicScrollBarUI;

public class SongsPanelScrollBar extends JScrollBar {

    public SongsPanelScrollBar() {
        // With the default range of 0 to 100 this gives a step of 20, so five arrow clicks cross
        // the whole range. A maximum below 5 would give 0, hence the floor of 1.
        int increment = getMaximum() / 5;
        if (increment == 0)
            increment = 1;
        setUnitIncrement(increment);
        setUI(new SongsPanelScrollBarUI());
    }

    private class SongsPanelScrollBarUI extends BasicScrollBarUI {

        private BufferedImage thumb;
        private BufferedImage track;
        private ImageIcon downDef;
        private ImageIcon downPressed;
        private ImageIcon downRollover;
        private ImageIcon upDef;
        private ImageIcon upPressed;
        private ImageIcon upRollover;

        public SongsPanelScrollBarUI() {
            // A failed image read is only logged, and construction goes on to load the arrow icons
            // below.
            try {
                thumb = BufferedImageCache.getInstance().getImage("/dialog/scrollbar/thumb.png");
                track = BufferedImageCache.getInstance().getImage("/dialog/scrollbar/track.png");
            } catch (IOException ex) {
                Logger.getLogger(SouthPanel.class.getName()).log(Level.SEVERE, null, ex);
            }
            downDef = IconCache.getInstance().getIcon("/dialog/scrollbar/down.png");
            downPressed = IconCache.getInstance().getIcon("/dialog/scrollbar/down_f.png");
            // Rollover reuses the pressed image for both arrows, so hovering and pressing look the
            // same.
            downRollover = IconCache.getInstance().getIcon("/dialog/scrollbar/down_f.png");
            upDef = IconCache.getInstance().getIcon("/dialog/scrollbar/up.png");
            upPressed = IconCache.getInstance().getIcon("/dialog/scrollbar/up_f.png");
            upRollover = IconCache.getInstance().getIcon("/dialog/scrollbar/up_f.png");
        }


        @Override
        protected JButton createIncreaseButton(int orientation) {
            JButton b = new JButton();
            b.setBorderPainted(false);
            b.setPreferredSize(new Dimension(downDef.getIconWidth(), downDef.getIconHeight()));
            b.setIcon(downDef);
            b.setPressedIcon(downPressed);
            // Not focusable, so clicking an arrow leaves keyboard focus where it was.
            b.setFocusable(false);
            b.setRolloverIcon(downRollover);
            return b;
        }

        @Override
        protected JButton createDecreaseButton(int orientation) {
            JButton b = new JButton();
            b.setBorderPainted(false);
            b.setPreferredSize(new Dimension(upDef.getIconWidth(), upDef.getIconHeight()));
            b.setIcon(upDef);
            b.setPressedIcon(upPressed);
            b.setFocusable(false);
            b.setRolloverIcon(upRollover);
            return b;
        }

        /**
         * Minimum and maximum both equal the image size, so the layout keeps the thumb at this
         * fixed length whatever the scroll range.
         */
        @Override
        protected Dimension getMinimumThumbSize() {
            return new Dimension(thumb.getWidth(), thumb.getHeight());
        }

        @Override
        protected Dimension getMaximumThumbSize() {
            return new Dimension(thumb.getWidth(), thumb.getHeight());
        }

        @Override
        protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds) {
            g.drawImage(thumb, thumbBounds.x, thumbBounds.y, thumbBounds.width, thumbBounds.height, null);
        }

        @Override
        protected void paintTrack(Graphics g, JComponent c, Rectangle thumbBounds) {
            // Despite its name, the rectangle here is the track area, so the track image is
            // stretched over the whole track.
            g.drawImage(track, thumbBounds.x, thumbBounds.y, thumbBounds.width, thumbBounds.height, null);
        }
    }
}
