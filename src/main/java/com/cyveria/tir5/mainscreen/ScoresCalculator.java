/*
 * Scores a singing take in percent by comparing recorded pitch points with the song's notes.
 * SPLUpdated queues incoming points. propertyChanged on property 17 starts a fresh ScoringThread
 * when the state becomes RECORDING and stops it on STOPPED. The thread builds a table of expected
 * pitch over time from the notes, drains the queue, and counts the points that fall within
 * tolerance of the expected pitch. Every tenth point it pushes the running score into the
 * TIR5Model. init(SSModel, SSFacade) must run before recording so the model is available, and
 * init(TIR5Model) before scores are reported.
 */
package com.cyveria.tir5.mainscreen;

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

public class ScoresCalculator implements SingSongExtension, SongSPLListener, SongPropertyListener {
	private static final Log log = LogFactory.getLog(ScoresCalculator.class);
	private SSModel model;
	private TIR5Model catModel;
	/**
	 * Hands points from the listener callbacks to the scoring thread. It is cleared at each start
	 * and stop so points from another take are not scored.
	 */
	private BlockingQueue<SPLPoint> pointsQueue = new LinkedBlockingQueue<SPLPoint>();
	private ScoringThread scoringThread;

	public void init(TIR5Model model) {
		this.catModel = model;
	}

	@Override
	public synchronized void propertyChanged(SSModel model, int propertyName, Object value) {
		switch (propertyName) {
		case 17:
			if ((SSEvents.State) value == SSEvents.State.RECORDING) {
				// Clearing before the start drops points left over from an earlier take.
				pointsQueue.clear();
				scoringThread = new ScoringThread();
				scoringThread.start();
			} else if ((SSEvents.State) value == SSEvents.State.STOPPED) {
				if (scoringThread != null)
				{
					// shutdown only lowers the flag, so the thread ends after its current poll,
					// within about 100 ms.
					scoringThread.shutdown();
					pointsQueue.clear();
					scoringThread = null;					
				}
			}
			break;
		}
	}

	private class ScoringThread extends Thread {
		private static final boolean debug = false;
		private Note[] debugNotes;

		public ScoringThread(){}

		private int debugIndex;

		/**
		 * pchts holds segment end times in song time and tp the pitch expected up to each end. A
		 * pitch of 0 marks a gap that is not measured. Both arrays are indexed by currentIndex.
		 */
		private double pchts[];
		private int tp[];
		private double difficultyRate; // hardcoded
		private int expectedTotalPointsAmount;
		private int receivedBingoPointsAmount;
		private int expectedTotalMeasuringPointsAmount;
		private double expectedTotalMeasuringTime;
		private int currentIndex;
		private double expectedSongTotalTime;
		private boolean running = true;

		private int receivedPointsAmount = 0;
		private int receivedMeasuredPointsAmount = 0;
		
		@Override
		public void run() {
			
			log.info("ScoringThread start");
			
			init();
			
			log.info("ScoresThread init() done.Points in queue="+pointsQueue.size());
			
			while (running) {
				try {
					// The timeout lets the loop see running=false even when no points arrive.
					SPLPoint point=pointsQueue.poll(100, TimeUnit.MILLISECONDS);
					if(point != null)
					{
						splUpdated(point);
					}
				} catch (InterruptedException e) {
				}
			}
			
			log.info("ScoringThread finished");
		}
		
		private void init()
		{
		
				double transitionTime = 0;
				SSEvents.Rythm timeSignature = (SSEvents.Rythm) model.getProperty(1);
				this.difficultyRate = 1;
				int tempo = (Integer) model.getProperty(5);
				Note[] notes;

				notes = model.getAllNotes();
				Arrays.sort(notes, new NotesComparator());
				transitionTime=0;

				expectedSongTotalTime = model.getTotalTime();

				transitionTime /= timeSignature.getQuatersPerTakt();// переходной период в четверках
				// Example: tempo 120 gives 500000 per quarter. A total time of 10 with 4 quarters
				// per takt then lasts 20 s, and at 220.5 points per second 4410 points are
				// expected.
				double milisecPerQuater = 60000000.0 / tempo;
				double SPLPointsPerSec = 4410.0 * 0.05;
				// количество точек SPLPoint, генерируемых за время 1тр. (при условии, что они были сгенерированы вообще :-) )
				double expectedSongTotalTimeInSec = expectedSongTotalTime
						* timeSignature.getQuatersPerTakt() * milisecPerQuater * 1.0E-6;

				expectedTotalPointsAmount = (int) (expectedSongTotalTimeInSec * SPLPointsPerSec);
				boolean trimLeft = true;
				boolean trimRight = true;

				// Leaves room for a gap entry and a note entry per note, plus the final sentinel,
				// which is the most the loop below can write.
				this.tp = new int[notes.length * 2 + 1];
				this.pchts = new double[notes.length * 2 + 1];

				// if expectedTotalMeasuringTime is 0 - this means that there were no notes for measurements
				expectedTotalMeasuringTime = 0;
				int curIndex = 0;

				// Only notes of type 1 are measured, and each adds a gap ending at its start and a
				// note segment ending at its stop. transitionTime is 0 here, so start and stop are
				// used unchanged. Example: notes 1–2 at pitch 60 and 3–4 at pitch 62 give ends
				// [1,2,3,4,T+1] and pitches [0,60,0,62,0].
				for (Note n : notes) {
					if (n.getType() == 1L) {
						if (trimLeft) {
							this.tp[curIndex] = 0;
							this.pchts[curIndex] = n.getStartTime() + transitionTime;
							curIndex++;
						}
						this.tp[curIndex] = n.getPitchCode();
						if (trimRight) {
							this.pchts[curIndex] = n.getStopTime() - transitionTime;
						} else {
							this.pchts[curIndex] = n.getStopTime();
						}
						// Adds the note's length (its stop minus the preceding gap's end) to the
						// time that will be measured.
						expectedTotalMeasuringTime += this.pchts[curIndex]
								- this.pchts[curIndex - 1];
						curIndex++;
					}
				}

				// Scales the expected point count by the measured share of the song, e.g. 2 of 10
				// time units with 4410 points expected gives 882.
				expectedTotalMeasuringPointsAmount = (int) (expectedTotalMeasuringTime 
						* expectedTotalPointsAmount / expectedSongTotalTime);
				this.tp[curIndex] = 0;
				// The sentinel ends past the song, so the index cannot run beyond the table while
				// point times stay within the total time.
				this.pchts[curIndex] = expectedSongTotalTime + 1;
				curIndex++;
		}

		private void splUpdated(SPLPoint p) {
			double pchtp = p.getPitch();
			double tcur = p.getTime();
			if (tcur <= expectedSongTotalTime) {
				// The index moves at most one segment per point, so it relies on points arriving
				// in time order and close together.
				if (tcur > this.pchts[this.currentIndex]) {
					this.currentIndex++;
				}
				if (this.tp[this.currentIndex] != 0) {
					this.receivedMeasuredPointsAmount++;

					// A hit needs the pitch strictly within difficultyRate (1) of the target, e.g.
					// target 60 accepts 59.5 but not 61.
					if ((pchtp < this.tp[this.currentIndex] + this.difficultyRate)
							&& (pchtp > this.tp[this.currentIndex] - this.difficultyRate)) {
						this.receivedBingoPointsAmount++;
					}
				}
			} else {
				log.error("Song total time=" + expectedSongTotalTime
						+ " received point time=" + tcur);
			}
			this.receivedPointsAmount++;

			// The count includes points outside the song, so the score is reported every tenth
			// point received.
			if (this.receivedPointsAmount % 10 == 0) {
				double currentScore = getScore(tcur);
				log.info("currentScore="+currentScore);
				// display score
				updateScore(currentScore);
			}
		}

		public void shutdown() {
			this.running = false;
		}

		/**
		 * Divides hits by the points measured so far plus the measured points still expected, so
		 * the score rises toward its final value instead of starting high. Example: 882 expected,
		 * halfway through, 400 measured and 300 hits give 100*300/(400+441) ≈ 35.7.
		 */
		private double getScore(double currentTime) {
			double estimatedPointsToBeMeasuredLeft =

			(expectedTotalMeasuringPointsAmount
					* (expectedSongTotalTime - currentTime) / expectedSongTotalTime);

			double currScore = 100.0
					* this.receivedBingoPointsAmount
					/ (this.receivedMeasuredPointsAmount + estimatedPointsToBeMeasuredLeft);
			return currScore;
		}
	}

	@Override
	public synchronized void clearSPL(SSModel model) {
	}

	@Override
	public synchronized void SPLUpdated(SSModel model, SPLPoint[] newPoints) {
		if (newPoints != null) {
			for (SPLPoint point : newPoints) {
				pointsQueue.add(point);
			}
		}
	}

	private void updateScore(double score) {
		log.debug("score=" + score);
		this.catModel.setScore(score);
	}

	/**
	 * Orders notes by start time so the segment table is built in time order.
	 */
	class NotesComparator<T extends Note> implements Comparator<T> {
		public int compare(T o1, T o2) {
			if (o1.getStartTime() < o2.getStartTime()) {
				return -1;
			} else if (o1.getStartTime() > o2.getStartTime()) {
				return 1;
			}
			return 0;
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
		model.addListener(this);
	}

}
