/*
 * Scores singing live while a song records. Incoming SPL points are queued, and a background
 * thread compares each point's pitch with the pitch expected at its time, then pushes a percentage
 * score to the CAT model. Both init methods must run before recording starts, because the thread
 * reads both models. A RECORDING state clears the queue and starts a new ScoringThread, and
 * STOPPED shuts it down. The listener side only enqueues points, so the pointsQueue is the
 * hand-off between listener calls and the scoring thread.
 */
package com.cyveria.singsong.cat.scoring;

import com.cyveria.singsong.cat.CATEvents;
import com.cyveria.singsong.cat.CATModel;
import com.cyveria.websingingtutor.dataobject.Note;
import com.cyveria.websingingtutor.dataobject.SPLPoint;
import com.cyveria.websingingtutor.extend.SingSongExtension;
import com.cyveria.websingingtutor.lib.SSEvents;
import com.cyveria.websingingtutor.lib.SSFacade;
import com.cyveria.websingingtutor.lib.SSModel;
import com.cyveria.websingingtutor.lib.listeners.SongPropertyListener;
import com.cyveria.websingingtutor.lib.listeners.SongSPLListener;

import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ScoresCalculator implements SingSongExtension, SongSPLListener,
		SongPropertyListener {

	private static final Log log = LogFactory.getLog(ScoresCalculator.class);

	/*
	 * References
	 */
	private SSModel model;
	private CATModel catModel;

	/*
	 * States and intermediate variables
	 */
	private BlockingQueue<SPLPoint> pointsQueue = new LinkedBlockingQueue<SPLPoint>();
	/**
	 * Holds the active scoring thread, or null when none has been started or the last one was
	 * stopped.
	 */
	private ScoringThread scoringThread;

	public void init(CATModel model) {
		this.catModel = model;
	}

	@Override
	public synchronized void propertyChanged(SSModel facade, int propertyName,
			Object newValue) {
		// 17 - song state property
		if (17 == propertyName) {
			if (((SSEvents.State) newValue) == SSEvents.State.RECORDING) {
				// Clearing before the start keeps points left over from an earlier run out of the
				// new score.
				pointsQueue.clear();
				scoringThread = new ScoringThread();
				scoringThread.start();

			} else if (((SSEvents.State) newValue) == SSEvents.State.STOPPED
					&& scoringThread != null) {
				// shutdown only lowers the flag; the loop exits once its current poll returns,
				// within about 100 ms.
				scoringThread.shutdown();
				pointsQueue.clear();
				scoringThread = null;
			}
		}
	}

	@Override
	public synchronized void clearSPL(SSModel model) {
	}

	/*
	 * Calculating thread.
	 */
	private class ScoringThread extends Thread {
		
		private final static boolean debug = false;
		private Note[] debugNotes;
		private int debugIndex;
		
		/**
		 * pchts holds segment end times in the order init builds them, and tp holds the pitch
		 * expected in each segment. Segment k runs from pchts[k-1] to pchts[k], and a pitch of 0
		 * marks a gap that is not scored.
		 */
		private double[] pchts;
		private int[] tp;
		/**
		 * Half-width of the band around the expected pitch that counts as a hit.
		 */
		private double difficultyRate;
		
		private int expectedTotalPointsAmount;
		private int receivedBingoPointsAmount;
		private int expectedTotalMeasuringPointsAmount;
		private double expectedTotalMeasuringTime;
		private int currentIndex;
		private double expectedSongTotalTime;
		private boolean running = true;
		private int receivedPointsAmount = 0;
		private int receivedMeasuredPointsAmount = 0;
		

		public ScoringThread(){
		}
		
		@Override
		public void run() {
			log.info("ScoringThread start");
			init();
			log.info("ScoresThread init() done."
					+ "Points in queue="
					+ pointsQueue.size());
			while (running) {
				try {
					// The timeout lets the loop recheck running even when no points arrive.
					SPLPoint p = pointsQueue.poll(100, TimeUnit.MILLISECONDS);
					if (p != null){
						splUpdated(p);
					}
				} catch (InterruptedException e) {
				}
			}
			log.info("ScoringThread finished");
		}
		
		private void init(){
			Note[] notes = ScoresCalculator.this.model.getAllNotes();
			// Sorting by start time lets the loop below build segments in time order.
			Arrays.sort(notes, new NotesComparator());
			// catModel properties: 5 - transition type, 6 - transition time, 3 - singer skill
			// model properties: 1 - rhythm, 5 - tempo
			CATEvents.TransitionType transitionType = (CATEvents.TransitionType) catModel
					.getProperty(5);
			double transitionTime = (Double) catModel
					.getProperty(6);
			SSEvents.Rythm timeSignature = (SSEvents.Rythm) model
					.getProperty(1);
			difficultyRate = ((CATEvents.SkillLevel) catModel
					.getProperty(3)).deltaNote();
			int tempo = (Integer) model
					.getProperty(5);
			expectedSongTotalTime = model
					.getTotalTime();
			// For example, 1.0 with 4 quarters per takt becomes 0.25.
			transitionTime /= timeSignature.getQuatersPerTakt();
			// microseconds per quarter
			double milisecPerQuater = 60000000.0d / tempo;
			double msecPerTakt = timeSignature.getQuatersPerTakt()
					* milisecPerQuater;
			double SPLPointsPerSec = 220.5;
			// Treats the total time as a count of takts and converts it to seconds. 32 takts at 4
			// quarters and tempo 120 gives 64 s, so 64 * 220.5 = 14112 points are expected.
			double time = expectedSongTotalTime * msecPerTakt * 1e-6;
			expectedTotalPointsAmount = (int) (time * SPLPointsPerSec);
			boolean trimLeft = transitionType == CATEvents.TransitionType.LEFT
					|| transitionType == CATEvents.TransitionType.BOTH;
			boolean trimRight = transitionType == CATEvents.TransitionType.RIGHT
					|| transitionType == CATEvents.TransitionType.BOTH;
			// Each note may need a gap slot and a pitch slot, and one slot is added for the end
			// marker.
			tp = new int[notes.length * 2 + 1];//add each note twice and the ending
			pchts = new double[notes.length * 2 + 1];
			expectedTotalMeasuringTime = 0;
			int i = 0; 
			for (Note n : notes) {
				// only pitched notes are measured
				if (n.getType() != 1L) {
					continue;
				}
				// Adds an unscored gap before a note when left edges are trimmed, or when the note
				// starts after the previous boundary. If the last note ended at 2.0 and the next
				// starts at 2.5 with no trim, the gap slot ends at 2.5.
				if (trimLeft || n.getStartTime() > (i > 0 ? pchts[i - 1] : 0.0)) {
					tp[i] = 0;
					pchts[i] = n.getStartTime() + (trimLeft ? transitionTime : 0.0);
					++i;
				}
				tp[i] = n.getPitchCode();
				if (trimRight) {
					pchts[i] = n.getStopTime() - transitionTime;
				} else {
					pchts[i] = n.getStopTime();
			   }
			   // Only pitched segments add to the measuring time, each with its own duration.
			   expectedTotalMeasuringTime += (pchts[i] - (i > 0 ? pchts[i-1] : 0.0));
			   ++i;
			}
			// Scales the expected point count by the share of song time that is measured.
			expectedTotalMeasuringPointsAmount = (int)(expectedTotalMeasuringTime * expectedTotalPointsAmount / expectedSongTotalTime);
			//force dummy note to be at end, pitch 0
			tp[i]=0;
			// The end marker lies past the song end, so points within song time can never move
			// currentIndex beyond it.
			pchts[i] = expectedSongTotalTime + 1;
			++i;
		}
		
		private void splUpdated(SPLPoint p){
			double pointPitch = p.getPitch();
			double pointTime = p.getTime();
			if(pointTime <=expectedSongTotalTime){
				// This advances at most one segment per point, so it relies on points arriving in
				// time order and densely enough that no segment is skipped.
				if (pointTime > pchts[currentIndex]) {
					++currentIndex;
				}
				if (tp[currentIndex] != 0) {
					// get point into account
					++receivedMeasuredPointsAmount;
					// Both bounds are strict: with pitch 60 and difficultyRate 1.0, only values
					// between 59 and 61 count.
					if (pointPitch < (tp[currentIndex] + difficultyRate)
							&& pointPitch > (tp[currentIndex] - difficultyRate)) {
						// in bingo
						++receivedBingoPointsAmount;
					}
				}
			}else{
				// Points past the song end are not scored but still count toward the update
				// interval below.
				log.error("Song total time=" + expectedSongTotalTime + " received point time=" + pointTime);
			}
			++receivedPointsAmount;
			// The score is recomputed and pushed on every tenth point.
			if(receivedPointsAmount % 10 == 0){
				double currentScore = getScore(pointTime);
				updateScore(currentScore);
			}			
		}
		
		public void shutdown(){
			running = false;
		}
		
		private double getScore(double currentTime){
			double estimatedPointsToBeMeasuredLeft = 
				expectedTotalMeasuringPointsAmount * (expectedSongTotalTime - currentTime) / expectedSongTotalTime;
			// The denominator adds an estimate of the measured points still to come. With 50 hits
			// out of 100 measured, 1000 expected in all and half the song left, the score is 100 *
			// 50 / 600, about 8.3.
			return 100.0 * receivedBingoPointsAmount / (receivedMeasuredPointsAmount + estimatedPointsToBeMeasuredLeft);
		}
	}

	/**
	 * Only enqueues the points, so scoring work stays on the scoring thread; null data adds
	 * nothing.
	 */
	@Override
	public synchronized void SPLUpdated(SSModel model, SPLPoint[] data) {
		if (data != null){
			for(SPLPoint p: data){
				pointsQueue.add(p);
			}
		}
	}


	/**
	 * Runs on the scoring thread.
	 */
	private void updateScore(double score){
		catModel.setScore(score);
	}

	/**
	 * Sorts by time, earlier->first
	 */
	class NotesComparator<T extends Note> implements Comparator<T> {

		@Override
		public int compare(T o1, T o2) {
			// Notes with equal start times compare as 0.
			if (o1.getStartTime() < o2.getStartTime()) {
				return -1;
			} else if (o1.getStartTime() > o2.getStartTime()) {
				return 1;
			} else {
				return 0;
			}
		}

	}

	@Override
	public void disposeSS() {
		// Stops SPL and property callbacks before the model reference is dropped.
		model.removeListener(this);
		model = null;
	}

	@Override
	public void init(SSModel model, SSFacade facade) {
		this.model = model;
		this.model.addListener(this);
	}	
}
