/*
 * Holds the state of one song for a singing tutor: notes keyed by start time, three maps of SPL
 * points, a map of integer-keyed properties, lyrics with page tracking, and a listener list for
 * each kind of change. Setters such as setNotes, addPoints, setProperty and setCurrentTime update
 * the shared sorted maps first and then notify the matching listeners. Each notification is
 * wrapped in a Runnable. It runs on the caller's thread when synchronous mode is on; otherwise it
 * goes to one of three executors: a two-thread pool for SPL events, a cached pool for property,
 * note, clear and mic events, and a single thread for current-time events. A property's trigger
 * runs before its listeners are told. After destroy the collections are null, so no other method
 * should be called.
 */
package com.cyveria.websingingtutor.lib;

import com.cyveria.websingingtutor.dataobject.MIDIInstrument;
import com.cyveria.websingingtutor.dataobject.Note;
import com.cyveria.websingingtutor.dataobject.SPLPoint;
import com.cyveria.websingingtutor.dataobject.SongWords;
import com.cyveria.websingingtutor.lib.listeners.DVRPointsListener;
import com.cyveria.websingingtutor.lib.listeners.MicInValueListener;
import com.cyveria.websingingtutor.lib.listeners.SSModelListener;
import com.cyveria.websingingtutor.lib.listeners.SongCurrentTimeListener;
import com.cyveria.websingingtutor.lib.listeners.SongNotesListener;
import com.cyveria.websingingtutor.lib.listeners.SongPropertyListener;
import com.cyveria.websingingtutor.lib.listeners.SongSPLListener;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Song-wide values other than notes and points live in the properties map under integer keys. They
 * are read with getProperty and written through setProperty or
 * setPropertyWithoutListenersNotification.
 */
public class SSModel implements SSEvents
{

	private static final Log log = LogFactory.getLog(SSModel.class);
	/**
	 * These zero-length arrays only fix the element type for toArray, which allocates a
	 * right-sized array whenever the collection is non-empty.
	 */
	private static final SPLPoint[] POINT_ARRAY_TYPE = new SPLPoint[0];
	private static final Note[] NOTES_ARRAY_TYPE = new Note[0];

	/**
	 * Synchronized TreeMap from property number to value. Values differ in type, so getters cast
	 * them: key 2 holds a Double, key 1 a Rythm.
	 */
	private Map<Integer, Object> properties;

	/**
	 * Keyed by start time, so of two notes with the same start time only the last one put is kept.
	 */
	private SortedMap<Double, Note> notes;

	/**
	 * Indices into this array are the note numbers used by songText, getNoteNumber and
	 * updateLyricsColors.
	 */
	private Note[] arrayNotesView;

	private Vector<SongNotesListener> songNotesListeners;

	private Vector<SongSPLListener> songSPLListeners;

	private Vector<SongCurrentTimeListener> currentTimeListeners;

	private Vector<MicInValueListener> micInValueListeners;

	private Vector<DVRPointsListener> dvrPointsListeners;

	private Vector<SongPropertyListener> propertyListeners;

	/**
	 * Recorded SPL points by time; canRecordNow allows recording only while this map is empty.
	 */
	private SortedMap<Double, SPLPoint> points;

	private SortedMap<Double, SPLPoint> dvrPoints;

	/**
	 * Replaced as a whole by setSamplePoints and read by range with getSamplePoints.
	 */
	private SortedMap<Double, SPLPoint> samplePoints;

	private double currentTime = 0;

	private double micInValue = 0;

	private ExecutorService updateSPLQueue;

	private ExecutorService updatePropertyQueue;

	private ExecutorService orderedExecutionQueue;

	/**
	 * When true, every fire method runs listener callbacks directly on the calling thread, inside
	 * the listener-list lock, instead of queuing them.
	 */
	public void setSyncronousMode(final boolean mode)
	{
		synchroneMode = mode;
	}

	private boolean synchroneMode = false;

	/**
	 * Plain TreeMap with at most one trigger per property number; a later trigger for the same
	 * number replaces the earlier one.
	 */
	private Map<Integer, SSModelTrigger> triggers;

	private SongWords songText;

	private LyricsFormatter lyricsFormatter;

	/**
	 * The lyrics page that contains the current time. While it is null (no formatter or no pages),
	 * setCurrentTime does no page tracking.
	 */
	private LyricsFormatter.SongPage currentPage;

	private int currentPageNumber;

	/**
	 * Builds the collections, registers the trigger for property 5, fills default property values
	 * and starts the three executors.
	 */
	public SSModel()
	{
		properties = Collections.synchronizedMap(new TreeMap<Integer, Object>());
		notes = Collections.synchronizedSortedMap(new TreeMap<Double, Note>());
		triggers = new TreeMap<Integer, SSModelTrigger>();
		songText = new SongWords();


		songNotesListeners = new Vector<SongNotesListener>();
		micInValueListeners = new Vector<MicInValueListener>();
		songSPLListeners = new Vector<SongSPLListener>();
		currentTimeListeners = new Vector<SongCurrentTimeListener>();
		dvrPointsListeners = new Vector<DVRPointsListener>();
		propertyListeners = new Vector<SongPropertyListener>();

		points = Collections.synchronizedSortedMap(new TreeMap<Double, SPLPoint>());
		dvrPoints = Collections.synchronizedSortedMap(new TreeMap<Double, SPLPoint>());
		samplePoints = Collections.synchronizedSortedMap(new TreeMap<Double, SPLPoint>());

		// Trigger for property 5: a positive value is passed, with the current time signature, to
		// both the lyrics formatter and the song words. Zero or negative values are ignored.
		triggers.put(5, new SSModelTrigger()
		{
			@Override
			public void execute(SSModel model, Object value)
			{
				if (lyricsFormatter != null)
				{
					if (((Integer) value) > 0)
						lyricsFormatter.tempoChanged((Integer) value, model.getTimeSignature());
				}
				if (songText != null)
				{
					if (((Integer) value) > 0)
						songText.tempoChanged((Integer) value, model.getTimeSignature());
				}
			}

			@Override
			public int getTriggerProperty()
			{
				return 5;
			}
		});

		// Defaults. Keys 3 and 15 both start at 60, total time (key 2) at 0.0, and key 17 at
		// NO_SONGS_OPENED.
		properties.put(1, Rythm._4);
		properties.put(2, 0.0);
		properties.put(3, 60);
		properties.put(5, 96);
		properties.put(13, 72 * 100 + 52);
		properties.put(15, 60);
		properties.put(26, -1);
		properties.put(25, -1);
		properties.put(17, State.NO_SONGS_OPENED);
		properties.put(48, true);
		properties.put(49, true);
		properties.put(47, true);
		// Substring test on the lowercased os.name. Properties 40 to 44 get 0.5 on a match and 1.0
		// otherwise.
		if (System.getProperty("os.name").toLowerCase().indexOf("win") > -1)
		{
			properties.put(44, 0.5);
			properties.put(42, 0.5);
			properties.put(41, 0.5);
			properties.put(43, 0.5);
			properties.put(40, 0.5);
		}
		else
		{
			properties.put(44, 1.0);
			properties.put(42, 1.0);
			properties.put(41, 1.0);
			properties.put(43, 1.0);
			properties.put(40, 1.0);
		}
		properties.put(45, 0.5);
		properties.put(46, new MIDIInstrument("Piano", Integer.valueOf(0)));

		// SPL and DVR events share a fixed pool of two threads, so two callbacks can run at once
		// and may finish out of order.
		updateSPLQueue = Executors.newFixedThreadPool(2, new ThreadFactory()
		{
			int index = 0;
			@Override
			public Thread newThread(Runnable r)
			{
				Thread th = new Thread(r);
				th.setName("SS_SPL_" + index++);
				return th;
			}

		});
		// A cached pool creates threads on demand, so property, note, clear and mic callbacks may
		// run concurrently and in any order.
		updatePropertyQueue = Executors.newCachedThreadPool(new ThreadFactory()
		{
			int index = 0;
			@Override
			public Thread newThread(Runnable r)
			{
				Thread th = new Thread(r);
				th.setName("SS_PROP_" + index++);
				return th;
			}

		});

		// A single thread runs current-time callbacks one at a time in submission order, so
		// listeners see times in the order setCurrentTime was called.
		orderedExecutionQueue = Executors.newSingleThreadExecutor(new ThreadFactory()
		{
			int index = 0;
			@Override
			public Thread newThread(Runnable r)
			{
				Thread th = new Thread(r);
				th.setName("SS_ORDERED_" + index++);
				return th;
			}
		});
	}

	/**
	 * Scans every note. Returns 0 when there are no notes.
	 */
	public int getMaxNotePitch()
	{
		int maxPitch = 0;
		for (Double time : notes.keySet())
		{
			Note n = notes.get(time);
			if (n.getPitchCode() > maxPitch)
			{
				maxPitch = n.getPitchCode();
			}
		}
		return maxPitch;
	}

	/**
	 * Starts at 1000, so a song with no notes returns 1000.
	 */
	public int getMinNotePitch()
	{
		int minPitch = 1000;
		for (Double time : notes.keySet())
		{
			Note n = notes.get(time);
			if (n.getPitchCode() < minPitch)
			{
				minPitch = n.getPitchCode();
			}
		}
		return minPitch;
	}

	/**
	 * Returns the notes starting in [beginTime, endTime). The last note starting before beginTime
	 * is put at the front if it still sounds at beginTime. Example: notes at 0.0 (stop 1.5) and
	 * 1.2 with range [1.0, 2.0) give the 0.0 note, then the 1.2 note.
	 */
	public Note[] getNotes(double beginTime, double endTime)
	{
		SortedMap<Double, Note> subNotes = notes.subMap(beginTime, endTime);
		Note[] res = subNotes.values().toArray(NOTES_ARRAY_TYPE);
		try
		{
			Note note = null;
			// Only the single latest earlier note is checked. An older note that also overlaps
			// beginTime is not included.
			SortedMap<Double, Note> map = notes.headMap(beginTime);
			if (!map.isEmpty())
			{
				note = map.get(map.lastKey());
			}
			if (note != null && note.getStopTime() > beginTime)
			{
				Note[] temp = res;
				res = new Note[temp.length + 1];
				// Shifts the in-range notes one slot right to make room for the carried-over note
				// at index 0.
				System.arraycopy(temp, 0, res, 1, temp.length);
				res[0] = note;
			}
		}
		catch (NoSuchElementException nsee)
		{}
		return res;
	}

	public Note[] getAllNotes()
	{
		return notes.values().toArray(NOTES_ARRAY_TYPE);
	}

	/**
	 * Rounds the total time up, so 3.2 gives 4 tacts. Tact n spans [n, n+1) on the note time
	 * scale.
	 */
	public int getNumberOfTacts()
	{
		return (int) Math.ceil(getTotalTime());
	}

	/**
	 * Tact 2 covers [2.0, 3.0), plus a note still sounding from before 2.0.
	 */
	public Note[] getTactNotes(int num)
	{
		return getNotes(num, num + 1);
	}

	/**
	 * [startTime,endTime).
	 */
	public SPLPoint[] getPoints(double startTime, double endTime)
	{
		return points.subMap(startTime, endTime).values().toArray(POINT_ARRAY_TYPE);
	}

	/**
	 * Same half-open range as getPoints, over the sample points.
	 */
	public SPLPoint[] getSamplePoints(double startTime, double endTime)
	{
		return samplePoints.subMap(startTime, endTime).values().toArray(POINT_ARRAY_TYPE);
	}

	public SPLPoint[] getTactPoints(int tactNumber)
	{
		return getPoints(tactNumber, tactNumber + 1);
	}

	/**
	 * Casts property 1; the cast fails if anything other than a Rythm was stored there.
	 */
	public Rythm getTimeSignature()
	{
		return (Rythm) properties.get(1);
	}

	/**
	 * A listener that implements several listener interfaces is added to each matching list, so it
	 * receives every kind of event it supports.
	 */
	public void addListener(SSModelListener listener)
	{
		if (listener instanceof SongPropertyListener)
			addListener(propertyListeners, (SongPropertyListener) listener);
		if (listener instanceof SongCurrentTimeListener)
			addListener(currentTimeListeners, (SongCurrentTimeListener) listener);
		if (listener instanceof SongNotesListener)
			addListener(songNotesListeners, (SongNotesListener) listener);
		if (listener instanceof SongSPLListener)
			addListener(songSPLListeners, (SongSPLListener) listener);
		if (listener instanceof DVRPointsListener)
			addListener(dvrPointsListeners, (DVRPointsListener) listener);
		if (listener instanceof MicInValueListener)
			addListener(micInValueListeners, (MicInValueListener) listener);

	}

	/**
	 * Checks and adds under the list lock, so a listener is registered at most once per list
	 * (compared with equals).
	 */
	private <T extends SSModelListener> void addListener(Vector<T> listeners, T listener)
	{
		synchronized (listeners)
		{
			if (!listeners.contains(listener))
				listeners.add(listener);
		}
	}

	public void removeListener(SSModelListener listener)
	{
		if (listener instanceof SongPropertyListener)
			removeListener(propertyListeners, (SongPropertyListener) listener);
		if (listener instanceof SongCurrentTimeListener)
			removeListener(currentTimeListeners, (SongCurrentTimeListener) listener);
		if (listener instanceof SongNotesListener)
			removeListener(songNotesListeners, (SongNotesListener) listener);
		if (listener instanceof SongSPLListener)
			removeListener(songSPLListeners, (SongSPLListener) listener);
		if (listener instanceof DVRPointsListener)
			removeListener(dvrPointsListeners, (DVRPointsListener) listener);
		if (listener instanceof MicInValueListener)
			removeListener(micInValueListeners, (MicInValueListener) listener);
	}

	private <T extends SSModelListener> void removeListener(Vector<T> listeners, T listener)
	{
		synchronized (listeners)
		{
			listeners.remove(listener);
		}
	}



	/**
	 * Unboxes property 2. A non-Double stored there makes the cast fail.
	 */
	public double getTotalTime()
	{
		return (Double) properties.get(2);
	}

	/**
	 * Listeners are not told, but a trigger registered for property 2 would still run.
	 */
	public void setTotalTime(double totalTime)
	{
		log.info("SONG total time changed from " + getProperty(2) + " to " + totalTime);
		setPropertyWithoutListenersNotification(2, totalTime);
	}

	/**
	 * Replaces all sample points. If several points share a time, the last one in the array wins.
	 */
	public void setSamplePoints(SPLPoint[] sps)
	{
		samplePoints.clear();
		for (SPLPoint p : sps)
		{
			samplePoints.put(p.getTime(), p);
		}
	}

	/**
	 * Merges the batch into the time-keyed map, replacing any point at the same time. SPL
	 * listeners then receive only the new batch, not the whole map.
	 */
	public synchronized void addPoints(SPLPoint[] newPoints)
	{
		for (SPLPoint o : newPoints)
		{
			points.put(o.getTime(), o);
		}
		newPoints[newPoints.length - 1].getTime();
		fireUpdateSPL(newPoints);
	}

	/**
	 * Merges the batch into the DVR map, then hands the same batch to DVR listeners on the SPL
	 * pool.
	 */
	public synchronized void addDVRPoints(SPLPoint[] newPoints)
	{
		if (newPoints == null)
			log.debug("newPoints=" + newPoints);
		for (SPLPoint o : newPoints)
		{
			if (o == null)
				log.debug("o=" + o);

			dvrPoints.put(o.getTime(), o);
		}

		// новая мелодия записана
		fireUpdateDVRSPL(newPoints);
	}

	/**
	 * Clears without notifying anyone, unlike clearSPL.
	 */
	public void clearDVRPoints()
	{
		dvrPoints.clear();
	}

	/**
	 * Loads a new song. It rebuilds the lyrics and the formatter, marks italic words, refills the
	 * notes map, recomputes the min/max pitch properties, stores the key, and finally notifies
	 * note listeners. Fonts are set on the note objects before they enter the map, so listeners
	 * see them.
	 */
	synchronized void setNotes(Note[] newNotes, int key)
	{
		// Cleared here but refilled only near the end, so readers in between see an empty song.
		notes.clear();
		arrayNotesView = newNotes; // я не делаю клон массива, чтобы все было
									// быcтро.
									// pls do not modify array!

		songText.updateLyrics(newNotes, this);
		try
		{
			// Property 54 must hold an SSConfiguration. If it doesn't, or the formatter throws,
			// the error is logged and the song has no lyrics formatter and no current page.
			currentPage = null;
			currentPageNumber = 0;
			lyricsFormatter = new LyricsFormatter(newNotes, ((SSConfiguration) getProperty(54)).getAudioTempFolder(),
					this);

			// When the formatter has no pages, currentPage stays null and page tracking is off.
			if (lyricsFormatter != null && lyricsFormatter.getPageCount() > 0)
				currentPage = lyricsFormatter.getPage(0);

		}
		catch (Exception e)
		{
			lyricsFormatter = null;
			log.error("NO POEM. Error parsing lyrics poem", e);
		}

		// Property 60 holds words and phrases. An entry with a space is treated as a phrase; any
		// other entry is compared with a single word.
		@SuppressWarnings("unchecked")
		Set<String> wordsItalic = (Set<String>) getProperty(60);;
		log.info("LOOK AT: wordsItalic=" + wordsItalic);
		String word;
		for (int i = 0; i < newNotes.length; i++)
		{
			// Only notes of type 1 are considered, and their word is looked up by the note's
			// index.
			if (newNotes[i].getType() == 1L)
			{
				word = songText.getWordByNoteNumber(i);
				if (word != null)
				{
					word = word.toLowerCase();
					if (word != null && wordsItalic != null)
					{
						boolean contains = false;
						// Single-word match: the word is stripped of everything but letters,
						// apostrophes and hyphens, then compared ignoring case, so "love," matches
						// "Love".
						for (String wordItalic : wordsItalic)
							if (wordItalic.compareToIgnoreCase(filterFromExtraSymbols(word)) == 0)
							{
								contains = true;
								break;
							}
						if (contains)
							newNotes[i].setLyricFont((byte) 3);
						else
						{
							// Phrase match from note i. Each phrase word must equal the words of
							// one or more consecutive notes. Example: phrase "oh my" over notes
							// whose words are oh, oh, my, love: "oh" takes two notes, "my" one,
							// lastNote ends at i+3, and notes i to i+2 are marked.
							for (String phrase : wordsItalic)
							{
								if (phrase.contains(" "))
								{
									String[] phraseWords = phrase.split(" ");
									// The first phrase word is compared with the lowercased word
									// as is, without stripping punctuation.
									if (phraseWords[0].compareToIgnoreCase(word) == 0)
									{
										int lastNote = i;
										boolean correspond = true;
										int wordPos = 0;
										while (wordPos < phraseWords.length)
										{
											int count = 0;
											while (lastNote < newNotes.length)
											{
												String nextWord = songText.getWordByNoteNumber(lastNote).toLowerCase();
												if (nextWord.compareToIgnoreCase(phraseWords[wordPos]) == 0)
												{
													count++;
													lastNote++;
												}
												else
													break;
											}
											// A phrase word that matches no note at the current
											// position rejects this phrase, and the next entry in
											// the set is tried.
											if (count == 0)
											{
												correspond = false;
												break;
											}
											wordPos++;
										}
										if (correspond)
										{
											// Only type-1 notes in the matched span get font 3;
											// other notes inside the span are counted but left
											// unchanged.
											for (int k = i; k <= lastNote - 1; k++)
												if (newNotes[k].getType() == 1L)
													newNotes[k].setLyricFont((byte) 3);

											// With the loop's i++, the outer loop resumes at
											// lastNote, just after the matched notes. The break
											// stops trying further phrases at this start.
											i = lastNote - 1;
											break;
										}
									}
								}
							}
						}
					}
				}
			}
		}

		// Notes with equal start times collapse to the last one in the map, while arrayNotesView
		// still holds all of them.
		for (Note note : newNotes)
		{
			notes.put(note.getStartTime(), note);
		}
		// Must come after the map is filled, because it reads getAllNotes.
		updateMaxMinSongNotesProperties();

		// setSongKey writes property 3 directly, which setProperty would refuse, and notifies
		// property listeners.
		setSongKey(key);
		fireUpdateNotes(getAllNotes());
	}

	/**
	 * Keeps letters, apostrophes and hyphens, so "don't!" becomes "don't".
	 */
	private String filterFromExtraSymbols(String word)
	{
		StringBuilder sb = new StringBuilder();
		for (char c : word.toCharArray())
		{
			if (Character.isLetter(c) || c == '\'' || c == '-')
				sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Устанавливает настройки
	 * 
	 * @param sender
	 *            отправитель сообщения
	 * @param name
	 *            имя настройки
	 * @param newValue
	 *            новое значение
	 */
	public void setProperty(Object sender, int name, Object newValue)
	{
		if ((name == 17) && (newValue == State.STOPPED))
		{
		}

		// Key -1 is rejected with an exception that names the value.
		if (name == -1)
			throw new RuntimeException(MessageFormat.format("Nullpointer, value={0}, name={1}", newValue, name));

		// Keys 3, 13 and 15 throw here; they change only through the package-level setters.
		checkRestrictedPropertySet(name);
		Object currentValue = properties.get(name);

		// The trigger and listeners run only when the value changes (doubles within 1e-6 count as
		// unchanged). Key 17 always fires, even when set to the same value.
		if (!equalValues(currentValue, newValue) || (name == 17))
		{
			properties.put(name, newValue);
			SSModelTrigger trigger = triggers.get(name);
			if (trigger != null)
				trigger.execute(this, newValue);
			// The sender is passed on so it does not receive its own change back.
			fireChangeConfiguration(sender, name, newValue);
		}
	}

	/**
	 * Two nulls are equal; one null is not. Two Doubles count as equal within 0.000001, so 1.0 and
	 * 1.0000005 match. Anything else uses equals, so Integer 1 and Double 1.0 differ.
	 */
	private boolean equalValues(Object o1, Object o2)
	{
		if ((o1 == null) || (o2 == null))
			return (o1 == null) && (o2 == null);
		else
			if ((o1 instanceof Double) && (o2 instanceof Double))
				return Math.abs((Double) o1 - ((Double) o2)) < 0.000001;
			else
				return o1.equals(o2);
	}

	/**
	 * Writes property 13 directly, skipping the restriction check and any trigger. It always
	 * notifies, even when the value is unchanged, but not the SSFacade sender itself.
	 */
	void setVocalRangeFromSSFacade(SSFacade sender, int vr)
	{
		properties.put(13, vr);
		fireChangeConfiguration(sender, 13, vr);
	}

	/**
	 * The sender is the model, so every registered property listener is told.
	 */
	void setSongKey(int key)
	{
		properties.put(3, key);
		fireChangeConfiguration(this, 3, key);
	}

	/**
	 * The only way to change property 15, since setProperty refuses it.
	 */
	void setInitialSongKey(int key)
	{
		properties.put(15, key);
		fireChangeConfiguration(this, 15, key);
	}

	private void checkRestrictedPropertySet(int propertyName)
	{
		if (propertyName == 13)
			throw new RuntimeException("CURRENT_VOCAL_RANGE should be set via SSFacade.fireVRChanged method!");
		if (propertyName == 3)
			throw new RuntimeException("SONG_KEY should be set via SSFacade.fireKeyChanged method!");
		if (propertyName == 15)
			throw new RuntimeException("INITIAL_SONG_KEY is readonly");
	}

	/**
	 * Runs the trigger before storing, while setProperty stores first. There is no equality check,
	 * so the trigger runs on every call.
	 */
	public synchronized void setPropertyWithoutListenersNotification(int name, Object value)
	{
		checkRestrictedPropertySet(name);
		SSModelTrigger trigger = triggers.get(name);
		if (trigger != null)
			trigger.execute(this, value);
		properties.put(name, value);
	}

	/**
	 * Stores the time, moves currentPage to the page that holds it, then queues a time event on
	 * the ordered executor.
	 */
	public void setCurrentTime(double currentTime)
	{
		this.currentTime = currentTime;

		if (currentPage != null) {
			// A time of exactly 0 jumps straight to page 0.
			if (currentTime == 0) {
				currentPageNumber = 0;
				currentPage = lyricsFormatter.getPage(currentPageNumber);
			} else {
				// Steps back while the time is before the page's start, then forward while it is
				// past the page's end, stopping at the first or last page. Example: with pages
				// [0,10] and [10,20], going from page 0 to time 15 steps forward once.
				while (currentTime < currentPage.getMinTime() && currentPageNumber > 0) {
					currentPage = lyricsFormatter.getPage(--currentPageNumber);
				}

				while (currentPage.getMaxTime() < currentTime && currentPageNumber < lyricsFormatter.getPageCount() - 1) {
					currentPage = lyricsFormatter.getPage(++currentPageNumber);
				}
			}
		}

		fireCurrentTimeUpdated(currentTime);
	}

	public double getCurrentTime()
	{
		return currentTime;
	}

	/**
	 * Each Runnable reads the micInValue field when it runs, not the value passed in, so a queued
	 * callback may deliver a newer reading.
	 */
	synchronized void setMicInValue(final double value)
	{
		micInValue = value;

		// Returns without taking the list lock when no one is listening; the fire methods below do
		// the same.
		if (micInValueListeners.size() == 0)
		{
			return;
		}
		synchronized (micInValueListeners)
		{

			for (final MicInValueListener listener : micInValueListeners)
			{
				final MicInValueListener lst = listener;
				Runnable r = new Runnable()
				{
					@Override
					public void run()
					{
						lst.currentMicInValue(micInValue);
					}
				};
				if (synchroneMode)
				{
					r.run();
				}
				else
				{
					updatePropertyQueue.execute(r);
				}
			}
		}
	}

	/**
	 * Returns null both for a missing key and for a key stored with null.
	 */
	public Object getProperty(int name)
	{
		if (properties.containsKey(name))
			return properties.get(name);
		else
			return null;
	}

	public int getPointSize()
	{
		return points.size();
	}

	/**
	 * All listeners receive the same array instance, so a change one listener makes to it is seen
	 * by the others.
	 */
	private void fireUpdateSPL(final SPLPoint[] arg)
	{
		if (songSPLListeners.size() == 0)
		{
			return;
		}
		synchronized (songSPLListeners)
		{

			// The list is iterated under its lock, so adding or removing a listener waits until
			// the tasks are queued, or until the callbacks finish in synchronous mode.
			for (final SongSPLListener listener : songSPLListeners)
			{
				final SongSPLListener lst = listener;
				Runnable r = new Runnable()
				{
					@Override
					public void run()
					{
						lst.SPLUpdated(SSModel.this, arg);
					}
				};
				if (synchroneMode)
				{
					r.run();
				}
				else
				{
					updateSPLQueue.execute(r);
				}
			}
		}
	}

	/**
	 * DVR events use the same two-thread SPL pool as SPL updates.
	 */
	private void fireUpdateDVRSPL(final SPLPoint[] arg)
	{
		if (dvrPointsListeners.size() == 0)
		{
			return;
		}
		synchronized (dvrPointsListeners)
		{
			for (final DVRPointsListener listener : dvrPointsListeners)
			{
				final DVRPointsListener lst = listener;
				Runnable r = new Runnable()
				{
					@Override
					public void run()
					{
						lst.DVRSPLUpdated(SSModel.this, arg);
					}
				};
				if (synchroneMode)
				{
					r.run();
				}
				else
				{
					updateSPLQueue.execute(r);
				}
			}
		}
	}

	/**
	 * Sends a fresh array of the current note objects to note listeners.
	 */
	public void fireUpdateAllNotes()
	{

		Note[] notes = getAllNotes();

		fireUpdateNotes(notes);
	}

	private void fireUpdateNotes(Note[] arg)
	{

		if (songNotesListeners.size() == 0)
		{
			return;
		}

		synchronized (songNotesListeners)
		{
			for (final SongNotesListener listener : songNotesListeners)
			{
				final Note[] lis_arg = arg;
				final SongNotesListener lis = listener;
				Runnable r = new Runnable()
				{
					@Override
					public void run()
					{
						lis.notesUpdated(SSModel.this, lis_arg);
					}
				};
				if (synchroneMode)
				{
					r.run();
				}
				else
				{
					updatePropertyQueue.execute(r);
				}
			}
		}
	}

	/**
	 * Clear events go through the property pool, not the SPL pool, so a clear may reach listeners
	 * before or after SPL updates queued just before it.
	 */
	private void fireClearSPL()
	{
		if (songSPLListeners.size() == 0)
		{
			return;
		}

		synchronized (songSPLListeners)
		{
			for (final SongSPLListener listener : songSPLListeners)
			{
				final SongSPLListener lis = listener;
				Runnable r = new Runnable()
				{
					@Override
					public void run()
					{
						lis.clearSPL(SSModel.this);
					}
				};
				if (synchroneMode)
				{
					r.run();
				}
				else
				{
					updatePropertyQueue.execute(r);
				}

			}
		}
	}

	/**
	 * There is no empty-list shortcut here. The listener that is the sender, compared by identity,
	 * is skipped.
	 */
	private void fireChangeConfiguration(Object sender, final int propertyName, final Object value)
	{

		synchronized (propertyListeners)
		{
			for (final SongPropertyListener listener : propertyListeners)
			{
				if (sender != listener)
				{
					final SongPropertyListener lst = listener;
					Runnable r = new Runnable()
					{
						@Override
						public void run()
						{
							lst.propertyChanged(SSModel.this, propertyName, value);
						}
					};
					if (synchroneMode)
					{
						r.run();
					}
					else
					{
						updatePropertyQueue.execute(r);
					}
				}
			}
		}
	}

	/**
	 * The parameter is captured, so each queued event carries its own time, unlike the mic events.
	 */
	private void fireCurrentTimeUpdated(double currentTime)
	{
		if (currentTimeListeners.size() == 0)
		{
			return;
		}
		synchronized (currentTimeListeners)
		{
			for (final SongCurrentTimeListener listener : currentTimeListeners)
			{
				final SongCurrentTimeListener lst = listener;
				Runnable r = new Runnable()
				{
					@Override
					public void run()
					{
						lst.currentTimeUpdated(currentTime);
					}
				};
				if (synchroneMode)
				{
					r.run();
				}
				else
				{
					orderedExecutionQueue.execute(r);
				}

			}
		}
	}


	/**
	 * Returns the live synchronized map, not a copy; iterating it needs a lock on the map itself.
	 */
	public Map<Double, SPLPoint> getAllPoints()
	{
		return points;
	}

	/**
	 * Sets currentTime to 0 directly, without the page update or time events; only SPL listeners
	 * are told.
	 */
	public synchronized void clearSPL()
	{
		points.clear();
		currentTime = 0;
		fireClearSPL();
	}

	/**
	 * Adding a trigger for property 5 replaces the built-in tempo trigger.
	 */
	public void addPropertyTrigger(SSModelTrigger trigger)
	{
		synchronized (triggers)
		{
			triggers.put(trigger.getTriggerProperty(), trigger);
		}
	}

	public boolean canRecordNow()
	{
		return points.size() == 0;
	}

	/**
	 * shutdownNow interrupts running callbacks and drops queued ones. Any later method that
	 * touches the nulled fields throws NullPointerException.
	 */
	public void destroy()
	{
		updatePropertyQueue.shutdownNow();
		updateSPLQueue.shutdownNow();
		orderedExecutionQueue.shutdownNow();

		notes = null;
		points = null;
		samplePoints = null;
		dvrPoints = null;
		songNotesListeners = null;
		songSPLListeners = null;
		currentTimeListeners = null;
		dvrPointsListeners = null;
		propertyListeners = null;
		properties = null;
		updatePropertyQueue = null;
		updateSPLQueue = null;
	}

	/**
	 * BEGINNING below 0.05; END past the total time or within 0.25 of it; MIDDLE otherwise.
	 * Example: with a total of 30.0, time 29.8 is END and 29.7 is MIDDLE.
	 */
	public CursorPosition getCurrentCursorPositionInSong()
	{
		double totalTime = getTotalTime();
		if (currentTime < 0.05)
			return CursorPosition.BEGINNING;
		else
			if ((currentTime > totalTime) || (Math.abs((totalTime - currentTime)) < 0.25))
				return CursorPosition.END;
			else
				return CursorPosition.MIDDLE;
	}

	public int getNotesAmount()
	{
		return notes.size();
	}

	/**
	 * With no notes, min stays 127 and max 0. They are stored without notification, in property 58
	 * (max) and 57 (min).
	 */
	private void updateMaxMinSongNotesProperties()
	{
		int minNote = 127;
		int maxNote = 0;
		for (Note n : getAllNotes())
		{
			if (minNote > n.getPitchCode())
				minNote = n.getPitchCode();

			if (maxNote < n.getPitchCode())
				maxNote = n.getPitchCode();
		}
		setPropertyWithoutListenersNotification(58, maxNote);
		setPropertyWithoutListenersNotification(57, minNote);
	}

	/**
	 * A positive delta lowers every pitch and lowers property 3 by the same amount. With no notes,
	 * the key becomes -1.
	 */
	public void transpSong(int delta)
	{
		int newKey = transpSong(delta, getAllNotes(), (Integer) getProperty(3));
		setSongKey(newKey);
		fireUpdateAllNotes();
	}

	/**
	 * Every note is checked before any is changed, so an out-of-range result throws with no note
	 * modified. Example: pitch 62 with delta -3 becomes 65; pitch 2 with delta 5 gives -3 and
	 * throws. Notes change in place, and they are the same objects the notes map holds.
	 */
	int transpSong(int delta, Note[] allNotes, int key)
	{
		if (allNotes.length == 0)
			return -1;

		if (delta != 0)
		{
			for (Note allNote : allNotes)
				if ((allNote.getPitchCode() - delta < 0) || (allNote.getPitchCode() - delta > 127))
					throw new RuntimeException("Invalid pitch!!! Set to " + (allNote.getPitchCode() - delta) + " delta=" + delta);
			for (Note allNote : allNotes)
			{
				allNote.setPitchCode(allNote.getPitchCode() - delta);
			}
		}

		return key - delta;
	}

	public String getWordForNoteNumber(int noteNumber)
	{
		return songText.getWordByNoteNumber(noteNumber);
	}

	/**
	 * Matches on start and stop time within 1e-8, not on identity, and returns the first such
	 * index or -1. arrayNotesView is null until setNotes has run.
	 */
	public int getNoteNumber(Note note)
	{
		double eps = 0.00000001;
		for (int i = 0; i < arrayNotesView.length; i++)
			if ((Math.abs(arrayNotesView[i].getStartTime() - note.getStartTime()) < eps)
					&& (Math.abs(arrayNotesView[i].getStopTime() - note.getStopTime()) < eps))
				return i;

		return -1;
	}

	/**
	 * Walks the sounds in step with the lyric letters of arrayNotesView. Each matched letter is
	 * coloured red for a negative value and green otherwise, then all notes go to listeners.
	 * sounds and values are parallel arrays.
	 */
	public void updateLyricsColors(String[] sounds, Float[] values)
	{
		int BAD = 0xFF0000;
		int GOOD = 0x0C970C;

		int noteIndex = 0;
		String lyric = "";
		int[] noteColors = null;
		int lyricIndex = 0;

		for (int soundIndex = 0; soundIndex < sounds.length; soundIndex++)
		{

			// When the current lyric is used up, moves to the next note with a non-empty lyric,
			// gives it a zeroed colour array and skips its leading skip-symbols. Notes with only
			// such symbols are passed over.
			if (lyricIndex >= lyric.length())
			{
				while (noteIndex != arrayNotesView.length)
				{
					lyric = arrayNotesView[noteIndex].getStrLyric();

					if (lyric.length() == 0)
						noteIndex++;
					else
					{
						noteColors = new int[lyric.length()];
						arrayNotesView[noteIndex].setColors(noteColors);
						noteIndex++;
						lyricIndex = 0;

						while (lyricIndex < lyric.length())
						{
							if (!isSymbolToSkip(lyric.substring(lyricIndex, lyricIndex + 1)))
								break;
							else
								lyricIndex++;
						}

						if (lyric.length() != 0 && lyricIndex != lyric.length())
							break;
					}
				}
			}

			// Stops once every note is used and the last lyric is finished.
			if ((noteIndex == arrayNotesView.length) && (lyricIndex >= lyric.length()))
				break;

			String sound = sounds[soundIndex];
			// A sound that is itself a skip-symbol is ignored.
			if (!isSymbolToSkip(sound))
			{
				if (sound.length() == 1)
				{
					// A sound that does not match leaves lyricIndex as it is, so the letter stays
					// uncoloured and waits for the next sound. Example: lyric "la" with l (0.4)
					// and a (-0.2) colours l green and a red.
					if (Character.toLowerCase(lyric.charAt(lyricIndex)) == Character.toLowerCase(sound.charAt(0)))
					{
						if (values[soundIndex] < 0)
							noteColors[lyricIndex] = BAD;
						else
							noteColors[lyricIndex] = GOOD;
						lyricIndex++;
					}
				}
				else
					log.error("Amount of letters in sound " + sound.length() + " is not supported");

				while (lyricIndex < lyric.length())
				{
					if (!isSymbolToSkip(lyric.substring(lyricIndex, lyricIndex + 1)))
						break;
					else
						lyricIndex++;
				}
			}
		}
		log.info("noteIndex=" + noteIndex + " notesAmount" + arrayNotesView.length);
		fireUpdateAllNotes();
	}

	/**
	 * Space and the listed punctuation are skipped. An apostrophe is not in the list, so it must
	 * be matched by a sound.
	 */
	private boolean isSymbolToSkip(String symbol)
	{
		boolean res = symbol.equals(" ") || symbol.equals(",") || symbol.equals(".") || symbol.equals("-")
				|| symbol.equals(";") || symbol.equals(":") || symbol.equals("_") || symbol.equals("?")
				|| symbol.equals("!") || symbol.equals("&") || symbol.equals("#") || symbol.equals("$")
				|| symbol.equals("%") || symbol.equals("\"");
		return res;
	}

	public String getSongText()
	{
		return songText.getFullSongText();
	}

	public List<SongWords.SongWord> getSongWordsList()
	{
		return songText.getWordsList();
	}

	public LyricsFormatter getLyricsFormatter()
	{
		return lyricsFormatter;
	}

	/**
	 * 0 when there is no formatter, for example after the formatter failed in setNotes.
	 */
	public int getPageCount()
	{
		return lyricsFormatter == null ? 0 : lyricsFormatter.getPageCount();
	}

	public int getCurrentPageNumber() {
		return currentPageNumber;
	}
}
