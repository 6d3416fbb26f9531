/*
 * Shows a song's notes and sound-level points on a Graph3 plot of time against pitch, with scroll
 * bars and scale sliders to pan and zoom both axes. init(CATModel) must run before init(SSModel,
 * SSFacade): the first builds the configuration from CAT settings, and the second adds song
 * settings, creates the graph and lays out the controls. Callbacks from both models then forward
 * changes to the graph. Time and note updates move the horizontal scroll bar through
 * SwingUtilities.invokeLater. Windows reach the graph as packed ints: time as tmax*1000+tmin, and
 * pitch as fmax*100+fmin.
 */
package com.cyveria.singsong.cat.pitchview;

import com.cyveria.singsong.cat.CATEvents;
import com.cyveria.singsong.cat.CATModel;
import com.cyveria.singsong.cat.CATSingSongView;
import com.cyveria.singsong.cat.VocalRange;
import com.cyveria.singsong.cat.component.CATComponentFactory;
import com.cyveria.singsong.cat.component.CATScaleSlider;
import com.cyveria.singsong.cat.listeners.CATPropertyListener;
import com.cyveria.websingingtutor.dataobject.Note;
import com.cyveria.websingingtutor.dataobject.SPLPoint;
import com.cyveria.websingingtutor.lib.SSConfiguration;
import com.cyveria.websingingtutor.lib.SSEvents;
import com.cyveria.websingingtutor.lib.SSFacade;
import com.cyveria.websingingtutor.lib.SSModel;
import com.cyveria.websingingtutor.lib.listeners.SongCurrentTimeListener;
import com.cyveria.websingingtutor.lib.listeners.SongNotesListener;
import com.cyveria.websingingtutor.lib.listeners.SongPropertyListener;
import com.cyveria.websingingtutor.lib.listeners.SongSPLListener;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollBar;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PitchView extends CATSingSongView implements CATPropertyListener,
		SongCurrentTimeListener, SongNotesListener, SongPropertyListener,
		SongSPLListener {
	private static final Log log = LogFactory.getLog(PitchView.class);
	/**
	 * Upper bound of the horizontal scale slider, which sets how many time units wide the visible
	 * window is.
	 */
	private static final int MaxBarsAmountOnGraphView = 20;

	//
	// Graphical part
	//
	private Graph3 graph;
	private JScrollBar horizontalScroll;
	private CATScaleSlider horizontalScale;
	public JScrollBar verticalScroll;
	public CATScaleSlider verticalScale;
	private JButton bestFit;
	private JButton vrFit;

	// Additional flag that allow to set the time scroll value in start and stop
	// stages
	private boolean allowManualSongScrolling = true;
	int currentHorizontalBarsAmount = 1;

	// This object contains all requred configuration parameters
	private PitchViewConfiguration configuration;
	
	/**
	 * Lowest and highest pitch codes of the last notes passed to notesUpdated, used by best fit;
	 * both stay 0 until notes arrive.
	 */
	private int minNote;
	private int maxNote;

	/**
	 * Leaves configuration null, so init(CATModel) has to supply it before init(SSModel,
	 * SSFacade).
	 */
	public PitchView() {
	}

	/**
	 * Creation method
	 * 
	 * @param configuration
	 *            basic configuration parametes
	 */
	private PitchView(PitchViewConfiguration configuration) {
		this.configuration = configuration;
	}

	//
	// Startup initialization
	//
	public void init(CATModel model) {
		// Registers for catPropertyChanged, which forwards later CAT setting changes to the graph.
		model.addCATModelListener(this);
		// A fresh configuration replaces any earlier one; each cast below throws
		// ClassCastException if the property holds another type.
		configuration = new PitchViewConfiguration();
		configuration.noteGridType = (CATEvents.NoteGridType) model
				.getProperty(2);
		configuration.skillLevel = (CATEvents.SkillLevel) model
				.getProperty(3);
		configuration.solfegeType = (CATEvents.SolfegeType) model
				.getProperty(4);
		configuration.textDisplayMode = (CATEvents.TextDisplayMode) model
				.getProperty(1);
		configuration.transitionTime = (Double) model
				.getProperty(6);
		configuration.transitionType = (CATEvents.TransitionType) model
				.getProperty(5);
		// Packed as fmax*100+fmin, so 6543 unpacks to fmin 43 and fmax 65.
		configuration.fMinfMax = 6543;// default view on note scale
	}

	/**
	 * This method should be called if view is ready for initialization. Used
	 * for initialization of primarily graphical components
	 * 
	 * @param model
	 *            Sing&Song common model
	 * @param facade
	 *            Sing&Song common facade
	 */
	public void init(SSModel model, SSFacade facade) {

		super.init(model, facade);

		// Without a configuration, neither the graph nor the controls are built.
		if (configuration == null) {
			log
					.fatal("init(CATModel model) method should be invoked first!.");
			return;
		}

		// Setup basic configuration values from the model
		configuration.currentRythm = model.getTimeSignature();
		configuration.currentStatus = (SSEvents.State) model
				.getProperty(17);
		configuration.songKey = (Integer) model
				.getProperty(3);

		// The graph must exist before initGraphics, which reads its time and pitch windows.
		graph = new Graph3(new PVSSModelProxy(model), configuration);
		initGraphics(configuration);

	}

	/**
	 * Initialize controlling components
	 * 
	 * @param config
	 *            configuration object
	 */
	private void initGraphics(PitchViewConfiguration config) {

		CATComponentFactory cf = CATComponentFactory.getInstance();

		/*
		 * Filling in the horizontal scroll data
		 */
		horizontalScale = cf.getScaleSlider(13);
		horizontalScale.getSlider().setMaximum(MaxBarsAmountOnGraphView);
		horizontalScale.getSlider().setMinimum(1);
		// Starts the slider at the width of the graph's current time window.
		horizontalScale.getSlider().setValue(
				(int) (graph.getTmax() - graph.getTmin()));
		horizontalScale
				.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		horizontalScale.getSlider().addChangeListener(
				new ChangeListener() {
					public void stateChanged(ChangeEvent e) {
						// The window starts at the whole measure of the current time and is as wide
						// as the slider value.
						double d = model == null ? 0 : model
								.getCurrentTime();
						// Example: current time 12.7 and slider 4 give tmin 12, tmax 16, packed as
						// 16012.
						long tmin = (long) d;
						long tmax = tmin + ((JSlider) e.getSource()).getValue();
						long tmintmax = (tmax * 1000) + tmin;
						graph.setTminTmax(tmintmax);
						// A wider window leaves fewer start positions, so the scroll bar's maximum
						// is recomputed.
						setHorizontalScrollValue(model
								.getCurrentTime());
					}
				});

		horizontalScroll = cf.getScrollBar(12);
		horizontalScroll.setMinimum(0);
		horizontalScroll.setVisibleAmount(3);
		// Swing caps the value at maximum minus visible amount, so the value can reach the whole
		// total time plus one; for a total of 30.4 the maximum is 34 and the value reaches 31.
		horizontalScroll.setMaximum((int) (model
				.getTotalTime() + 1)
				+ horizontalScroll.getVisibleAmount());
		horizontalScroll.setUnitIncrement(1);
		horizontalScroll.setValue(0);
		horizontalScroll.addAdjustmentListener(new AdjustmentListener() {

			public void adjustmentValueChanged(final AdjustmentEvent e) {

				final AdjustmentEvent event = e;
				JScrollBar scrollSB = (JScrollBar) event.getSource();

				// Dragging moves the window only while stopped; during playback currentTimeUpdated
				// sets the value and this listener ignores it.
				if (allowManualSongScrolling) {

					int newTMin = scrollSB.getValue();

					double tMin = graph.getTmin();
					double tMax = tMin
							+ horizontalScale.getSlider().getValue();
					// The width stays equal to the slider value; example: scroll value 7 and
					// slider 4 pack to 11*1000+7 = 11007.
					int newTMax = newTMin + ((int) (tMax - tMin));

					int newTminTmax = (newTMax * 1000) + newTMin;

					graph.setTminTmax(newTminTmax);
				}
			}
		});

		/*
		 * Scale resolution buttons
		 */
		bestFit = cf.getButton(15);
		bestFit.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				fireBestFitResolution();
			}

		});

		vrFit = cf.getButton(16);
		vrFit.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				fireVRFitResolution();
			}

		});

		/*
		 * Filling in the vertical scroll data
		 */
		int fmin = config.fMinfMax % 100;
		int fmax = config.fMinfMax / 100;
		int maxInterval = (int) (GConst.GRAPHVIEW_absoluteNoteMax - GConst.GRAPHVIEW_absoluteNoteMin);

		verticalScale = cf
				.getScaleSlider(14);
		verticalScale.getSlider().setMinimum(1);
		// The slider value is a half-width, so its maximum covers the full note range.
		verticalScale.getSlider().setMaximum((maxInterval / 2));
		verticalScale.getSlider().addChangeListener(
				new ChangeListener() {
					public void stateChanged(ChangeEvent e) {

						// Inverts the slider: with minimum 1 and maximum M, position M gives
						// half-width 1 (closest zoom) and position 1 gives M.
						int value = ((JSlider) e.getSource()).getMaximum()
								- ((JSlider) e.getSource()).getValue()
								+ ((JSlider) e.getSource()).getMinimum();

						int fminfmax = graph.getFminFmax();
						int fmin = (int) (fminfmax % 100);
						int fmax = (int) (fminfmax / 100);
						// Keeps the window's center; example: 43..65 has center 54, and half-width
						// 5 gives 49..59.
						int center = fmin + ((fmax - fmin) / 2);

						fmin = center - value;
						fmax = center + value;

						// If the new window falls below the absolute minimum, it is shifted up by
						// the overshoot, keeping its width.
						int delta = fmin
								- (int) GConst.GRAPHVIEW_absoluteNoteMin;

						if (delta < 0) {
							fmin = fmin - delta;
							fmax = fmax - delta;
						}

						// Same shift downward when the window passes the absolute maximum.
						delta = fmax
								- (int) GConst.GRAPHVIEW_absoluteNoteMax;

						if (delta > 0) {
							fmin = fmin - delta;
							fmax = fmax - delta;
						}

						graph.setFminFmax((fmax * 100) + fmin);
						setVerticalScrollValue(fmin, fmax);
					}
				});

		verticalScroll = cf
				.getScrollBar(17);
		verticalScroll.setUnitIncrement(1);
		verticalScroll.setMinimum(0);
		verticalScroll.setVisibleAmount(3);
		verticalScroll.addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(final AdjustmentEvent e) {

				// Inverts the scroll bar so its top shows the highest notes; the result is how far
				// fmin sits above the absolute minimum. Example: maximum 20, visible 3, minimum 0
				// and value 5 give 12.
				int value = ((JScrollBar) e.getSource()).getMaximum()
						- ((JScrollBar) e.getSource()).getValue()
						- ((JScrollBar) e.getSource()).getVisibleAmount()
						- ((JScrollBar) e.getSource()).getMinimum();

				int fminfmax = graph.getFminFmax();
				int fmin = (int) (fminfmax % 100);
				int fmax = (int) (fminfmax / 100);

				// Only the position changes; the current width is kept.
				int delta = fmax - fmin;
				fmin = (int) GConst.GRAPHVIEW_absoluteNoteMin
						+ value;
				fmax = fmin + delta;

				graph.setFminFmax((fmax * 100) + fmin);
			}
		});

		// Sets the controls from the configured window before layout; each setter fires its own
		// listener.
		setVerticalScaleValue(fmin, fmax);
		setVerticalScrollValue(fmin, fmax);

		/*
		 * Layout construction
		 */
		this.setLayout(new GridBagLayout());

		// The graph spans four columns and two rows and takes the extra space; the vertical
		// controls sit to its right and the horizontal controls and fit buttons below it.
		this.add(graph, new GridBagConstraints(0, 0, 4, 2, 10.0, 10.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));

		this.add(verticalScroll, new GridBagConstraints(4, 0, 1, 1, 0.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.VERTICAL,
				new Insets(0, 0, 0, 0), 0, 0));

		this.add(verticalScale, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));

		this.add(horizontalScale, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));

		this.add(horizontalScroll, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));

		this.add(bestFit, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));

		this.add(vrFit, new GridBagConstraints(3, 2, 1, 1, 0, 0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
	}

	/*******************************************************************************************************************
	 * Helper methods that sets scroll bar's values
	 ******************************************************************************************************************/

	/**
	 * Set up the vertical scale component values based on
	 * 
	 * @param fmin
	 * @param fmax
	 */
	private void setVerticalScaleValue(int fmin, int fmax) {
		// Inverse of the vertical slider listener: value = maximum + minimum - half-width.
		// Example: 43..65 has half-width 11, so with minimum 1 the value is maximum - 10. A
		// changed value fires the listener, which recenters the graph's pitch window.
		int newVScrollValue = verticalScale.getSlider().getMaximum()
				+ verticalScale.getSlider().getMinimum() - ((fmax - fmin) / 2);

		verticalScale.getSlider().setValue(newVScrollValue);
	}

	/**
	 * Set the vertical scroll component values using upper and lower values of
	 * the Graph's viewbox
	 * 
	 * @param fmin
	 *            minimal value
	 * @param fmax
	 *            maximum value
	 */
	private void setVerticalScrollValue(int fmin, int fmax) {
		log.debug("setVerticalScrollParameters fmin=" + fmin
				+ " fmax=" + fmax);

		int maxInterval = (int) (GConst.GRAPHVIEW_absoluteNoteMax - GConst.GRAPHVIEW_absoluteNoteMin);
		int interval = fmax - fmin;
		int scrollMax = maxInterval - interval;

		// The maximum leaves one start position per note of slack between the full range and the
		// window. It uses the visible amount present before that amount is reset to 3.
		verticalScroll.setMaximum(scrollMax + verticalScroll.getVisibleAmount());
		verticalScroll.setVisibleAmount(3);

		// Inverse of the vertical scroll listener; setting the value fires it, which moves the
		// graph's window so it starts at fmin.
		int newValue = verticalScroll.getMaximum()
				- (fmin - (int) GConst.GRAPHVIEW_absoluteNoteMin)
				- verticalScroll.getVisibleAmount()
				- verticalScroll.getMinimum();

		verticalScroll.setValue(newValue);
	}

	private void setHorizontalScrollValue(double currentTime) {
		// The last start position keeps the window ending at the song's end. Example: total 30.2,
		// width 4 and visible 3 give maximum 30 and values up to 27.
		final int horizontalScrollMax = (int) (Math.ceil(model
				.getTotalTime()) - horizontalScale.getSlider().getValue())
				+ horizontalScroll.getVisibleAmount();

		// A non-positive maximum leaves the scroll bar unchanged.
		if (horizontalScrollMax > 0) {
			horizontalScroll.setVisibleAmount(3);
			horizontalScroll.setMaximum(horizontalScrollMax);
			horizontalScroll
					.setValue((int) currentTime);
		}
	}

	/*******************************************************************************************************************
	 * Event listeners method implementation that came from listeners
	 ******************************************************************************************************************/
	/**
	 * SONG PART PROPERTY CHANGED NOTIFICATION
	 */
	public void propertyChanged(SSModel model, int propertyName, Object value) {
		// Property numbers come from the song model; unknown ones are ignored.
		switch (propertyName) {
		case 1:
			graph.setTimeSignature((SSEvents.Rythm) value);
			break;
		case 2:
			final double currentTime = model.getCurrentTime();

			Runnable r = new Runnable() {
				public void run() {
					setHorizontalScrollValue(currentTime);
				}
			};

			// Recomputes the horizontal scroll bar on the Swing event thread from the time
			// captured now.
			SwingUtilities.invokeLater(r);
			break;
		case 3:
			graph.setSongKey((Integer) value);
			break;
		case 17:
			// Only STOPPED allows manual scrolling; any other state lets playback drive the scroll
			// bar.
			if (((SSEvents.State) value) == SSEvents.State.STOPPED) {
				allowManualSongScrolling = true;
			} else {
				allowManualSongScrolling = false;
			}
			graph.setCurrentStatus((SSEvents.State) value);
			break;
		case 28:
			graph.setSamplePointsShift((Integer) value);
			break;
		case 13:
			graph.setVocalRange((Integer) value);
			break;
		default:
			break;
		}

	}

	/**
	 * SONG PART NOTES CHANGED. TO CENTER THE SCREEN ON THE NEW SONG
	 */
	public void notesUpdated(SSModel model, Note[] newNotes) {
		// The graph is updated first; scroll and best-fit bounds follow.
		graph.updateNotes(model, newNotes);
		final double currentTime = model.getCurrentTime();

		Runnable r = new Runnable() {
			public void run() {
				setHorizontalScrollValue(currentTime);
			}
		};
		SwingUtilities.invokeLater(r);
		
		// Get new min/max notes for best fit functions
		getMinMaxNote(newNotes);
	}

	/**
	 * SONG PART SPLS CHANGED
	 */
	public void SPLUpdated(SSModel model, SPLPoint[] newPoints) {
		graph.updateSPL(model, newPoints);
	}

	/**
	 * SONG PART SPLS CLEARED
	 */
	public void clearSPL(SSModel model) {
		graph.clearSPL(model);
	}

	/**
	 * SONG PART TIME CHANGED
	 */
	public void currentTimeUpdated(final double currentTime) {
		// The graph is updated directly, while the scroll bar is changed through invokeLater.
		graph.currentTimeUpdated(currentTime);

		// During playback the scroll bar follows the time; when stopped it follows only when the
		// cursor is at the beginning, so a reset snaps it back.
		if (!allowManualSongScrolling) {
			Runnable r = new Runnable() {
				public void run() {
					horizontalScroll.setValue((int) currentTime);
				}
			};
			SwingUtilities.invokeLater(r);
		} else if (model.getCurrentCursorPositionInSong() == SSEvents.CursorPosition.BEGINNING) {
			Runnable r = new Runnable() {
				public void run() {
					horizontalScroll.setValue((int) currentTime);
				}
			};
			SwingUtilities.invokeLater(r);
		}
	}

	/**
	 * CAT PROPERTY CHANGE EVENT
	 */
	public void catPropertyChanged(final int property, final Object value) {

		switch (property) {
		case 2:
			graph.setNoteGridType((CATEvents.NoteGridType) value);
			break;
		case 3:
			graph.setSkillLevel((CATEvents.SkillLevel) value);
			break;
		case 4:
			graph.setSolfegeType((CATEvents.SolfegeType) value);
			break;
		case 1:
			graph.setTextDisplayMode((CATEvents.TextDisplayMode) value);
			break;
		case 5:
			graph.setTransitionType((CATEvents.TransitionType) value);
			break;
		case 6:
			graph.setTransitionTime((Double) value);
			break;
		default:
			break;
		}

	}

	/**
	 * @param args
	 */
	public static void main(String[] args) {
		// Demo frame: the private constructor supplies the configuration, so init(SSModel,
		// SSFacade) can build the graph without init(CATModel).
		JFrame f = new JFrame();
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.setSize(800, 600);

		PitchView pv = new PitchView(PitchViewConfiguration
				.getDefaultConfiguration());
		// the graph and its controls are built by init, from the engine's model
		SSFacade facade = SSFacade.getInstance();
		// Starts the engine with a configuration built for the working directory.
		facade.init(SSConfiguration.getTIR3Configuration("."));
		pv.init(facade.getModel(), facade);
		f.getContentPane().setLayout(new BorderLayout());
		f.getContentPane().add(pv, BorderLayout.CENTER);

		f.setVisible(true);
	}

	public void setActive(boolean active) {
	}

	/**
	 * This method fire the VR fit functionality by setting up the vertical
	 * scale values to the bottom and top notes of the current vocal range.
	 */
	public void fireVRFitResolution() {
		// Property 13 holds the vocal range number, which VocalRange turns into its bottom and top
		// notes.
		Integer vrNum = (Integer) model.getProperty(13);
		final VocalRange vr = VocalRange.getVRByNumber(vrNum.intValue());

		Runnable r = new Runnable() {
			public void run() {
				// The scale gets one note of margin on each side; the scroll then positions the
				// window at the range.
				setVerticalScaleValue(vr.getBottomNote() - 1, vr.getTopNote() + 1);
				setVerticalScrollValue(vr.getBottomNote(), vr.getTopNote());
			}
		};


		SwingUtilities.invokeLater(r);
	}

	/**
	 * This method fire the 'best fit' functionality by setting up the vertical
	 * scale values to the bottom and top notes for current song plus 2 note
	 * range
	 */
	public void fireBestFitResolution() {
		Runnable r = new Runnable() {
			public void run() {
				// Adds two notes of margin on each side; example: notes 55..67 give 53..69, a
				// half-width of 8.
				setVerticalScaleValue(minNote - 2,
						maxNote + 2);
				setVerticalScrollValue(minNote - 2,
						maxNote + 2);
			}
		};

		SwingUtilities.invokeLater(r);
	}

	/**
	 * Get the max and min notes on current song
	 * 
	 * @param notes
	 */
	private void getMinMaxNote(Note[] notes) {
		// Starts at opposite extremes so the first note sets both bounds.
		minNote = 127;
		maxNote = 0;
		for(Note n: notes) {
			if(minNote > n.getPitchCode()) {
				minNote = n.getPitchCode();
			}
			if(maxNote < n.getPitchCode()) {
				maxNote = n.getPitchCode();
			}
		}
	}

	/**
	 * Method that invokes when component no longer needed
	 */
	public void disposeSS() {
		// Drops the graph after the superclass cleanup; later callbacks will find it null.
		super.disposeSS();
		graph = null;
	}
}
