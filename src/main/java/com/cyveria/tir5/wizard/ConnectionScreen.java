/*
 * Shows a modal dialog with one connection picture, chosen by the ANALOG or USB constant, and a
 * Next button. For USB, an AudioDeviceListener stays attached to the model while the dialog is up,
 * so a USB device plugged in meanwhile is selected automatically. Next sets the flag that
 * isShowMicSetup reports, detaches the listener and hides the dialog. Closing the window detaches
 * the listener but leaves the flag false.
 */
package com.cyveria.tir5.wizard;

import com.cyveria.tir5.guicontrols.ImagePanel;
import com.cyveria.websingingtutor.lib.SSFacade;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class ConnectionScreen extends JDialog {
	public static final int ANALOG = 1;
	public static final int USB = 2;
	
	private boolean showMicSetup = false;
	/**
	 * Null unless the type is USB; both the close handler and the Next handler check it before
	 * removing it.
	 */
	private AudioDeviceListener listener;

	public ConnectionScreen(int type) {
		setModal(true);
		setResizable(false);
		if (type == USB) {
			// Built before the dialog shows, so its snapshot of the device lists predates anything
			// the user plugs in while the picture is displayed.
			listener = new AudioDeviceListener();
			SSFacade.getInstance().getModel().addListener(listener);
		}
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				if (listener != null) {
					SSFacade.getInstance().getModel().removeListener(listener);
				}
			}
		});
		
		getContentPane().setLayout(new GridBagLayout());
		JLabel label = new JLabel("Make these connections and click next");
		label.setFont(new Font(label.getFont().getName(), Font.BOLD, 25));
		getContentPane().add(label,
				new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
		
		String imageSrc = "";
		switch (type) {
		case ANALOG : imageSrc = "/setupwizard/analog.png"; break;
		case USB : imageSrc = "/setupwizard/USB.png"; break;
		}
		
		ImagePanel imagePanel = new ImagePanel(imageSrc);
		getContentPane().add(imagePanel,
				new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 0, 10, 0), 0, 0));
		
		JButton nextButton = new JButton("Next>>");
		nextButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showMicSetup = true;
				if (listener != null) {
					// The USB listener is detached here, or when the window is closed.
					SSFacade.getInstance().getModel().removeListener(listener);
				}
				setVisible(false);
			}
		});
		// EAST anchors Next at the right edge below the picture.
		getContentPane().add(nextButton,
				new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 10), 0, 0));
		pack();
	}

	public boolean isShowMicSetup() {
		return showMicSetup;
	}

}
