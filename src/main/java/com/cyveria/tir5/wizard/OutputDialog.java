/*
 * Shows a modal, fixed-size instruction dialog that tells the user how to get headset or speaker
 * output by plugging or unplugging the jack. It changes no audio setting and returns no result. A
 * caller's setVisible(true) returns once Finished is pressed or the window is closed.
 */
package com.cyveria.tir5.wizard;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class OutputDialog extends JDialog {

	public OutputDialog() {
		setModal(true);
		setResizable(false);
		
		getContentPane().setLayout(new GridBagLayout());
		JLabel label = new JLabel("Select output device");
		label.setFont(new Font(label.getFont().getName(), Font.BOLD, 25));
		getContentPane().add(label,
				new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
		
		// The br tags break lines inside each list item, which keeps the label narrow.
		JLabel textLabel = new JLabel("<html><ul>" +
				"<li>If you want to hear the audio through your<br>" +
				"headset you are ready, click finished.</li><br>" +
				"<li>If you want to hear the audio through your<br>" +
				"computers's speakers, disconnect the headset<br>" +
				"jack as shown below, then click finished.</li>" +
				"</ul></html>");
		textLabel.setFont(new Font(textLabel.getFont().getName(), Font.BOLD, 20));
		getContentPane().add(textLabel,
				new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 0, 10, 15), 0, 0));
		
		JButton finishButton = new JButton("Finished");
		finishButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Hides without disposing, so the dialog's resources remain until the caller
				// disposes it.
				setVisible(false);
			}
		});
		getContentPane().add(finishButton,
				new GridBagConstraints(0, 2, 1, 1, 0, 0,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 10, 15), 0, 0));
		pack();
	}

}
