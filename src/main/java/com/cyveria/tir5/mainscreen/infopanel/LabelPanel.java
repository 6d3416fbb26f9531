/*
 * Lays out a bold grey text label inside a transparent inner panel, followed by a listen button,
 * over a background image. Callers reach both through the two getters, and no action is attached
 * to the button here.
 */
package com.cyveria.tir5.mainscreen.infopanel;

import com.cyveria.tir5.cache.FontCache;
import com.cyveria.tir5.guicontrols.ImagePanel;
import com.cyveria.tir5.guicontrols.RoundedButton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LabelPanel extends ImagePanel {

	private JLabel label = new JLabel();
	private JPanel labelPanel = new JPanel();
	
	private JButton listenButton = new RoundedButton(12);
	
	public LabelPanel() {
		super("/infopanel/labelpanel_back.png", false);
		setLayout(new FlowLayout(FlowLayout.LEFT, 10, 5));
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 2));
		labelPanel.setOpaque(false);
		// The inner panel is 100 pixels narrower and 6 pixels shorter than this panel's own
		// preferred size, as the super constructor left it.
		labelPanel.setPreferredSize(new Dimension(getPreferredSize().width - 100, getPreferredSize().height - 6));
		label.setFont(FontCache.getInstance().getFont("Arial-BOLD-12"));
		label.setForeground(new Color(80, 80, 80));
		labelPanel.add(label);
		add(labelPanel);

		add(listenButton);
	}

	public JLabel getLabel() {
		return label;
	}
	
	public JButton getListenButton() {
		return listenButton;
	}
}
