/*
 * Builds a transparent splash panel. It reads a background image from the file path that
 * ProjectProperties gives and shows it through a Label in a GridBagLayout. It also creates play
 * and quit buttons whose "play" and "quit" action commands go to the listener the caller supplies.
 * Each button paints only its icons and swaps to a focus icon on rollover.
 */
package com.cyveria.tir5.splashscreen;

import com.cyveria.tir5.cache.IconCache;
import com.cyveria.tir5.guicontrols.Label;
import com.cyveria.tir5.mainscreen.ProjectProperties;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

public class SplashScreenPanel extends JPanel {

    private BufferedImage panelBG;
    private JButton playButton;
    private JButton quitButton;
    private static final int PLAY_BUTTON = 1;
    private static final int QUIT_BUTTON = 2;

    private class SplashScreenButton extends JButton {

        private ImageIcon defIcon;
        private ImageIcon focIcon;

        /**
         * type must be PLAY_BUTTON or QUIT_BUTTON, since no other value sets defIcon, and the size
         * calls below dereference it.
         */
        public SplashScreenButton(int type) {
            super();
            switch (type) {
                case PLAY_BUTTON:
                    defIcon = IconCache.getInstance().getIcon("/splashscreen/play/play.png");
                    focIcon = IconCache.getInstance().getIcon("/splashscreen/play/play_f.png");
                    break;
                case QUIT_BUTTON:
                    defIcon = IconCache.getInstance().getIcon("/splashscreen/quit/quit.png");
                    focIcon = IconCache.getInstance().getIcon("/splashscreen/quit/quit_f.png");
                    break;
            }

            // With opacity, fill, border and focus painting all off, only the icon is drawn.
            setOpaque(false);
            setContentAreaFilled(false);
            setBorderPainted(false);
            setIcon(defIcon);
            setRolloverIcon(focIcon);
            setFocusPainted(false);
            // Minimum and preferred size both equal the default icon, so the layout keeps the
            // button at image size.
            setMinimumSize(new Dimension(defIcon.getIconWidth(), defIcon.getIconHeight()));
            setPreferredSize(new Dimension(defIcon.getIconWidth(), defIcon.getIconHeight()));
        }

        @Override
        public boolean contains(int x, int y) {
            // Hit-testing uses a rounded rectangle the size of the default icon with arc 2, so
            // points beyond its width or height, or in its slightly rounded corners, do not count
            // as hits on the button.
            return new RoundRectangle2D.Double(0, 0, defIcon.getIconWidth(), defIcon.getIconHeight(), 2, 2).contains(new Point2D.Double(x, y));
        }
    }

    public SplashScreenPanel(ActionListener listener) {
        super();
        setOpaque(false);
        try {
            // If the read fails, the exception is logged at SEVERE and panelBG stays null.
            panelBG = ImageIO.read(new File(ProjectProperties.getInstance().getSplashScreenImage()));
        } catch (IOException ex) {
            Logger.getLogger(SplashScreenPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
                
        playButton = new SplashScreenButton(PLAY_BUTTON);
        playButton.setActionCommand("play");
        playButton.addActionListener(listener);
        
        
        quitButton = new SplashScreenButton(QUIT_BUTTON);
        quitButton.setActionCommand("quit");
        quitButton.addActionListener(listener);


        setLayout(new GridBagLayout());
        add(new Label(new ImageIcon(panelBG)), new GridBagConstraints(0, 0, 2, 1, 1d, 1d, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    }
}
