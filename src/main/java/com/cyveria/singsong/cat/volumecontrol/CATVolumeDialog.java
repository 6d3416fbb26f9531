/*
 * Presents a modal dialog that shows the audio settings held in an SSModel and sends the user's
 * changes back to it. Six vertical sliders map model properties 40 to 45 between the model's
 * doubles and 0..100 slider positions. Three check boxes write inverted flags to properties 47 to
 * 49. Three combo boxes choose the MIDI instrument (property 46) and the input and output devices,
 * whose lists come from properties 51 and 61. init must run first, because it stores the model and
 * facade that the handlers use and loads the starting values; model changes then return through
 * propertyChanged and are applied on the event dispatch thread, with blockItemChanged keeping
 * those slider updates from being written back.
 */
package com.cyveria.singsong.cat.volumecontrol;

import com.cyveria.websingingtutor.dataobject.AudioDevice;
import com.cyveria.websingingtutor.dataobject.MIDIInstrument;
import com.cyveria.websingingtutor.extend.SingSongExtension;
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
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Serves as a SingSongExtension whose init and disposeSS bracket its use of the model, as a
 * SongPropertyListener fed through propertyChanged, and as a MicInValueListener that drives the
 * microphone level bar.
 */
public class CATVolumeDialog extends JDialog implements SingSongExtension, SongPropertyListener, MicInValueListener{
	private static final Log log = LogFactory.getLog(CATVolumeDialog.class);
	/**
	 * Text of the placeholder entry that setDeviceList adds when no device is active.
	 * setInputDevice and setOutputDevice compare device names against it and skip any match, so
	 * selecting the placeholder never reaches the facade.
	 */
	private static final String UNPLUGGED_MIC_NAME="Active microphone is unplugged!";
	/**
	 * Loaded once when the class initialises. The title, labels and error messages are all read
	 * from it by key, and the key VolumeDialog.5 is shared by several slider labels.
	 */
	private static ResourceBundle messages= ResourceBundle.getBundle("com/cyveria/singsong/cat/volumecontrol/volume");
	/**
	 * Both fields are set by init and set to null by disposeSS, so the handlers below can only
	 * work between those two calls.
	 */
	private SSFacade facade;
	private SSModel model;
	
	
	private JPanel jPanel1 = new JPanel();
	private JPanel jPanel2 = new JPanel();
	private JPanel jPanel3 = new JPanel();
	private JComboBox inputDeviceComboBox = new JComboBox();
	private JComboBox outputDeviceComboBox = new JComboBox();
	private JLabel jLabel1 = new JLabel();
	private JButton okButton = new JButton();
	private JPanel jPanel4 = new JPanel();
	private JPanel jPanel5 = new JPanel();
	private BorderLayout borderLayout1 = new BorderLayout();
	private JLabel jLabel3 = new JLabel();
	private JComboBox instrumentComboBox = new JComboBox();
	private JButton previewButton = new JButton();
	private JSlider microphoneV = new JSlider();
	private JSlider accompV = new JSlider();
	private JSlider metronomeV = new JSlider();
	private JSlider melodyV = new JSlider();
	private JSlider waveV = new JSlider();
	private JSlider masterV = new JSlider();
	private FlowLayout flowLayout1 = new FlowLayout();
	private JPanel jPanel6 = new JPanel();
	private JPanel jPanel7 = new JPanel();
	private JPanel jPanel8 = new JPanel();
	private JPanel jPanel9 = new JPanel();
	private JPanel jPanel10 = new JPanel();
	private JPanel jPanel11 = new JPanel();
	private JPanel jPanel12 = new JPanel();
	private JPanel jPanel13 = new JPanel();
	private JLabel jLabel4 = new JLabel();
	private JLabel jLabel5 = new JLabel();
	private JLabel jLabel6 = new JLabel();
	private JLabel jLabel7 = new JLabel();
	private JLabel jLabel8 = new JLabel();
	private JLabel jLabel9 = new JLabel();
	private JCheckBox melodyC = new JCheckBox();
	private JLabel jLabel10 = new JLabel();
	private JLabel jLabel11 = new JLabel();
	private JLabel jLabel12 = new JLabel();
	private JLabel jLabel13 = new JLabel();
	private JLabel jLabel14 = new JLabel();
	private JLabel jLabel15 = new JLabel();
	private JCheckBox metronomeC = new JCheckBox();
	private JCheckBox accompC = new JCheckBox();
	/**
	 * Shows the microphone level delivered through currentMicInValue, on the progress bar's 0..100
	 * scale.
	 */
	private JProgressBar microphoneLevel = new JProgressBar();

    /**
     * Builds the components only; values that depend on the model arrive later through init. A
     * failure inside jbInit is printed and the dialog is still returned, possibly half built.
     */
    public CATVolumeDialog() {
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Because the dialog is modal, setVisible(true) blocks its caller until
        // shutdownVolumeDialog hides the dialog.
        this.setModal(true);
        this.setResizable(false);
    }

    /**
     * Model volumes are scaled by 100 and rounded to fit the sliders' default 0..100 range. For
     * example, 0.579 becomes 58, and anything above 1.0 is clamped to 100. blockItemChanged is not
     * raised here, so each setValue also passes through the change listeners and writes the value
     * back to the model.
     */
    private void setInitialVolumeSettings(SSModel model) {
        Object o;
        // Each property is optional, and a null value leaves that slider at its default position.
        // The casts expect a Double for each volume key and a Boolean for each flag key.
        o = model.getProperty(41);
        if (o != null) {
            this.accompV.setValue((int) Math.round( ( (Double) o).doubleValue() * 100));
        }
        o = model.getProperty(42);
        if (o != null) {
            this.melodyV.setValue((int) Math.round( ( (Double) o).doubleValue() * 100));
        }
        o = model.getProperty(40);
        if (o != null) {
            this.masterV.setValue((int) Math.round( ( (Double) o).doubleValue() * 100));
        }
        o = model.getProperty(44);
        if (o != null) {
            this.metronomeV.setValue((int) Math.round( ( (Double) o).doubleValue() * 100));
        }
        o = model.getProperty(45);
        if (o != null) {
            this.microphoneV.setValue((int) Math.round( ( (Double) o).doubleValue() * 100));
        }
        o = model.getProperty(43);
        if (o != null) {
            this.waveV.setValue((int) Math.round( ( (Double) o).doubleValue() * 100));
        }
        // The flags are stored as "available" values: true clears the check box and enables the
        // slider. The check box handlers and propertyChanged use the same inversion.
        o = model.getProperty(48);
        if (o != null) {
            boolean v = (Boolean) o;
            this.accompC.setSelected(!v);
            this.accompV.setEnabled(v);
        }
        o = model.getProperty(49);
        if (o != null) {
            boolean v = (Boolean) o;
            this.melodyC.setSelected(!v);
            this.melodyV.setEnabled(v);
        }
        o = model.getProperty(47);
        if (o != null) {
            boolean v = (Boolean) o;
            this.metronomeC.setSelected(!v);
            this.metronomeV.setEnabled(v);
        }
    }

	/**
	 * Builds the fixed layout: device selectors in the north panel, the OK button in the south,
	 * slider columns in the centre, and the instrument picker with its preview button on the east
	 * side.
	 */
	private void jbInit() throws Exception {
		this.setTitle(messages.getString("VolumeDialog.0"));
        jLabel1.setText(messages.getString("VolumeDialog.1"));
		okButton.setText(messages.getString("VolumeDialog.2"));
        // The OK button and the window's close box, wired near the end of this method, both go
        // through shutdownVolumeDialog, so the facade registration is removed either way.
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                shutdownVolumeDialog();
            }
        });
		jPanel1.setLayout(borderLayout1);
		jLabel3.setText(messages.getString("VolumeDialog.3"));
		previewButton.setText(messages.getString("VolumeDialog.4"));
        previewButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                previewButton_actionPerformed(e);
            }
        });
		microphoneV.setOrientation(SwingConstants.VERTICAL);
        microphoneV.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                microphoneV_stateChanged(e);
            }
        });
		accompV.setOrientation(SwingConstants.VERTICAL);
        accompV.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                accompV_stateChanged(e);
            }
        });
		melodyV.setOrientation(SwingConstants.VERTICAL);
        melodyV.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                melodyV_stateChanged(e);
            }
        });
		metronomeV.setOrientation(SwingConstants.VERTICAL);
        metronomeV.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                metronomeV_stateChanged(e);
            }
        });
		waveV.setOrientation(SwingConstants.VERTICAL);
        waveV.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                waveV_stateChanged(e);
            }
        });
		masterV.setOrientation(SwingConstants.VERTICAL);
        masterV.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                masterV_stateChanged(e);
            }
        });
		jPanel2.setLayout(flowLayout1);
		flowLayout1.setAlignment(FlowLayout.RIGHT);
		jLabel4.setText(messages.getString("VolumeDialog.5"));
		jLabel5.setText(messages.getString("VolumeDialog.6"));
		// Each slider column gets a fixed 55x270 size so the panels line up. The microphone
		// column, set to 75, is wider to fit the level bar beside its slider.
		jPanel10.setPreferredSize(new Dimension(55, 270));
		jPanel9.setPreferredSize(new Dimension(55, 270));
		jPanel8.setPreferredSize(new Dimension(55, 270));
		jLabel6.setText(messages.getString("VolumeDialog.5"));
		jLabel7.setText(messages.getString("VolumeDialog.8"));
		jLabel8.setText(messages.getString("VolumeDialog.5"));
		jLabel9.setText(messages.getString("VolumeDialog.10"));
		jPanel5.setPreferredSize(new Dimension(180, 200));
		instrumentComboBox.setPreferredSize(new Dimension(170, 22));
        instrumentComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                instrumentComboBox_actionPerformed(e);
            }
        });
		jPanel13.setPreferredSize(new Dimension(55, 270));
		jPanel12.setPreferredSize(new Dimension(55, 270));
		jPanel11.setPreferredSize(new Dimension(75, 270));
		jLabel10.setText(messages.getString("VolumeDialog.5"));
		jLabel11.setText(messages.getString("VolumeDialog.12"));
		jLabel12.setText(messages.getString("VolumeDialog.5"));
		jLabel13.setText(messages.getString("VolumeDialog.14"));
		jLabel14.setPreferredSize(new Dimension(50, 14));
		jLabel14.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel14.setText(messages.getString("VolumeDialog.15"));
		jLabel15.setText(messages.getString("VolumeDialog.16"));
		microphoneLevel.setOrientation(JProgressBar.VERTICAL);
		microphoneLevel.setPreferredSize(new Dimension(16, 185));
		inputDeviceComboBox.setPreferredSize(new Dimension(250, 22));
        inputDeviceComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                inputDeviceComboBox_actionPerformed(e);
            }
        });
		outputDeviceComboBox.setPreferredSize(new Dimension(250, 22));
		outputDeviceComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				outputDeviceComboBox_actionPerformed(e);
			}
		});
		melodyC.setPreferredSize(new Dimension(50, 21));
		melodyC.setHorizontalAlignment(SwingConstants.CENTER);
        melodyC.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                melodyC_actionPerformed(e);
            }
        });
		metronomeC.setPreferredSize(new Dimension(50, 21));
		metronomeC.setHorizontalAlignment(SwingConstants.CENTER);
        metronomeC.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                metronomeC_actionPerformed(e);
            }
        });
		accompC.setPreferredSize(new Dimension(50, 21));
		accompC.setHorizontalAlignment(SwingConstants.CENTER);
        accompC.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                accompC_actionPerformed(e);
            }
        });
        this.getContentPane().add(jPanel1, BorderLayout.CENTER);
        this.getContentPane().add(jPanel2, BorderLayout.SOUTH);
        jPanel2.add(okButton);
        this.getContentPane().add(jPanel3, BorderLayout.NORTH);
        jPanel3.setLayout(new GridBagLayout());
        jPanel3.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
        jPanel3.add(inputDeviceComboBox, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 3), 0, 0));
        jPanel3.add(new JLabel(messages.getString("VolumeDialog.20")), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
        jPanel3.add(outputDeviceComboBox, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 3), 0, 0));

        // The centre holds two rows: master, wave and melody columns in jPanel6, then metronome,
        // accompaniment and microphone columns in jPanel7.
        jPanel1.add(jPanel4, BorderLayout.CENTER);
        jPanel4.add(jPanel6);
        jPanel6.add(jPanel10);
        jPanel10.add(jLabel5);
        jPanel10.add(jLabel4);
        jPanel10.add(masterV);
        jPanel6.add(jPanel9);
        jPanel9.add(jLabel9);
        jPanel9.add(jLabel8);
        jPanel9.add(waveV);
        jPanel6.add(jPanel8);
        jPanel8.add(jLabel7);
        jPanel8.add(jLabel6);
        jPanel8.add(melodyV);
        jPanel8.add(melodyC);
        jPanel4.add(jPanel7);
        jPanel7.add(jPanel13);
        jPanel13.add(jLabel11);
        jPanel13.add(jLabel10);
        jPanel13.add(metronomeV);
        jPanel13.add(metronomeC);
        jPanel7.add(jPanel12);
        jPanel12.add(jLabel13);
        jPanel12.add(jLabel12);
        jPanel12.add(accompV);
        jPanel7.add(jPanel11);
        jPanel11.add(jLabel15);
        jPanel11.add(jLabel14);
        jPanel11.add(microphoneV);
        jPanel11.add(microphoneLevel);
        jPanel1.add(jPanel5, BorderLayout.EAST);
        jPanel5.add(jLabel3);
        jPanel5.add(instrumentComboBox);
        jPanel5.add(previewButton);
        // The accompaniment check box is added last, so it sits below the accompaniment slider
        // like the other check boxes.
        jPanel12.add(accompC);
        this.addWindowListener(new WindowListener() {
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
            public void windowClosing(WindowEvent e) {
                shutdownVolumeDialog();
            }
            public void windowOpened(WindowEvent e) {
            }
        });
        // pack must come before centring, because centerDialogOnScreen reads the packed width and
        // height.
        this.pack();
        this.centerDialogOnScreen(this);
	}

    /**
     * Reads the current instrument and the instrument list on the calling thread and sorts the
     * list by MIDIInstrument's natural ordering. It then swaps the combo box model on the event
     * dispatch thread.
     */
    private void setInstruments() {
        final MIDIInstrument activeInstr = (MIDIInstrument)
            model.getProperty(46);
        final List<MIDIInstrument> instruments = facade.getMidiInstruments();
        Collections.sort(instruments);
        Runnable r = new Runnable() {
            public void run() {
                ComboBoxModel cbm = new DefaultComboBoxModel(instruments.toArray(new MIDIInstrument[]{}));
                try {
                    log.info("Setting instruments");
                    instrumentComboBox.setModel(cbm);
                }
                catch (Exception ex) {
                    log.error("Error setting MIDIInstruments", ex);
                }
                // If this selection fires instrumentComboBox_actionPerformed, the handler finds
                // the item equal to property 46 and so does not write it back.
                if (activeInstr != null) {
                    instrumentComboBox.setSelectedItem(activeInstr);
                }
            }
        };
        SwingUtilities.invokeLater(r);
    }

    /**
     * Divides the 0..100 slider position by 100 to get the model's scale; for example, 58 becomes
     * 0.58 on property 45. While blockItemChanged is set, the change came from the model and is
     * not written back. The five handlers below follow the same pattern for their own keys.
     */
    private void microphoneV_stateChanged(ChangeEvent e) {
        if (!this.blockItemChanged)
        {
            double v = (double) ((JSlider) e.getSource()).getValue() / 100;
            model.setProperty(this, 45, v);
        }
    }

    private void accompV_stateChanged(ChangeEvent e) {
        if (!this.blockItemChanged)
        {
            double v = (double) ((JSlider) e.getSource()).getValue() / 100;
            model.setProperty(this, 41, v);
        }
    }

    private void masterV_stateChanged(ChangeEvent e) {
        if (!this.blockItemChanged)
        {
            double v = (double) ((JSlider) e.getSource()).getValue() / 100;
            model.setProperty(this, 40, v);
        }
    }

    private void metronomeV_stateChanged(ChangeEvent e) {
        if (!this.blockItemChanged)
        {
            double v = (double) ((JSlider) e.getSource()).getValue() / 100;
            model.setProperty(this, 44, v);
        }
    }

    private void melodyV_stateChanged(ChangeEvent e) {
        if (!this.blockItemChanged)
        {
            double v = (double) ((JSlider) e.getSource()).getValue() / 100;
            model.setProperty(this, 42, v);
        }
    }

    private void waveV_stateChanged(ChangeEvent e) {
        if (!this.blockItemChanged)
        {
            double v = (double) ((JSlider) e.getSource()).getValue() / 100;
            model.setProperty(this, 43, v);
        }
    }

    /**
     * A ticked box means the part is switched off. Ticking disables melodyV and writes false to
     * property 49; unticking enables it and writes true.
     */
    public void melodyC_actionPerformed(ActionEvent e) {
        if (!this.blockItemChanged)
        {
            boolean v = ((JCheckBox) e.getSource()).isSelected();
            this.melodyV.setEnabled(!v);
            model.setProperty(this, 49, !v);
        }
    }

    /**
     * Uses the same inverted mapping for the accompaniment slider and property 48.
     */
    public void accompC_actionPerformed(ActionEvent e) {
        if (!this.blockItemChanged)
        {
            boolean v = ((JCheckBox) e.getSource()).isSelected();
            this.accompV.setEnabled(!v);
            model.setProperty(this, 48, !v);
        }
    }

    /**
     * Uses the same inverted mapping for the metronome slider and property 47.
     */
    public void metronomeC_actionPerformed(ActionEvent e) {
        if (!this.blockItemChanged)
        {
            boolean v = ((JCheckBox) e.getSource()).isSelected();
            this.metronomeV.setEnabled(!v);
            model.setProperty(this, 47, !v);
        }
    }

    /**
     * Set only inside setSliderValue's event-thread task, around setValue. This lets the slider
     * change listeners tell model-driven updates from user drags and skip writing the former back.
     */
    private boolean blockItemChanged = false;

    /**
     * Can be called from any thread. The slider is read and written on the event dispatch thread,
     * and the value is rounded the same way as in setInitialVolumeSettings.
     */
    private void setSliderValue(final JSlider s, final double param) {
        Runnable r = new Runnable() {
            public void run() {
                int current = s.getValue();
                int newVal = (int) Math.round(param * 100);
                // Skips the update when the rounded value already matches, for example 0.579
                // against a slider at 58, which avoids a redundant change event.
                if (Math.abs(current - newVal) > 0) {
                    // The flag is raised only around this synchronous setValue, because the change
                    // listeners run inside that call on the same thread.
                    blockItemChanged = true;
                    s.setValue(newVal);
                    blockItemChanged = false;
                }
            }
        };
        SwingUtilities.invokeLater(r);
    }

    /**
     * Unregisters from the facade first, then hides and disposes the window. Hiding a modal dialog
     * also releases the caller blocked in setVisible(true).
     */
    private void shutdownVolumeDialog() {
        this.facade.unregisterExtension(this);
        this.setVisible(false);
        this.dispose();
    }

    /**
     * A String selection returns early, so only MIDIInstrument entries reach the cast below.
     */
    private void instrumentComboBox_actionPerformed(ActionEvent e) {
        if (instrumentComboBox.getSelectedItem() instanceof String) {return;}
        MIDIInstrument activeInstr = (MIDIInstrument)
            model.getProperty(46);
        final MIDIInstrument item = (MIDIInstrument)instrumentComboBox.getSelectedItem();
        // Writes property 46 only when the chosen instrument differs from the model's instrument
        // or the model has none, so reselecting the current instrument causes no model update.
        boolean setup=false;
        if (activeInstr != null) {
            if (!activeInstr.equals(item)) {
                setup=true;
            } else {setup=false;}
        } else {setup=true;}
        if (setup) {
             model.setProperty(this, 46, item);
        }
    }

    /**
     * Volatile because the preview thread clears it while the event dispatch thread tests it.
     */
    private volatile boolean playPreviewTaskFinished = true;
    private void previewButton_actionPerformed(ActionEvent e) {
        // Ignores clicks while a preview thread is running. The check and the set both happen on
        // the event dispatch thread, so at most one preview thread exists at a time.
        if (playPreviewTaskFinished) { playPreviewTaskFinished=false; }
        else { return; }
        Runnable longTask = new Runnable() {
            public void run() {
                // The tone is requested off the event dispatch thread. The 1.5 second sleep keeps
                // the button inert for that long after the request returns.
                facade.playPreviewTone();
                try {
                    Thread.currentThread().sleep(1500);
                }
                catch (Exception e) {e.printStackTrace();}
                playPreviewTaskFinished=true;
            }
        };
        Thread t = new Thread(longTask);
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    /**
     * Finds the active device and selects it; if several are flagged, the last one wins. When none
     * is active, the placeholder is appended and selected instead.
     */
    private void setDeviceList(JComboBox target, List<AudioDevice> devices) {
        int activeDevice=-1;
        for (int i=0; i<devices.size(); i++) {
            if (devices.get(i).isActive()) {activeDevice=i;}
        }
        if (activeDevice >= devices.size() || activeDevice < 0) {
            // no active device: append a placeholder entry so the combo box has a selection
            devices = (ArrayList) ((ArrayList)devices).clone();
            // For example, three inactive devices give the placeholder index 3, which then becomes
            // the selected index.
            activeDevice = devices.size();
            devices.add(activeDevice, new AudioDevice(UNPLUGGED_MIC_NAME));
        }
        final ComboBoxModel cbm = new DefaultComboBoxModel(devices.toArray());
        log.info("Setting input devices");
        final int selectedIndex=activeDevice;
        // Both combo box updates are queued to the event dispatch thread, so callers on any thread
        // can use this method.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                target.setModel(cbm);
                // Selecting the index can fire the combo box's action handler. That is why
                // setInputDevice and setOutputDevice must filter out the placeholder.
                target.setSelectedIndex(selectedIndex);
            }
        });
    }

    /**
     * Forwards the selected AudioDevice to setInputDevice, whether the user chose it or
     * setDeviceList selected it.
     */
    void inputDeviceComboBox_actionPerformed(ActionEvent e) {
        int selectedIndex=((JComboBox) e.getSource()).getSelectedIndex();
        AudioDevice selectedObject=(AudioDevice) ((JComboBox) e.getSource()).getSelectedItem();
        this.setInputDevice(selectedObject);
    }

    void outputDeviceComboBox_actionPerformed(ActionEvent e) {
        int selectedIndex=((JComboBox) e.getSource()).getSelectedIndex();
        AudioDevice selectedObject=(AudioDevice) ((JComboBox) e.getSource()).getSelectedItem();
        this.setOutputDevice(selectedObject);
    }

    /**
     * Starts the device switch on the facade and returns at once. The future's listener reports
     * only failure, showing an error that names the device through its toString.
     */
    private void setInputDevice(final AudioDevice device) {
        if (!device.getName().equals(UNPLUGGED_MIC_NAME)) {
            // do not wait for the result
            final SSFOperationFuture future = this.facade.setInputDevice(device);
            future.setListener(new SSFOperationFutureListener() {
                public void operationComplete(boolean result) {
                    if (!result) {
                        JOptionPane.showMessageDialog(CATVolumeDialog.this,
                            messages.getString("VolumeDialog.18")+device,
                            messages.getString("VolumeDialog.19"),
                            JOptionPane.ERROR_MESSAGE);
                    }
                }
            });
        }
    }

    /**
     * Mirrors setInputDevice for the output device, with its own error text key.
     */
    private void setOutputDevice(final AudioDevice device) {
        if (!device.getName().equals(UNPLUGGED_MIC_NAME)) {
            // do not wait for the result
            final SSFOperationFuture future = this.facade.setOutputDevice(device);
            future.setListener(new SSFOperationFutureListener() {
                public void operationComplete(boolean result) {
                    if (!result) {
                        JOptionPane.showMessageDialog(CATVolumeDialog.this,
                            messages.getString("VolumeDialog.21")+device,
                            messages.getString("VolumeDialog.19"),
                            JOptionPane.ERROR_MESSAGE);
                    }
                }
            });
        }
    }

    /**
     * Detaches from the model and drops both references. After this call the slider, check box,
     * instrument, preview and device handlers would dereference null, so the dialog cannot be used
     * again.
     */
    public void disposeSS() {
        log.info("DisposeSS CATVolumeDialog");
        this.model.removeListener(this);
        this.model = null;
        this.facade = null;
    }

    /**
     * Must run before the dialog is shown. model and facade are stored first because
     * setInitialVolumeSettings fires slider listeners that write to the model, and setInstruments
     * queries the facade. The listener is registered before the starting values are read, so
     * changes made after those reads still arrive through propertyChanged.
     */
    public void init(SSModel model, SSFacade facade) {
        this.model = model;
        this.facade = facade;
        this.model.addListener(this);
        setInitialVolumeSettings(model);
        this.setInstruments();
        setDeviceList(inputDeviceComboBox,
            (List<AudioDevice>)model.getProperty(51));
        setDeviceList(outputDeviceComboBox,
            (List<AudioDevice>)model.getProperty(61));
    }

    /**
     * Can be called on any thread, because each UI change is queued to the event dispatch thread,
     * either directly or through setSliderValue and setDeviceList. Property numbers not handled
     * here are ignored.
     */
    public void propertyChanged(final SSModel model, int propertyName, Object value) {
        if (propertyName == 41) {
            setSliderValue(this.accompV, (double)((Double)value));
        }
        else
        if (propertyName == 42) {
            setSliderValue(this.melodyV, (double)((Double)value));
        }
        else
        if (propertyName == 40) {
            setSliderValue(this.masterV, (double)((Double)value));
        }
        else
        if (propertyName == 43) {
            setSliderValue(this.waveV, (double)((Double)value));
        }
        else
        if (propertyName == 44) {
            setSliderValue(this.metronomeV, (double)((Double)value));
        }
        else
        if (propertyName == 45) {
            setSliderValue(this.microphoneV, (double)((Double)value));
        }
        else
        if (propertyName == 48) {
            // The value is copied into a final local so the anonymous Runnable can capture it. As
            // elsewhere, true means available, so the box is cleared and the slider enabled.
            final Object tmpValue=value;
            Runnable r = new Runnable() {
                public void run() {
                    boolean available = (Boolean) tmpValue;
                    accompC.setSelected(!available);
                    accompV.setEnabled(available);
                }
            };
            SwingUtilities.invokeLater(r);
        }
        else
        if (propertyName == 47) {
            final Object tmpValue=value;
            Runnable r = new Runnable() {
                public void run() {
                    boolean available = (Boolean) tmpValue;
                    metronomeC.setSelected(!available);
                    metronomeV.setEnabled(available);
                }
            };
            SwingUtilities.invokeLater(r);
        }
        else
        if (propertyName == 49) {
            final Object tmpValue=value;
            Runnable r = new Runnable() {
                public void run() {
                    boolean available = (Boolean) tmpValue;
                    melodyC.setSelected(!available);
                    melodyV.setEnabled(available);
                }
            };
            SwingUtilities.invokeLater(r);
        }
        else
        if (propertyName == 51) {
            setDeviceList(inputDeviceComboBox, (List<AudioDevice>)value);
        }
        else
        if (propertyName == 61) {
            setDeviceList(outputDeviceComboBox, (List<AudioDevice>)value);
        }

    }

    /**
     * Volatile because the event dispatch thread sets it while whichever thread delivers
     * microphone levels tests it.
     */
    private volatile boolean setMicLevelTaskFinished = true;
    public void currentMicInValue(final double level) {
        // While a level update is still pending on the event thread, newly arriving levels are
        // dropped rather than queued.
        if (setMicLevelTaskFinished) { setMicLevelTaskFinished=false; }
        else { return; }
        Runnable r = new Runnable() {
            public void run() {
                // The cast truncates instead of rounding, so a level of 0.579 shows as 57 on the
                // 0..100 bar.
                microphoneLevel.setValue((int)(level*100));
                setMicLevelTaskFinished=true;
            }
        };
        SwingUtilities.invokeLater(r);
    }

    public static void main(String[] args) {
        // shown as the volume button shows it, registered with a started facade
        SSFacade facade = SSFacade.getInstance();
        facade.init(SSConfiguration.getTIR3Configuration("."));
        CATVolumeDialog dialog = new CATVolumeDialog();
        facade.registerExtension(dialog);
        dialog.setVisible(true);
        // Reached only after the modal dialog has been closed, because setVisible(true) blocks
        // until then.
        facade.destroy();
    }

     /**
      * Uses the dialog's own packed size. For example, on a 1920x1080 screen a 600x400 dialog is
      * placed at (660, 340).
      */
     private void centerDialogOnScreen(JDialog dialog) {
        Dimension scr=Toolkit.getDefaultToolkit().getScreenSize();
        this.setLocation((scr.width - this.getWidth())/2, (scr.height - this.getHeight())/2);
    }
}
