/*
 * Holds the pitch view's colors, fonts, note-name tables and a few numeric limits as public static
 * fields that other code reads and may reassign. On class initialization the field initializers
 * run in textual order. Then the first static block builds noteLetters and calls load(), which
 * overrides any public Color or Font field named in gconst.properties, and the last block sets
 * three score-editor colors. main prints current Color and Font values in the key = value form
 * load() reads. Any failure while loading shows an error dialog and ends the process.
 */
package com.cyveria.singsong.cat.pitchview;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GConst {
	private static final Log log = LogFactory.getLog(GConst.class);

	public static void main(String[] args) throws Exception {
		store();
	}
	
	/**
	 * Walks public fields by reflection; colors print as 0xRRGGBB with the alpha byte cut off by
	 * substring(2, 8), e.g. white's ffffffff becomes ffffff, and fonts print as family_style_size
	 * such as Dialog_bold_11. Output goes only to standard output.
	 */
	private static void store() throws Exception {
		File f = new File("gconst.properties");
		for(Field f0 : GConst.class.getFields()) {
			String text;
			if(f0.getType().equals(Color.class)) {
				text = f0.getName() + " = 0x" + Integer.toHexString(((Color)f0.get(null)).getRGB()).substring(2, 8);
				System.out.println(text);
			} else if(f0.getType().equals(Font.class)) {
				Font font = (Font)f0.get(null);
				text = f0.getName() + " = " + font.getName() + "_" 
				+ (font.isBold() ? "bold" : "plain") + "_" + font.getSize();
				System.out.println(text);
			}
		}
	}
	
	/**
	 * A gconst.properties in the working directory wins over the classpath copy. Keys are matched
	 * to public field names and only Color and Font fields are set, so other keys and other field
	 * types are ignored.
	 */
	private static void load() throws Exception {
		Properties prop = new Properties();
		String name = "gconst.properties";
		File file = new File(name);
		log.info("file=" + file);
		log.info("file.exists()=" + file.exists());
		String fileStatus = file.exists() + " file=" + file.getAbsolutePath();
		if(file.exists()) {
		  InputStream in = new FileInputStream(file);
		  try { prop.load(in); } finally { in.close(); }
		} else {
		  InputStream in = GConst.class.getResourceAsStream("/" + name);
		  // If the resource is absent, in is null and Properties.load throws, which the static
		  // initializer reports before exiting.
		  try { prop.load(in); } finally { if(in != null) in.close(); }
		}
		for(Field f : GConst.class.getFields()) {
			 String value = prop.getProperty(f.getName());
			 if(value != null) {
				 try {
					 if(f.getType().equals(Color.class)) {
						 // Color.decode accepts forms such as 0xD6D135 or #D6D135.
						 f.set(null, Color.decode(value));
					 } else if(f.getType().equals(Font.class)) {
						 
						 //name_style(bold or plain)_size
						 StringTokenizer st = new StringTokenizer(value, "_");
						 String family = st.nextToken();
						 // Any style word other than plain yields bold; a missing token or
						 // non-numeric size throws and lands in the catch below.
						 int type = "plain".equals(st.nextToken()) ? Font.PLAIN : Font.BOLD;
						 int size = Integer.parseInt(st.nextToken());
						 Font font = new Font(family, type, size);
						 f.set(null, font);
						 
					 }
				 } 
				 catch(Exception e) {
					 // One bad value ends the whole program instead of keeping the field's
					 // default.
					 JOptionPane.showMessageDialog(null, "Error loading property " + f.getName() + ", value=" + value, "Error", JOptionPane.ERROR_MESSAGE);
					 System.exit(-1);
				 }
			 }
		}
	}
	
	public static double garbageMinLevel = 20;
	public static double garbageMaxLevel = 1000;

	public static Color GRAPHVIEW_Background = Color.black;
	public static Color GRAPHVIEW_CursorColor = Color.decode("0xD6D135");
	public static Color GRAPHVIEW_GraphColor = Color.white;
	public static Color GRAPHVIEW_SampleGraphColor = Color.CYAN;
	public static Color GRAPHVIEW_TimeGridColor = Color.decode("0xA7A7A7");
	public static Color GRAPHVIEW_WhiteNoteGridColor = Color.decode("0xA7A7FF");
	public static Color GRAPHVIEW_RealWhiteNoteGridColor = Color.white;
	public static Color GRAPHVIEW_BlackNoteGridColor = Color.decode("0x313131");
	public static Color GRAPHVIEW_MainCNoteColor = Color.decode("0xFF00FF");
	public static Color GRAPHVIEW_RangeNotesColor = new Color(49, 255, 0);
	public static Color GRAPHVIEW_RangeNotesColorDark = new Color(24, 132, 0);
	public static Color GRAPHVIEW_NoteSignsBackground = Color.white;
	public static Color GRAPHVIEW_NoteSignsColor = Color.black;
	public static Font GRAPHVIEW_NoteSignsFont = new Font("Dialog", Font.BOLD, 11);
	public static Font GRAPHVIEW_NoteSignsIndexFont = new Font("Dialog", Font.BOLD, 7);
	public static Color GRAPHVIEW_BarSignsColor = Color.white;
	public static Color GRAPHVIEW_BarSignsBackground = new Color(60, 78, 126);
	public static Font GRAPHVIEW_BarSignsFont = new Font("Dialog", Font.PLAIN, 10);
	public static Color GRAPHVIEW_Background_vocal_1 = new Color(115, 198, 132);
	public static Color GRAPHVIEW_Background_vocal_2 = new Color(214, 140, 90);
	public static Color GRAPHVIEW_Background_vocal_3 = new Color(115, 148, 189);
	public static Color GRAPHVIEW_Background_vocal_4 = new Color(148, 115, 173);
	public static Color GRAPHVIEW_RectangleWhiteSemiTransparent = new Color(255, 255, 255, 100);
	public static Font GRAPHVIEW_VocalRangeInfoFont = new Font("Dialog", Font.BOLD, 15);
	public static Font GRAPHVIEW_VocalRangeInfoSmallFont = new Font("Dialog", Font.BOLD, 13);
	
	public static Color GRAPHVIEW_VocalRange_UpRangeLine = new Color(0, 0, 255); 
	public static Color GRAPHVIEW_VocalRange_DownRangeLine = new Color(0, 255, 255);
	public static Color GRAPHVIEW_VocalRange_StandartVocalRange = new Color(198, 198, 198);
	public static Color GRAPHVIEW_VocalRange_StandartVocalRangeSelected = new Color(255, 41, 41);
	
	public static double GRAPHVIEW_absoluteNoteMax = 85;
	public static double GRAPHVIEW_absoluteNoteMin = 34;
	
	public static Color GRAPHVIEW_RulerBackgroundColor = new Color(60, 78, 126);
	public static Color GRAPHVIEW_RulerDashColor = new Color(167, 167, 167);

	public static Color GRAPHVIEW_RulerBarPartLineColor = Color.white;
	public static float GRAPHVIEW_RulerDashWidth = 3.0f;
	public static Font GRAPHVIEW_RulerTextFont = new Font("Dialog", Font.PLAIN, 10);

	public static Color GRAPHVIEW_RulerItemActiveColor = Color.yellow;
	public static Color GRAPHVIEW_RulerItemActiveTextColor = Color.black;
	public static Font GRAPHVIEW_SongLyricsFont = new Font("Arial", Font.PLAIN, 12);
	public static Font GRAPHVIEW_SpecialTextFont = new Font("Dialog", Font.BOLD, 14);
	
	public static Color GRAPHVIEW_activeRectangleBackgroundColor = new Color(167, 167, 255);
	public static Color GRAPHVIEW_inactiveRectangleBackgroundColor = new Color(167, 167, 167);
	public static Color GRAPHVIEW_redLineColor = new Color(220, 0, 0);
	public static Color GRAPHVIEW_songWordsBackgroundColor = new Color(255, 255, 150);
	
	public static boolean DEBUG_MODE = false;
	
	/**
	 * Chromatic solfège syllables, index 0 being Do and each step one semitone.
	 */
	public static String[] doReMi = {"Do", "Di", "Re", "Ri", "Mi", "Fa", "Fi", "So", "Si", "La", "Li", "Ti"};
	
	/**
	 * Raw list of twelve String[] rows: row k names the semitones starting at pitch class k (C =
	 * 0), so element j is pitch class (k + j) mod 12, spelled with sharps or flats per row; e.g.
	 * row 1 starts at Db.
	 */
	public static ArrayList noteLetters = new ArrayList();

	static {
		String[] notes0 = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};
		String[] notes1 = {"Db", "D", "Eb", "E", "F",  "Gb", "G", "Ab", "A", "Bb", "B", "C"};
		String[] notes2 = {"D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B", "C", "C#"};
		String[] notes3 = {"Eb", "E", "F", "Gb", "G", "Ab", "A", "Bb", "B", "C", "Db", "D"};
		String[] notes4 = {"E", "F", "F#", "G", "G#", "A", "A#", "B", "C", "C#",  "D", "D#"};
		String[] notes5 = {"F", "Gb", "G", "Ab", "A", "Bb", "B", "C", "Db", "D", "Eb", "E"};
		String[] notes6 = {"Gb", "G", "Ab", "A", "Bb", "B", "C", "Db", "D", "Eb", "E", "F"};
		String[] notes7 = {"G", "G#", "A", "A#", "B", "C", "C#", "D", "D#", "E", "F", "F#"};
		String[] notes8 = {"Ab", "A", "Bb", "B", "C", "Db", "D", "Eb", "E", "F", "Gb", "G"};
		String[] notes9 = {"A", "A#", "B", "C", "C#", "D", "D#", "E", "F", "F#", "G", "G#"};
		String[] notes10 = {"Bb", "B", "C", "Db", "D", "Eb", "E", "F", "Gb", "G", "Ab", "A"};
		String[] notes11 = {"B", "C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#"};

		noteLetters.add(notes0);
		noteLetters.add(notes1);
		noteLetters.add(notes2);
		noteLetters.add(notes3);
		noteLetters.add(notes4);
		noteLetters.add(notes5);
		noteLetters.add(notes6);
		noteLetters.add(notes7);
		noteLetters.add(notes8);
		noteLetters.add(notes9);
		noteLetters.add(notes10);
		noteLetters.add(notes11);
		// Runs after the initializers above, so loaded values are not overwritten by them;
		// failures from load() end here in a dialog and exit.
		try {
			load();
		} catch(Exception e) {
			JOptionPane.showMessageDialog(null, "Error loading gconst.properties file", "Error", JOptionPane.ERROR_MESSAGE);
			System.exit(-1);
		}
	}

	/** score editor	*/
	public static Color SMV_NOTE_COLOR;
	public static Color SMV_MEASURE_NUMBER_COLOR;
	public static Color SMV_SPL_COLOR;
	
	/**
	 * These fonts have no initializer, so they stay null unless gconst.properties or the font
	 * dialog supplies them.
	 */
	public static Font SMV_LYRICS_FONT_NARROW;	
	public static Font SMV_MEASURE_NUMBER_FONT; 
	public static Font SMV_LYRICS_FONT_NORM;
	public static Font SMV_LYRICS_FONT_VERYNARROW;
	
	static {
		//Score measure view
		SMV_NOTE_COLOR = Color.BLACK;				
		// This block runs after load(), so loaded values for the three SMV colors are replaced by
		// these constants.
		SMV_MEASURE_NUMBER_COLOR = Color.RED;
		SMV_SPL_COLOR = Color.BLUE;
	}
}
