/*
 * A JSlider inside a transparent BorderLayout panel, with a button at each end that steps the
 * value by one per click. The slider is painted from a thumb image and a track image by the inner
 * FunnySliderUI, whose thumb size comes from the thumb image. setEnabled passes the state down to
 * the slider and both buttons.
 */
package com.cyveria.singsong.cat.component;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicSliderUI;

public class CATScaleSlider extends JPanel{
	private JSlider slider;
	private JButton plus;
	private JButton minus;


	/**
	 * Exposes the inner slider so callers can read its value or listen for changes; the panel
	 * itself holds no value.
	 */
	public JSlider getSlider(){
		return slider;
	}

	public CATScaleSlider(	int orientation, JButton plus, JButton minus, 
							String thmbImageURL, String backgroundURL)
	{
		this.plus=plus;
		this.minus=minus;
		setOpaque(false);
		setLayout(new BorderLayout());
		slider = new JSlider(orientation);
		slider.setOpaque(false);
		slider.setUI(new FunnySliderUI( slider, 
										thmbImageURL,
										backgroundURL
		));
		// Vertical puts the plus argument at the bottom and minus at the top; horizontal puts plus
		// on the left and minus on the right.
		if(orientation==SwingConstants.VERTICAL){
			add(plus, BorderLayout.SOUTH);
			add(minus, BorderLayout.NORTH);
		}else{
			add(plus, BorderLayout.WEST);
			add(minus, BorderLayout.EAST);
		}

		// The plus argument lowers the value by one and the minus argument raises it by one;
		// JSlider's default model clamps the value, so clicks at an end leave it unchanged.
		plus.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					slider.setValue(slider.getValue() - 1);
				}
			});
		minus.addActionListener(new ActionListener() {
								 public void actionPerformed(ActionEvent e) {
									 slider.setValue(slider.getValue() + 1);
								 }
							 });

		add(slider, BorderLayout.CENTER);

	}

	/**
	 * Disabling a JPanel does not disable its children, so the slider and both buttons are
	 * switched explicitly.
	 */
	public void setEnabled (boolean enabled){
        super.setEnabled(enabled);
		slider.setEnabled(enabled);
		plus.setEnabled(enabled);
		minus.setEnabled(enabled);
	}

	/**
	 * Stretches the track image over the whole slider and draws the thumb image into thumbRect,
	 * replacing the default painting.
	 */
	private class FunnySliderUI extends BasicSliderUI {
		private Image thumbImage;
		private Image trackImage;

		public FunnySliderUI (JSlider slider, String thmbImageURL, String backgroundURL)
		{
			super(slider);
			ImageFactory im = ImageFactory.getInstance();
			thumbImage = im.getImage(thmbImageURL);
			trackImage = (backgroundURL != null)				? im.getImage(backgroundURL) : null;
		}

		public void paintThumb(Graphics g) {
			g.drawImage(slider.isEnabled()? thumbImage : thumbImage
							, (int)thumbRect.getX()
							, (int)thumbRect.getY()
							, (int)thumbRect.getWidth()
							, (int)thumbRect.getHeight()
							, null);
		}

		public void paintTrack(Graphics g) {
			g.drawImage(slider.isEnabled()? trackImage : trackImage
							, 0
							, 0
							, slider.getWidth()
							, slider.getHeight()
							, null);
		}
		/**
		 * The thumb is sized from the image's own pixel size, which fixes thumbRect, so paintThumb
		 * draws it unscaled.
		 */
		protected Dimension getThumbSize() {
			return new Dimension(thumbImage.getWidth(null), thumbImage.getHeight(null));
		}

		/**
		 * Left empty so no focus rectangle is drawn over the images.
		 */
		public void paintFocus(Graphics g) {

		}

	}

}
