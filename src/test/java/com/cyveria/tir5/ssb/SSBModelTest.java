/*
 * Builds SSBModel, the scoreboard's table models, over a TIR5Model that uses a copy of the shipped
 * database. Scores are added through a separate TIR5Database on the same folder. The tests check
 * what a mode change shows: refreshed table cells, and totals limited by the time each score was
 * stored.
 */
package com.cyveria.tir5.ssb;

import static org.junit.Assert.assertEquals;

import com.cyveria.tir5.db.TIR5Database;
import com.cyveria.tir5.mainscreen.FileUtils;
import com.cyveria.tir5.mainscreen.FolderConfig;
import com.cyveria.tir5.mainscreen.TIR5Model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The scoreboard's table models on a copy of the shipped database.
 */
public class SSBModelTest {

	@Rule
	public TemporaryFolder userDir = new TemporaryFolder();

	@Test
	public void aModeChangeRefillsTheTablesTheDialogShows() throws Exception {
		File db = userDir.newFolder("db");
		TIR5Model model = modelOn(db);

		SSBModel ssb = new SSBModel(model, -1);
		// complexity 0: the Easy tab
		SSBModel.SSBTableModel easy = ssb.getTableModel(0);
		// Column 3 reads "0" before any score is stored.
		assertEquals("0", easy.getValueAt(0, 3));
		TIR5Database scores = new TIR5Database(db);
		scores.uploadScore(7, 1, easy.getSong(0).getId());
		ssb.setMode(SSBModel.Mode.CONTEST);
		// The table model fetched before setMode now shows the new score, so a mode change refills
		// the existing tables rather than replacing them.
		assertEquals("7", easy.getValueAt(0, 3));
		model.shutdown();
		model.destroy();
	}

	@Test
	public void contestTotalsCountThisMonthOnly() throws Exception {
		File db = userDir.newFolder("db");
		TIR5Model model = modelOn(db);
		SSBModel ssb = new SSBModel(model, -1);
		int songId = ssb.getTableModel(0).getSong(0).getId();
		TIR5Database scores = new TIR5Database(db);
		scores.uploadScore(7, 1, songId);
		scores.uploadScore(5, 1, songId);
		// The score of 5 is backdated to a fixed time long past, so only the 7 falls in the
		// current month.
		scores.executeQuery("UPDATE scores SET time = TIMESTAMP '2000-01-01 00:00:00' WHERE score = 5");
		ssb.setMode(SSBModel.Mode.CONTEST);
		// CONTEST counts only the 7, while CAREER_TOTALS below counts both scores: 7 + 5 = 12.
		assertEquals(7, ssb.getTotalForAll());
		// the dialog reads the grade's figure after the one for all grades
		assertEquals(7, ssb.getTotalForGrade());
		ssb.setMode(SSBModel.Mode.CAREER_TOTALS);
		assertEquals(12, ssb.getTotalForAll());
		model.shutdown();
		model.destroy();
	}

	/**
	 * A model whose user folder holds db, a copy of the shipped database.
	 */
	private TIR5Model modelOn(File db) throws Exception {
		// Copies release/db into db and gives db's parent as the user folder, so that folder holds
		// db.
		FileUtils.copyAllContents(new File("release/db"), db);
		Properties folders = new Properties();
		folders.setProperty(FolderConfig.LHSS_USER_DIR, db.getParentFile().getAbsolutePath());
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		folders.storeToXML(xml, null);
		FolderConfig folderConfig = new FolderConfig();
		folderConfig.init(new ByteArrayInputStream(xml.toByteArray()));
		return new TIR5Model(folderConfig);
	}
}
