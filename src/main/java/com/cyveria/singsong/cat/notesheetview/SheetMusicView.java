/*
 * Combines a NoteSheetPanel with a vertical scroll bar and a scale slider, and passes song model
 * events on to the panel. Updates for notes, playback time and title are posted to the Swing event
 * thread with invokeLater. The playback state taken from property 17 decides whether scrolling,
 * rescaling and lyrics clicks take effect: they do only while the state is STOPPED. init(SSModel,
 * SSFacade) creates the panel and controls, so it must run before any event arrives.
 * init(CATModel) subscribes the view to CAT property changes.
 */
package com.cyveria.singsong.cat.notesheetview;

import com.cyveria.singsong.cat.CATModel;
import com.cyveria.singsong.cat.CATSingSongView;
import com.cyveria.singsong.cat.component.CATComponentFactory;
import com.cyveria.singsong.cat.component.CATScaleSlider;
import com.cyveria.singsong.cat.listeners.CATPropertyListener;
import com.cyveria.websingingtutor.dataobject.Note;
import com.cyveria.websingingtutor.dataobject.SPLPoint;
import com.cyveria.websingingtutor.lib.SSEvents;
import com.cyveria.websingingtutor.lib.SSFacade;
import com.cyveria.websingingtutor.lib.SSModel;
import com.cyveria.websingingtutor.lib.listeners.SongCurrentTimeListener;
import com.cyveria.websingingtutor.lib.listeners.SongNotesListener;
import com.cyveria.websingingtutor.lib.listeners.SongPropertyListener;
import com.cyveria.websingingtutor.lib.listeners.SongSPLListener;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JScrollBar;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SheetMusicView  extends CATSingSongView implements 
		CATPropertyListener,
		SongNotesListener, 
		SongPropertyListener, 
		SongSPLListener, 
		SongCurrentTimeListener {
    
    private static final boolean ENABLE_AUTOMATIC_OCTAVE_ADJUSTMENT = true;

	private static final Log log = LogFactory.getLog(SheetMusicView.class);
    
    /**
     * True when the java.version string contains "1.6"; it selects screen coordinates rather than
     * component coordinates for fireLyricsPressed.
     */
    private static final boolean JVM6 = System.getProperty("java.version").indexOf("1.6")>-1;
	
    private NoteSheetPanel   noteSheet;
	private JScrollBar       verticalScroll;
	private CATScaleSlider      verticalScale;

	/**
	 * Last playback state received; the scroll and slider listeners compare it with STOPPED.
	 */
	private SSEvents.State   currentSSState;
    private CATModel            catmodel;
    
    private boolean  allowSendLyricsEvents    = true;
    /**
     * Volatile because the Swing event thread clears it while the thread calling
     * currentTimeUpdated reads it; it keeps at most one time update queued at once.
     */
    private volatile boolean  currentTimeUpdateTaskFinished = true;

    /**
     * Invoked when the song state, rhythm or key changes.
     */
    public void propertyChanged(SSModel source, int type, Object value) {
    	// Type 17 carries an SSEvents.State, type 1 a rhythm and type 3 an Integer key; other
    	// types are ignored.
    	if(type == 17) {
    		currentSSState = (SSEvents.State)value;
    		// Only STOPPED re-enables the controls and lyrics clicks; every other state disables
    		// them.
    		if(currentSSState == SSEvents.State.STOPPED) {
    			verticalScale.setEnabled(true);
    			verticalScroll.setEnabled(true);
    			allowSendLyricsEvents = true;
    		}
    		else {
    			verticalScale.setEnabled(false);
    			verticalScroll.setEnabled(false);
    			allowSendLyricsEvents = false;
    		}
        } else if (type == 1) {
            noteSheet.setTimeSignature((SSEvents.Rythm)value);
        } else if (type == 3) {
            noteSheet.setSongKey((Integer)value);
        }
    }

    public void SPLUpdated(final SSModel source, final SPLPoint[] pointsArray) {
    	noteSheet.SPLUpdated(source, pointsArray);
    }

    public void notesUpdated(final SSModel model, final Note[] newNotes) {

        Runnable r = new Runnable() {
            public void run() {              
                
                // Picks an upward octave shift that centres the notes' pitch span inside a 45-step
                // window based at 48. Example: pitches 40 to 64 give span 24 and spare 21, desired
                // minimum 48 + 10 = 58, shiftPitch 18, shift round(1.5) = 2.
                if(ENABLE_AUTOMATIC_OCTAVE_ADJUSTMENT){
                    int shift=0;

                    // Calculate pitch range of the notes
                    int maxPitch = Integer.MIN_VALUE;
                    int minPitch = Integer.MAX_VALUE;

                    for(Note note : newNotes) {
                        int pitch = note.getPitchCode();
                        maxPitch = Math.max(pitch, maxPitch);
                        minPitch = Math.min(pitch, minPitch);
                    } // foreach note

                    // With no notes, MIN_VALUE minus MAX_VALUE wraps to 1, and shiftPitch then
                    // comes out negative, so the shift stays 0.
                    int pitchDiff = maxPitch - minPitch;

                    final int songKeyPitchDiff = 45;

                    int pitchDiffDiff = songKeyPitchDiff - pitchDiff;

                    // A span wider than the window is only logged; the else branch leaves the
                    // shift at 0.
                    if(pitchDiffDiff < 0)
                        log.warn("Warning! pitchDiffDiff < 0");

                    if(pitchDiffDiff > 0) {
                        int middlePitch = 48;
                        int desiredMinPitch = middlePitch + pitchDiffDiff/2; 

                        int shiftPitch = desiredMinPitch - minPitch;

                        // The shift is never downward and is rounded to whole octaves of 12 steps.
                        shift = shiftPitch > 0 ? (int)Math.round(shiftPitch/12.0) : 0;
                    } else        
                        shift = 0;

                    noteSheet.setShift(shift);                    
                } // if ENABLE_AUTOMATIC_OCTAVE_ADJUSTMENT

                // Automatically adapt octave shallowness
                int maxNotesInTact=0;
                // Uses the largest note count of any tact: below 6 gives NORMAL, 6 to 9 gives
                // SHALLOW, and 10 or more gives VERY_SHALLOW.
                for(int i=0; i<model.getNumberOfTacts();i++)
                    maxNotesInTact = Math.max(maxNotesInTact, 
                            model.getTactNotes(i).length);
                if(maxNotesInTact<6){
                    noteSheet.setShallowness(Shallowness.NORMAL);
                } else if(maxNotesInTact<10){
                    noteSheet.setShallowness(Shallowness.SHALLOW);
                } else{
                    noteSheet.setShallowness(Shallowness.VERY_SHALLOW);
                }
                // Runs after the shift and shallowness are set, so the new notes are laid out with
                // them.
                noteSheet.onUpdateNotes(newNotes);            
            }
        };
        SwingUtilities.invokeLater(r);
    };
    
    public void clearSPL(SSModel source) {
    	noteSheet.clearSPL(source);
    }
    
    public void currentTimeUpdated(final double time) {
        // If the previous update has not run yet, this one is dropped and logged instead of
        // queued.
        if(currentTimeUpdateTaskFinished) {
            currentTimeUpdateTaskFinished = false;
            Runnable r = new Runnable() {
                public void run() {
                    // The scroll value is the elapsed share of the song in percent; for example,
                    // time 30 of 120 sets 25.
                    verticalScroll.setValue(             
                            (int)(100.0*time/model.getTotalTime())
                            );
                    noteSheet.currentTimeUpdated(time, currentSSState);
                    // Cleared only after the panel update, so the next time event is accepted once
                    // this one has finished.
                    currentTimeUpdateTaskFinished = true;
                }
            }; // Runnable call
            SwingUtilities.invokeLater(r);
        } else
            log.info("Skip curent time update task... previous not " +
                    "finished yet time=" + time);
    }    
    
    public void catPropertyChanged(int catModelPropertyNameId, final Object value) {
        // Id 7 carries the song title as a String.
        if(catModelPropertyNameId==7) {
            Runnable r = new Runnable() {
                public void run() {
                    noteSheet.setSongTitle((String)value);
                }
            };
            SwingUtilities.invokeLater(r);
        }   
    }

    /**
    * Keeps the model and registers this view as its listener.
    */
    public void init(CATModel model) {
        catmodel = model;
        catmodel.addCATModelListener(this);
    }
    
	public void init(final SSModel model, SSFacade facade) {
		super.init(model, facade);

		noteSheet = new NoteSheetPanel(model);
		noteSheet.addMouseListener(new MouseAdapter(){
			// A click sends the word of the note under the active lyrics rectangle, and only when
			// lyrics events are allowed.
			public void mouseClicked(MouseEvent e) {
				LyricsRectangle lr = noteSheet.getActiveLyricsRectangle();
				if(allowSendLyricsEvents && lr!=null && model!=null){
					String word= 
                        model.getWordForNoteNumber(model.getNoteNumber(lr.getNote()));
                        if(JVM6)
						fireLyricsPressed(word, e.getLocationOnScreen());
                        else
						fireLyricsPressed(word, e.getPoint());
				}
			}
		});
		// The initial state is read before initGUI, so the control listeners have a state to
		// compare against from the start.
		currentSSState = (SSEvents.State)model.getProperty(17);
		initGUI();
	}

	private void initGUI() {
		CATComponentFactory cf = CATComponentFactory.getInstance();
		
		verticalScroll = cf.getScrollBar(17);
		
		verticalScroll.setUnitIncrement(1);
		verticalScroll.setMinimum(0);
		verticalScroll.setVisibleAmount(3);// Set view size
		// JScrollBar values reach at most maximum minus visible amount, so adding the extent of 3
		// keeps the usable range at 0 to 100.
		verticalScroll.setMaximum(100 + verticalScroll.getVisibleAmount());
		verticalScroll.addAdjustmentListener(
				new AdjustmentListener(){
					public void adjustmentValueChanged(AdjustmentEvent e) {
						int value = ((JScrollBar)e.getSource()).getValue();
						// Scrolling moves rows only while stopped; value 50 shows the rows for
						// half the total time.
						if(currentSSState==SSEvents.State.STOPPED) {
							noteSheet.showRowsForTime(
									model.getTotalTime()*value/100.0
									);
						}
					}

				}
		);

		verticalScale = cf.getScaleSlider(14);

		verticalScale.getSlider().setMinimum(1);
		verticalScale.getSlider().setMaximum(4);
		// The slider runs from 1 to 4 and starts at 2.
		verticalScale.getSlider().setValue(2);
		verticalScale.getSlider().addChangeListener(
			new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					// Inverts the slider reading: max - v + min turns 1 into 4 tacts per row and 4
					// into 1, and the default of 2 into 3.
					int value = 
						((JSlider)e.getSource()).getMaximum()-
						((JSlider)e.getSource()).getValue()+
						((JSlider)e.getSource()).getMinimum();
					// Changes made while playing are ignored, and propertyChanged also disables
					// the slider then.
					if(currentSSState!=SSEvents.State.STOPPED) {
						return;
					}

					log.debug("noteSheet.getCurrVisibleTime()=" + noteSheet.getCurrVisibleTime());
					log.debug("verticalScroll.getValue()=" + verticalScroll.getValue());

					noteSheet.setTaktsPerRow(value);
				}
			}
		);
		
		setLayout(new GridBagLayout());
		
		// The note sheet fills the left column across both rows; the scroll bar stretches
		// vertically at the top right, and the slider keeps its natural size below it.
		this.add(noteSheet, 
			new GridBagConstraints(
				0, 0, 
				1, 2, 
				3.0,3.0, 
				GridBagConstraints.CENTER, 
				GridBagConstraints.BOTH, 
				new Insets(0, 0, 0, 0), 
				0, 0));
		
		this.add(verticalScroll, 
			new GridBagConstraints(
				1, 0, 
				1, 1, 
				0.0,1.0, 
				GridBagConstraints.CENTER, 
				GridBagConstraints.VERTICAL, 
				new Insets(0, 0, 0, 0), 
				0, 0));
		
		this.add(verticalScale, 
			new GridBagConstraints(
				1, 1, 
				1, 1, 
				0.0,0.0, 
				GridBagConstraints.CENTER, 
				GridBagConstraints.NONE, 
				new Insets(0, 0, 0, 0), 
				0, 0));
	}
    
	public void disposeSS() {
		super.disposeSS();
		// Drops the panel reference after the base class has disposed.
		noteSheet = null;
	}

	/**
	 * Activation changes have no effect on this view.
	 */
	public void setActive(boolean active) {
	}
}
