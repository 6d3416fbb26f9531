/*
 * Scores a live singing take against the song's notes. Pitch points arriving through SPLUpdated
 * are queued, and a ScoringThread started when recording begins drains them, counting for each
 * note how many points fell in its timed window and how many were within one pitch code of it.
 * Finished notes add to a running total, and every tenth point that total plus the open note's
 * partial share goes to the TIR5 model. Per-note weights b come from the song complexity and from
 * multipliers read once from beat_scores.xml. Both init methods must run before recording starts,
 * since the thread reads ssmodel, model and b.
 */
package com.cyveria.tir5.mainscreen;

import com.cyveria.tir5.selectsongdialog.Song;
import com.cyveria.websingingtutor.dataobject.Note;
import com.cyveria.websingingtutor.dataobject.SPLPoint;
import com.cyveria.websingingtutor.extend.SingSongExtension;
import com.cyveria.websingingtutor.lib.SSEvents;
import com.cyveria.websingingtutor.lib.SSFacade;
import com.cyveria.websingingtutor.lib.SSModel;
import com.cyveria.websingingtutor.lib.listeners.SongPropertyListener;
import com.cyveria.websingingtutor.lib.listeners.SongSPLListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class BeatScoresCalculator implements SingSongExtension,SongSPLListener,SongPropertyListener,TIR5PropertyListener 
{
	private static final Log log = LogFactory.getLog(BeatScoresCalculator.class);
	
	/**
	 * Базовое время перехода в начале и в конце ноты
	 */
	private static final double transitionTime = (1.0/(32.0)); 

	/**
	 * Per-complexity weights fixed at class load: defaults 1.0, 2.0 and 3.0, each replaceable by a
	 * multiplier element in beat_scores.xml.
	 */
	public static final double EASY_MULTIPLIER;
	public static final double MEDIUM_MULTIPLIER;
	public static final double HARD_MULTIPLIER;
	
	static
	{
		// Resolved against the process working directory; when the file is absent the defaults
		// below stay.
		File beatScoresFile = new File("beat_scores.xml");
		SAXBuilder builder = new SAXBuilder();
		// external entities and DTDs are not loaded
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    Map<String, Double> properties = new HashMap<String, Double>();
	    properties.put("easy", 1.0);
	    properties.put("medium", 2.0);
	    properties.put("hard", 3.0);
		
		if(beatScoresFile.exists())
		{
			try
			{
				FileInputStream fis = new FileInputStream(beatScoresFile);
				try
				{
					Document doc = builder.build(fis);
					Element root = doc.getRootElement();
					// Only direct children named multiplier count; e.g. name="medium" value="2.5"
					// replaces the medium default.
					List<Element> elements = root.getChildren();
					for(Element e : elements) {
						if(e.getName().equals("multiplier")) {
							// A missing value attribute makes parseDouble throw
							// NullPointerException, caught below; entries parsed before a failure
							// are kept.
							properties.put(e.getAttributeValue("name"), Double.parseDouble(e.getAttributeValue("value")));
						}
					}
				}
				finally
				{
					fis.close();
				}
			}
			catch(NumberFormatException e)
			{
				e.printStackTrace();
			}
			catch(NullPointerException e)
			{
				e.printStackTrace();
			}
			catch(FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch(JDOMException e)
			{
				e.printStackTrace();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		EASY_MULTIPLIER = properties.get("easy");		
		MEDIUM_MULTIPLIER = properties.get("medium");		
		HARD_MULTIPLIER = properties.get("hard");		
	}
	
	private SSModel ssmodel;
	private TIR5Model model;
	
	/**
	 * Hand-off between the listener callbacks, which add points, and the scoring thread, which
	 * takes them; cleared at each start and stop so points from another take are not scored.
	 */
	private BlockingQueue<SPLPoint> pointsQueue = new LinkedBlockingQueue<SPLPoint>();
	private ScoringThread scoringThread;

	/**
	 * Массив параметров B для каждой ноты данной песни
	 */
	private double[] b;

	
	/**
	 * Registers for TIR5 property changes and applies any complexity already set, so b is filled
	 * even if no change event follows.
	 */
	public void init(TIR5Model model)
	{
		this.model = model;
		this.model.addTIR5ModelListener(BeatScoresCalculator.this);
		Song.SongComplexity complexity = (Song.SongComplexity)model.getProperty(23);
		if(complexity!=null)
		{
			changeComplexity(complexity);
		}
	}
	
	@Override
	public synchronized void propertyChanged(SSModel model, int propertyName,Object value)
	{
		// Property 17 carries the recording state; RECORDING starts a fresh scoring thread over an
		// emptied queue, STOPPED ends it.
		if(17 == propertyName)
		{
			if(SSEvents.State.RECORDING==(SSEvents.State)value)
			{
				pointsQueue.clear();
				scoringThread = new ScoringThread();
				scoringThread.start();
			}
			else if(SSEvents.State.STOPPED==(SSEvents.State)value)
			{
				if(scoringThread!=null)
				{
					// The thread notices the flag within one 100 ms poll; it is not joined here.
					scoringThread.shutdown();
					pointsQueue.clear();
					scoringThread = null;
				}
			}
		}
	}

	@Override
	public void propertyChanged(TIR5Model model, int name, Object value)
	{
		// Property 23 holds the complexity; a change swaps in a new b array, which a running
		// thread reads for the notes it scores after that.
		if(name == 23)
		{
			changeComplexity((Song.SongComplexity)value);
		}
	}
	
	/**
	 * Инициализация параметров B
	 * @param complexity
	 */
	private void changeComplexity(Song.SongComplexity complexity)
	{
		double b = 10;
		this.b = getBArray(complexity);
	}

	/**
	 * Fills 10000 slots, indexed by note position, with one weight: Warmup and Easy use the easy
	 * multiplier, Medium the medium one, Hard and Imports the hard one, any other value 0.0.
	 */
	public static double[] getBArray(Song.SongComplexity complexity){
		final int bLength = 10000;
		double[] b = new double[bLength];
		final double bval;
		switch(complexity)
		{
			case Warmup:{bval=BeatScoresCalculator.EASY_MULTIPLIER; break;}
			case Easy:{bval=BeatScoresCalculator.EASY_MULTIPLIER; break;}
			case Medium:{bval=BeatScoresCalculator.MEDIUM_MULTIPLIER; break;}
			case Hard:{bval=BeatScoresCalculator.HARD_MULTIPLIER; break;}
			case Imports:{bval=BeatScoresCalculator.HARD_MULTIPLIER; break;}
			default:{bval=0.0; break;}
		}
		
		log.info("B SET TO " + bval);
		for(int i=0;i<b.length;i++)
		{
			b[i] = bval;
		}
		return b;
	}
	
	/**
	 * One worker per take; the progress fields below track position in the sorted notes and are
	 * touched only by this thread.
	 */
	private class ScoringThread extends Thread
	{
		private Note[] notes;
		private double timeSignature;
		private double transitionTime;
		
		private boolean running = true;
		private double currentScore = 0.0;
		private int currentNoteIndex = 0;
		private int pInNoteReceived = 0; //progressInNote received
		private int pInPitch = 0; // progressInPitch 
		private int receivedPointsAmount = 0; // amount of points received during scoring THREAD
		
		public ScoringThread() {}
		
		public void run()
		{
			log.info("ScoringThread start");
			init();
			log.info("ScoresThread init() done."+"Points in queue="+pointsQueue.size());
			while(running)
			{
				try
				{
					// Timed poll so the running flag is rechecked at least every 100 ms when no
					// points arrive; an interrupt is ignored and the loop continues.
					SPLPoint point = pointsQueue.poll(100, TimeUnit.MILLISECONDS);
					if(point!=null)
					{
						splUpdated(point);
					}
				}
				catch (InterruptedException e)
				{
				}
			}
			log.info("ScoringThread finished");
		}
		
		private void init() 
		{
			notes = ssmodel.getAllNotes();
			SSEvents.Rythm timeSignatureRythm = (SSEvents.Rythm)ssmodel.getProperty(1);
			timeSignature = (double)timeSignatureRythm.nominator() / (double)timeSignatureRythm.denominator();
			// Scales the base 1/32 by the inverse meter: 4/4 gives timeSignature 1.0 and
			// transitionTime 0.03125, 3/4 gives 0.75 and about 0.0417.
			transitionTime = BeatScoresCalculator.transitionTime * (double)timeSignatureRythm.denominator() / (double)timeSignatureRythm.nominator();
			log.info("this.transitionTime="+transitionTime);

			//calculate max SCORE for this song. In fact we know that each note lasts at least longer, than transition time 
			double maxScore = getMaxScore(notes,timeSignature,b);
			log.debug("max score for song = " + maxScore);
			// Property 22 receives the song's maximum; getMaxScore has also sorted notes in place
			// by start time, which the index walk here and in splUpdated relies on.
			model.setProperty(null,22, maxScore);
			
			//setting current index of note
			while (notes.length > currentNoteIndex)
			{
				// Skips leading notes whose type is not 1; only type-1 notes are scored.
				if(notes[currentNoteIndex].getType()==1L)
				{
					break;
				}
				currentNoteIndex++;
			}
		}
		
		private void splUpdated(SPLPoint p)
		{
			double pointPitch = p.getPitch();
			double pointTime = p.getTime();
			
			//if pointTime is past next note => change notes
			while((notes.length > currentNoteIndex) && (pointTime > (notes[currentNoteIndex].getStopTime()-transitionTime))) {
				// A note that got no points is closed with divisor 1; pInPitch is then 0, so it
				// adds nothing.
				if(pInNoteReceived == 0)
				{
					pInNoteReceived = 1;
				}
				// Example, 4/4, b 2, a note 0.5 long with 6 of 8 points in pitch: 2 × (0.5 −
				// 0.0625) × 4 × 1 × 6/8 = 2.625. The loop closes every note the point has passed,
				// so one late point can close several.
				currentScore += b[currentNoteIndex] * (notes[currentNoteIndex].getStopTime() - notes[currentNoteIndex].getStartTime() - 2.0 * transitionTime) * 4.0 * timeSignature * (double)pInPitch / (double)pInNoteReceived;
				currentNoteIndex++;
				while ((notes.length > currentNoteIndex)?(notes[currentNoteIndex].getType()!=1L):false)
				{
					currentNoteIndex++;
				}
				//new note => restart progress
				pInNoteReceived = 0;
				pInPitch = 0;
			}
			//point is in current note => add progress
			if((notes.length > currentNoteIndex)?(pointTime >= (notes[currentNoteIndex].getStartTime()+transitionTime)):false)
			{
				// Counts only points from start + transitionTime on; points beyond stop −
				// transitionTime closed the note above, so the counted window is start + t to stop
				// − t.
				pInNoteReceived++;
				//if pitch is between (note.getPitch()-1) and (note.getPitch()+1) => add progress
				if((pointPitch >= (notes[currentNoteIndex].getPitchCode()-1))
					&& (pointPitch <= (notes[currentNoteIndex].getPitchCode()+1)))
				{
					pInPitch++;
				}
			}
			receivedPointsAmount++;
			// Publishes every tenth point to limit model updates; the local total includes the
			// open note, while the field currentScore keeps finished notes only.
			if(receivedPointsAmount%10==0)
			{
				double currentScore = getScore(pointTime);
				updateScore(currentScore);
			}
		}
		
		public void shutdown()
		{
			this.running  = false;
		}
		
		/**
		 * Returns the finished-note total plus the open note's share so far, with time clamped
		 * into its window. Example: note 1.0 to 1.5, t 0.03125, time 1.2, b 2, 4/4, 3 of 4 points
		 * in pitch: 4 × 2 × 0.16875 × 1 × 0.75 = 1.0125.
		 */
		private double getScore(double currentTime)
		{
			double score = currentScore;
			if(notes.length > currentNoteIndex)
			{
				// if I am not silent
				if(pInNoteReceived > 0)
				{
					// and point is not before rest of note
					currentTime = Math.max(currentTime,notes[currentNoteIndex].getStartTime()+transitionTime);
					// and point is not after rest of note!
					currentTime = Math.min(currentTime,notes[currentNoteIndex].getStopTime()-transitionTime);
					// score for currentNote = pitch x exactnessInTime x duration x progress (which could be 1 or 0)
					double scoreForCurNote = (4.0 
							* b[currentNoteIndex]
							* (currentTime - (notes[currentNoteIndex].getStartTime()+transitionTime))
							* timeSignature
							* (double)pInPitch/(double)Math.max(1,pInNoteReceived));
					score += scoreForCurNote;
				}
			}
			return score;
		}
	}
	
	/**
	 * Sums each type-1 note's value at full accuracy, the same formula used when a note closes
	 * with every point in pitch; b is indexed by position after sorting. Example, 4/4, b 2, a
	 * 0.5-long note: 4 × 0.4375 × 1 × 2 = 3.5.
	 */
	public static double getMaxScore(Note[] notes,double timeSignature,double[] b){
		double maxScore=0;
		Arrays.sort(notes,new NotesComparator());
		// Same scaling as the thread: 1/32 divided by nominator/denominator.
		double transitionTime = BeatScoresCalculator.transitionTime / timeSignature;
		for (int i = 0; i < notes.length; i++) 
		{
			if(notes[i].getType()==1L)
			{
				maxScore += 4.0 * (notes[i].getStopTime() - notes[i].getStartTime() - 2.0 * transitionTime) * timeSignature * b[i];
			}
		}
		int currentNode = 0;
		while (notes.length > currentNode)
		{
			if(notes[currentNode].getType()==1L)
			{
				break;
			}
			currentNode++;
		}
		return maxScore;
	}

	/**
	 * Queues each point of a non-null batch in arrival order for the scoring thread; synchronized
	 * with the state handler.
	 */
	@Override
	public synchronized void SPLUpdated(SSModel model, SPLPoint[] newPoints)
	{
		if(newPoints!=null)
		{
			for(SPLPoint point : newPoints)
			{
				pointsQueue.add(point);
			}
		}
	}

	@Override
	public synchronized void clearSPL(SSModel model)
	{
		//do nothing
	}

	/**
	 * Called from the scoring thread, not from a listener callback.
	 */
	private void updateScore(double score)
	{
		this.model.setScore(score);		
	}

	/**
	 * Orders by ascending start time; equal starts compare as 0, and Arrays.sort keeps such notes
	 * in their prior order.
	 */
	@SuppressWarnings("rawtypes")
	static class NotesComparator<T extends Note> implements Comparator<T>
	{
		public int compare(T o1, T o2) {
			if (o1.getStartTime()<o2.getStartTime()) {
				return -1;
			} else if (o1.getStartTime()>o2.getStartTime()) {
				return 1;
			} else {
				return 0;
			}
		}
	}


	@Override
	public void disposeSS()
	{
		// After this ssmodel is null, so init(SSModel, SSFacade) must run again before another
		// take is scored.
		ssmodel.removeListener(this);
		ssmodel = null;
	}

	@Override
	public void init(SSModel model, SSFacade facade)
	{
		// Registers for point and state events; the scoring thread reads this model for notes and
		// meter.
		this.ssmodel = model;
		ssmodel.addListener(this);
	}
}
