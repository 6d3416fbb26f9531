/*
 * Adds a finished take's score to the top-scores list and to the cycle and session totals held in
 * the CAT model. It listens for the recording-state property and records a score only when STOPPED
 * follows RECORDING with the cursor at the song's end.
 */
package com.cyveria.singsong.cat.scoring;

import com.cyveria.singsong.cat.CATModel;
import com.cyveria.websingingtutor.extend.SingSongExtension;
import com.cyveria.websingingtutor.lib.SSEvents;
import com.cyveria.websingingtutor.lib.SSFacade;
import com.cyveria.websingingtutor.lib.SSModel;
import com.cyveria.websingingtutor.lib.listeners.SongPropertyListener;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TopScoresManager implements SongPropertyListener,
	SingSongExtension {
    private static final Log log = LogFactory.getLog(TopScoresManager.class);

    private SSModel model;
    private CATModel catmodel;

    /**
     * Set on RECORDING and cleared on every STOPPED, so a stop with no recording before it adds
     * nothing.
     */
    private boolean recordingStarted;

    public TopScoresManager(CATModel model) {
	catmodel = model;
    }

    @Override
    public void propertyChanged(SSModel model, int propertyName, Object value) {
	// 17: recording state property
	if (propertyName == 17) {
	    switch ((SSEvents.State) value) {
	    case RECORDING:
		recordingStarted = true;
		break;
	    case STOPPED:
		if (recordingStarted
			&& model.getCurrentCursorPositionInSong() == SSEvents.CursorPosition.END) {
		    // Maps a score of 0 to 100 onto 50 to 100, e.g. 80 gives 90.
		    double currentScore=50+catmodel.getScore()/2.0;
		    
		    // 8: top scores, 12: cycle score, 13: session score
		    @SuppressWarnings("unchecked")
		    ArrayList<Double> topScores = (ArrayList<Double>) catmodel
			    .getProperty(8);
		    topScores.add(currentScore);
                    log.debug("Adding currentScore=" + currentScore + " to TOP SCORES");
		    
		    long cycleScore = (Long) catmodel
			    .getProperty(12);
		    // Math.round of a double gives a long; for the int session total the compound
		    // assignment narrows it, e.g. 90.5 adds 91 to both totals.
		    cycleScore+=Math.round(currentScore);
		    
		    int sessionScore = (Integer) catmodel
			    .getProperty(13);
		    sessionScore+=Math.round(currentScore);
		    
		    // All three values are written back, the list included even though it was changed in
		    // place.
		    catmodel.setProperty(null, 8,
			    topScores);
		    catmodel.setProperty(null, 12,  cycleScore);
		    catmodel.setProperty(null, 13, sessionScore);
		}
		recordingStarted = false;
		break;
	    default:
		break;
	    }

	}
    }

    @Override
    public void disposeSS() {
	model.removeListener(this);
	model = null;
    }

    @Override
    public void init(SSModel model, SSFacade facade) {
	this.model = model;
	this.model.addListener(this);
    }

}
