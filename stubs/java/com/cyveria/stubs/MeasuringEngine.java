package com.cyveria.stubs;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Stand-in for the native measuring engine MeasuringSWin_64 (stubs/native/MeasuringSWin_64.c
 * forwards NativeLib's natives here). It reads MIDI songs into the melody XML, runs the play and
 * record clocks in measures, and takes the singer's pitches from the stand-in microphone: the
 * text file named by the system property stub.microphone, lines "seconds midiNote". It has no
 * audio output; encoding writes the recorded pitches as a tone in a WAV file.
 */
public class MeasuringEngine {

	private static final Log log = LogFactory.getLog(MeasuringEngine.class);

	private static final String[] DEVICE_NAMES = { "Stand-in Speakers", "Stand-in Microphone" };
	private static final String[] DEVICE_IDS = { "stand-in-playback", "stand-in-capture" };

	/** Seconds of one pitch frame: the microphone yields 100 pitches a second. */
	private static final double FRAME = 0.01;
	/** Count-in of the vocal range recording: four ticks, one a second. */
	private static final int DVR_TICKS = 4;
	private static final int LEVEL_SINGING = 80;
	private static final float WAV_RATE = 8000f;

	private enum Session {
		IDLE, MIC_LEVEL, PLAY, RECORD, DVR
	}

	// song opened by openMidiSong
	private static int numerator = 4;
	private static int denominator = 4;
	private static double totalMeasures;

	// current session and its clock
	private static Session session = Session.IDLE;
	private static long startNanos;
	private static long pausedNanos;
	private static long haltNanos;
	private static double startMeasure;
	private static double endMeasure;
	private static double measuresPerSecond;
	private static double introSeconds;
	private static double tickSeconds;
	private static boolean zeroPending;
	private static int framesRead;
	/** Where the last play or song recording stopped, in measures. */
	private static double stoppedAt;

	/** Stand-in microphone input, seconds to MIDI note; empty means silence. */
	private static TreeMap<Double, Double> microphone = new TreeMap<Double, Double>();
	/** Pitches of the last recording, one a frame. */
	private static List<Double> recorded = new ArrayList<Double>();
	private static byte[] codedData = new byte[0];
	private static int codedRead;

	public static synchronized boolean newMeasuringObject() {
		session = Session.IDLE;
		recorded.clear();
		return true;
	}

	public static synchronized int getNumberOfAudioDevices(boolean capture, int[] count) {
		count[0] = 1;
		return 0;
	}

	public static synchronized int getAudioDeviceData(boolean capture, int index, byte[] name, byte[] id,
			boolean[] isDefault) {
		if (index != 0)
			return -1;
		int type = capture ? 1 : 0;
		byte[] n = DEVICE_NAMES[type].getBytes(StandardCharsets.UTF_8);
		byte[] i = DEVICE_IDS[type].getBytes(StandardCharsets.UTF_8);
		System.arraycopy(n, 0, name, 0, n.length);
		System.arraycopy(i, 0, id, 0, i.length);
		isDefault[0] = true;
		return 0;
	}

	public static synchronized int useAudioDevice(boolean capture, byte[] id) {
		return DEVICE_IDS[capture ? 1 : 0].equals(new String(id, StandardCharsets.UTF_8)) ? 0 : -1;
	}

	/**
	 * Reads the MIDI file into the melody XML (rules in README, "Stand-ins under stubs/").
	 */
	public static synchronized boolean openMidiSong(byte[] xmlPath, byte[] midiPath) {
		totalMeasures = 0;
		try {
			Sequence sequence = MidiSystem.getSequence(new File(new String(midiPath, StandardCharsets.UTF_8)));
			byte[] tempo = firstMeta(sequence, 0x51);
			byte[] time = firstMeta(sequence, 0x58);
			byte[] key = firstMeta(sequence, 0x59);
			int mpq = tempo == null ? 500000 : (tempo[0] & 0xFF) << 16 | (tempo[1] & 0xFF) << 8 | (tempo[2] & 0xFF);
			numerator = time == null ? 4 : time[0];
			denominator = time == null ? 4 : 1 << time[1];
			int ticksPerQuarter = sequence.getResolution();

			Element melody = new Element("melody");
			melody.addContent(control("TimeDivision", param("TicksPerQuarter", ticksPerQuarter)));
			melody.addContent(control("Tempo", new Element("item").addContent(param("MicrosecondsPerQuarter", mpq))));
			melody.addContent(control("TimeSignature", new Element("item").addContent(param("Numerator", numerator))
					.addContent(param("Denominator", denominator))));
			melody.addContent(control("KeySignature", new Element("item").addContent(param("Key", key == null ? 0 : key[0]))
					.addContent(param("Scale", key == null ? 0 : key[1]))));

			Track track = melodyTrack(sequence);
			List<long[]> notes = new ArrayList<long[]>();
			Map<Long, String> lyrics = new HashMap<Long, String>();
			Map<Integer, Long> sounding = new HashMap<Integer, Long>();
			for (int i = 0; track != null && i < track.size(); i++) {
				MidiEvent event = track.get(i);
				long tick = event.getTick();
				if (event.getMessage() instanceof MetaMessage) {
					MetaMessage meta = (MetaMessage) event.getMessage();
					if (meta.getType() == 0x05 && !lyrics.containsKey(tick))
						lyrics.put(tick, new String(meta.getData(), StandardCharsets.ISO_8859_1));
				} else if (event.getMessage() instanceof ShortMessage) {
					ShortMessage msg = (ShortMessage) event.getMessage();
					if (msg.getCommand() == ShortMessage.NOTE_ON || msg.getCommand() == ShortMessage.NOTE_OFF) {
						// a note ends at its note-off, a velocity 0 note-on or the next note-on of its key
						Long start = sounding.remove(msg.getData1());
						if (start != null)
							notes.add(new long[] { start, tick, msg.getData1() });
						if (msg.getCommand() == ShortMessage.NOTE_ON && msg.getData2() > 0)
							sounding.put(msg.getData1(), tick);
					}
				}
			}
			notes.sort((a, b) -> Long.compare(a[0], b[0]));

			Element array = new Element("array").setAttribute("size", String.valueOf(notes.size()));
			for (long[] n : notes) {
				String lyric = lyrics.containsKey(n[0]) ? lyrics.get(n[0]) : "";
				array.addContent(new Element("note").addContent(param("startTime", n[0])).addContent(param("stopTime", n[1]))
						.addContent(param("pitchCode", n[2])).addContent(param("lyric", lyric)).addContent(param("type", 1))
						.addContent(param("subType", 0)));
			}
			melody.addContent(array);
			OutputStream out = new FileOutputStream(new String(xmlPath, StandardCharsets.UTF_8));
			try {
				new XMLOutputter(Format.getRawFormat()).output(new Document(melody), out);
			} finally {
				out.close();
			}
			totalMeasures = sequence.getTickLength() / (ticksPerQuarter * quartersPerMeasure());
			return true;
		} catch (IOException | InvalidMidiDataException e) {
			log.error("Cannot open song", e);
			return false;
		}
	}

	public static synchronized double getAccompTotalTime() {
		return totalMeasures;
	}

	/**
	 * Play and PlaySample: a clock from startTime to endTime (measures) at tempo quarters a minute.
	 */
	public static synchronized boolean play(int tempo, double startTime, double endTime) {
		if (totalMeasures <= 0)
			return false;
		start(Session.PLAY, tempo, startTime, endTime, 0);
		return true;
	}

	/**
	 * Idle recording that keeps GetLevel going; the microphone time starts again here.
	 */
	public static synchronized boolean recordMicLevel() {
		start(Session.MIC_LEVEL, 60, 0, 0, 0);
		return true;
	}

	/**
	 * Song recording from measure 0 to the song's end, after one measure of intro ticks when asked.
	 */
	public static synchronized boolean record(int tempo, boolean playIntroTicks) {
		if (totalMeasures <= 0)
			return false;
		start(Session.RECORD, tempo, 0, totalMeasures, playIntroTicks ? numerator : 0);
		return true;
	}

	public static synchronized boolean recordDVR() {
		start(Session.DVR, 60, 0, 0, 0);
		tickSeconds = 1;
		introSeconds = DVR_TICKS;
		return true;
	}

	private static void start(Session kind, int tempo, double from, double to, int introTicks) {
		halt();
		session = kind;
		startNanos = System.nanoTime();
		pausedNanos = 0;
		haltNanos = 0;
		startMeasure = from;
		endMeasure = to;
		measuresPerSecond = tempo / 60.0 / quartersPerMeasure();
		// one intro tick a beat, a beat being one note of the time signature's denominator
		tickSeconds = 60.0 / tempo * 4 / denominator;
		introSeconds = introTicks * tickSeconds;
		zeroPending = true;
		framesRead = 0;
		if (kind != Session.PLAY)
			microphone = readMicrophone();
		if (kind == Session.RECORD || kind == Session.DVR)
			recorded.clear();
	}

	public static synchronized void stop() {
		halt();
		session = Session.IDLE;
	}

	private static void halt() {
		if (haltNanos == 0)
			haltNanos = System.nanoTime();
		if (session == Session.PLAY || session == Session.RECORD)
			stoppedAt = position();
	}

	public static synchronized int pause() {
		if (session == Session.IDLE || session == Session.MIC_LEVEL)
			return -1;
		if (haltNanos == 0) {
			haltNanos = System.nanoTime();
		} else {
			pausedNanos += System.nanoTime() - haltNanos;
			haltNanos = 0;
		}
		return 0;
	}

	public static synchronized void clear() {
		recorded.clear();
	}

	/**
	 * 0 once the session is over: stopped, idle, or at its end measure.
	 */
	public static synchronized int isStopped() {
		if (session == Session.PLAY || session == Session.RECORD)
			return haltNanos != 0 || position() < endMeasure ? 1 : 0;
		return session == Session.DVR ? 1 : 0;
	}

	public static synchronized int getTimePlaying(double[] times) {
		times[0] = position();
		times[1] = totalMeasures;
		return 0;
	}

	/**
	 * Intro ticks as -k, then one 0, then the pitches of the frames sung since the last call.
	 */
	public static synchronized int getData(double[] buffer, int size) {
		if (session != Session.RECORD && session != Session.DVR)
			return -1;
		double elapsed = elapsed();
		if (elapsed < introSeconds)
			return -(int) (elapsed / tickSeconds) - 2;
		if (zeroPending) {
			zeroPending = false;
			return 0;
		}
		double seconds = elapsed - introSeconds;
		if (session == Session.RECORD)
			seconds = Math.min(seconds, (endMeasure - startMeasure) / measuresPerSecond);
		int n = Math.min((int) (seconds / FRAME) - framesRead, size - 2);
		if (n <= 0)
			return 0;
		for (int i = 0; i < n; i++) {
			buffer[i] = pitchAt((framesRead + i) * FRAME);
			recorded.add(buffer[i]);
		}
		buffer[n] = recordTime(framesRead * FRAME);
		framesRead += n;
		buffer[n + 1] = recordTime(framesRead * FRAME);
		return n;
	}

	/**
	 * High while the stand-in microphone has a pitch at this moment of the running recording.
	 */
	public static synchronized int getLevel() {
		if (session == Session.IDLE || session == Session.PLAY)
			return 0;
		return pitchAt(elapsed() - introSeconds) > 0 ? LEVEL_SINGING : 0;
	}

	/**
	 * StartEncodingOgg, StartEncoding and StartEncodingVoiceWithAccomp: the recorded pitches as a
	 * tone, in a WAV file of the given name. 0 on success, -1 on error.
	 */
	public static int encode(byte[] targetPath) {
		File target = new File(new String(targetPath, StandardCharsets.UTF_8));
		try {
			writeVoice(target);
			byte[] data = Files.readAllBytes(target.toPath());
			synchronized (MeasuringEngine.class) {
				codedData = data;
				codedRead = 0;
			}
			return 0;
		} catch (IOException e) {
			log.error("Cannot encode " + target, e);
			return -1;
		}
	}

	/**
	 * The last encoded file, a buffer at a time; 0 when all is handed out.
	 */
	public static synchronized int getCodedData(byte[] buffer) {
		int n = Math.min(buffer.length, codedData.length - codedRead);
		System.arraycopy(codedData, codedRead, buffer, 0, n);
		codedRead += n;
		return n;
	}

	public static String getRecordedVoiceFileName() {
		File voice = new File(System.getProperty("java.io.tmpdir"), "voice.wav");
		try {
			writeVoice(voice);
		} catch (IOException e) {
			log.error("Cannot write " + voice, e);
		}
		return voice.getAbsolutePath();
	}

	private static void writeVoice(File target) throws IOException {
		double[] pitches;
		synchronized (MeasuringEngine.class) {
			pitches = new double[recorded.size()];
			for (int i = 0; i < pitches.length; i++)
				pitches[i] = recorded.get(i);
		}
		int frameSamples = (int) (WAV_RATE * FRAME);
		byte[] pcm = new byte[pitches.length * frameSamples * 2];
		double phase = 0;
		for (int i = 0; i < pitches.length * frameSamples; i++) {
			double pitch = pitches[i / frameSamples];
			int sample = 0;
			if (pitch > 0) {
				phase += 2 * Math.PI * 440 * Math.pow(2, (pitch - 69) / 12) / WAV_RATE;
				sample = (int) (Math.sin(phase) * 8000);
			}
			pcm[2 * i] = (byte) sample;
			pcm[2 * i + 1] = (byte) (sample >> 8);
		}
		AudioFormat format = new AudioFormat(WAV_RATE, 16, 1, true, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length / 2),
				AudioFileFormat.Type.WAVE, target);
	}

	private static double quartersPerMeasure() {
		return 4.0 * numerator / denominator;
	}

	/** Seconds since the session started, not counting pauses. */
	private static double elapsed() {
		long now = haltNanos != 0 ? haltNanos : System.nanoTime();
		return (now - startNanos - pausedNanos) / 1e9;
	}

	/** Song position in measures; after a play or song recording, where it stopped. */
	private static double position() {
		if (session != Session.PLAY && session != Session.RECORD)
			return stoppedAt;
		double seconds = Math.max(0, elapsed() - introSeconds);
		return Math.min(endMeasure, startMeasure + seconds * measuresPerSecond);
	}

	/** GetData times: measures of the song recording, seconds of the vocal range recording. */
	private static double recordTime(double seconds) {
		return session == Session.RECORD ? startMeasure + seconds * measuresPerSecond : seconds;
	}

	private static double pitchAt(double seconds) {
		Map.Entry<Double, Double> line = microphone.floorEntry(seconds);
		return line == null || line.getKey().equals(microphone.lastKey()) ? 0 : line.getValue();
	}

	/**
	 * Lines "seconds midiNote" of the file named by stub.microphone; '#' starts a comment.
	 */
	private static TreeMap<Double, Double> readMicrophone() {
		TreeMap<Double, Double> input = new TreeMap<Double, Double>();
		String name = System.getProperty("stub.microphone");
		if (name == null)
			return input;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(name));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					String[] fields = line.replaceAll("#.*", "").trim().split("\\s+");
					if (fields.length == 2)
						input.put(Double.parseDouble(fields[0]), Double.parseDouble(fields[1]));
				}
			} finally {
				reader.close();
			}
		} catch (IOException | NumberFormatException e) {
			log.error("Cannot read the stand-in microphone " + name, e);
		}
		return input;
	}

	/** First meta event of the type in any track: the earliest, the lower track on a tie. */
	private static byte[] firstMeta(Sequence sequence, int type) {
		byte[] data = null;
		long first = Long.MAX_VALUE;
		for (Track track : sequence.getTracks()) {
			for (int i = 0; i < track.size(); i++) {
				MidiEvent event = track.get(i);
				if (event.getTick() < first && event.getMessage() instanceof MetaMessage
						&& ((MetaMessage) event.getMessage()).getType() == type) {
					data = ((MetaMessage) event.getMessage()).getData();
					first = event.getTick();
				}
			}
		}
		return data;
	}

	/** First track with Lyric events, else the first with a sounding note-on. */
	private static Track melodyTrack(Sequence sequence) {
		for (int kind = 0; kind < 2; kind++) {
			for (Track track : sequence.getTracks()) {
				for (int i = 0; i < track.size(); i++) {
					Object msg = track.get(i).getMessage();
					if (kind == 0 ? msg instanceof MetaMessage && ((MetaMessage) msg).getType() == 0x05
							: msg instanceof ShortMessage && ((ShortMessage) msg).getCommand() == ShortMessage.NOTE_ON
									&& ((ShortMessage) msg).getData2() > 0)
						return track;
				}
			}
		}
		return null;
	}

	private static Element control(String name, Element content) {
		return new Element("control").setAttribute("name", name).addContent(content);
	}

	private static Element param(String name, Object value) {
		return new Element("param").setAttribute("name", name).setText(String.valueOf(value));
	}
}
