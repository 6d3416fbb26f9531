/*
 * Watches the singing model and, when a recording runs to the end of the song, adds TIR5Model's
 * current score to the top-score list and to the cycle and session totals. init registers it on
 * the singing model and disposeSS unregisters it, so init must come first; the constructor only
 * keeps the TIR5Model. A stop is counted only if a recording state was seen before it.
 */
package com.cyveria.tir5.mainscreen;

import com.cyveria.websingingtutor.extend.SingSongExtension;
import com.cyveria.websingingtutor.lib.SSEvents;
import com.cyveria.websingingtutor.lib.SSFacade;
import com.cyveria.websingingtutor.lib.SSModel;
import com.cyveria.websingingtutor.lib.listeners.SongPropertyListener;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TopScoresManager implements SongPropertyListener, SingSongExtension {
     private static final Log log = LogFactory.getLog(TopScoresManager.class);
    private SSModel model;
    private TIR5Model catmodel;
    private boolean recordingStarted;  // set while recording, so that a stop at the end of the song can be told apart

    public TopScoresManager(TIR5Model model) {
        this.catmodel = model;
    }

    public void propertyChanged(SSModel model, int propertyName, Object value) {
        // Only property code 17 is handled, and its value is cast to SSEvents.State; states other
        // than RECORDING and STOPPED change nothing, including the flag.
        if (propertyName == 17) {
            log.debug("propery changed and got in topscoresmanager");
            switch ((SSEvents.State) value) {
                case RECORDING:
                    recordingStarted = true;
                    break;
                case STOPPED:
                    // A stop before the end of the song adds nothing, yet still clears the flag
                    // below, so the next stop needs a new recording.
                    if (recordingStarted && model.getCurrentCursorPositionInSong() == SSEvents.CursorPosition.END) {
                        double currentScore = catmodel.getScore();

                        // The shared list is changed in place and then set again so that listeners
                        // are notified.
                        ArrayList<Double> topScores = (ArrayList<Double>) catmodel.getProperty(TIR5Events.TOP_SCORES);
                        topScores.add(currentScore);
                        log.debug("Adding currentScore=" + currentScore + " to TOP SCORES");

                        // CYCLE_SCORE is kept as a Long and SESSION_SCORE as an Integer;
                        // Math.round returns a long, and the compound += narrows it to int for the
                        // session total. Example: a score of 87.6 adds 88 to both.
                        long cycleScore = catmodel.getProperty(TIR5Events.CYCLE_SCORE) == null ? 0 : (Long) catmodel.getProperty(TIR5Events.CYCLE_SCORE);
                        cycleScore += Math.round(currentScore);

                        int sessionScore = catmodel.getProperty(TIR5Events.SESSION_SCORE) == null ? 0 : (Integer) catmodel.getProperty(TIR5Events.SESSION_SCORE);
                        sessionScore += Math.round(currentScore);

                        catmodel.setProperty(null, TIR5Events.TOP_SCORES, topScores);
                        catmodel.setProperty(null, TIR5Events.CYCLE_SCORE, cycleScore);
                        catmodel.setProperty(null, TIR5Events.SESSION_SCORE, sessionScore);
                    }
                    recordingStarted = false;
            }
        }
    }

    public void disposeSS() {
        this.model.removeListener(this);
        this.model = null;
    }

    public void init(SSModel model, SSFacade facade) {
        this.model = model;
        this.model.addListener(this);
    }
}
