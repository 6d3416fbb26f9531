/*
 * A Swing control bar for a singing session: three toggle buttons, time signature, tempo and key
 * spinners, three volume scroll bars, and clear, rewind, play, stop and record buttons, laid out
 * in a two-row grid with labels under each control. The constructor builds the widgets and reads
 * two enable flags from the CAT model, but the handlers use model and facade, so init must run
 * before any of them fires. User actions become SSModel.setProperty writes or SSFacade fire calls.
 * Model callbacks push state back into the widgets through SwingUtilities.invokeLater. Enabled
 * states come from setButEnable, which combines the requested flags with the
 * recordButtonEnabled/playButtonEnabled locks and whether the song already has points.
 */
package com.cyveria.singsong.cat;

import com.cyveria.singsong.cat.component.CATButton;
import com.cyveria.singsong.cat.component.CATComponentFactory;
import com.cyveria.singsong.cat.component.ImageFactory;
import com.cyveria.singsong.cat.component.spinnereditor.RythmSpinnerEditor;
import com.cyveria.singsong.cat.listeners.CATPropertyListener;
import com.cyveria.singsong.cat.pitchview.GConst;
import com.cyveria.websingingtutor.dataobject.SPLPoint;
import com.cyveria.websingingtutor.extend.SingSongExtension;
import com.cyveria.websingingtutor.lib.SSEvents;
import com.cyveria.websingingtutor.lib.SSFOperationFuture;
import com.cyveria.websingingtutor.lib.SSFOperationFutureListener;
import com.cyveria.websingingtutor.lib.SSFacade;
import com.cyveria.websingingtutor.lib.SSModel;
import com.cyveria.websingingtutor.lib.listeners.SongCurrentTimeListener;
import com.cyveria.websingingtutor.lib.listeners.SongPropertyListener;
import com.cyveria.websingingtutor.lib.listeners.SongSPLListener;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SoundBarPanel extends JPanel implements SingSongExtension, SongPropertyListener, SongSPLListener, SongCurrentTimeListener, CATPropertyListener {
	private Image backgroundImage;
    private CATButton metroButton;
    private CATButton accomButton;
    private CATButton melodyButton;
    private JSpinner timeSignatureSpinner;
    private JSpinner tempoSpinner;
	private JSpinner keySpinner;
    private JButton stopButton;
    private JButton recordButton;
    private JButton playButton;
    private JButton rewindButton;
    private JButton clearButton;
	/**
	 * Package-private scroll bars; createSliderPanel assigns them, and their values map to model
	 * volume properties 40 to 42 as value/90.0.
	 */
	JScrollBar accompSlider;
	JScrollBar melodySlider;
	JScrollBar masterSlider;
	JPanel sliderPanel;
	/**
	 * facade and model stay null until init and are set back to null by disposeSS.
	 */
	SSFacade facade;
	SSModel model;
	/**
	 * Null until the first property-17 event, so SPLUpdated and currentTimeUpdated do nothing
	 * before then.
	 */
	SSEvents.State currentSSState;

	/**
	 * The record and play handlers call this without a null check, so setTopPanel must run before
	 * either button is used.
	 */
	private TopPanel topPanel;
	/**
	 * Cleared only while the key spinner is being reset from code, so its change listener skips
	 * that reset.
	 */
	private boolean enableUpdateKey = true;
	/**
	 * Both flags act as locks: they are false while a record or play start is pending, and
	 * catPropertyChanged also sets them from CAT properties 9 and 10.
	 */
	private boolean recordButtonEnabled = true;
	private boolean playButtonEnabled = true;

	private static final Log log = LogFactory.getLog(SoundBarPanel.class);

	public SoundBarPanel(CATModel catmodel) {
		// Properties 9 and 10 are unboxed from Boolean, so a null value would throw
		// NullPointerException here.
		recordButtonEnabled = (Boolean)catmodel.getProperty(9);
		playButtonEnabled = (Boolean)catmodel.getProperty(10);
		catmodel.addCATModelListener(this);
		CATComponentFactory cf = CATComponentFactory.getInstance();
		ImageFactory im = ImageFactory.getInstance();
		metroButton = cf.getButton(5);
		metroButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The pressed look and the stored flag are inverse: clicking a pressed button
				// releases it and writes true to property 47, and clicking a released one writes
				// false.
				if (metroButton.isPressed()) {
					metroButton.setPressed(false);
					model.setProperty(SoundBarPanel.this, 47, true);
				} else {
					metroButton.setPressed(true);
					model.setProperty(SoundBarPanel.this, 47, false);
				}
			}
		});
		// Same inverse toggle as the metronome button, on property 48.
		accomButton = cf.getButton(8);
		accomButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {

					if (accomButton.isPressed()) {
						accomButton.setPressed(false);
						model.setProperty(SoundBarPanel.this, 48, true);
					} else {
						accomButton.setPressed(true);
						model.setProperty(SoundBarPanel.this, 48, false);
					}
				}
			});
		// Same inverse toggle, on property 49.
		melodyButton = cf.getButton(6);
		melodyButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {

					if (melodyButton.isPressed()) {
						melodyButton.setPressed(false);
						model.setProperty(SoundBarPanel.this, 49, true);
					} else {
						melodyButton.setPressed(true);
						model.setProperty(SoundBarPanel.this, 49, false);
					}
				}
			});

		// Must run before init, because it creates the scroll bars that init fills through
		// setSliderValue.
		sliderPanel = createSliderPanel();
		clearButton = cf.getButton(0);
		clearButton.setEnabled(false);
		clearButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					clearButton_actionPerformed(e);
				}
			});
		playButton = cf.getButton(2);
		playButton.setEnabled(false);
		playButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					playButton_actionPerformed(e);
				}
			});
		// The button starts disabled, then takes the CAT-model flag read above.
		playButton.setEnabled(playButtonEnabled);
		stopButton = cf.getButton(3);
		stopButton.setEnabled(false);
		stopButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					stopButton_actionPerformed(e);
				}
			});
		rewindButton = cf.getButton(1);
		rewindButton.setEnabled(false);
		rewindButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					rewindButton_actionPerformed(e);
				}
			});
		recordButton = cf.getButton(4);
		recordButton.setEnabled(false);
		recordButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					recordButton_actionPerformed(e);
				}
			});
		recordButton.setEnabled(recordButtonEnabled);
		timeSignatureSpinner = cf.getSpinner(9);
		tempoSpinner = cf.getSpinner(10);
		tempoSpinner.setEnabled(false);
		tempoSpinner.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					// The spinner value is turned into an Integer through its string form and
					// stored as tempo property 5.
					model.setProperty(SoundBarPanel.this, 5, new Integer(((JSpinner)e.getSource()).getValue().toString()));
				}
			});
		keySpinner = cf.getSpinner(11);
		keySpinner.setEnabled(false);
		keySpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// Accepts only a one-semitone step from the current key. With prevKey 60 (60%12 =
				// 0) and a new index of 11, test is -11, the wrap branch gives -1*-11/10 = 1 by
				// integer division, and newKey is 59. From prevKey 59 to index 0, test is 11,
				// which becomes -1, so newKey is 60.
				if (enableUpdateKey) {
					int prevKey = (Integer)model.getProperty(3);
					String newKeyStr = (String)((JSpinner)e.getSource()).getValue();
					int newKeyIndex = CATConstants.getNoteNumber(newKeyStr);
					int test = prevKey%12 - newKeyIndex;
					// Any other step returns without firing a key change.
					if (Math.abs(test) != 1 && Math.abs(test) != 11) {
						return;
					}
					// wrap-around between B and C
					if (Math.abs(test) == 11) {
						test = -1*test/10;
					}
					int newKey = prevKey - test;

					// These are the distances from the key to the song's highest and lowest note.
					// Shifting the key shifts the whole range, so newKey must keep both ends
					// inside the GConst bounds. For example, with prevKey 60 and a max pitch of
					// 72, newKey may not exceed GRAPHVIEW_absoluteNoteMax - 12.
					int deltaMax = model.getMaxNotePitch() - prevKey;
					int deltaMin = prevKey - model.getMinNotePitch();

					if (newKey >= GConst.GRAPHVIEW_absoluteNoteMin + deltaMin
						&& newKey <= GConst.GRAPHVIEW_absoluteNoteMax - deltaMax) {
						//change key
						facade.fireKeyChanged(newKey);
					} else {
						//restrict change without re-entering this listener
						enableUpdateKey = false;
						keySpinner.setValue(CATConstants.getNoteName(prevKey));
						enableUpdateKey = true;
					}
				}
			}
		});
		// Row 1 holds the controls from column 1 rightward, and row 2 holds the matching labels.
		GridBagConstraints constr = new GridBagConstraints(1, 1, 1, 1,
			0., 0.,
			GridBagConstraints.NORTH, GridBagConstraints.NONE,
			new Insets(3, 3, 3, 3), 0, 0);
		setLayout(new GridBagLayout());
		add(metroButton, constr);
		constr.gridx++;
		add(timeSignatureSpinner, constr);
		constr.gridx++;
		add(tempoSpinner, constr);
		constr.gridx++;
		add(keySpinner, constr);
		constr.gridx++;
		add(melodyButton, constr);
		constr.gridx++;
		add(accomButton, constr);
		constr.gridx++;
		// The slider panel spans both rows, so its column gets no label in row 2.
		constr.gridheight = 2;
		constr.anchor = GridBagConstraints.CENTER;
		add(sliderPanel, constr);
		constr.gridx++;
		constr.gridheight = 1;
		constr.anchor = GridBagConstraints.NORTH;
		// The clear button's column is remembered so that the second row's transport labels can
		// start under it.
		int leftButtonsGridx = constr.gridx;
		add(clearButton, constr);
		constr.gridx++;
		add(rewindButton, constr);
		constr.gridx++;
		add(playButton, constr);
		constr.gridx++;
		add(stopButton, constr);
		constr.gridx++;
		add(recordButton, constr);
		constr.gridy++;
		constr.gridx = 1;
		add(cf.getLabel("Metro"), constr);
		constr.gridx++;
		add(cf.getLabel("Time Signature"), constr);
		constr.gridx++;
		add(cf.getLabel("Tempo"), constr);
		constr.gridx++;
		add(cf.getLabel("Key"), constr);
		constr.gridx++;
		add(cf.getLabel("Melody"), constr);
		constr.gridx++;
		add(cf.getLabel("Accomp."), constr);
		constr.gridx++;
		// This assignment replaces the increment above and moves the labels past the slider column
		// to line up under clear through record.
		constr.gridx = leftButtonsGridx;
		add(cf.getLabel("Clear"), constr);
		constr.gridx++;
		add(cf.getLabel("Rewind"), constr);
		constr.gridx++;
		add(cf.getLabel("Play"), constr);
		constr.gridx++;
		add(cf.getLabel("Stop"), constr);
		constr.gridx++;
		add(cf.getLabel("Record"), constr);

		int panelHeight = (int)clearButton.getPreferredSize().getHeight() + 30;
		backgroundImage = im.getImage("my/singbtmbg.png");
		stopButton.setEnabled(false);
		setBorder(CATComponentFactory.getInstance().getDebugBorder());
	}

	/**
	 * Registers for model events, copies the three volumes into the scroll bars, and presses each
	 * toggle where its stored flag is false. This matches the inverse mapping in the click
	 * handlers.
	 */
	public void init(SSModel model, SSFacade facade) {
		this.facade = facade;
		this.model = model;
		model.addListener(this);

		setSliderValue(accompSlider, (Double)model.getProperty(41));
		setSliderValue(masterSlider, (Double)model.getProperty(40));
		setSliderValue(melodySlider, (Double)model.getProperty(42));

		final boolean metroPressed = !(Boolean)model.getProperty(47);
		final boolean playPressed = !(Boolean)model.getProperty(48);
		final boolean melodyPressed = !(Boolean)model.getProperty(49);
		// When the song already has points, record is turned off; this matches setButEnable, which
		// allows record only with no points.
		final boolean recordEnabled = model.getAllPoints().size()>0;

		Runnable doRun = new Runnable() {
			public void run() {
				metroButton.setPressed(metroPressed);
				accomButton.setPressed(playPressed);
				melodyButton.setPressed(melodyPressed);
				if (recordEnabled) {
					recordButton.setEnabled(false);
				}
			}
		};

		// The widget updates are queued on the Swing event thread instead of being made here.
		SwingUtilities.invokeLater(doRun);
	}

	/**
	 * Builds a grid of labels in column 1 and scroll bars in column 2, for master, melody and
	 * accompaniment. Each listener stores value/90.0, so a value of 45 becomes 0.5.
	 */
	private JPanel createSliderPanel() {
		CATComponentFactory cf = CATComponentFactory.getInstance();
		JPanel sliderPanel = new JPanel(new GridBagLayout());
		sliderPanel.setOpaque(false);
		accompSlider = cf.getScrollBar(11);
		accompSlider.addAdjustmentListener(new AdjustmentListener() {
				public void adjustmentValueChanged(AdjustmentEvent e) {
					// Skipped while setSliderValue is moving the bar, so a model-driven update is
					// not written back to the model.
					if (!blockItemChanged) model.setProperty(SoundBarPanel.this, 41, e.getValue()/90.0);
				}
			});
		melodySlider = cf.getScrollBar(10);
		melodySlider.addAdjustmentListener(new AdjustmentListener() {
				public void adjustmentValueChanged(AdjustmentEvent e) {
					if (!blockItemChanged) model.setProperty(SoundBarPanel.this, 42, e.getValue()/90.0);
				}
			});
		masterSlider = cf.getScrollBar(9);
		masterSlider.addAdjustmentListener(new AdjustmentListener() {
				public void adjustmentValueChanged(AdjustmentEvent e) {
					if (!blockItemChanged) model.setProperty(SoundBarPanel.this, 40, e.getValue()/90.0);
				}
			});
		GridBagConstraints constr = new GridBagConstraints(1, 1, 1, 1,
			0., 0.,
			GridBagConstraints.EAST, GridBagConstraints.NONE,
			new Insets(0, 0, 0, 5), 0, 0);
		sliderPanel.add(cf.getLabel("Master"), constr);
		constr.gridy++;
		sliderPanel.add(cf.getLabel("Melody"), constr);
		constr.gridy++;
		sliderPanel.add(cf.getLabel("Accomp."), constr);
		constr.gridx = 2;
		constr.gridy = 1;
		constr.anchor = GridBagConstraints.WEST;
		sliderPanel.add(masterSlider, constr);
		constr.gridy++;
		sliderPanel.add(melodySlider, constr);
		constr.gridy++;
		sliderPanel.add(accompSlider, constr);
		return sliderPanel;
	}

	/**
	 * Draws the background image stretched to the panel's current width and height.
	 */
	public void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D)g;
		g2.drawImage(backgroundImage, 0, 0, getWidth(), getHeight(), null);
	}

	private void stopButton_actionPerformed(ActionEvent e) {
		facade.fireStop();
	}

	/**
	 * Locks record and the top panel, shows the recording layout, and starts recording. When the
	 * future completes, both locks are released. Only a failed start restores the stopped layout;
	 * on success the recording layout stays.
	 */
	private void recordButton_actionPerformed(ActionEvent e) {
		if (recordButtonEnabled) {
			// While the lock is false, later clicks fall through the check above and do nothing.
			recordButtonEnabled = false;//lock record button
			setButtonsEnableForRecord();
			topPanel.setButEnableLock(true);

			SSFOperationFuture future = facade.fireStartRecord();
			future.setListener(new SSFOperationFutureListener() {
				public void operationComplete(boolean result) {
					recordButtonEnabled = true;//unlock record button
					topPanel.setButEnableLock(false);
					if (!result) setButtonsEnableForStop();
				}
			});
		}
	}

	/**
	 * The rewind follows the clear so the cursor returns to the start of the song.
	 */
	private void clearButton_actionPerformed(ActionEvent e) {
		facade.fireClearSPL();
		facade.fireRewind();
	}

	private void rewindButton_actionPerformed(ActionEvent e) {
		facade.fireRewind();
		// The button is disabled at once. currentTimeUpdated can only keep it off, so it comes
		// back on only through setButEnable.
		rewindButton.setEnabled(false);
	}

	private void playButton_actionPerformed(ActionEvent e) {
		if (playButtonEnabled) {
			playButtonEnabled = false;//lock play button
			setButtonsEnableForPlay();
			topPanel.setButEnableLock(true);

			SSFOperationFuture future = facade.fireStartPlay();
			future.setListener(new SSFOperationFutureListener() {
				public void operationComplete(boolean result) {
					playButtonEnabled = true;//unlock play button
					topPanel.setButEnableLock(false);
					if (!result) setButtonsEnableForStop();
				}
			});
		}
	}

	/**
	 * Each argument is a request that further state can narrow. Play needs the play lock free.
	 * Record needs the record lock free and no song points. Clear needs the lock free and points
	 * present. Rewind needs the cursor away from the beginning. Key and tempo need no points. MAM
	 * drives the three toggles, and the time signature is always disabled. songLoaded and the
	 * cursor position are read on the calling thread before the task is queued.
	 */
	private void setButEnable(final boolean clear, final boolean rew, final boolean play, final boolean stop, 
								final boolean rec, final boolean MAM, final boolean key, final boolean tempo) {
		final boolean songLoaded = model.getAllPoints().size()>0;
		final boolean atTheBeginning = model.getCurrentCursorPositionInSong()==SSEvents.CursorPosition.BEGINNING;

		Runnable doRun = new Runnable() {
			public void run() {
				playButton.setEnabled(play && playButtonEnabled);
				stopButton.setEnabled(stop);
				recordButton.setEnabled(rec && recordButtonEnabled && !songLoaded);
				rewindButton.setEnabled(rew && !atTheBeginning);
				clearButton.setEnabled(clear && recordButtonEnabled && songLoaded);
				accomButton.setEnabled(MAM);
				melodyButton.setEnabled(MAM);
				metroButton.setEnabled(MAM);
				keySpinner.setEnabled(key && !songLoaded);
				tempoSpinner.setEnabled(tempo && !songLoaded);
				timeSignatureSpinner.setEnabled(false);
			}
		};

		SwingUtilities.invokeLater(doRun);
	}

	/**
	 * While a record start is pending, record and clear are turned off; otherwise the full stopped
	 * layout is applied.
	 */
	public void clearSPL(SSModel model) {
		if (!recordButtonEnabled) {
			recordButton.setEnabled(recordButtonEnabled && model.canRecordNow());
			clearButton.setEnabled(false);
		} else {
			setButtonsEnableForStop();
		}
	}

	/**
	 * Checked only by the scroll bar listeners in createSliderPanel.
	 */
	boolean blockItemChanged = false;
	private void setSliderValue(final JScrollBar s, final double param) {
		Runnable doRun = new Runnable() {
			public void run() {
				int current = s.getValue();
				// The cast truncates, so 0.555 becomes 49 (49.95) rather than 50.
				int newVal = (int)(90.0*param);
				// Writing an equal value is skipped. Any change fires the adjustment listener,
				// which skips storing the value back while blockItemChanged is set.
				if (Math.abs(current-newVal) > 0) {
					blockItemChanged = true;
					s.setValue(newVal);
					blockItemChanged = false;
				}
			}
		};

		SwingUtilities.invokeLater(doRun);
	}

	/**
	 * Only stop stays available while recording; the top panel is told about the new state if it
	 * is set.
	 */
	private void setButtonsEnableForRecord() {
		setButEnable(false, false, false, true, false, false, false, false);
		if (topPanel != null) {
			topPanel.stateChanged(SSEvents.State.RECORDING);
		}
	}

	/**
	 * Same layout as recording, but the top panel is told the state is PLAYING.
	 */
	private void setButtonsEnableForPlay() {
		setButEnable(false, false, false, true, false, false, false, false);
		if (topPanel != null) {
			topPanel.stateChanged(SSEvents.State.PLAYING);
		}
	}

	/**
	 * Enables editing and transport controls as far as setButEnable allows. Play depends on
	 * canPlayNow and record on canRecordNow. The time signature editor's filled segments are reset
	 * to 0.
	 */
	private void setButtonsEnableForStop() {
		setButEnable(true, true, canPlayNow(), false, model.canRecordNow(), true, true, true);
		setFilledTempSegments(0);
		if (topPanel != null) {
			topPanel.stateChanged(SSEvents.State.STOPPED);
		}
	}

	/**
	 * Dispatches on numeric property ids. 17 is the player state, 5 tempo, 1 rhythm, 3 key, 47 to
	 * 49 the toggles (stored inverted) and 40 to 42 the volumes. Widget changes are queued on the
	 * event thread.
	 */
	public void propertyChanged(SSModel model, int propertyName, final Object valueObj) {
		if (propertyName == 17) {
			currentSSState = (SSEvents.State)valueObj;
			log.info("currentSSState=" + currentSSState);
			if (currentSSState == SSEvents.State.RECORDING) {
				setButtonsEnableForRecord();
			} else if (currentSSState == SSEvents.State.PLAYING) {
				setButtonsEnableForPlay();
			} else if (currentSSState == SSEvents.State.STOPPED) {
				setButtonsEnableForStop();
			}
		} else if (propertyName == 5) {
			final int value = (Integer)valueObj;
			// Setting an equal value is skipped, which also keeps the spinner's change listener
			// from writing property 5 again.
			int oldVal = new Integer(tempoSpinner.getValue().toString());
			if (oldVal != value) {

				Runnable doRun = new Runnable() {
					public void run() {
						tempoSpinner.setValue(value);
					}
				};

				SwingUtilities.invokeLater(doRun);

			}
		} else if (propertyName == 1) {
			SSEvents.Rythm value = (SSEvents.Rythm)valueObj;
			// Maps the rhythm to a spinner index: _2 to 1, _3 to 2, _4 to 3 and _6 to 4. Any other
			// constant keeps the default 1.
			int cval = 1;
			switch (value) {
				case _2:
					cval = 1;
					break;
				case _3:
					cval = 2;
					break;
				case _4:
					cval = 3;
					break;
				case _6:
					cval = 4;
					break;
			}
			int oldVal = new Integer(timeSignatureSpinner.getValue().toString());
			if (oldVal != cval) {
				final int newValue = cval;
				Runnable doRun = new Runnable() {
					public void run() {
						timeSignatureSpinner.setValue(newValue);
					}
				};

				SwingUtilities.invokeLater(doRun);

			}
		} else if (propertyName == 3) {
			// The key is compared by note name, so the spinner changes only when the name differs.
			Runnable doRun = new Runnable() {
				public void run() {
					int value = (Integer)valueObj;
					String newKeyStr = CATConstants.getNoteName(value);
					String existKeyStr = (String)keySpinner.getValue();
					if (!newKeyStr.equals(existKeyStr)) {
						keySpinner.setValue(newKeyStr);
					}
				}
			};

			SwingUtilities.invokeLater(doRun);

		} else if (propertyName == 48) {
			Runnable doRun = new Runnable() {
				public void run() {
					blockItemChanged = true;
					// The inverse matches the click handlers: a stored false shows as pressed.
					accomButton.setPressed(!(Boolean)valueObj);
					blockItemChanged = false;
				}
			};

			SwingUtilities.invokeLater(doRun);
		} else if (propertyName == 49) {
			Runnable doRun = new Runnable() {
				public void run() {
					blockItemChanged = true;
					melodyButton.setPressed(!(Boolean)valueObj);
					blockItemChanged = false;
				}
			};

			SwingUtilities.invokeLater(doRun);
		} else if (propertyName == 47) {
			Runnable doRun = new Runnable() {
				public void run() {
					blockItemChanged = true;
					metroButton.setPressed(!(Boolean)valueObj);
					blockItemChanged = false;
				}
			};

			SwingUtilities.invokeLater(doRun);
		} else if (propertyName == 40) {
			setSliderValue(masterSlider, (Double)valueObj);
		} else if (propertyName == 41) {
			setSliderValue(accompSlider, (Double)valueObj);
		} else if (propertyName == 42) {
			setSliderValue(melodySlider, (Double)valueObj);
		}
	}

	/**
	 * The spinner's editor must be a RythmSpinnerEditor, or the cast throws ClassCastException.
	 */
	private void setFilledTempSegments(int count) {
		((RythmSpinnerEditor)timeSignatureSpinner.getEditor()).setFillSegments(count);
	}

	/**
	 * New pitch points matter only when stopped, where they may change whether play is allowed.
	 */
	public void SPLUpdated(SSModel model, SPLPoint[] newPoints) {
		if (currentSSState == SSEvents.State.STOPPED) {
			final boolean canPlayNow = canPlayNow();
			Runnable doRun = new Runnable() {
				public void run() {
					playButton.setEnabled(canPlayNow);
				}
			};

			SwingUtilities.invokeLater(doRun);
		}
	}

	/**
	 * Must follow init; after this the panel gets no more model events.
	 */
	public void disposeSS() {
		model.removeListener(this);
		facade = null;
		model = null;
	}

	/**
	 * True at time 0 or anywhere before the end. For example, with a total of 30.0, a current time
	 * of 30.0 gives false, while a current time of 0.0 gives true even if the total is 0.
	 */
	private boolean canPlayNow() {
		if (model.getCurrentTime() == 0.0) {
			return true;
		}
		if (model.getCurrentTime() < model.getTotalTime()) {
			return true;
		}
		return false;
	}

	/**
	 * Runs only while stopped. Play and record follow their locks and the model's checks, and
	 * rewind can only be switched off here, when the cursor reaches the beginning.
	 */
	public void currentTimeUpdated(double time) {
		if (currentSSState == SSEvents.State.STOPPED) {
			final boolean canPlayNow = canPlayNow();
			final boolean canRecordNow = model.canRecordNow();
			final boolean notTheBeginning = model.getCurrentCursorPositionInSong()!=SSEvents.CursorPosition.BEGINNING;
			Runnable doRun = new Runnable() {
				public void run() {
					playButton.setEnabled(playButtonEnabled && canPlayNow);
					recordButton.setEnabled(recordButtonEnabled && canRecordNow);
					rewindButton.setEnabled(rewindButton.isEnabled() && notTheBeginning);
				}
			};

			SwingUtilities.invokeLater(doRun);
		}
	}

	/**
	 * Property 9 sets the record lock from outside. When it goes from false to true, record
	 * follows canRecordNow and a rewind is fired. Property 10 sets the play lock, and play is
	 * enabled only when stopped and canPlayNow holds.
	 */
	public void catPropertyChanged(int property, Object value) {
		if (property == 9) {
			boolean oldValue = recordButtonEnabled;
			recordButtonEnabled = (Boolean)value;
			if (recordButtonEnabled) {
				recordButton.setEnabled(model.canRecordNow());
				if (!oldValue && recordButtonEnabled) {
					facade.fireRewind();
				}
			} else {
				recordButton.setEnabled(recordButtonEnabled);
			}
			log.debug("recordButtonEnabled=" + recordButtonEnabled);
		} else if (property == 10) {
			playButtonEnabled = (Boolean)value;
			playButton.setEnabled(playButtonEnabled && currentSSState == SSEvents.State.STOPPED && canPlayNow());
			log.debug("playButtonEnabled=" + playButtonEnabled);
		}
	}

	/**
	 * Supplies the panel that the record and play handlers lock and that the state layouts notify.
	 */
	public void setTopPanel(TopPanel topPanel) {
		this.topPanel = topPanel;
	}
 
}
