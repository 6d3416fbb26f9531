/*
 * Scores a singing take by comparing incoming pitch points with the song's notes. SPLUpdated
 * queues points as they arrive. When the recording-state property turns to RECORDING, a
 * ScoringThread is started: it builds a timeline of rest and note segments from the model's notes,
 * then drains the queue, keeping the absolute pitch difference of each voiced point that falls
 * inside a note. On STOPPED the thread is told to stop, joined once it has emptied the queue, and
 * asked for a score based on the largest cluster of similar differences.
 */
package com.cyveria.singsong.cat.scoring;

import com.cyveria.singsong.cat.CATEvents;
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

public class ScoresCalculatorVRLess implements SingSongExtension, SongSPLListener,
SongPropertyListener {
    private static final Log log = LogFactory
	    .getLog(ScoresCalculatorVRLess.class);

    private SSModel model;

    /**
     * Filled by SPLUpdated on listener threads and drained by ScoringThread; the blocking queue
     * lets both sides use it without the outer lock.
     */
    private BlockingQueue<SPLPoint> pointsQueue = new LinkedBlockingQueue<SPLPoint>();

    private ScoringThread scoringThread;

    @Override
    public synchronized void SPLUpdated(SSModel model, SPLPoint[] newPoints) {
	if (newPoints == null) {
	    return;
	}
	// Points are queued in array order, and the scoring thread needs them in ascending time
	// because it advances at most one segment per point.
	for (SPLPoint point : newPoints) {
	    pointsQueue.add(point);
	}
    }

    @Override
    public synchronized void clearSPL(SSModel model) {
	// do nothing
    }

    @Override
    public synchronized void propertyChanged(SSModel model,
	    int propertyName, Object value) {
	
	// 17: recording state property
	if (17 == propertyName) {

	    if (((SSEvents.State) value) == SSEvents.State.RECORDING) {
		
		// Points left from an earlier take are dropped before the new thread starts reading.
		pointsQueue.clear();
		scoringThread = new ScoringThread();
		scoringThread.start();

	    } else if (((SSEvents.State) value) == SSEvents.State.STOPPED) {
		if (scoringThread != null) {

		    // Both callbacks hold this object's lock, so SPLUpdated waits until join returns; run
		    // keeps polling until the queue is empty, so every point queued before STOPPED is
		    // scored before calculateScore.
		    scoringThread.shutdown();
		    try {
			scoringThread.join();
		    } catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		    }
		    scoringThread.calculateScore();
		    
		    pointsQueue.clear();
		    scoringThread = null;
		}
	    }

	}
    }

    /**
     * Builds the expected timeline in init, then consumes queued points; calculateScore reads the
     * counters and differences the thread left behind, after join.
     */
    private class ScoringThread extends Thread {

	private static final boolean debug = false;
	
	private Note[] debugNotes;
	private int debugIndex;
	
	/**
	 * Segment end times: a point whose time is above pchts[i] belongs to a segment after i.
	 */
	private double[] pchts;

	/**
	 * Pitch code per segment, with 0 marking a rest that is not measured.
	 */
	private int[] tp;

	private double difficultyRate;
	private int expectedTotalPointsAmount;
	private int expectedTotalMeasuringPointsAmount;

	private double expectedTotalMeasuringTime;

	private int currentIndex;

	private volatile boolean running = true;
	private  double expectedSongTotalTime;

	private int receivedPointsAmount = 0;
	private int receivedMeasuredPointsAmount = 0;
	
	/**
	 * Absolute pitch differences of measured points; only the first pointDiffsIndex entries are
	 * filled.
	 */
	private volatile double[] pointDiffs;
	private volatile int pointDiffsIndex;
	private volatile double currentTime = 0;

	public ScoringThread() {
	}

	@Override
	public void run() {
	    log.info("ScoringThread start");

	    init();
	    log.info("ScoresThread init() done.Points in queue="
		    + pointsQueue.size());
	    // The 100 ms poll timeout lets the loop recheck running, and the queue check keeps it
	    // going after shutdown until every point is handled.
	    while (running || !pointsQueue.isEmpty()) {
		SPLPoint point;
		try {
		    point = pointsQueue.poll(100, TimeUnit.MILLISECONDS);
		    
		    if (point != null) {
			splUpdated(point);
		    }
		} catch (InterruptedException e) {
		}
	    }

	    log.info("ScoringThread finished");
	}

	private void init() {
	    Note[] notes = model.getAllNotes();
	    log.info("notes.length=" + notes.length);

	    // Sorting by start time lays the segments out in time order, which splUpdated relies on.
	    Arrays.sort(notes, new NotesComparator<Note>());

	    CATEvents.TransitionType translationType = CATEvents.TransitionType.BOTH;
	    double miliSecondsTransStep = 0;
	    // 1: time signature property
	    SSEvents.Rythm timeSignature = (SSEvents.Rythm) model
		    .getProperty(1);
	    
	    difficultyRate = 1.0;
	    
	    // 5: tempo property
	    int tempo = (Integer) model.getProperty(5);
	    expectedSongTotalTime = model.getTotalTime();
	    // miliSecondsTransStep starts at 0, so it stays 0 and segment bounds equal the note times.
	    miliSecondsTransStep = miliSecondsTransStep
		    / timeSignature.getQuatersPerTakt();

	    double taktsPerMiliSecond = 60000000.0 
		    / tempo; 

	    double SPLPointsPerSec = 220.5;

	    // With total time 8, 4 quarters per takt and tempo 120 (60000000.0/120 = 500000), this
	    // gives 8*4*500000*1e-06 = 16 seconds and 16*220.5 = 3528 expected points.
	    double songTotalTime = expectedSongTotalTime
		    * timeSignature.getQuatersPerTakt() 
		    * taktsPerMiliSecond // micro seconds
		    * 1e-06; // seconds
	    expectedTotalPointsAmount = (int) (songTotalTime * SPLPointsPerSec);
	    
	    // Sized with 10% headroom over the expected count, e.g. 3528 gives 3880 slots.
	    pointDiffs = new double[(int)(expectedTotalPointsAmount * 1.1)]; // + 10%

	    boolean applyTranslationToStartTime = translationType == CATEvents.TransitionType.LEFT
		    || translationType == CATEvents.TransitionType.BOTH;
	    boolean applyTranslationToStopTime = translationType == CATEvents.TransitionType.RIGHT
		    || translationType == CATEvents.TransitionType.BOTH;

	    // At most two segments per note, the rest before it and the note itself, plus one closing
	    // rest.
	    tp = new int[notes.length * 2 + 1];
	    pchts = new double[notes.length * 2 + 1];

	    expectedTotalMeasuringTime = 0;
	    int curIndex = 0;
	    for (Note n : notes) {

		// type 1: a sung note
		if (n.getType() == 1) {

		    if (applyTranslationToStartTime) {
			tp[curIndex] = 0; // rest
			pchts[curIndex] = n.getStartTime()
				+ miliSecondsTransStep;
			curIndex++;
		    }

		    tp[curIndex] = n.getPitchCode();

		    if (applyTranslationToStopTime) {
			pchts[curIndex] = n.getStopTime()
				- miliSecondsTransStep;
		    } else {
			pchts[curIndex] = n.getStopTime();
		    }

		    // pchts[curIndex - 1] is the rest bound written just above, so this adds the note's
		    // length between its two bounds.
		    expectedTotalMeasuringTime += pchts[curIndex]
			    - pchts[curIndex - 1];

		    curIndex++;
		}

	    }
	    
	    // Scales the expected point count by the share of song time inside notes, e.g. 4 of 8 time
	    // units and 3528 points gives 1764.
	    expectedTotalMeasuringPointsAmount= (int)((expectedTotalMeasuringTime * expectedTotalPointsAmount)/expectedSongTotalTime);

	    tp[curIndex] = 0; // rest
	    // The closing rest ends past the song's end, so for accepted points currentIndex never
	    // steps beyond it.
	    pchts[curIndex] = expectedSongTotalTime + 1;
	    curIndex++;
	}

	private void splUpdated(SPLPoint p) {
	    
	    double pointPitch;
	    double pointTime;
	    
	    pointPitch=p.getPitch();
	    pointTime=p.getTime();
	    
	    currentTime=pointTime;

	   if (pointTime<=expectedSongTotalTime) {
		   
		   // Moves on by at most one segment per point, so a point that skips several short
		   // segments is compared with the next segment, not the one holding its time.
		   if (pointTime > pchts[currentIndex]) {
		       currentIndex++;
		   }
	   
	    // Points in rest segments are neither counted nor compared.
	    if (tp[currentIndex]!=0 ) {

	    	receivedMeasuredPointsAmount++;
	    
	    // Points with pitch 1 or lower count as measured but add no difference, so they lower the
	    // score through the denominator.
	    if (pointPitch>1) {
		pointDiffs[pointDiffsIndex++] = Math.abs(tp[currentIndex]-pointPitch);	
	    } 

	    }
	   } else {
	       log.error("Song total time=" + expectedSongTotalTime + " received point time="+pointTime);
	   }
	   
	    receivedPointsAmount++;
	}

	public void shutdown() {
	    running = false;
	}
	
	public double calculateScore() {
		
		double acceptableDifference=2.0; // acceptable difference in semitones
		
		log.info("calculateScore pointDiffsIndex="+pointDiffsIndex);
		
        double score=0;
	    int maxNeighbourPointsAmount=0;
	    double maxDiff=0;
        // Fewer than two differences gives a score of 0.
        if (pointDiffsIndex>1) {
        
        Arrays.sort(pointDiffs, 0, pointDiffsIndex);
       
        // For each sorted difference, counts neighbours on both sides lying strictly within
        // acceptableDifference, stopping each side at the first one outside; for [0.5, 1.0, 1.4,
        // 3.0], index 2 has 2 below and 1 above, the largest count, so maxDiff becomes 1.4.
        for (int i=0; i<pointDiffsIndex; i++) {
            int neighborPointsAmount=0;
            int noteNeighbourPointsAmount=0;
            
            if (i>0) {
            for (int j=i-1; j>=0; j--) {
                
                if (Math.abs(pointDiffs[i]-pointDiffs[j])<acceptableDifference) {
                    neighborPointsAmount++;
                } else {
                    noteNeighbourPointsAmount+= i-j;
                    break;
                }
                    
            }
            }
            
            if (i<pointDiffsIndex-1) {
            for (int j=i+1; j<pointDiffsIndex; j++) {
                
                if (Math.abs(pointDiffs[i]-pointDiffs[j])<acceptableDifference) {
                    neighborPointsAmount++; 
                } else {
                    noteNeighbourPointsAmount+= j-i;
                    break;
                }
                    
            }
            }
            
            // The strict comparison keeps the first difference that reaches the largest count.
            if (maxNeighbourPointsAmount < neighborPointsAmount) {
                maxNeighbourPointsAmount=neighborPointsAmount;
                maxDiff = pointDiffs[i];
            }
            
        }
        
       // Points still expected after the last received time join the denominator, so stopping
       // early lowers the score; a last time past the song's end makes this negative, hence the
       // clamp.
       double estimatedPointsToBeMeasuredLeft = expectedTotalMeasuringPointsAmount* (expectedSongTotalTime -currentTime) / expectedSongTotalTime;
       if (estimatedPointsToBeMeasuredLeft < 0) {
	   estimatedPointsToBeMeasuredLeft=0;
       }
        // E.g. 90 neighbours, 100 measured points and none left give 90.
        score=(100 * (maxNeighbourPointsAmount) / (receivedMeasuredPointsAmount + estimatedPointsToBeMeasuredLeft));

        log.info(" score="+score+" maxNeighbourPointsAmount="+maxNeighbourPointsAmount+" receivedMeasuredPointsAmount="+receivedMeasuredPointsAmount + " estimatedPointsToBeMeasuredLeft="+estimatedPointsToBeMeasuredLeft + " maxDiff="+maxDiff + " pointDiffsIndex="+pointDiffsIndex );
        return score;
        }
        return 0;
	}
    }

    /**
     * Orders notes by ascending start time; equal start times compare as 0 and, since Arrays.sort
     * on objects is stable, keep their original order.
     */
    class NotesComparator<T extends Note> implements Comparator<T> {
	@Override
	public int compare(T o1, T o2) {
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
	// Unlike STOPPED, the thread is not joined or scored here; it ends on a later poll once the
	// queue is empty.
	synchronized (this) {
	    if (scoringThread != null) {
		scoringThread.shutdown();
		pointsQueue.clear();
		scoringThread = null;
	    }
	}
	model.removeListener(this);
	model = null;
    }

    @Override
    public void init(SSModel model, SSFacade facade) {
	this.model = model;
	model.addListener(this);
    }
    
    private class PointDiff implements Comparable<PointDiff> {
	private double pointValue;
	private double pointTime;
	private double diff;
	private int neighborPointsAmount;
	
	PointDiff(double diff){
	    this.diff=diff;
	}

	@Override
	public int compareTo(PointDiff o) {
	    // Orders by diff, ascending.
	    return diff > o.diff ? 1
		    : diff < o.diff? -1 : 0;
	}
    }
}
