/*
 * A Swing toolbar panel with three areas: view, volume and sample buttons plus a vocal-range combo
 * on the left, the total and today scores in the centre, and the three best scores on the right.
 * The constructor receives only the CAT model and facade. The song model and facade arrive later
 * through init, so button actions and vocal-range messages depend on init having run. Song-model
 * events (play state, vocal range, sample availability) enable or disable the controls.
 * CAT-property events refresh the scores and the pressed state of the view button. Widget changes
 * made by setButEnable and ajustVRSettings are queued onto the event dispatch thread.
 */
package com.cyveria.singsong.cat;

import com.cyveria.singsong.cat.component.CATButton;
import com.cyveria.singsong.cat.component.CATComponentFactory;
import com.cyveria.singsong.cat.listeners.CATPropertyListener;
import com.cyveria.singsong.cat.listeners.CATScoreListener;
import com.cyveria.singsong.cat.volumecontrol.CATVolumeDialog;
import com.cyveria.websingingtutor.dataobject.SPLPoint;
import com.cyveria.websingingtutor.extend.SingSongExtension;
import com.cyveria.websingingtutor.lib.SSEvents;
import com.cyveria.websingingtutor.lib.SSFacade;
import com.cyveria.websingingtutor.lib.SSModel;
import com.cyveria.websingingtutor.lib.listeners.SongPropertyListener;
import com.cyveria.websingingtutor.lib.listeners.SongSPLListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TopPanel extends JPanel implements SingSongExtension,
		CATPropertyListener, SongPropertyListener, SongSPLListener,
		CATScoreListener {

	private SSFacade facade;
	private SSModel model;
	
	private CATModel catmodel;
	private CATFacade catfacade;

	private final JComboBox vocalRAngeCB;
	private final JComboBox skillLevelCB;
	private CATButton sheetBut;
	private JButton volumeControlButton;
	private JButton sampleBut;
	private boolean sendMsg = true;

	private static final Log log = LogFactory.getLog(TopPanel.class);

	private boolean vrChangingEnabled = true;
	private boolean skillChangingEnabled = true;

	private boolean sampleExists = false;

	private JPanel highScoresPanel;

	private JLabel hc1;
	private JLabel hc2;
	private JLabel hc3;

	private JLabel sessionScoreLabel;
	private JLabel cycleScoreLabel;
	private JLabel realTimeScoreLabel;

	private JLabel cycleScore;
	private JLabel sessionScore;
	private JLabel realTimeScore;

	private NumberFormat realScoreNF = NumberFormat.getInstance();


	/**
	 * Builds a bold 28pt Dialog label that paints with antialiasing and starts with the text "0".
	 * Types 1, 2 and 3 give the red, blue and green used for the three best scores. Type 4 is
	 * black for score values, and type 5 is plain black for captions. Any other type keeps the
	 * default colour.
	 */
	private JLabel createLabel(final int type) {

		final JLabel lab = new JLabel() {
			@Override
			protected void paintComponent(Graphics g) {
				((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);
				
				((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
						RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				
				// The hints are set before the superclass paints, so the label text is drawn
				// smoothed.
				super.paintComponent(g);
			}
		};

		Font f = new Font("Dialog", Font.BOLD, 28);
		lab.setFont(f);

		if (type == 1) {
			lab.setForeground(new Color(0xf7, 0x13, 0x2e));
		} else if (type == 2) {
			lab.setForeground(new Color(0x26, 0x2f, 0xf0));
		} else if (type == 3) {
			lab.setForeground(new Color(0x13, 0xa5, 0x26));
		} else if (type == 4) {
			lab.setForeground(Color.BLACK);
		} else if (type == 5) {
			Font g = new Font("Dialog", Font.PLAIN, 28);
			lab.setFont(g);
			lab.setForeground(Color.BLACK);
		}

		lab.setText("0");
		return lab;
	}

	public TopPanel(CATModel catmodel, CATFacade catfacade) {
		this.catmodel = catmodel;
		this.catfacade = catfacade;
		
		highScoresPanel = new JPanel();
		highScoresPanel.setLayout(new BoxLayout(highScoresPanel,
				BoxLayout.X_AXIS));

		sessionScoreLabel = createLabel(5);
		sessionScoreLabel.setText("TODAY");
		sessionScore = createLabel(4);
		// String.valueOf on a null property returns the text "null", never null, so the comparison
		// with "null" is what maps a missing score to "0".
		String sesScore = String.valueOf(catmodel.getProperty(13));
		sessionScore.setText(sesScore != null && !sesScore.equalsIgnoreCase("null") ? sesScore : "0");

		cycleScoreLabel = createLabel(5);
		cycleScoreLabel.setText("TOTAL");
		cycleScore = createLabel(4);
		String cycScore = String.valueOf(catmodel.getProperty(12));
		cycleScore.setText(cycScore != null && !cycScore.equalsIgnoreCase("null") ? cycScore : "0");

		realTimeScoreLabel = createLabel(5);
		realTimeScoreLabel.setText("SCORE");
		realTimeScore = createLabel(4);
		realTimeScore.setText("000000");
		// The real-time score is always shown as exactly six digits with no grouping: 1234 becomes
		// "001234". Longer values keep only their low six digits, so 1234567 is shown as "234567".
		realScoreNF.setMaximumFractionDigits(0);
		realScoreNF.setMinimumFractionDigits(0);
		realScoreNF.setMaximumIntegerDigits(6);
		realScoreNF.setMinimumIntegerDigits(6);
		realScoreNF.setGroupingUsed(false);

		hc1 = createLabel(1);
		hc2 = createLabel(2);
		hc3 = createLabel(3);

		JPanel totalTodayPanel = new JPanel();
		totalTodayPanel.setLayout(new BoxLayout(totalTodayPanel,
				BoxLayout.X_AXIS));
		totalTodayPanel.add(cycleScoreLabel);
		totalTodayPanel.add(Box.createHorizontalStrut(5));
		totalTodayPanel.add(cycleScore);
		totalTodayPanel.add(Box.createHorizontalStrut(20));
		totalTodayPanel.add(sessionScoreLabel);
		totalTodayPanel.add(Box.createHorizontalStrut(5));
		totalTodayPanel.add(sessionScore);
		
		JPanel totalTodayPanel2 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		totalTodayPanel2.add(totalTodayPanel);

		highScoresPanel.add(hc1);
		highScoresPanel.add(Box.createHorizontalStrut(5));
		highScoresPanel.add(hc2);
		highScoresPanel.add(Box.createHorizontalStrut(5));
		highScoresPanel.add(hc3);
		highScoresPanel.add(Box.createHorizontalStrut(5));

		// CREATING BUTTONS
		CATComponentFactory cf = CATComponentFactory.getInstance();
		sheetBut = cf.getButton(25);

		sampleBut = cf.getButton(28);
		// Property 15 is unboxed, so it must hold a non-null Boolean here.
		sampleBut.setVisible((Boolean) catmodel
				.getProperty(15));
		sampleBut.setHorizontalTextPosition(AbstractButton.CENTER);
		sampleBut.setText("Sample");
		sampleBut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Uses the facade stored by init. The button stays disabled until setButEnable
				// turns it back on, which happens when the state is STOPPED and a sample exists.
				facade.fireStartPlaySample();
				sampleBut.setEnabled(false);
			}
		});

		volumeControlButton = cf
				.getButton(26);
		volumeControlButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				CATVolumeDialog volumeDialog = new CATVolumeDialog();
				Runnable r = new Runnable() {
					public void run() {
						log.info("Volume Dialog on screen");
						volumeDialog.setVisible(true);

					}
				};
				// The dialog is shown on its own thread, and it is registered with the song facade
				// as an extension so it receives song events.
				new Thread(r).start();
				facade.registerExtension(volumeDialog);
			}
		});

		vocalRAngeCB = cf.getComboBox(19);
		vocalRAngeCB.setEditable(false);

		skillLevelCB = cf.getComboBox(20);

		skillLevelCB.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// skillChangingEnabled is maintained by setButEnable; while it is false,
				// selections are ignored.
				if (skillChangingEnabled)
					skillLevelCB_actionPerformed(e);
			}
		});

		sheetBut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sheetBut_actionPerformed(e);
			}
		});

		// Any exception from reading or casting property 14 is swallowed, and the button keeps its
		// initial pressed state.
		try {
			sheetBut.setPressed(((CATEvents.SSView) catmodel
					.getProperty(14)) == CATEvents.SSView.SMV);
		} catch (Exception e) {}

		// sheetButtonEnabled is an upper bound: setButEnable and sheetBut_actionPerformed AND
		// their request with it, so the button can never be enabled when this is false.
		sheetButtonEnabled = (Boolean) catmodel
				.getProperty(11);
		sheetBut.setEnabled(sheetButtonEnabled);

		vocalRAngeCB.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// vrChangingEnabled is also maintained by setButEnable and blocks user range
				// changes during playback or once points are recorded.
				if (vrChangingEnabled)
					vocalRAngeCB_itemChanged(e);
			}
		});

		setLayout(new BorderLayout());

		JPanel pp = new JPanel(new FlowLayout(FlowLayout.LEFT));
				
		pp.add(sheetBut);
		pp.add(volumeControlButton);
		pp.add(vocalRAngeCB);
		if (sampleBut != null) {
			pp.add(sampleBut);
		}

		add(pp, BorderLayout.WEST);
		add(totalTodayPanel2, BorderLayout.CENTER);
		add(highScoresPanel, BorderLayout.EAST);
		
		setBorder(CATComponentFactory.getInstance().getDebugBorder());
}

	/**
	 * Must be called before any song-model event or button action. It stores the model and facade,
	 * subscribes this panel, and syncs the combo to vocal-range property 13, which must be a
	 * non-null Integer. A null sample property (55) is treated as no sample.
	 */
	public void init(SSModel model, SSFacade facade) {
		this.model = model;
		this.facade = facade;
		this.model.addListener(this);
		ajustVRSettings((Integer) model.getProperty(13));
		sampleExists = model.getProperty(55) == null ? false
				: (Boolean) model.getProperty(55);
	}

	private void vocalRAngeCB_itemChanged(ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED) {
			VocalRange vocalRange = (VocalRange) ((JComboBox) e.getSource())
					.getSelectedItem();
			// sendMsg is false while ajustVRSettings selects an item programmatically, so a range
			// coming from the model is not sent back to the facade as a change.
			if (!sendMsg) {
				return;
			}
			facade.fireVRChanged(vocalRange.getVRNumber());
		}
	}

	/**
	 * The button is disabled while the view switches, its pressed look is flipped, and it is then
	 * re-enabled only if sheetButtonEnabled allows it.
	 */
	private void sheetBut_actionPerformed(ActionEvent e) {
		CATButton but = (CATButton) e.getSource();
		but.setEnabled(false);
		boolean result = but.isPressed();
		but.setPressed(!result);
		catfacade.selectNextView();
		but.setEnabled(sheetButtonEnabled);
	}

	private void skillLevelCB_actionPerformed(ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED) {
			CATEvents.SkillLevel item = (CATEvents.SkillLevel) ((JComboBox) e
					.getSource()).getSelectedItem();
			// The chosen skill level is stored as CAT property 3, with this panel as the source.
			catmodel.setProperty(this, 3, item);
		}
	}

	/**
	 * While true, setButEnable ignores every request, so all controls keep their current enabled
	 * state.
	 */
	boolean butEnableLock = false;

	/**
	 * Each flag enables one control. Vocal range and skill level are additionally blocked once the
	 * model holds any sung points: a STOPPED state after recording leaves the combo disabled. The
	 * sample button also needs sampleExists. The point count is read on the calling thread, while
	 * the widget changes run later on the event dispatch thread.
	 */
	private void setButEnable(final boolean ctrl, final boolean sheet,
			final boolean vr, final boolean skill, final boolean sample) {
		if (butEnableLock) {
			log.info("Buttons state locked");
			return;
		}
		final boolean singed = this.model.getAllPoints().size() > 0;
		Runnable doRun = new Runnable() {
			public void run() {
				volumeControlButton.setEnabled(ctrl);
				sheetBut.setEnabled(sheet && sheetButtonEnabled);
				vrChangingEnabled = vr && (!singed);
				vocalRAngeCB.setEnabled(vrChangingEnabled);
				skillChangingEnabled = skill && (!singed);
				skillLevelCB.setEnabled(skillChangingEnabled);
				if (sampleBut != null) {
					sampleBut.setEnabled(sampleExists && sample);
				}

			}
		};
		SwingUtilities.invokeLater(doRun);
	}

	/**
	 * Property 17 carries the play state, and property 13 carries the packed vocal range.
	 */
	public void propertyChanged(SSModel model, int propertyName,
			Object valueObj) {

		if (propertyName == 17) {
			SSEvents.State value = (SSEvents.State) valueObj;
			stateChanged(value);

		} else if (propertyName == 13) {
			ajustVRSettings((Integer) valueObj);
		}

		else if (propertyName == 55) {
			// A change in sample availability re-applies the current state so the sample button
			// picks up the new value.
			sampleExists = (Boolean) valueObj;
			stateChanged((SSEvents.State) model.getProperty(17));
		}

	}

	/**
	 * RECORDING and PLAYING disable every control, and STOPPED enables them. Any other state
	 * leaves the controls as they are.
	 */
	void stateChanged(SSEvents.State value) {
		if (value == SSEvents.State.RECORDING
				|| value == SSEvents.State.PLAYING) {
			setButEnable(false, false, false, false, false);
		} else if (value == SSEvents.State.STOPPED) {
			setButEnable(true, true, true, true, true);
		}
	}

	/**
	 * For a custom range, any CUSTOM entry is removed and the range is appended again, so the
	 * combo shows the current custom values. The selection is then made with sendMsg off.
	 */
	private void ajustVRSettings(int range) {
		final VocalRange vr = VocalRange.getVRByNumber(range);
		Runnable doRun = new Runnable() {
			public void run() {
				sendMsg = false;
				if (!vr.isNotCustom()) {
					for (int i = 0; i < vocalRAngeCB.getItemCount(); i++) {
						if (((VocalRange)vocalRAngeCB.getItemAt(i)) == VocalRange.CUSTOM) {
							vocalRAngeCB.removeItemAt(i);
						}
					}
					vocalRAngeCB.addItem(vr);
				}
				vocalRAngeCB.setSelectedItem(vr);
				sendMsg = true;
			}
		};
		SwingUtilities.invokeLater(doRun);
	}

	/**
	 * Clearing the recorded points re-enables the controls; the lock and the sung-points check in
	 * setButEnable still apply.
	 */
	public void clearSPL(SSModel model) {
		setButEnable(true, true, true, true, true);
	}

	/**
	 * After this call model is null, which is why the property-14 branch of catPropertyChanged
	 * checks it before use.
	 */
	public void disposeSS() {
		this.facade = null;
		this.model.removeListener(this);
		this.model = null;
	}

	@SuppressWarnings("unchecked")
	public void catPropertyChanged(int property, Object value) {
		// Property 8 sorts the caller's list ascending in place, then reads from the end to fill
		// hc1 to hc3 with rounded values. For [12.4, 80.6, 55.5] the labels become 81, 56 and 12.
		// With fewer than three scores, the remaining labels keep their old text.
		if (property == 8) {
			ArrayList<Double> topScores = (ArrayList<Double>) value;
			Collections.sort(topScores);

			int place = 0;
			for (int i = topScores.size() - 1; i >= 0; i--) {
				if (place == 0) {
					hc1.setText(String.valueOf((int) Math.round(topScores
							.get(i))));

				} else if (place == 1) {
					hc2.setText(String.valueOf((int) Math.round(topScores
							.get(i))));
				} else if (place == 2) {
					hc3.setText(String.valueOf((int) Math.round(topScores
							.get(i))));
				}
				place++;
				if (place == 3) {
					break;
				}
			}

		} else if (property == 12) {
			// Property 12 must be a Long and property 13 an Integer, or the casts fail.
			long cycScore = (Long) value;
			log.debug("Setting" + property);
			cycleScore.setText(String.valueOf(cycScore));
		} else if (property == 13) {
			int sScore = (Integer) value;
			log.debug("Setting" + property);
			sessionScore.setText(String.valueOf(sScore));
		} else if (property == 14) {
			boolean pressed = sheetBut.isPressed();
			boolean newPresed = (((CATEvents.SSView) value) == CATEvents.SSView.SMV);
			// The state is re-applied only when the pressed look actually changes.
			if (pressed != newPresed) {
				sheetBut.setPressed(newPresed);
				if (model != null) {
					stateChanged((SSEvents.State) this.model
							.getProperty(17));
				}
			}

		}

	}

	private boolean sheetButtonEnabled;
	private static final boolean SHOW_SKILL_LEVEL_BUTTON = false;

	public void SPLUpdated(SSModel model, SPLPoint[] newSPLPoint) {
		
	}

	/**
	 * Updates are throttled to at least 50 ms apart, and skipped scores are dropped. The score is
	 * scaled by 1000 and truncated: 0.4567 gives 456, shown as "000456".
	 */
	private long lastTimeUpdated = 0;
	private static final long delta = 50;
	public void scoreUpdated(double score) {
		if (System.currentTimeMillis()-lastTimeUpdated>delta){
			realTimeScore.setText(realScoreNF.format((int)(1000 * score)));
			lastTimeUpdated = System.currentTimeMillis();
		}
		
	}

	void setButEnableLock(boolean butEnableLock) {
		this.butEnableLock = butEnableLock;
	}

}
