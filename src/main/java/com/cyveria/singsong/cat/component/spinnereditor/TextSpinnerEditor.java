/*
 * Shows a spinner's current value as black text centred over a background image. stateChanged
 * copies the value's toString into text and repaints. paintComponent draws the image and then the
 * text within the component bounds, restoring the previous colour afterwards.
 */
package com.cyveria.singsong.cat.component.spinnereditor;

import com.cyveria.singsong.cat.component.AlignManager;
import com.cyveria.singsong.cat.component.CATSpinner;
import com.cyveria.singsong.cat.component.ImageFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Редактор спиннера, отображающий значение в виде текста.
 * 
 */
public class TextSpinnerEditor extends JComponent implements ChangeListener
{
    private Image backgroundImage;
    private String text = "";
    private Font font;
    
    public TextSpinnerEditor(String background)
    {
        ImageFactory im = ImageFactory.getInstance();
        backgroundImage = im.getImage(background);
        this.setBorder(null);
        this.setPreferredSize(new Dimension(backgroundImage.getWidth(null), backgroundImage.getHeight(null)));
        // Preferred size comes from the background image. The component is non-opaque, so whatever
        // lies behind shows through transparent parts of the image.
        this.setOpaque(false);
    }
    
    @Override
    protected void paintComponent(Graphics g)
    {
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
        font = getFont();
        FontMetrics fm = getFontMetrics(font);
        Rectangle2D rect = fm.getStringBounds(text, g);
        // The alignment result is used as returned. The text is then drawn with that box's maxY as
        // its baseline so it sits inside the box.
        rect = AlignManager.alignCenter(new Rectangle2D.Double(0, 0, this.getWidth(), this.getHeight()), rect);
        g.drawImage(backgroundImage, 0, 0, null);
        
        Color prevColor = g.getColor();
        g.setColor(Color.BLACK);
        g.drawString(text, (int) rect.getMinX(), (int) rect.getMaxY());
        g.setColor(prevColor);
    }

    public void stateChanged(ChangeEvent e)
    {
        CATSpinner spinner = (CATSpinner) (CATSpinner) e.getSource();
        // The source must be a CATSpinner. Until the first change arrives, text stays empty and
        // nothing is drawn.
        text = spinner.getValue().toString();
        repaint();
    }
}
