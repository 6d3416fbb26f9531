/*
 * Modal dialog that lets the user pick the recording device and set the microphone level while a
 * meter shows the live input. It is built in the constructor but only talks to the audio model
 * after init. init registers it as a model listener, fills the device combo and syncs the slider
 * from property 45. Model changes come back through propertyChanged and meter values through
 * currentMicInValue; user changes go out through the slider and combo listeners. Two lock flags
 * stop programmatic updates of the slider and combo from being sent back to the model, and both
 * closing paths run shutDownDialog.
 */
package com.cyveria.tir5.vocalrange;

import com.cyveria.tir5.mainscreen.TIR5Facade;
import com.cyveria.tir5.mainscreen.southpanel.MicLevelProgressBar;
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
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
 * Подстройка микрофона и выбор входного устройства.
 * Контрллирует подключение нового микрофона и отключение старого.
 */
public class MicrophoneDialog extends JDialog implements SingSongExtension,
		MicInValueListener, SongPropertyListener {

	static private final Log log = LogFactory.getLog(MicInValueListener.class);
	/**
	 * Name of the placeholder entry shown when no device is active; setInputDevice recognises the
	 * placeholder by this name.
	 */
	static private final String UNPLUGGED_MIC_NAME = "Active microphone is unplugged!";

	private TIR5Facade facade;
	private SSFacade ssfacade;
	private SSModel ssmodel;
	private JComboBox deviceComboBox = new JComboBox();
	private JProgressBar micValueProgress = new MicLevelProgressBar();
	private JSlider micSlider = new JSlider(JSlider.HORIZONTAL);
	private JButton nextButton;
	/**
	 * True while code, not the user, sets the slider, so its ChangeListener does not write the
	 * value back to the model.
	 */
	private boolean changeValueLock = false;
	/**
	 * Same guard for the combo: setModel and setSelectedIndex fire action events that would
	 * otherwise switch the input device.
	 */
	private boolean deviceLock = false;
	
	public MicrophoneDialog(TIR5Facade facade){
		this.facade = facade;
		// Modal, so setVisible(true) blocks the caller until the dialog is hidden.
		setModal(true);
		setResizable(false);
		setAlwaysOnTop(true);
		getContentPane().setLayout(new GridBagLayout());
		getContentPane().add(new JLabel("Recording Device"),
				new GridBagConstraints(0, 0, 1, 1, 0, 0,
						GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets(10,10,0,0), 0, 0));
		deviceComboBox.setPreferredSize(new Dimension(200, 24));
		deviceComboBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				if (!deviceLock){
					setInputDevice((AudioDevice)deviceComboBox.getSelectedItem());
					MicrophoneDialog.log.info("Set input device to " + deviceComboBox.getSelectedItem());
				}
			}});
		getContentPane().add(deviceComboBox, 
				new GridBagConstraints(1, 0, 1, 1, 0, 0,
						GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets(10,0,0,10), 0, 0));
		getContentPane().add(micValueProgress, 
				new GridBagConstraints(0, 1, 2, 1, 0, 0,
						GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets(5,10,0,10), 0, 0));
		micSlider.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) {
				// The slider runs 0..100 (the JSlider default) and is written as 0..1, e.g. 37
				// becomes 0.37; ssmodel is null before init, so the slider must not change before
				// then.
				if (!changeValueLock){
					// 45 - уровень микрофона
					ssmodel.setProperty(this, 45, new Double(micSlider.getValue()/100f));
				}
			}});
		add(micSlider, 
				new GridBagConstraints(0, 2, 2, 1, 0, 0,
						GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets(5,0,0,0), 0, 0));
		getContentPane().add(new JLabel("<html>Select your desired recording device from the drop down<br> menu, then, while speaking into the microphone, adjust<br> the slider so that the meter gets in to the green zone. <br>Click <b>'Next>>'</b> when you are finished</html>"),
				new GridBagConstraints(0, 3, 2, 1, 0, 0,
						GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets(5,10,0,10), 0, 0));
		// The button label depends on the OS name: 'Next>>' when it contains 'win', 'Finished'
		// elsewhere.
		if (System.getProperty("os.name").toLowerCase().indexOf("win") > -1){
			nextButton = new JButton("Next>>");
		}else{
			nextButton = new JButton("Finished");
		}
		nextButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				shutDownDialog();
			}});
		getContentPane().add(nextButton, 
				new GridBagConstraints(0, 4, 2, 1, 0, 0,
						GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets(5,0,10,0), 0, 0));
		addWindowListener(new WindowListener(){
			public void windowDeactivated(WindowEvent e) {
			}
			public void windowActivated(WindowEvent e) {
			}
			public void windowDeiconified(WindowEvent e) {
			}
			public void windowIconified(WindowEvent e) {
			}
			public void windowClosed(WindowEvent e) {
			}
			// Closing from the window frame takes the same path as the button, so the extension is
			// unregistered either way.
			public void windowClosing(WindowEvent e) {
				shutDownDialog();
			}
			public void windowOpened(WindowEvent e) {
			}});
		pack();
	}
	
	/**
	 * Runs with the live model before the dialog is used; the lock around setValue keeps this
	 * first sync from being written back.
	 */
	public void init(SSModel model, SSFacade facade) {
		this.ssmodel = model;
		this.ssfacade = facade;
		model.addListener(this);
		setDeviceList();
		changeValueLock = true;
		// Property 45 is read as a Double in 0..1 and scaled to the slider's 0..100, e.g. 0.5
		// becomes 50.
		micSlider.setValue((int)Math.round(100 * ((Double)ssmodel.getProperty(45)).doubleValue()));
		changeValueLock = false;
	}

	public void disposeSS() {
		// Reverses init's listener registration and drops both references.
		ssmodel.removeListener(this);
		ssmodel = null;
		ssfacade = null;
	}

	public void shutDownDialog(){
		// Locked first, so slider events fired while the dialog is torn down are not sent to the
		// model.
		changeValueLock = true;
		ssfacade.unregisterExtension(this);
		setVisible(false);
		dispose();
	}
	
	private void setDeviceList(){
		NativeLib.getInstance();
		// 51 - список входных устройств
		ArrayList<AudioDevice> devices = (ArrayList<AudioDevice>)ssmodel.getProperty(51);
		int activeDevice = -1;
		for (int i = 0; i < devices.size(); i++){
			if (devices.get(i).isActive()){
				activeDevice = i;
				break;
			}
		}
		// Example: with two devices and none active, the copy gets the placeholder at index 2,
		// which is then selected; the clone leaves the model's own list unchanged.
		if (activeDevice >= devices.size() || activeDevice < 0){
			
			//если микрофон отключен - сделаем вид что его нет в списке,
			//добавим вместо него какую-нибудь глупость.
			
			//но сначала - создадим копию списка.
			devices = (ArrayList<AudioDevice>)devices.clone();
			//возьмем индекс
			activeDevice = devices.size();
			//запишем туда бяку.
			devices.add(activeDevice,new AudioDevice(UNPLUGGED_MIC_NAME));
		}

		deviceLock = true;
		deviceComboBox.setModel(new DefaultComboBoxModel(devices.toArray()));
		deviceComboBox.setSelectedIndex(activeDevice);
		deviceLock = false;
	}
	private void setInputDevice(final AudioDevice device){
		// The placeholder is skipped; for a real device the switch runs through a future, and a
		// false result is reported in an error dialog that names the device.
		if (!device.getName().equals(UNPLUGGED_MIC_NAME)){
			SSFOperationFuture future = ssfacade.setInputDevice(device);
			future.setListener(new SSFOperationFutureListener(){
				public void operationComplete(boolean result) {
					if (!result){
						JOptionPane.showMessageDialog(
								MicrophoneDialog.this, "Failed to set up the following input device:"
								+ device, "Operation failed", JOptionPane.ERROR_MESSAGE);
					}
				}});
		}
	}
	/**
	 * Sets a slider from a 0..1 value under changeValueLock, e.g. 0.37 becomes 37.
	 */
	private void setSliderValue(JSlider slider, double value){
		changeValueLock = true;
		slider.setValue((int)Math.round(100 * value));
		changeValueLock = false;
	}

	public void propertyChanged(SSModel model, int propertyName, Object value) {
		// Property 45 moves the slider; 51 and 52 both rebuild the device list, which also
		// reselects the active device or the placeholder.
		if (propertyName == 45){
			setSliderValue(micSlider, ((Double)value).doubleValue());
		}else if (propertyName == 51 || propertyName == 52){
			setDeviceList();
		}
	}

	public void currentMicInValue(double value) {
		// The input value is scaled by 100 and truncated, e.g. 0.257 becomes 25.
		micValueProgress.setValue((int)(100*value));
	}
	
}
