package com.cyveria.tir5.volumecontroldialog;

import com.cyveria.tir5.guicontrols.CircleButton;
import com.cyveria.tir5.guicontrols.ImagePanel;
import com.cyveria.tir5.guicontrols.RoundedButton;
import com.cyveria.tir5.guicontrols.ToggleButton;
import com.cyveria.tir5.selectsongdialog.WindowActionsAdapter;
import com.cyveria.websingingtutor.dataobject.AudioDevice;
import com.cyveria.websingingtutor.dataobject.MIDIInstrument;
import com.cyveria.websingingtutor.extend.SingSongExtension;
import com.cyveria.websingingtutor.lib.NativeLib;
import com.cyveria.websingingtutor.lib.SSConfiguration;
import com.cyveria.websingingtutor.lib.SSFOperationFuture;
import com.cyveria.websingingtutor.lib.SSFOperationFutureListener;
import com.cyveria.websingingtutor.lib.SSFacade;
import com.cyveria.websingingtutor.lib.SSModel;
import com.cyveria.websingingtutor.lib.listeners.MicInValueListener;
import com.cyveria.websingingtutor.lib.listeners.SongPropertyListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * GUI element - Volume dialog. Enables user to configure sound properties.
 * Implements {@link com.cyveria.websingingtutor.lib.listeners.MicInValueListener} to keep track of changes
 * in Microphone value
 * 
 */
public class VolumeDialog extends JDialog implements SingSongExtension, SongPropertyListener, MicInValueListener {

	private static final String UNPLUGGED_MIC_NAME = "Active microphone is unplugged!";
	private static final Log log = LogFactory.getLog(VolumeDialog.class);
	/** Associated model */
	private SSModel model;
	/** Associated facade */
	private SSFacade facade;
	private JPanel topPanel = new JPanel(); // OK button
	private JPanel centerPanel = new JPanel(); 
	private JPanel centerEastPanel = new JPanel(); // device and instrument choicers
	private JPanel masterPanel = new JPanel(); // Master volume control
	private JPanel wavePanel = new JPanel(); // Wave volume control
	private JPanel melodyPanel = new JPanel(); // Melody volume control
	private JPanel tickPanel = new JPanel(); // Tick volume control
	private JPanel accompPanel = new JPanel(); // Accompaniment volume control
	private JPanel micPanel = new JPanel(); // Microphone volume control
	private JSlider masterSlider = new VolumeDialogSlider(); // Master volume slider
	private JSlider waveSlider = new VolumeDialogSlider(); // Wave volume slider
	private JSlider melodySlider = new VolumeDialogSlider(); // Melody volume slider
	private JSlider tickSlider = new VolumeDialogSlider(); // Tick volume slider
	private JSlider accompSlider = new VolumeDialogSlider(); // Accompaniment volume slider
	private JSlider micSlider = new VolumeDialogSlider(); // Microphone volume slider
	private JToggleButton melodyCheck = new ToggleButton(3); // mute
																					// melody
	private JToggleButton tickCheck = new ToggleButton(3); // mute
																				// tick
	private JToggleButton accompCheck = new ToggleButton(3); // mute
																					// accompaniment
	private JButton okButton = new CircleButton(2);
	private JButton previewButton = new RoundedButton(11);
	private JComboBox deviceComboBox = new VolumeDialogComboBox(); // list of audio
																	// devices
	private JComboBox instrumentComboBox = new VolumeDialogComboBox(); //list of instruments
	private JProgressBar micValueProgress = new VolumeDialogProgressBar(); // progress
	private ImagePanel backPanel = new ImagePanel("/volumedialog/background.png"); // background

	/**
	 * Flag for preview playing
	 */
	private volatile boolean playingPreview = false;
	/**
	 * Flag set to true when changing state of GUI element not caused by user
	 * but by program
	 */
	private boolean changeValueLock = false;
	/**
	 * Flag set to true when changing state of deviceComboBox not caused by user
	 * but by program
	 */
	private boolean deviceLock = false;

	/**
	 * Initializing extension
	 * 
	 * @param model
	 *            associated model
	 * @param facade
	 *            associated facade
	 */
	@Override
	public void init(SSModel model, SSFacade facade) {
		// Both fields must be set before setDeviceList and setInstruments, which read from model
		// and facade.
		this.model = model;
		this.facade = facade;
		this.model.addListener(this);
		setDeviceList();
		setInstruments();
		// Without the lock, each setValue below would fire the change listener and write the value
		// straight back to the model. A stored 0.75 becomes slider position 75.
		changeValueLock = true; //do not listen to model changes while updating the components
		masterSlider.setValue((int) Math.round((double) model.getProperty(40) * 100));
		waveSlider.setValue((int) Math.round((double) model.getProperty(43) * 100));
		melodySlider.setValue((int) Math.round((double) model.getProperty(42) * 100));
		tickSlider.setValue((int) Math.round((double) model.getProperty(44) * 100));
		accompSlider.setValue((int) Math.round((double) model.getProperty(41) * 100));
		micSlider.setValue((int) Math.round((double) model.getProperty(45) * 100));
		// A toggle is selected when its boolean property is false, and its slider is enabled only
		// when the property is true.
		melodyCheck.setSelected(!(boolean) model.getProperty(49));
		melodySlider.setEnabled((boolean) model.getProperty(49));
		tickCheck.setSelected(!(boolean) model.getProperty(47));
		tickSlider.setEnabled((boolean) model.getProperty(47));
		accompCheck.setSelected(!(boolean) model.getProperty(48));
		accompSlider.setEnabled((boolean) model.getProperty(48));
		changeValueLock = false; // receiving model events again.
	}

	@Override
	public void disposeSS() {
		// Unregister while model is still set. Afterwards model and facade are null.
		model.removeListener(this);
		this.model = null;
		this.facade = null;
	}
	
	/**
	 * Sets specified slider value with no listener notification
	 * (listener should be notified only to events caused by user)
	 * @param slider slider to adjust
	 * @param value slider value
	 */
	private void setSliderValue(JSlider slider, double value) {
		changeValueLock = true; //do not listen to model events when changing slider value
		// Rounded to the nearest step: 0.5 gives 50, and 0.29 gives 29.
		slider.setValue((int) Math.round(value * 100));
		changeValueLock = false;// activate change listener again
	}

	
	/**
	 * Sets specified checkbox value with no listener notification
	 * (listener should listen to events caused by user only)
	 * @param check checkbox to adjust
	 * @param value checkbox value
	 */
	private void setCheckValue(JToggleButton check, boolean value) {
		changeValueLock = true; //do not listen to model events when changing checkbox value
		check.setSelected(value);
		changeValueLock = false;// activate change listener again
	}

	/**
	 * Constructor. Creates visual component.
	 */
	public VolumeDialog() {
		this.setUndecorated(true);
		
		deviceComboBox.setPreferredSize(new Dimension(170, 22));
		deviceComboBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Only user selections get through. setDeviceList raises deviceLock while it fills
				// the list.
				if (!deviceLock) {
					setInputDevice((AudioDevice) deviceComboBox.getSelectedItem());
					log.info("Set input device to " + deviceComboBox.getSelectedItem());
				}
			}
		});
		// Width 0 does not matter here. BorderLayout.NORTH stretches the panel across the dialog,
		// so only the height of 40 counts.
		topPanel.setPreferredSize(new Dimension(0, 40));
		topPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 10));
		topPanel.add(okButton);
		topPanel.setOpaque(false);
		centerPanel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridy = 0;
		c.gridx = 0;
		centerPanel.add(new ImagePanel("/volumedialog/master_label.png", false), c);
		c.gridx = 1;
		centerPanel.add(new ImagePanel("/volumedialog/wave_label.png", false), c);
		c.gridx = 2;
		centerPanel.add(new ImagePanel("/volumedialog/melody_label.png", false), c);
		c.gridx = 3;
		centerPanel.add(new ImagePanel("/volumedialog/tick_label.png", false), c);
		c.gridx = 4;
		centerPanel.add(new ImagePanel("/volumedialog/accomp_label.png", false), c);
		c.gridx = 5;
		centerPanel.add(new ImagePanel("/volumedialog/mic_label.png", false), c);
		c.gridy = 1;
		c.gridx = 0;
		// A horizontal gap of 1000 is far wider than the 55-pixel panel, so FlowLayout wraps after
		// every component and the slider and its toggle stack vertically. The other channel panels
		// use the same trick.
		masterPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 1000, 10));
		masterPanel.setPreferredSize(new Dimension(55, 250));

		masterSlider.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				// Only user moves are written back. Position 75 is stored as 0.75.
				if (!changeValueLock) // if event is caused by user's action
					model.setProperty(this, 40, new Double(masterSlider.getValue() / 100.0f));
			}
		});
		masterPanel.add(masterSlider);
		centerPanel.add(masterPanel, c);
		masterPanel.setOpaque(false);
		c.gridx = 1;
		wavePanel.setLayout(new FlowLayout(FlowLayout.CENTER, 1000, 10));
		wavePanel.setPreferredSize(new Dimension(55, 250));

		waveSlider.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				if (!changeValueLock) // if event is caused by user's action
					model.setProperty(this, 43, new Double(waveSlider.getValue() / 100.0f));
			}
		});
		wavePanel.add(waveSlider);
		centerPanel.add(wavePanel, c);
		wavePanel.setOpaque(false);
		
		c.gridx = 2;
		melodyPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 1000, 10));
		melodyPanel.setPreferredSize((new Dimension(55, 250)));

		melodySlider.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				if (!changeValueLock) // if event is caused by user's action
					model.setProperty(this, 42, new Double(melodySlider.getValue() / 100.0f));
			}
		});
		melodyPanel.add(melodySlider);
		melodyCheck.setPreferredSize((new Dimension(55, 20)));
		melodyCheck.setHorizontalAlignment(SwingConstants.CENTER);
		melodyCheck.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				// Stored inverted: selecting the toggle writes false.
				if (!changeValueLock) // if event is caused by user's action
					model.setProperty(this, 49, !melodyCheck.isSelected());
			}
		});
		melodyPanel.add(melodyCheck);
		centerPanel.add(melodyPanel, c);
		melodyPanel.setOpaque(false);
		
		c.gridx = 3;
		tickPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 1000, 10));
		tickPanel.setPreferredSize(new Dimension(55, 250));

		tickSlider.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				if (!changeValueLock) // if event is caused by user's action
					model.setProperty(this, 44, new Double(tickSlider.getValue() / 100.0f));
			}
		});
		tickPanel.add(tickSlider);
		tickCheck.setPreferredSize((new Dimension(55, 20)));
		tickCheck.setHorizontalAlignment(SwingConstants.CENTER);
		tickCheck.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				if (!changeValueLock) // if event is caused by user's action
					model.setProperty(this, 47, !tickCheck.isSelected());
			}
		});
		tickPanel.add(tickCheck);
		centerPanel.add(tickPanel, c);
		tickPanel.setOpaque(false);
		
		c.gridx = 4;
		accompPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 1000, 10));
		accompPanel.setPreferredSize(new Dimension(55, 250));

		accompSlider.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				if (!changeValueLock) // if event is caused by user's action
					model.setProperty(this, 41, new Double(accompSlider.getValue() / 100.0f));
			}
		});
		accompPanel.add(accompSlider);
		accompCheck.setPreferredSize((new Dimension(55, 20)));
		accompCheck.setHorizontalAlignment(SwingConstants.CENTER);
		accompCheck.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				if (!changeValueLock) // if event is caused by user's action
					model.setProperty(this, 48, !accompCheck.isSelected());
			}
		});
		accompPanel.add(accompCheck);
		centerPanel.add(accompPanel, c);
		accompPanel.setOpaque(false);
	
		c.gridx = 5;
		// Here the gap is only 10 in a 70-pixel panel, so unlike the other channels the gap alone
		// does not force the slider and the level bar onto separate rows.
		micPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
		micPanel.setPreferredSize(new Dimension(70, 250));

		micSlider.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				if (!changeValueLock) // if event is caused by user's action
					model.setProperty(this, 45, new Double(micSlider.getValue() / 100.0f));
			}
		});
		micPanel.add(micSlider);
		micPanel.add(micValueProgress);
		centerPanel.add(micPanel, c);
		micPanel.setOpaque(false);
		
		centerEastPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 10)); 
		centerEastPanel.add(new ImagePanel("/volumedialog/selectinstrument_label.png", false));
		instrumentComboBox.setPreferredSize(new Dimension(170, 22));
		instrumentComboBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Same guard as the sliders. The selected MIDIInstrument object itself is stored
				// as property 46.
				if (!changeValueLock) {
					model.setProperty(
							this, 46, 
							instrumentComboBox.getSelectedItem());
				}
			}
		});
		centerEastPanel.add(instrumentComboBox);
		previewButton.setText("Preview");
		previewButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				if (!playingPreview) {
					playingPreview = true;
					// playPreviewTone runs on its own low-priority thread so the event thread is
					// not held up. The flag makes clicks do nothing while a preview plays.
					Runnable longTask = new Runnable() {

						@Override
						public void run() {
							try {
								facade.playPreviewTone();
							} finally {
								playingPreview = false;
							}
						}
					};
					Thread t = new Thread(longTask);
					t.setPriority(Thread.MIN_PRIORITY);
					t.start();
				}
		}});
		centerEastPanel.add(previewButton);
		centerEastPanel.setPreferredSize(new Dimension(180, 250));
		c.gridx = 6;
		centerEastPanel.setOpaque(false);
		centerEastPanel.add(new ImagePanel("/volumedialog/selectdevice_label.png", false));
		centerEastPanel.add(deviceComboBox);
		centerPanel.add(centerEastPanel, c);
		
		okButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				shutDownDialog();
			}
		});
		centerPanel.setOpaque(false);
		backPanel.setLayout(new BorderLayout());
		backPanel.setDoubleBuffered(true);
		backPanel.add(topPanel, BorderLayout.NORTH);
		backPanel.add(centerPanel, BorderLayout.SOUTH);
		getContentPane().add(backPanel);
		backPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
		WindowActionsAdapter windowMover = new WindowActionsAdapter(this, backPanel, 0, false, isWinOS());
		backPanel.addMouseListener(windowMover);
		backPanel.addMouseMotionListener(windowMover);
		// Modal, so setVisible(true) blocks the caller until the dialog is hidden.
		setModal(true);
		setResizable(false);
		setAlwaysOnTop(true);
		addWindowListener(new WindowListener() {

			@Override
			public void windowOpened(WindowEvent e) {
			}

			@Override
			public void windowIconified(WindowEvent e) {
			}

			@Override
			public void windowDeiconified(WindowEvent e) {
			}

			@Override
			public void windowDeactivated(WindowEvent e) {
			}

			@Override
			public void windowClosing(WindowEvent e) {
				// Closing from the window system takes the same path as the OK button, so the
				// extension is unregistered either way.
				shutDownDialog();
			}

			@Override
			public void windowClosed(WindowEvent e) {
			}

			@Override
			public void windowActivated(WindowEvent e) {
			}
		});
		// Sizes the dialog from the preferred sizes set above; with no decorations, the background
		// panel fills the window.
		pack();
		
	}
		
	private boolean isWinOS() {
		// Matches any os.name containing "win" in any case, for example "Windows 10".
		return (System.getProperty("os.name").toLowerCase().indexOf("win") > -1);
	}

	/**
	 * Sets the list of available audio devices, and shows active device
	 */
	@SuppressWarnings("unchecked")
	private void setDeviceList() {
		NativeLib.getInstance(); // Loading to
														// enable
														// native
														// methods
														// call.
		ArrayList<AudioDevice> devices = (ArrayList<AudioDevice>) model.getProperty(51);
		// If several devices report active, the last one wins.
		int activeDevice = -1;
		for (int i = 0; i < devices.size(); i++)
			if (devices.get(i).isActive())
				activeDevice = i;
		// If no device reports itself active, including an empty list, a placeholder entry is
		// appended and selected. The list is cloned first so the model's own list is not extended.
		if (activeDevice >= devices.size() || activeDevice < 0) {
			devices = (ArrayList<AudioDevice>) devices.clone();
			activeDevice = devices.size();
			devices.add(activeDevice, new AudioDevice(UNPLUGGED_MIC_NAME));
		}
		// deviceLock keeps the combo box's action listener from calling setInputDevice while the
		// model and selection are replaced by code.
		deviceLock = true;
		deviceComboBox.setModel(new DefaultComboBoxModel<Object>(devices.toArray()));
		deviceComboBox.setSelectedIndex(activeDevice);
		deviceLock = false;
	}
	
	/**
	 * Sets appropriate AudioDevice to audio input after user's selection
	 */
	private void setInputDevice(final AudioDevice device) {
		// The placeholder is recognised only by its name, so it never reaches the facade. A real
		// device whose name equals this text is skipped too.
		if (device.getName().equals(UNPLUGGED_MIC_NAME))
			return;
		SSFOperationFuture future = facade.setInputDevice(device);
		future.setListener(new SSFOperationFutureListener() {

			@Override
			public void operationComplete(boolean result) {
				if (!result) {
					JOptionPane.showMessageDialog(VolumeDialog.this,
							"Failed to set up the following input device:" + device, "Operation failed", JOptionPane.ERROR_MESSAGE);
				} 
				
			}
		});
	}

	/**
	 * Initializes instruments combobox (MIDIInstruments)
	 */
	private void setInstruments() {
		MIDIInstrument activeInstr = null;
		activeInstr = (MIDIInstrument)this.model.getProperty(46);
		
		List<MIDIInstrument> instruments = facade.getMidiInstruments();
		// Sorts the list returned by the facade in place.
		Collections.sort(instruments);
		try {
			// This local variable hides the model field. Inside this block, "model" is the combo
			// box model.
			DefaultComboBoxModel<MIDIInstrument> model = new DefaultComboBoxModel<MIDIInstrument>(
					instruments.toArray(new MIDIInstrument[0]));
			
			// Swap in the list entry with the same MIDI code, so the selected item is one of the
			// combo box's own entries. If activeInstr is null and the list is not empty, the
			// exception is caught below and the combo box keeps its previous model.
			for (MIDIInstrument i : instruments){
				if(activeInstr.getMIDICode() == i.getMIDICode()){
					activeInstr = i;
					break;
				}
			}
				
			model.setSelectedItem(activeInstr);
			instrumentComboBox.setModel(model);
		}
		catch( Exception ex) {
			log.error("Error setting MIDIInstruments", ex );
		}
	}

	@Override
	public void propertyChanged(SSModel model, int propertyName, Object value) {
		// Property numbers not listed here are ignored. Slider properties must arrive as Double
		// and 47 to 49 as Boolean, or the casts throw.
		if (propertyName == 40)
			setSliderValue(masterSlider, (Double) value);
		else if (propertyName == 43)
			setSliderValue(waveSlider, (Double) value);
		else if (propertyName == 42)
			setSliderValue(melodySlider, (Double) value);
		else if (propertyName == 44)
			setSliderValue(tickSlider, (Double) value);
		else if (propertyName == 41)
			setSliderValue(accompSlider, (Double) value);
		else if (propertyName == 45)
			setSliderValue(micSlider, (Double) value);
		else if (propertyName == 49) {
			setCheckValue(melodyCheck, !(boolean)value);
			melodySlider.setEnabled((boolean)value);
		}
		else if (propertyName == 47) {
			setCheckValue(tickCheck, !(boolean)value);
			tickSlider.setEnabled((boolean)value);
		}
		else if (propertyName == 48) {
			setCheckValue(accompCheck, !(boolean)value);
			accompSlider.setEnabled((boolean)value);
		}
	}

	volatile boolean micValueUpdating = false;

	@Override
	public void currentMicInValue(final double value) {
		if (!micValueUpdating) {// this is used for mic level setting purposes,
								// worst case scenario - one missed value
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					micValueProgress.setValue((int) (value * 100));

				}
			});
		}
	}

	/**
	 * Closes the window and unregisters this extension
	 */
	public void shutDownDialog(){
		// Raise the lock first so change events fired while unregistering and disposing are not
		// written to the model. After disposeSS, model is null.
		changeValueLock = true;
		facade.unregisterExtension(this);
		this.setVisible(false);
		this.dispose();
	}
	
    /**
     * Test
     */
    public static void main(String[] args) {
    	// init comes from registering with a started facade, as the volume button does
    	SSFacade facade = SSFacade.getInstance();
    	facade.init(SSConfiguration.getTIR3Configuration("."));
    	VolumeDialog dialog = new VolumeDialog();
    	facade.registerExtension(dialog);
    	dialog.setVisible(true);
    	facade.destroy();
    }

}
