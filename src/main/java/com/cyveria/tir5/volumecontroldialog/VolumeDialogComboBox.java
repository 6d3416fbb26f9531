/*
 * Draws a combo box from bitmap resources. The constructor loads a background strip and arrow
 * icons, then installs an inner BasicComboBoxUI subclass that supplies an inner arrow button. The
 * UI slices the background into fixed corners and a stretched middle and draws the selected text
 * itself, while the button pins itself to the right edge and picks one icon per model state.
 */
package com.cyveria.tir5.volumecontroldialog;

import com.cyveria.tir5.cache.BufferedImageCache;
import com.cyveria.tir5.cache.FontCache;
import com.cyveria.tir5.cache.IconCache;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.DefaultButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.plaf.basic.BasicComboBoxUI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VolumeDialogComboBox extends JComboBox
{

    private static final Log log = LogFactory.getLog(VolumeDialogComboBox.class);

    private BufferedImage backImage;
    /**
     * Disabled and rollover load the same resource as the default icon, so only the pressed state
     * looks different; the default icon's width also sets the corner width of the background.
     */
    private ImageIcon defIcon, presIcon, disIcon, focIcon;
    private Color fontColor = new Color(14,58,114);

    public VolumeDialogComboBox()
    {
        this(new Object[] {});
    }

    public VolumeDialogComboBox(Object[] items)
    {
        super(items);

        setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        try
        {
            backImage = BufferedImageCache.getInstance().getImage("/volumedialog/combobox.png");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        defIcon = IconCache.getInstance().getIcon("/volumedialog/combobox_button.png");
        presIcon = IconCache.getInstance().getIcon("/volumedialog/combobox_button_pressed.png");
        disIcon = IconCache.getInstance().getIcon("/volumedialog/combobox_button.png");
        focIcon = IconCache.getInstance().getIcon("/volumedialog/combobox_button.png");

        setPreferredSize(new Dimension(backImage.getWidth(), backImage.getHeight()));
        // The popup is shown in a heavyweight window rather than in the window's layered pane.
        setLightWeightPopupEnabled(false);
        setOpaque(false);

        // Must come after the icons are set, because installing the UI creates the arrow button,
        // whose constructor and size methods read them.
        setUI(new ComboBoxUI());
    }

    private class ComboArrowButton extends JButton
    {
        public ComboArrowButton()
        {
            setOpaque(false);
            setContentAreaFilled(false);

            setIcon(defIcon);
            setPressedIcon(presIcon);
            setDisabledIcon(disIcon);
            setRolloverIcon(focIcon);

            // No border painting
            setBorderPainted(false);
        }


        @Override
        protected void paintComponent(Graphics graphics) 
        {
            // Painting on a copy keeps these hints out of the caller's Graphics; the copy is
            // disposed at the end.
            Graphics2D g = (Graphics2D) graphics.create();
           
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);

            DefaultButtonModel model = (DefaultButtonModel)getModel(); 
            
            // States are tested in priority order (disabled, pressed, rollover, default), so a
            // disabled button never shows the pressed image; each image is drawn unscaled at the
            // origin.
            if (!model.isEnabled())
                g.drawImage(disIcon.getImage(), 0, 0, null);

            else if (model.isPressed())
                g.drawImage(presIcon.getImage(), 0, 0, null);

            else if (model.isRollover() && focIcon != null)
                g.drawImage(focIcon.getImage(), 0, 0, null);

            else
                g.drawImage(defIcon.getImage(), 0, 0, null);
           
            g.dispose();
        }

        @Override
        public Dimension getPreferredSize()
        {
            return new Dimension(defIcon.getIconWidth(), defIcon.getIconHeight());
        }

        @Override
        public Dimension getMaximumSize()
        {
            return new Dimension(defIcon.getIconWidth(), defIcon.getIconHeight());
        }

        @Override
        public Dimension getMinimumSize()
        {
            return new Dimension(defIcon.getIconWidth(), defIcon.getIconHeight());
        }

        /**
         * The requested bounds are discarded: with a 150 px combo and a 20 px icon the button
         * lands at x=130, y=0, 20 px wide, whatever the layout asked.
         */
        @Override
        public void setBounds(int x, int y, int width, int height)
        {
            // Always pinned to the right edge of the combo box
            super.setBounds(VolumeDialogComboBox.this.getWidth() - (int)getPreferredSize().getWidth(), 0, (int)getPreferredSize().getWidth(), (int)getPreferredSize().getHeight());
        }
    }

    private class ComboBoxUI extends BasicComboBoxUI
    {
        public ComboBoxUI()
        {
            // Points the inherited comboBox field at the outer instance from construction on;
            // installUI later assigns the same component.
            comboBox = VolumeDialogComboBox.this;
        }

        @Override
        public JButton createArrowButton()
        {
            return new ComboArrowButton();
        }

        /**
         * The bounds argument is not used: getWidth() resolves to the outer combo, so painting
         * spans its full width. For a 150 px combo with w=20, the left slice covers 0-20, the
         * image's last 20 columns fill 130-150, and source column 20 alone is stretched over
         * 20-130.
         */
        @Override
        public void paintCurrentValueBackground(Graphics g, Rectangle bounds, boolean hasFocus)
        {
            int w = defIcon.getIconWidth();
            
            // Draw left corner
            g.drawImage(backImage, 0, 0, w, backImage.getHeight(), 0, 0, w, backImage.getHeight(), null);
            // Draw right corner
            g.drawImage(backImage, getWidth() - w, 0, getWidth(), backImage.getHeight(), backImage.getWidth() - w, 0, backImage.getWidth(), backImage.getHeight(), null);
            // Draw middle part
            g.drawImage(backImage, w, 0, getWidth() - w, backImage.getHeight(), w, 0, w+1, backImage.getHeight(), null);
        }

        @Override
        public void paintCurrentValue(Graphics g, Rectangle bounds, boolean hasFocus)
        {
            // The cast works on the passed Graphics itself, so the text-antialiasing hint stays
            // set on it after this call.
            Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

             // Draw text
            if (comboBox.getSelectedItem() != null)
            {
                // Drawn at x=4 with its baseline 6 px above the bottom edge, e.g. y=18 for a 24 px
                // tall combo; nothing is drawn when no item is selected.
                String s = comboBox.getSelectedItem().toString();
                Font f = FontCache.getInstance().getFont("Courier-BOLD-12");
                g2.setFont(f);
                g2.setColor(fontColor);

                FontRenderContext frc = g2.getFontRenderContext();
                f.getStringBounds(s, frc);
                g2.drawString(s, 4, getHeight() - 6);
            }
        }

    }
}
