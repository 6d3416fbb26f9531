/*
 * Provides a modal, always-on-top dialog for tuning the microphone input level: a meter shows the
 * live input value, and a slider writes the level to the model. The model and facade arrive
 * through init, which subscribes the dialog to model changes and moves the slider to the current
 * level; disposeSS removes the subscription. changeValueLock stops slider moves made by code from
 * being written back to the model, so a model update does not echo. Both Finished and the window
 * close button unregister the extension and dispose the dialog.
 */
package com.cyveria.tir5.wizard;

import com.cyveria.tir5.mainscreen.TIR5Facade;
import com.cyveria.tir5.mainscreen.southpanel.MicLevelProgressBar;
import com.cyveria.websingingtutor.extend.SingSongExtension;
import com.cyveria.websingingtutor.lib.SSFacade;
import com.cyveria.websingingtutor.lib.SSModel;
import com.cyveria.websingingtutor.lib.listeners.MicInValueListener;
import com.cyveria.websingingtutor.lib.listeners.SongPropertyListener;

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
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BuildInMicrophoneDialog extends JDialog implements SingSongExtension, MicInValueListener, SongPropertyListener {
	private static final Log log = LogFactory.getLog(MicInValueListener.class);
	private static final String UNPLUGGED_MIC_NAME = "Active microphone is unplugged!";
	private TIR5Facade facade;
	private SSFacade ssfacade;
	private SSModel ssmodel;
	private JProgressBar micValueProgress = new MicLevelProgressBar();
	/**
	 * A default JSlider spans 0 to 100, matching the level scaled by 100.
	 */
	private JSlider micSlider = new JSlider(JSlider.HORIZONTAL);
	private JButton finishedButton = new JButton("Finished");
	/**
	 * True while code rather than the user moves the slider; the slider listener writes nothing to
	 * the model while it is set.
	 */
	private boolean changeValueLock = false;
	
	public BuildInMicrophoneDialog(TIR5Facade facade) {
		super();
		this.facade = facade;
		setModal(true);
		setResizable(false);
		setAlwaysOnTop(true);
		
		getContentPane().setLayout(new GridBagLayout());
		
		getContentPane().add(micValueProgress, 
				new GridBagConstraints(0, 1, 2, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 10, 0, 10), 0, 0));
		
		micSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// 100.F makes this float division: position 37 gives 0.37f, which widens to a
				// Double near, but not exactly, 0.37.
				if (changeValueLock == false) {
					// 45: microphone input level
					ssmodel.setProperty(this, 45, new Double(micSlider.getValue() / 100.F));
				}
			}
		});
		// add on a JDialog goes to the content pane, so the slider sits in the same grid as the
		// other rows.
		add(micSlider,
				new GridBagConstraints(0, 2, 2, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
		getContentPane().add(new JLabel("<html>While speaking into the microphone, adjust<br> the slider so that the meter gets into the<br> green zone. Click 'Finished' when done.</html>"),
				new GridBagConstraints(0, 3, 2, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 10, 0, 10), 0, 0));
		
		finishedButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				shutDownDialog();
			}
		});
		getContentPane().add(finishedButton,
				new GridBagConstraints(0, 4, 2, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 10, 0), 0, 0));
		
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				shutDownDialog();
			}
		});		
		
		pack();
	}

	public void init(SSModel model, SSFacade facade) {
		ssmodel = model;
		ssfacade = facade;
		model.addListener(this);
		// The lock wraps the initial setValue so that loading the level does not write it straight
		// back to the model.
		changeValueLock = true;
		// Level 0.37 becomes slider position 37; the fraction is rounded.
		micSlider.setValue((int) Math.round((Double) ssmodel.getProperty(45) * 100));
		changeValueLock = false;
	}

	public void disposeSS() {
		ssmodel.removeListener(this);
		ssmodel = null;
		ssfacade = null;
	}

	public void shutDownDialog() {
		// The lock is left set, so any slider events during teardown write nothing to the model.
		changeValueLock = true;
		ssfacade.unregisterExtension(this);
		setVisible(false);
		dispose();
	}

	private void setSliderValue(JSlider slider, double value) {
		changeValueLock = true;
		// Rounds rather than truncates, so 0.369 becomes 37 instead of 36.
		slider.setValue((int) Math.round(value * 100));
		changeValueLock = false;
	}

	public void propertyChanged(SSModel model, int propertyName, Object value) {
		// A level change from any source moves the slider under the lock.
		if (propertyName == 45) {
			setSliderValue(micSlider, ((Double) value).doubleValue());
		}
	}

	public void currentMicInValue(double value) {
		// Truncates: a value of 0.456 shows as 45 on the meter.
		micValueProgress.setValue((int) (value * 100.));
	}

}
