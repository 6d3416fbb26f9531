/*
 * Runs TIR5Model on a fresh copy of the shipped database for each test. Scores go in through a
 * helper that selects song 1, sets a score and flushes it, and they are read back from the song
 * statistics. Other tests cover level promotion, settings that survive a new model, and variable
 * expansion in folder paths. Each model gets a FolderConfig built from in-memory Properties XML
 * that names only the user folder.
 */
package com.cyveria.tir5.mainscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyveria.tir5.db.TIR5Database;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The program's model on a copy of the shipped database: scores, level promotion, settings and the
 * folder configuration they are found by.
 * Twinkle (id 1, max score 12.5) is the only Easy song of level 1.
 */
public class TIR5ModelTest {

	@Rule
	public TemporaryFolder userDir = new TemporaryFolder();

	private FolderConfig folderConfig;

	@Before
	public void copyShippedDatabase() throws Exception {
		// This runs before every test, so each test gets its own copy and no writes carry over.
		FileUtils.copyAllContents(new File("release/db"), userDir.newFolder("db"));
		folderConfig = folderConfig(userDir.getRoot().getAbsolutePath());
	}

	/** As folderconfig.xml gives it, with only the user folder. */
	private static FolderConfig folderConfig(String userFolder) throws Exception {
		Properties folders = new Properties();
		folders.setProperty(FolderConfig.LHSS_USER_DIR, userFolder);
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		folders.storeToXML(xml, null);
		FolderConfig config = new FolderConfig();
		config.init(new ByteArrayInputStream(xml.toByteArray()));
		return config;
	}

	@Test
	public void aFolderPathTakesEachVariableItNames() throws Exception {
		String root = userDir.getRoot().getAbsolutePath();
		String home = System.getenv("HOME");
		// The path uses both ${...} system properties and a %...% environment variable, and both
		// occurrences of the repeated name are expanded; java.io.File collapses the doubled
		// separators that result, so the two paths compare equal.
		FolderConfig config = folderConfig(root + "/${file.separator}${user.name}/%HOME%-%HOME%");
		assertEquals(new File(root, System.getProperty("user.name") + "/" + home + "-" + home),
				config.getDirectory(FolderConfig.LHSS_USER_DIR));
	}

	private static void sing(TIR5Model model, double score) {
		model.setProperty(null, TIR5Events.SONG_ID, 1);
		model.setScore(score);
		model.flushSongScoreToDatabase();
	}

	private static TIR5Database.SongStats twinkle(TIR5Model model) {
		for (TIR5Database.SongStats stats : model.getSongStats(false))
			if (stats.getSong().getId() == 1)
				return stats;
		return null;
	}

	@Test
	public void takesShowInTheSongStatistics() {
		TIR5Model model = new TIR5Model(folderConfig);
		sing(model, 12.5);
		sing(model, 0);
		TIR5Database.SongStats stats = twinkle(model);
		// Both takes are measured against the 12.5 maximum: 12.5 is 100% and 0 is 0%, for a 50%
		// average, and the total of 12.5 is reported as the whole number 13.
		assertEquals(2, stats.getProgress());
		assertEquals(12.5, stats.getBestScore(), 1e-9);
		assertEquals(100, stats.getBestPercent());
		assertEquals(50, stats.getAvgPercent());
		assertEquals(13, model.getTotalStatistics(false).getTotalScore());
		model.shutdown();
	}

	@Test
	public void promotionNeedsGoodTakesOfEverySongOfTheLevel() {
		TIR5Model model = new TIR5Model(folderConfig);
		model.setProperty(null, TIR5Events.PROTOCOL_MODE, 1);
		// With no takes yet, the level can't rise.
		assertFalse(model.tryUpdateLevel());
		// three takes above 80% are needed; a poor one doesn't count
		sing(model, 12);
		sing(model, 12);
		// Out of 12.5, the takes score 96%, 96%, 40% and then 88%, so the level rises only with
		// the fourth take, which is the third good one.
		sing(model, 5);
		assertFalse(model.tryUpdateLevel());
		sing(model, 11);
		assertTrue(model.tryUpdateLevel());
		// Medium of level 1 next, where nothing is sung yet
		assertEquals(1, model.getProperty(TIR5Events.MAX_GRADE));
		assertEquals(1, model.getProperty(TIR5Events.MAX_COMPLEXITY));
		model.shutdown();

		// A new model over the same folder reads complexity 1, so the promotion was written to the
		// database and not only held in memory.
		assertEquals(1, new TIR5Model(folderConfig).getProperty(TIR5Events.MAX_COMPLEXITY));
	}

	@Test
	public void settingsPersist() {
		TIR5Model model = new TIR5Model(folderConfig);
		model.setProperty(null, TIR5Events.HIDE_SETUP_WIZARD, true);
		model.setProperty(null, TIR5Events.HIDE_VR_WIZARD, true);
		model.setProperty(null, TIR5Events.HIDE_WARMUP_DIALOG, true);
		model.setProperty(null, TIR5Events.STUDENT_FIRST_NAME, "Ann");
		// shutdown comes before the second model is built, which then reads the values back from
		// the same folder.
		model.shutdown();

		model = new TIR5Model(folderConfig);
		assertEquals(Boolean.TRUE, model.getProperty(TIR5Events.HIDE_SETUP_WIZARD));
		assertEquals(Boolean.TRUE, model.getProperty(TIR5Events.HIDE_VR_WIZARD));
		assertEquals(Boolean.TRUE, model.getProperty(TIR5Events.HIDE_WARMUP_DIALOG));
		assertEquals("Ann", model.getProperty(TIR5Events.STUDENT_FIRST_NAME));
		model.shutdown();
	}
}
