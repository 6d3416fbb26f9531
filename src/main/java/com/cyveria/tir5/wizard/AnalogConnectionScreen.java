/*
 * Shows a modal, fixed-size dialog with two wiring choices side by side, each a bold caption above
 * a picture loaded from the setupwizard resources: the headset in the left column and the PC
 * speakers in the right. The single button sets a flag and hides the dialog. Because the dialog is
 * modal, a caller's setVisible(true) returns at that point and can read isShowMicSetup to decide
 * whether to go on to microphone setup. Closing the window hides it with the flag still false.
 */
package com.cyveria.tir5.wizard;

import com.cyveria.tir5.guicontrols.ImagePanel;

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

public class AnalogConnectionScreen extends JDialog {
	/**
	 * Stays false unless Next was pressed, so a dialog dismissed with the close button reads as a
	 * decline.
	 */
	private boolean showMicSetup = false;

	public AnalogConnectionScreen() {
		setModal(true);
		setResizable(false);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
			}
		});
		
		getContentPane().setLayout(new GridBagLayout());
		JLabel headsetLabel = new JLabel("<html>If you'd like to hear the music through your <br>headset make the connections shown below:</html>");
		// Keeps the current font family and only forces bold at 15 points.
		headsetLabel.setFont(new Font(headsetLabel.getFont().getName(), Font.BOLD, 15));
		getContentPane().add(headsetLabel,
				new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 3, 5), 0, 0));
		String headsetImageSrc = "/setupwizard/analog1.png";
		ImagePanel headsetImagePanel = new ImagePanel(headsetImageSrc);
		getContentPane().add(headsetImagePanel,
				new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 10, 3, 5), 0, 0));
		
		JLabel speakerLabel = new JLabel("<html>If you'd like to hear the music through your PC's <br>speakers make these connections instead:</html>");
		speakerLabel.setFont(new Font(speakerLabel.getFont().getName(), Font.BOLD, 15));
		getContentPane().add(speakerLabel,
				new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 5, 3, 10), 0, 0));
		String speakerImageSrc = "/setupwizard/analog2.png";
		ImagePanel speakerImagePanel = new ImagePanel(speakerImageSrc);
		getContentPane().add(speakerImagePanel,
				new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 5, 3, 10), 0, 0));
		
		JButton nextButton = new JButton("Next>>");
		nextButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showMicSetup = true;
				setVisible(false);
			}
		});
		// Grid width 2 spans both picture columns. weightx 1 gives this row the spare width, and
		// with fill NONE the button keeps its own size and is centred beneath both pictures.
		getContentPane().add(nextButton,
				new GridBagConstraints(0, 2, 2, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 10, 10, 10), 0, 0));
		
		// pack sizes the dialog from the labels' and images' preferred sizes; this matters because
		// the user cannot resize it.
		pack();
	}

	public boolean isShowMicSetup() {
		return showMicSetup;
	}

}
