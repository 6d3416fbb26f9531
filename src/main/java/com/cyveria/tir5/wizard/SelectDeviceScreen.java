/*
 * Modal dialog in which the user picks one of four microphone pictures and may turn this wizard
 * off. Four toggle buttons share a ButtonGroup so one stays pressed, starting with button 2. The
 * Next button maps the pressed button to a number from 1 to 4, stores it and hides the dialog.
 * Because the dialog is modal, setVisible(true) returns only once it is hidden, and
 * getSelectedDevice then gives the choice. The check box writes model property 37 on each click,
 * whether or not Next is clicked.
 */
package com.cyveria.tir5.wizard;

import com.cyveria.tir5.cache.IconCache;
import com.cyveria.tir5.mainscreen.TIR5Facade;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

public class SelectDeviceScreen extends JDialog {
	private TIR5Facade facade;
	/**
	 * Stays 0 if the dialog is closed through the window frame instead of Next, since only the
	 * Next listener assigns it.
	 */
	private int selectedDevice = 0;
	
	public SelectDeviceScreen(final TIR5Facade facade) {
		this.facade = facade;
		setModal(true);
		setResizable(false);
		
		final JToggleButton button1 = new JToggleButton();
		// The plain icon shows while the button is unpressed and the "c" icon while it is
		// selected. The preferred size follows the plain icon, so the button fits that picture
		// exactly.
		ImageIcon icon1 = IconCache.getInstance().getIcon("/setupwizard/button1.png");
		ImageIcon icon1c = IconCache.getInstance().getIcon("/setupwizard/button1c.png");
		button1.setIcon(icon1);
		button1.setSelectedIcon(icon1c);
		button1.setPreferredSize(new Dimension(icon1.getIconWidth(), icon1.getIconHeight()));
		
		final JToggleButton button2 = new JToggleButton();
		ImageIcon icon2 = IconCache.getInstance().getIcon("/setupwizard/button2.png");
		ImageIcon icon2c = IconCache.getInstance().getIcon("/setupwizard/button2c.png");
		button2.setIcon(icon2);
		button2.setSelectedIcon(icon2c);
		button2.setPreferredSize(new Dimension(icon2.getIconWidth(), icon2.getIconHeight()));
		
		final JToggleButton button3 = new JToggleButton();
		ImageIcon icon3 = IconCache.getInstance().getIcon("/setupwizard/button3.png");
		ImageIcon icon3c = IconCache.getInstance().getIcon("/setupwizard/button3c.png");
		button3.setIcon(icon3);
		button3.setSelectedIcon(icon3c);
		button3.setPreferredSize(new Dimension(icon3.getIconWidth(), icon3.getIconHeight()));
		
		final JToggleButton button4 = new JToggleButton();
		ImageIcon icon4 = IconCache.getInstance().getIcon("/setupwizard/button4.png");
		ImageIcon icon4c = IconCache.getInstance().getIcon("/setupwizard/button4c.png");
		button4.setIcon(icon4);
		button4.setSelectedIcon(icon4c);
		button4.setPreferredSize(new Dimension(icon4.getIconWidth(), icon4.getIconHeight()));
		
		ButtonGroup group = new ButtonGroup();
		group.add(button1);
		group.add(button2);
		group.add(button3);
		group.add(button4);
		
		// Preselecting button 2 keeps one button of the group pressed from the start, so the chain
		// in the Next listener always assigns a value from 1 to 4.
		button2.setSelected(true);
		
		final JCheckBox checkBox = new JCheckBox("Do not show me this wizard any more");
		// This is an identity compare with Boolean.TRUE, so the box starts ticked only when the
		// property holds that exact instance. The autoboxed value written below produces that
		// instance.
		if (facade.getModel().getProperty(37) == Boolean.TRUE) {
			checkBox.setSelected(true);
		}
		checkBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Written on every toggle, so unticking also stores false, even if Next is never
				// clicked.
				facade.getModel().setProperty(null, 37, checkBox.isSelected());
			}
		});
		
		final JButton nextButton = new JButton("Next>>");
		nextButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (button1.isSelected()) {
					selectedDevice = 1;
				} else if (button2.isSelected()) {
					selectedDevice = 2;
				} else if (button3.isSelected()) {
					selectedDevice = 3;
				} else if (button4.isSelected()) {
					selectedDevice = 4;
				}
				setVisible(false);
			}
		});
		
		JPanel southPanel = new JPanel();
		southPanel.setLayout(new FlowLayout());
		southPanel.add(checkBox);
		southPanel.add(nextButton);
		
		getContentPane().setLayout(new GridBagLayout());
		JLabel label = new JLabel("<html>Click on the picture of the Microphone and/or Microphone Headset<br> you are using, then click \"Next\"</html>");
		label.setFont(new Font(label.getFont().getName(), Font.BOLD, 16));
		getContentPane().add(label, new GridBagConstraints(0, 0, 2, 1, 0d, 0d, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 5, 0, 5), 0, 0));
		// The grid puts button 2 top left, 3 top right, 4 bottom left and 1 bottom right, so
		// screen order differs from the numbers Next returns.
		getContentPane().add(button2, new GridBagConstraints(0, 1, 1, 1, 0d, 0d, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 20, 5, 5), 0, 0));
		getContentPane().add(button3, new GridBagConstraints(1, 1, 1, 1, 0d, 0d, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 5, 5, 10), 0, 0));
		getContentPane().add(button4, new GridBagConstraints(0, 2, 1, 1, 0d, 0d, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 20, 10, 5), 0, 0));
		getContentPane().add(button1, new GridBagConstraints(1, 2, 1, 1, 0d, 0d, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 10, 10), 0, 0));
		getContentPane().add(southPanel, new GridBagConstraints(0, 3, 2, 1, 0d, 0d, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		pack();
	}
	
	public int getSelectedDevice() {
		return selectedDevice;
	}

}
