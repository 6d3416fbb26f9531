/*
 * Modal dialog that lets the user pick a vocal range from the VocalRange enum and may turn this
 * wizard off through model property 38. The combo box starts on the range whose number equals
 * property 13 of the singing model. Each later pick goes to fireVRChanged at once, so Next only
 * hides the dialog.
 */
package com.cyveria.tir5.wizard;

import com.cyveria.tir5.mainscreen.TIR5Constants;
import com.cyveria.tir5.mainscreen.TIR5Facade;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SelectVocalRangeDialog extends JDialog {
	private TIR5Facade facade = null;
	private int selectedDevice = 0;
	
	public SelectVocalRangeDialog(final TIR5Facade facade) {
		this.facade = facade;
		setModal(true);
		setResizable(false);
		
		
		final JCheckBox checkBox = new JCheckBox("Do not show me this wizard any more");
		if (facade.getModel().getProperty(38) == Boolean.TRUE) {
			checkBox.setSelected(true);
		}
		checkBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Saved on each toggle, whether or not Next is clicked.
				facade.getModel().setProperty(null, 38, checkBox.isSelected());
			}
		});
		
		final JButton nextButton = new JButton("Next>>");
		nextButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		
		JPanel southPanel = new JPanel();
		southPanel.setLayout(new FlowLayout());
		southPanel.add(checkBox);
		southPanel.add(nextButton);
		
		//fill combo box
		final JComboBox vrComboBox = new JComboBox(TIR5Constants.VocalRange.values());
		// The property must be a non-null Integer, or the unboxing throws. If no range number
		// matches, the combo box keeps its default first item.
		int vr = (Integer)facade.getSsfacade().getModel().getProperty(13);
		for(TIR5Constants.VocalRange r : TIR5Constants.VocalRange.values()){
			if(vr==r.getNum()) vrComboBox.setSelectedItem(r);
		}
		// This listener is added after the preselection above, so setting the initial item fires
		// no range change; only picks made by the user do.
		vrComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                facade.getSsfacade().fireVRChanged(((TIR5Constants.VocalRange)((JComboBox)e.getSource()).getSelectedItem()).getNum());
            }
        });
		
		JLabel label = new JLabel("<html>Please select you Vocal Range, then click \"Next\"</html>");
		label.setFont(new Font(label.getFont().getName(), Font.BOLD, 16));
		
		getContentPane().setLayout(new GridBagLayout());
		getContentPane().add(label, new GridBagConstraints(0, 0, 1, 1, 0d, 0d, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 5, 0, 5), 0, 0));
		getContentPane().add(vrComboBox, new GridBagConstraints(0, 1, 1, 1, 0d, 0d, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 20, 5, 5), 0, 0));
		getContentPane().add(southPanel, new GridBagConstraints(0, 3, 1, 1, 0d, 0d, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		pack();
	}
	
	public int getSelectedDevice() {
		return selectedDevice;
	}

}
