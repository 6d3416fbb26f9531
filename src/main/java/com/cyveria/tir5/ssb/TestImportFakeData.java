/*
 * Seeds the database with random scores: for each song from getAllowedSongs, it uploads up to nine
 * scores between zero and that song's max score, each marked contest or not at even odds, then
 * shuts the database down.
 */
package com.cyveria.tir5.ssb;

import com.cyveria.tir5.db.DBSong;
import com.cyveria.tir5.db.TIR5Database;
import com.cyveria.tir5.mainscreen.FolderConfig;

import org.junit.Test;

public class TestImportFakeData {

	@Test
	public void importFakeData() throws Exception {
	  TIR5Database database = new TIR5Database(new FolderConfig());
	  DBSong[] songs = database.getAllowedSongs(13, 2, 0, false);
	  for(DBSong song: songs) {
	  	// (int)(Math.random() * 10) gives 0 to 9 uploads per song.
	  	int amount = (int)(Math.random() * 10);
	  	for(int i = 0; i < amount; i++) {
	  	  double score = Math.random() * song.getMaxBBSScore();
	  	  boolean isContest = Math.random() > 0.5;
	  	  database.uploadScore(score, isContest ? 1 : 0, song.getId());
	  	}
	  }
	  database.shutdown();
	}
	
}
