/*
 * Provides a modal, always-on-top dialog for choosing and testing the playback device. Once init
 * supplies the model and facade, the combo box is filled from the model's output device list with
 * the active device selected, and it is rebuilt whenever property 61 or 63 changes. Picking an
 * entry asks the facade to switch output, and an error box appears if the returned future
 * completes with failure. Test plays a preview tone on a low-priority background thread, one tone
 * at a time. deviceLock keeps refills made by code from being taken as user selections.
 */
package com.cyveria.tir5.wizard;

import com.cyveria.tir5.mainscreen.TIR5Facade;
import com.cyveria.websingingtutor.dataobject.AudioDevice;
import com.cyveria.websingingtutor.extend.SingSongExtension;
import com.cyveria.websingingtutor.lib.NativeLib;
import com.cyveria.websingingtutor.lib.SSFOperationFuture;
import com.cyveria.websingingtutor.lib.SSFOperationFutureListener;
import com.cyveria.websingingtutor.lib.SSFacade;
import com.cyveria.websingingtutor.lib.SSModel;
import com.cyveria.websingingtutor.lib.listeners.MicInValueListener;
import com.cyveria.websingingtutor.lib.listeners.SongPropertyListener;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PlayBackDialog extends JDialog implements SingSongExtension, SongPropertyListener {
	private static final Log log = LogFactory.getLog(MicInValueListener.class);
	/**
	 * Name of the placeholder entry shown when no device is active. setOutputDevice compares names
	 * against it, so selecting the placeholder switches nothing.
	 */
	private static final String UNPLUGGED_PLAYBACK_NAME = "Active playback is unplugged!";
	private TIR5Facade facade;
	private SSFacade ssfacade;
	private SSModel ssmodel;
	/**
	 * Holds AudioDevice objects, and the default renderer shows each one's toString.
	 */
	private JComboBox deviceComboBox = new JComboBox();
	private JButton testButton = new JButton("Test");
	private JButton finishedButton = new JButton("Finished");
	private boolean changeValueLock = false;
	/**
	 * True while setDeviceList replaces the model and selection. The combo listener ignores action
	 * events then, so a refresh never calls setOutputDevice.
	 */
	private boolean deviceLock = false;
	
	/**
	 * Volatile because the worker thread clears it while the event thread reads it.
	 */
	private volatile boolean playingPreview = false;
	
	
	public PlayBackDialog(TIR5Facade facade) {
		super();
		this.facade = facade;
		setModal(true);
		setResizable(false);
		setAlwaysOnTop(true);
		
		getContentPane().setLayout(new GridBagLayout());
		
		getContentPane().add(new JLabel("Playback Device"), 
				new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		
		// The fixed preferred size keeps the layout from resizing with the length of device names.
		deviceComboBox.setPreferredSize(new Dimension(200, 24));
		deviceComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (deviceLock == false) {
					// The selection goes straight to setOutputDevice, which filters out the
					// placeholder.
					setOutputDevice((AudioDevice) deviceComboBox.getSelectedItem());
					log.info("Set output device to " + deviceComboBox.getSelectedItem());
				}
			}
		});
		getContentPane().add(deviceComboBox, 
				new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 0, 0, 10), 0, 0));
		
		getContentPane().add(new JLabel("<html>Select your desired playback device from the drop down menu,<br> then, click the <b>'TEST'</b> button. If the device you selected is not<br> the correct device, make another selection and retest your<br> device. Once the audio plays as you desired, click <b>'FINISHED'</b></html>"),
				new GridBagConstraints(0, 3, 2, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 10, 0, 10), 0, 0));
		
		testButton.setFocusable(false);
		testButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The flag is set before the worker starts, so clicks are skipped while a preview
				// plays.
				if (playingPreview == false) {
					playingPreview = true;
					Runnable longTask = new Runnable() {
						public void run() {
							try {
								ssfacade.playPreviewTone();
							} finally {
								// finally clears the flag even if playPreviewTone throws, so Test
								// becomes usable again.
								playingPreview = false;
							}
						}
					};
					
					// The tone runs off the event thread, so the dialog stays responsive while it
					// plays.
					Thread thread = new Thread(longTask);
					thread.setPriority(Thread.MIN_PRIORITY);
					thread.start();
				}
			}
		});
		
		finishedButton.setFocusable(false);
		finishedButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				shutDownDialog();
			}
		});
		
		JPanel buttonsPanel = new JPanel();
		buttonsPanel.setLayout(new FlowLayout());
		buttonsPanel.add(testButton);
		buttonsPanel.add(finishedButton);
		
		getContentPane().add(buttonsPanel,
				new GridBagConstraints(0, 4, 2, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 10, 0), 0, 0));
		
		addWindowListener(new WindowListener() {
			public void windowDeactivated(WindowEvent e) {}
			public void windowActivated(WindowEvent e) {}
			public void windowDeiconified(WindowEvent e) {}
			public void windowIconified(WindowEvent e) {}
			// The close button goes through the same teardown as Finished.
			public void windowClosing(WindowEvent e) { shutDownDialog(); }
			public void windowClosed(WindowEvent e) {}
			public void windowOpened(WindowEvent e) {}
		});
		
		pack();
	}

	public void init(SSModel model, SSFacade facade) {
		ssmodel = model;
		ssfacade = facade;
		model.addListener(this);
		// Fills the combo box right after subscribing, so it matches the model before any change
		// notice arrives.
		setDeviceList();
		
		changeValueLock = true;
		changeValueLock = false;
	}

	public void disposeSS() {
		ssmodel.removeListener(this);
		ssmodel = null;
		ssfacade = null;
	}

	public void shutDownDialog() {
		changeValueLock = true;
		ssfacade.unregisterExtension(this);
		setVisible(false);
		dispose();
	}

	@SuppressWarnings("unchecked")
	private void setDeviceList() {
		NativeLib.getInstance();
		// 61: output device list
		ArrayList<AudioDevice> devices = (ArrayList<AudioDevice>) ssmodel.getProperty(61);
		// The first active device in list order wins; -1 means none was found.
		int activeDevice = -1;
		for (int i = 0; i < devices.size(); i++) {
			if (devices.get(i).isActive() == true) {
				activeDevice = i;
				break;
			}
		}
		// no active device: show a placeholder entry on a copy of the list
		if (activeDevice >= devices.size() || activeDevice < 0) {
			devices = (ArrayList<AudioDevice>) devices.clone();
			// The index equals the old size, so the placeholder goes at the end: with 3 devices it
			// lands at index 3 and is selected.
			activeDevice = devices.size() ;
			devices.add(activeDevice, new AudioDevice(UNPLUGGED_PLAYBACK_NAME));
		}
		deviceLock = true;
		// The combo box gets an array copy of the list, so later changes to the model's list do
		// not show until the next refill.
		deviceComboBox.setModel(new DefaultComboBoxModel(devices.toArray()));
		deviceComboBox.setSelectedIndex(activeDevice);
		deviceLock = false;
	}

	private void setOutputDevice(final AudioDevice device) {
		if (device.getName().equals(UNPLUGGED_PLAYBACK_NAME) == false) {
			final SSFOperationFuture future = ssfacade.setOutputDevice(device);
			future.setListener(new SSFOperationFutureListener() {
				@Override
				public void operationComplete(boolean result) {
					// Only a false result is reported; a successful switch is silent.
					if (result == false) {
						JOptionPane.showMessageDialog(PlayBackDialog.this,
								"Failed to set up the following output device:" +	device, "Operation failed", JOptionPane.ERROR_MESSAGE);
					}
				}
			});
		}
	}

	private void setSliderValue(JSlider slider, double value) {
		changeValueLock = true;
		slider.setValue((int) Math.round(value * 100));
		changeValueLock = false;
	}

	/**
	 * Either property triggers a full rebuild from property 61, which also re-selects the active
	 * device.
	 */
	public void propertyChanged(SSModel model, int propertyName, Object value) {
		if (propertyName == 61 ||
			propertyName == 63) {
			setDeviceList();
		}
	}

}
