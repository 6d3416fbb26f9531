/*
 * Makes a vocal range combo box whose look comes from cached images. A background image sets the
 * preferred size and is painted behind the current value, and a custom arrow button picks among
 * four icons by button state. The selected item's text is drawn in a cached bold font at a fixed x
 * of 65. Insets are forced to zero, and the box answers clicks only inside a rounded rectangle
 * inset 3 px from the image edge. The popup is heavyweight (lightweight popups disabled).
 */
package com.cyveria.tir5.mainscreen.southpanel;

import com.cyveria.tir5.cache.BufferedImageCache;
import com.cyveria.tir5.cache.FontCache;
import com.cyveria.tir5.cache.IconCache;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.DefaultButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicComboBoxUI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VocalRangeComboBox extends JComboBox {

    private static final Log log = LogFactory.getLog(VocalRangeComboBox.class);
    private BufferedImage backImage;
    private BufferedImage back;
    private BufferedImage selBack;
    private ImageIcon defIcon;
    private ImageIcon presIcon;
    private ImageIcon disIcon;
    private ImageIcon focIcon;
    /**
     * Fixed text colour for the selected value, used by paintCurrentValue.
     */
    private Color fontColor = new Color(14, 58, 114);

    public VocalRangeComboBox(Object[] items) {
        super(items);

        setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        try {
            backImage = BufferedImageCache.getInstance().getImage("/southpanel/vocalrange/background.png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        defIcon = IconCache.getInstance().getIcon("/southpanel/vocalrange/button.png");
        presIcon = IconCache.getInstance().getIcon("/southpanel/vocalrange/button_p.png");
        disIcon = IconCache.getInstance().getIcon("/southpanel/vocalrange/button_d.png");
        focIcon = IconCache.getInstance().getIcon("/southpanel/vocalrange/button_f.png");

        // The background image's size becomes the preferred size, so layout follows the artwork.
        setPreferredSize(new Dimension(backImage.getWidth(), backImage.getHeight()));

        setLightWeightPopupEnabled(false);
        setOpaque(false);
        setUI(new ComboBoxUI());
    }

    @Override
    public Insets getInsets() {
        // Zero insets let the background image and arrow button start at the component's origin.
        return new Insets(0, 0, 0, 0);
    }

    @Override
    public Insets getInsets(Insets insets) {
        // Zeroes and returns the caller's object, as the Swing contract for this overload allows
        // reuse.
        insets.top = 0;
        insets.left = 0;
        insets.bottom = 0;
        insets.right = 0;
        return insets;
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
    }

    @Override
    public boolean contains(int x, int y) {
        // Hit test against a rounded rectangle inset 3 px with 6 px corner arcs. For a 120x30
        // image the live area is 114x24 starting at (3,3), so clicks on the outer 3 px ring miss.
        return new RoundRectangle2D.Double(3, 3, backImage.getWidth() - 6, backImage.getHeight() - 6, 6, 6).contains(new Point2D.Double(x, y));
    }

    private class ComboArrowButton extends JButton {

        public ComboArrowButton() {
            super();
            setOpaque(false);
            setContentAreaFilled(false);

            setIcon(defIcon);
            setPressedIcon(presIcon);
            setDisabledIcon(disIcon);

            // The same icons are also set on the button, although paintComponent draws them
            // itself.
            setRolloverIcon(focIcon);
            setBorderPainted(false);
        }

        @Override
        protected void paintComponent(Graphics graphics) {
            Graphics2D g = (Graphics2D) graphics.create();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);

            DefaultButtonModel model = (DefaultButtonModel) getModel();

            // Picks one icon by priority: disabled, then pressed, then rollover (only when focIcon
            // exists), then default, drawn at the button's origin at natural size.
            if (!model.isEnabled()) {
                g.drawImage(disIcon.getImage(), 0, 0, null);
            } else if (model.isPressed()) {
                g.drawImage(presIcon.getImage(), 0, 0, null);
            } else if (model.isRollover() && (focIcon != null)) {
                g.drawImage(focIcon.getImage(), 0, 0, null);
            } else {
                g.drawImage(defIcon.getImage(), 0, 0, null);
            }

            g.dispose();
        }

        @Override
        public Dimension getPreferredSize() {
            // Preferred, minimum and maximum sizes are all the default icon's size, so layouts
            // cannot stretch the button.
            return new Dimension(defIcon.getIconWidth(), defIcon.getIconHeight());
        }

        @Override
        public Dimension getMaximumSize() {
            return new Dimension(defIcon.getIconWidth(), defIcon.getIconHeight());
        }

        @Override
        public Dimension getMinimumSize() {
            return new Dimension(defIcon.getIconWidth(), defIcon.getIconHeight());
        }

        @Override
        public void setSize(Dimension d) {
            super.setSize(d);
        }

        @Override
        public void setBounds(int x, int y, int width, int height) {
            // Ignores the position and size the layout asks for and always places the button at
            // (2,2) at its icon size.
            super.setBounds(2, 2, (int) (getPreferredSize().getWidth()), (int) (getPreferredSize().getHeight()));
        }

        @Override
        public boolean contains(int x, int y) {
            // Clicks count only inside the icon's rounded outline, with 6 px corner arcs.
            return new RoundRectangle2D.Double(0, 0, defIcon.getIconWidth(), defIcon.getIconHeight(), 6, 6).contains(new java.awt.geom.Point2D.Double(x, y));
        }
    }

    private class ComboBoxUI extends BasicComboBoxUI {

        public ComboBoxUI() {
            super();
            // Sets comboBox here so that the box is known to this delegate before installUI runs.
            this.comboBox = VocalRangeComboBox.this;
        }

        @Override
        public Dimension getMinimumSize(JComponent c) {
            // Returns a copy of the cached size until the base UI marks it dirty, so callers
            // cannot alter the cache.
            if (!this.isMinimumSizeDirty) {
                return new Dimension(this.cachedMinimumSize);
            }
            Dimension size = this.getDisplaySize();
            Insets insets = this.getInsets();
            size.height += insets.top + insets.bottom;
            int buttonSize = size.height - (insets.top + insets.bottom);
            // Width is the display size plus horizontal insets plus the arrow's preferred width;
            // the compound += truncates the double sum to int.
            size.width += insets.left + insets.right + this.arrowButton.getPreferredSize().getWidth();
            this.cachedMinimumSize.setSize(size.width, size.height);
            this.isMinimumSizeDirty = false;
            return new Dimension(size);
        }

        @Override
        public JButton createArrowButton() {
            return new ComboArrowButton();
        }

        @Override
        public void paintCurrentValueBackground(Graphics g, Rectangle bounds, boolean hasFocus) {
            // paint background image
            g.drawImage(backImage, 0, 0, backImage.getWidth(),
                    backImage.getHeight(), null);
        }

        @Override
        public void paintCurrentValue(Graphics g, Rectangle bounds, boolean hasFocus) {
            Graphics2D g2 = (Graphics2D) g;

            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

            // With no selection nothing is drawn over the background.
            if (comboBox.getSelectedItem() != null) {
                String s = comboBox.getSelectedItem().toString();
                Font f = FontCache.getInstance().getFont("Courier-BOLD-15");

                g2.setFont(f);
                g2.setColor(fontColor);
                FontRenderContext frc = g2.getFontRenderContext();
                Rectangle2D bound = f.getStringBounds(s, frc);
                // Baseline y is (bounds height + text height − 6) / 2. For example, a 24 px area
                // and 18 px text give (24 + 18 − 6) / 2 = 18.
                g2.drawString(s, 65, (int) (bounds.height + bound.getHeight() - 6) / 2);
            }
        }
    }
}
