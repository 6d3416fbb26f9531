/*
 * Shows a modal, always-on-top, fixed-size dialog for editing a student's name, grade and play
 * mode, all read from and written to numbered properties of the facade's model. The constructor
 * lays out labels in column 0 and inputs in columns 1 and 2, adding the mode radios and their help
 * links only when the project has intervention mode. It then calls loadSettings to fill the inputs
 * before packing. OK runs saveSettings and hides the dialog; Cancel only hides it, so edits are
 * dropped.
 */
package com.cyveria.tir5.parentsettings;

import com.cyveria.tir5.mainscreen.ProjectProperties;
import com.cyveria.tir5.mainscreen.TIR5Facade;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Manages the student settings in the form of a modal dialog
 * <p>
 */
public class ParentSettingsDialog extends JDialog
{
	private static final Log log = LogFactory.getLog(ParentSettingsDialog.class);

	private TIR5Facade facade;
	private JTextField firstnameField = new JTextField();
	private JTextField lastnameField = new JTextField();
	private JComboBox levelCombo;
	private JRadioButton recreationRadio = new JRadioButton("Recreation");
	private JRadioButton interventionRadio = new JRadioButton("Intervention");

	private JLabel iLinkLabel = new JLabel("<html><u>Learn more</u></html>");
	private JLabel rLinkLabel = new JLabel("<html><u>Learn more</u></html>");

	/**
	 * Set by loadSettings from the combo after selection and compared in saveSettings, so the
	 * grade properties are written only when the user picks a different grade.
	 */
	private int initialGrade;//initial grade level selected, to check when should reset first cluster	

	/**
	 * Creates a new settings dialog
	 */
	public ParentSettingsDialog(TIR5Facade facade)
	{
		setTitle("Student Setup");
		
		this.facade = facade;
		setAlwaysOnTop(true); // stay on top
		setModal(true); // modal dialog
		setResizable(false); // cannot resize this Dialog
			
		getContentPane().setLayout(new GridBagLayout());

		// construct the GUI
		GridBagConstraints c = new GridBagConstraints();

		c.insets = new Insets(5,10,0,10);
		c.anchor = GridBagConstraints.WEST;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.BOTH;
		
		// labels
		getContentPane().add(new JLabel("Student's first name"), c);
		c.gridy = 1;
		getContentPane().add(new JLabel("Student's last name"), c);	
		c.gridy = 2;
		getContentPane().add(new JLabel("Reading level"), c);
		// The "Play mode" label spans rows 3 and 4 to sit beside both radios.
		if (ProjectProperties.getInstance().hasInterventionMode()) {
			c.gridy = 3;
			c.gridheight = 2;
			getContentPane().add(new JLabel("Play mode"), c);
		}
		
		// field
		c.gridx = 1;
		c.gridy = 0;
		// Reset to 1 because the play mode label may have left it at 2; gridwidth 2 lets the text
		// fields span columns 1 and 2.
		c.gridheight = 1;
		c.gridwidth = 2;
		getContentPane().add(firstnameField, c);
		firstnameField.setPreferredSize(new Dimension(180, 25));
		c.gridy = 1;
		c.gridheight = 1;
		getContentPane().add(lastnameField, c);
		lastnameField.setPreferredSize(new Dimension(180, 25));
		
		// fill combo with some grade
		String[] levels = new String[12];
		// Index 0 holds "Grade 1" and index 11 "Grade 12", so a selected index plus 1 is the grade
		// number: index 4 gives grade 5.
		for(int i = 1; i <= 12; i++) {
			levels[i - 1] = "Grade " + (i > 0 ? i : "K");
		}
		levelCombo = new JComboBox(levels);
		levelCombo.setPreferredSize(new Dimension(180, 25));
		c.gridy = 2;
		getContentPane().add(levelCombo, c);
	
		if (ProjectProperties.getInstance().hasInterventionMode())
		{
			// play mode radios
			recreationRadio.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Only one link label shows at a time, the one matching the selected radio.
					if (recreationRadio.isSelected())
					{
						rLinkLabel.setVisible(true);
						iLinkLabel.setVisible(false);
					}
				}
				
			});
			interventionRadio.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (interventionRadio.isSelected())
					{
						rLinkLabel.setVisible(false);
						iLinkLabel.setVisible(true);
					}
				}
				
			});
			ButtonGroup modeGroup = new ButtonGroup();
			modeGroup.add(recreationRadio);
			modeGroup.add(interventionRadio);
			
			c.gridy = 3;
			// Width 1 keeps each radio in column 1, leaving column 2 for its link label.
			c.gridwidth = 1;
			getContentPane().add(recreationRadio, c);
			
			c.gridy = 4;
			getContentPane().add(interventionRadio, c);
			
			try
			{
				// If this call throws, the empty catch for Throwable skips the styling and adding
				// of both link labels, so only the radios appear.
				Desktop.getDesktop();
				// link implementation should be in a try / catch block, if java version < 1.6
				
				// i-Link handling
				iLinkLabel.setCursor (Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				iLinkLabel.setForeground(Color.BLUE);
				iLinkLabel.addMouseListener(new MouseAdapter()
				{
					@Override
					public void mouseClicked(MouseEvent e)
					{
						try
						{
							Desktop dt = Desktop.getDesktop();
							// The relative path resolves against the working directory; any
							// failure to open it is only printed.
							dt.browse(new File("data/html/intervention.html").toURI());
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
					}
				});
				// r-Link handling
				rLinkLabel.setCursor (Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				rLinkLabel.setForeground(Color.BLUE);
				rLinkLabel.addMouseListener(new MouseAdapter()
				{
					@Override
					public void mouseClicked(MouseEvent e)
					{
						try
						{
							Desktop dt = Desktop.getDesktop();
							dt.browse(new File("data/html/recreation.html").toURI());
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
					}
				});	
							
				c.gridy = 3;
				c.gridx = 2;
				getContentPane().add(rLinkLabel, c);
				c.gridy = 4;
				getContentPane().add(iLinkLabel, c);
			}
			catch (Throwable e)
			{
			}			
		}

		// buttons
		c.gridy = 5;
		// The button row starts at column 0 and spans all three columns, centered.
		c.gridx = 0;
		c.gridwidth = 3;
		c.insets = new Insets(15, 10, 5, 10);
		c.anchor = GridBagConstraints.CENTER;
		JPanel buttonsPanel = new JPanel();
		buttonsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 0));
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e) {
				// save settings to model
				saveSettings(); // save data
				// Hiding a modal dialog returns control to the caller that showed it; the dialog
				// is not disposed and can be shown again.
				ParentSettingsDialog.this.setVisible(false); // dismiss dialog
			}
		});
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e) {
				ParentSettingsDialog.this.setVisible(false); // dismiss dialog
			}
		});
		buttonsPanel.add(okButton);
		buttonsPanel.add(cancelButton);
		getContentPane().add(buttonsPanel, c);

		// load settings from model
		loadSettings();

		pack();
		
		// center dialog
		facade.centerFrame(this);
	}
	/**
	 * This method is called to save settings to Model
	 */
	private void saveSettings()
	{
		// First and last names are saved on every OK, even when unchanged.
		facade.getModel().setProperty(null, 30, firstnameField.getText());
		facade.getModel().setProperty(null, 31, lastnameField.getText());
		// With no selection the index is -1, giving 0, which fails the range check, so no grade is
		// written.
		int selectedGrade = levelCombo.getSelectedIndex() + 1;
		log.info("selectedGrade=" + selectedGrade);
		if (selectedGrade != initialGrade && selectedGrade >= 1 && selectedGrade <= 12)//changed
		{
			facade.getModel().setProperty(null, 26, selectedGrade);
			facade.getModel().setProperty(null, 27, 0);
		}
		// Without intervention mode the radios are never shown, but loadSettings still selected
		// one, so the loaded mode is saved back: 1 stays 1, anything else becomes 0.
		Integer newMode = null;
		if (recreationRadio.isSelected())
			newMode = 0;
		else
			newMode = 1;
		facade.getModel().setProperty(null, 25, newMode);
	}
	/**
	 * This method is called to load settings from Model
	 */
	private void loadSettings()
	{
		firstnameField.setText((String) facade.getModel().getProperty(30));
		lastnameField.setText((String) facade.getModel().getProperty(31));
		// Only the upper bound is checked: a stored 13 gives index 12, which fails, leaving the
		// combo on its first item, "Grade 1".
		int gradeItemIndex = ((Integer)facade.getModel().getProperty(26)).intValue()-1;
		log.info("gradeItemIndex=" + gradeItemIndex);
		if (gradeItemIndex < levelCombo.getItemCount()) {
			levelCombo.setSelectedIndex(gradeItemIndex);
		}
		Integer initialMode = (Integer)facade.getModel().getProperty(25);
		// Read back from the combo, not the property, so a stored 13 shown as "Grade 1" counts as
		// grade 1, and pressing OK without changing it writes nothing.
		initialGrade = levelCombo.getSelectedIndex() + 1;
		if (initialMode == 1)
		{
			interventionRadio.setSelected(true);
			// Link visibility is set here directly because setSelected does not fire the radios'
			// action listeners.
			rLinkLabel.setVisible(false);
			iLinkLabel.setVisible(true);
		}
		else
		{
			recreationRadio.setSelected(true);
			rLinkLabel.setVisible(true);
			iLinkLabel.setVisible(false);
		}
	}
}
