/*
 * Modal dialog for choosing the three tact fonts kept by CATComponentFactory, with one row each
 * for the Normal, Narrow and More Narrow variants. Each row pairs a list of all installed font
 * families with a bold box and a size field, all preloaded from that variant's current font.
 * Pressing OK builds a Font per row and stores it through setTactFont before closing. Closing the
 * window instead discards the edits.
 */
package com.cyveria.singsong.cat.notesheetview;

import com.cyveria.singsong.cat.component.CATComponentFactory;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FontChooserDialog extends JDialog
{
    public FontChooserDialog(Window parent)
    {
        super(parent);
        
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        String[] fontNames = env.getAvailableFontFamilyNames();
        
        String[] fontLabels =
        {
            "Normal", "Narrow", "More Narrow"
        };
        // Index i in these three arrays is both the row and, through toShallow, the variant. The
        // arrays are final so the OK listener can read them.
        final JComboBox[] combo =
        {
            new JComboBox(fontNames), new JComboBox(fontNames), new JComboBox(fontNames)
        };
        final JCheckBox[] bold =
        {
            new JCheckBox("Bold"), new JCheckBox("Bold"), new JCheckBox("Bold")
        };
        final JTextField[] size =
        {
            new JTextField(5), new JTextField(5), new JTextField(5)
        };
        final JButton apply = new JButton("OK");
        
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        
        apply.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                for (int i = 0; i < combo.length; i++)
                {
                    String family = (String) combo[i].getSelectedItem();
                    int plain = bold[i].isSelected() ? Font.BOLD : Font.PLAIN;
                    int s = 12;
                    // A size that is not an integer stops the loop with an error and keeps the
                    // dialog open. Rows above it have already been stored by then.
                    try
                    {
                        s = Integer.parseInt(size[i].getText().trim());
                    } catch (NumberFormatException ex)
                    {
                        JOptionPane.showMessageDialog(FontChooserDialog.this, "Size incorrect at row " + (i + 1), "Error", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    Font font = new Font(family, plain, s);
                    Shallowness sh = toShallow(i);
                    // The style is BOLD or PLAIN from the check box. For example, the second row
                    // set to Serif, bold, 10 stores a bold 10-pt Serif font as the SHALLOW font.
                    CATComponentFactory.setTactFont(sh, font);
                }
                
                dispose();
            }
        });
        
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        
        int col = 0, row = 0;
        
        for (int i = 0; i < fontLabels.length; i++)
        {
            col = 0;
            
            // row equals i here, since it starts at 0 and grows by one per pass. Each row fills
            // columns 0 to 3 with the label, family list, bold box and size field.
            Font font = CATComponentFactory.getTactFont(toShallow(row));
            panel.add(new JLabel("Font: " + fontLabels[row]),
                    new GridBagConstraints(col++, row, 1, 1, 0.0, 0.0,
                    GridBagConstraints.EAST,
                    0,
                    new Insets(2, 2, 2, 2), 0, 0));
            
            combo[row].setSelectedItem(font.getFamily());
            bold[row].setSelected(font.isBold());
            size[row].setText(String.valueOf(font.getSize()));
            panel.add(combo[row],
                    new GridBagConstraints(col++, row, 1, 1, 0.0, 0.0,
                    GridBagConstraints.EAST,
                    0,
                    new Insets(2, 2, 2, 2), 0, 0));
            panel.add(bold[row],
                    new GridBagConstraints(col++, row, 1, 1, 0.0, 0.0,
                    GridBagConstraints.EAST,
                    0,
                    new Insets(2, 2, 2, 2), 0, 0));
            panel.add(size[row],
                    new GridBagConstraints(col++, row, 1, 1, 0.0, 0.0,
                    GridBagConstraints.EAST,
                    0,
                    new Insets(2, 2, 2, 2), 0, 0));
            row++;
        }
        
        // After the loop col is 4, so OK spans all four columns on the row below the font rows.
        panel.add(apply,
                new GridBagConstraints(0, row, col, 1, 1.0, 0.0,
                GridBagConstraints.CENTER,
                0,
                new Insets(2, 2, 2, 2), 0, 0));
        
        setModal(true);
        getContentPane().add(panel);
        pack();
        setLocationRelativeTo(parent);
    }
    
    /**
     * Maps a row index to a variant: 1 to SHALLOW, 2 to VERY_SHALLOW, and anything else to NORMAL.
     */
    private Shallowness toShallow(int i)
    {
        Shallowness sh = Shallowness.NORMAL;
        if (i == 1)
        {
            sh = Shallowness.SHALLOW;
        }
        else if (i == 2)
        {
            sh = Shallowness.VERY_SHALLOW;
        }
        return sh;
    }
}
