/*
 * Checks the database in release/db as a first start meets it, with each test working on a copy in
 * a temporary user folder. One test builds the program's model on that folder, checks the start
 * settings and reads two options as numbers. Another reads every song's statistics and maps each
 * song to its folder under release/SONGS, and the last writes the grade update time. The paths are
 * relative, so the tests must run with the project root as the working directory.
 */
package com.cyveria.tir5.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyveria.tir5.mainscreen.FileUtils;
import com.cyveria.tir5.mainscreen.FolderConfig;
import com.cyveria.tir5.mainscreen.TIR5Events;
import com.cyveria.tir5.mainscreen.TIR5Model;
import com.cyveria.tir5.selectsongdialog.Song;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.sql.Timestamp;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Opens the database shipped in release/db the way a first start does: copied into the user
 * folder, then read through the program's own classes.
 */
public class ShippedDatabaseTest {

	@Rule
	public TemporaryFolder userDir = new TemporaryFolder();

	/**
	 * Each call copies into a fresh "db" folder, so no test sees another test's writes.
	 */
	private File copyShippedDatabase() throws Exception {
		File db = userDir.newFolder("db");
		FileUtils.copyAllContents(new File("release/db"), db);
		return db;
	}

	@Test
	public void settingsNeededAtStartAreShipped() throws Exception {
		File db = copyShippedDatabase();
		Properties folders = new Properties();
		// FolderConfig reads Properties XML; it is built in memory here and names only the user
		// folder.
		folders.setProperty(FolderConfig.LHSS_USER_DIR, userDir.getRoot().getAbsolutePath());
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		folders.storeToXML(xml, null);
		FolderConfig folderConfig = new FolderConfig();
		assertTrue(folderConfig.init(new ByteArrayInputStream(xml.toByteArray())));

		TIR5Model model = new TIR5Model(folderConfig);
		// The shipped values are protocol mode 0, highest grade 1 and highest complexity 0.
		assertEquals(0, model.getProperty(TIR5Events.PROTOCOL_MODE));
		assertEquals(1, model.getProperty(TIR5Events.MAX_GRADE));
		assertEquals(0, model.getProperty(TIR5Events.MAX_COMPLEXITY));
		// false lets the first start show the setup wizard and the vocal range picker
		assertEquals(Boolean.FALSE, model.getProperty(TIR5Events.HIDE_SETUP_WIZARD));
		assertEquals(Boolean.FALSE, model.getProperty(TIR5Events.HIDE_VR_WIZARD));
		assertEquals(Boolean.FALSE, model.getProperty(TIR5Events.HIDE_SPLASH_DIALOG));
		assertEquals(Boolean.FALSE, model.getProperty(TIR5Events.HIDE_WARMUP_DIALOG));
		// The model is shut down and destroyed before the same folder is opened directly through
		// TIR5Database.
		model.shutdown();
		model.destroy();

		// read as numbers when a level is checked for promotion
		TIR5Database database = new TIR5Database(db);
		// Options come back as strings; TIMES_SUNG must parse as a positive int and
		// SCORE_PERCENTAGE as a fraction in (0, 1].
		assertTrue(Integer.parseInt(database.getOption(PersistentProperty.TIMES_SUNG.getDbName())) > 0);
		double percentage = Double.parseDouble(database.getOption(PersistentProperty.SCORE_PERCENTAGE.getDbName()));
		assertTrue(percentage > 0 && percentage <= 1);
		database.shutdown();
	}

	@Test
	public void shippedSongsAreReadBackWithTheirFolders() throws Exception {
		TIR5Database database = new TIR5Database(copyShippedDatabase());
		Map<String, String> songs = new TreeMap<String, String>();
		for (TIR5Database.SongStats stats : database.getSongStats(false)) {
			DBSong song = stats.getSong();
			assertTrue(song.getMaxBBSScore() > 0);
			Song opened = song.toSong("release/SONGS");
			// The folder path is the grade, then the complexity constant's name, then the song
			// name, and that folder must hold accomp_new.mid.
			assertTrue(new File(new File(new File(new File("release/SONGS", opened.getGrade()),
					opened.getComplexity().toString()), opened.getName()), "accomp_new.mid").isFile());
			// The TreeMap makes the comparison independent of the order in which getSongStats
			// returns the songs.
			songs.put(song.getName(), opened.getGrade() + "/" + opened.getComplexity());
		}
		Map<String, String> expected = new TreeMap<String, String>();
		expected.put("Twinkle Twinkle Little Star", "Level 1/Easy");
		expected.put("Mary Had a Little Lamb", "Level 1/Medium");
		expected.put("Row Row Row Your Boat", "Level 1/Hard");
		for (int i = 1; i <= 3; i++)
			expected.put("Warm Up " + i, "Warm Up/Warmup");
		assertEquals(expected, songs);

		// the warm-ups are walked in turn
		DBSong[] warmUps = database.getAllowedSongs(0, 0, 0, true);
		assertEquals(3, warmUps.length);
		for (int i = 0; i < 3; i++)
			assertEquals("Warm Up " + (i + 1), warmUps[i].getName());
		database.shutdown();
	}

	@Test
	public void gradeUpdateTimeIsStoredInTheTextColumn() throws Exception {
		TIR5Database database = new TIR5Database(copyShippedDatabase());
		// The stored time must come after a point one minute before the writes; the second write
		// checks that writing over an existing value also works.
		Timestamp before = new Timestamp(System.currentTimeMillis() - 60000);
		database.setGradeUpdateTime();
		database.setGradeUpdateTime();
		assertTrue(database.getGradeUpdateTime().after(before));
		database.shutdown();
	}
}
