/*
 * Builds a modal dialog for editing every public Font field of GConst at run time. Fields are
 * found by reflection, and each gets a row with a family box listing installed font families, a
 * bold box and a size field, all filled from the field's current value. Pressing OK builds a plain
 * or bold Font per row, writes it back into the static field and closes; only the in-memory fields
 * change.
 */
package com.cyveria.singsong.cat.pitchview;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PWFontChooserDialog extends JDialog {

	public PWFontChooserDialog(Window parent) {
		super(parent);
		final Class constClass = GConst.class;
		
		List<String> fieldnames = new LinkedList<String>();
		for(Field f0 : constClass.getFields()) {
			if(f0.getType().equals(Font.class)) {
				fieldnames.add(f0.getName());
			}
		}
		
		GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
		final String[] fontNames = env.getAvailableFontFamilyNames();
		final String[] fontLabels = fieldnames.toArray(new String[0]);
		// The three arrays are indexed in parallel with fontLabels, one row per Font field.
		final JComboBox[] combo = new JComboBox[fontLabels.length];
		final JCheckBox[] bold = new JCheckBox[fontLabels.length];
		final JTextField[] size = new JTextField[fontLabels.length];

		int index = 0;
		for(String label : fontLabels) {
			combo[index] = new JComboBox(fontNames);
			bold[index] = new JCheckBox("Bold");
			size[index++] = new JTextField(5);
		}
		JButton apply = new JButton("OK");
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		apply.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Rows are applied in order, so when a size fails to parse, earlier rows are
				// already written and the dialog stays open.
				for(int i = 0; i < combo.length; i++) {
					String family = (String)combo[i].getSelectedItem();
					// Italic is never kept; an unchecked box means plain.
					int style = bold[i].isSelected() ? Font.BOLD : Font.PLAIN;
					int s = 12;
					try {
						s = Integer.parseInt(size[i].getText().trim());
					} catch(NumberFormatException e0) {
						JOptionPane.showMessageDialog(PWFontChooserDialog.this, "Size incorrect at row " + (i + 1), "Error", JOptionPane.ERROR_MESSAGE);
						return;
					}
					
					Font font = new Font(family, style, s);
					try {
					  Field f0 = constClass.getField(fontLabels[i]);
					  f0.set(null, font);
					} catch(Exception e0) {
						e0.printStackTrace();
					}
				}				
				dispose();
			}
		});
		
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		
		int col = 0;
		int row = 0;
		
		for(int i = 0; i < fontLabels.length; i++) {
			col = 0;
			
			Font font = null;
			try {
			  // row equals i here, so the current value comes from the same field as the row's
			  // label.
			  font = (Font)constClass.getField(fieldnames.get(row)).get(null);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			panel.add(new JLabel("Font: " + fontLabels[row]), new GridBagConstraints(col++, row, 1, 1, 0, 0, 
					GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
			
			combo[row].setSelectedItem(font.getFamily());
			bold[row].setSelected(font.isBold());
			size[row].setText(String.valueOf(font.getSize()));
			
			panel.add(combo[row], new GridBagConstraints(col++, row, 1, 1, 0, 0, 
					GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
			panel.add(bold[row], new GridBagConstraints(col++, row, 1, 1, 0, 0, 
					GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
			panel.add(size[row], new GridBagConstraints(col++, row, 1, 1, 0, 0, 
					GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
			row ++;
		}
		// After the loop col is 4, so the OK button spans all four columns under the rows.
		panel.add(apply, new GridBagConstraints(0, row, col, 1, 1.0, 0, 
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		
		setModal(true);
		getContentPane().add(panel);
		pack();
		setLocationRelativeTo(parent);
	}
}
