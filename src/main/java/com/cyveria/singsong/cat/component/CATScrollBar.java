/*
 * A JScrollBar whose track and thumb are drawn from images and whose arrow buttons are supplied by
 * the caller or left out. The constructor installs MyScrollBarUI, which stores the buttons in
 * BasicScrollBarUI's inherited incrButton/decrButton fields. When both buttons are given, they are
 * added to the bar and used for scrolling; otherwise zero-size placeholders keep the base layout
 * code working while the track takes the full length.
 */
package com.cyveria.singsong.cat.component;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.plaf.basic.BasicScrollBarUI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CATScrollBar extends JScrollBar{
	private static final Log log = LogFactory.getLog(CATScrollBar.class);
	public CATScrollBar(String slider, 
						String background,
						JButton incrButton, 
						JButton decrButton,
						int orientation)
	{
		super(orientation);
		setOpaque(false);
		setBorder(null);
		setUI(new MyScrollBarUI(slider, background, incrButton, decrButton));
		// Preferred size is derived from the increment button's current size: for example, a 16x16
		// button gives 42x16 horizontally (two buttons plus 10) and 16x42 vertically.
		if (incrButton != null) {
			int width = 0, height = 0;
			if(orientation == HORIZONTAL){
				width  = incrButton.getWidth() * 2 + 10;
				height = incrButton.getHeight();
			}else if(orientation == VERTICAL){
				width = incrButton.getWidth();
				height = incrButton.getHeight()*2 + 10;
			}
			setPreferredSize(new Dimension(width, height));
		}

        repaint();
	}

	private static class MyScrollBarUI extends BasicScrollBarUI {
		private Image thumbImage;
		private Image trackImage;

		private boolean isButtonsVisible;

		/**
		 * Both buttons must be non-null to be shown; if either is null, both are replaced by
		 * placeholders.
		 */
		public MyScrollBarUI (String slider, String background, JButton incrButton, JButton decrButton){
			ImageFactory im = ImageFactory.getInstance();
			thumbImage = im.getImage(slider);
			trackImage = (background != null)?
					im.getImage(background) : null;

			if (incrButton != null && decrButton != null){
				this.incrButton = incrButton;
				this.decrButton = decrButton;
				isButtonsVisible = true;
			}else {
				// zero-sized placeholder buttons that are never added to the scrollbar
				isButtonsVisible = false;
				Dimension dim = new Dimension(0,0);
				this.incrButton = new JButton();
				this.decrButton = new JButton();
				this.incrButton.setPreferredSize(dim);
				this.decrButton.setPreferredSize(dim);
			} 
		}

        /**
         * Replaces the base method, which would create and add its own arrow buttons; here the
         * supplied buttons are added only when visible. Re-setting the enabled state pushes the
         * bar's current state down to the added buttons.
         */
        protected void installComponents(){
            if(isButtonsVisible){
                scrollbar.add(incrButton);
                scrollbar.add(decrButton);
            }

            // turn on/off from the really state of component
            scrollbar.setEnabled(scrollbar.isEnabled());
        }

		/**
		 * With no track image nothing is drawn, and since the bar is not opaque, the parent shows
		 * through.
		 */
		protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {
			if(trackImage!=null){
				g.drawImage(trackImage, (int)trackBounds.getMinX(), (int)trackBounds.getMinY(), 
					(int)trackBounds.getWidth(), (int)trackBounds.getHeight(), null);
			}
		}

        /**
         * The thumb image is stretched to whatever thumbBounds the base layout computed from the
         * model's extent.
         */
        protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds) {
			g.drawImage(thumbImage, (int)thumbBounds.getMinX(), (int)thumbBounds.getMinY(), 
					(int)thumbBounds.getWidth(), (int)thumbBounds.getHeight(), null);
		}
    }  

}
