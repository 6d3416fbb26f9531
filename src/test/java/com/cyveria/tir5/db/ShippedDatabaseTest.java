package com.cyveria.tir5.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyveria.tir5.mainscreen.FileUtils;
import com.cyveria.tir5.mainscreen.FolderConfig;
import com.cyveria.tir5.mainscreen.TIR5Events;
import com.cyveria.tir5.mainscreen.TIR5Model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.sql.Timestamp;
import java.util.Properties;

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

	private File copyShippedDatabase() throws Exception {
		File db = userDir.newFolder("db");
		FileUtils.copyAllContents(new File("release/db"), db);
		return db;
	}

	@Test
	public void settingsNeededAtStartAreShipped() throws Exception {
		File db = copyShippedDatabase();
		Properties folders = new Properties();
		folders.setProperty(FolderConfig.LHSS_USER_DIR, userDir.getRoot().getAbsolutePath());
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		folders.storeToXML(xml, null);
		FolderConfig folderConfig = new FolderConfig();
		assertTrue(folderConfig.init(new ByteArrayInputStream(xml.toByteArray())));

		TIR5Model model = new TIR5Model(folderConfig);
		assertEquals(0, model.getProperty(TIR5Events.PROTOCOL_MODE));
		assertEquals(1, model.getProperty(TIR5Events.MAX_GRADE));
		assertEquals(0, model.getProperty(TIR5Events.MAX_COMPLEXITY));
		// false lets the first start show the setup wizard and the vocal range picker
		assertEquals(Boolean.FALSE, model.getProperty(TIR5Events.HIDE_SETUP_WIZARD));
		assertEquals(Boolean.FALSE, model.getProperty(TIR5Events.HIDE_VR_WIZARD));
		assertEquals(Boolean.FALSE, model.getProperty(TIR5Events.HIDE_SPLASH_DIALOG));
		assertEquals(Boolean.FALSE, model.getProperty(TIR5Events.HIDE_WARMUP_DIALOG));
		model.shutdown();
		model.destroy();

		// read as numbers when a level is checked for promotion
		TIR5Database database = new TIR5Database(db);
		assertTrue(Integer.parseInt(database.getOption(PersistentProperty.TIMES_SUNG.getDbName())) > 0);
		double percentage = Double.parseDouble(database.getOption(PersistentProperty.SCORE_PERCENTAGE.getDbName()));
		assertTrue(percentage > 0 && percentage <= 1);
		database.shutdown();
	}

	@Test
	public void gradeUpdateTimeIsStoredInTheTextColumn() throws Exception {
		TIR5Database database = new TIR5Database(copyShippedDatabase());
		Timestamp before = new Timestamp(System.currentTimeMillis() - 60000);
		database.setGradeUpdateTime();
		database.setGradeUpdateTime();
		assertTrue(database.getGradeUpdateTime().after(before));
		database.shutdown();
	}
}
