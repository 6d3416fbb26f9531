/*
 * Command-line tool that rebuilds the song table of the database. It starts the singing engine,
 * clears all songs, then walks the target folder tree and stores a maximum score for each song.
 * Folder names above a song set its level and difficulty. Each song's accompaniment is copied to
 * the temp folder, opened in the engine, scored from its notes and time signature, added to the
 * database and closed again. Songs are handled one at a time because they share one temp file and
 * one open song in the engine.
 */
package com.cyveria.util;

import com.cyveria.tir5.db.DBSong;
import com.cyveria.tir5.db.TIR5Database;
import com.cyveria.tir5.mainscreen.BeatScoresCalculator;
import com.cyveria.tir5.mainscreen.FileUtils;
import com.cyveria.tir5.mainscreen.FolderConfig;
import com.cyveria.websingingtutor.dataobject.Note;
import com.cyveria.websingingtutor.lib.SSConfiguration;
import com.cyveria.websingingtutor.lib.SSEvents;
import com.cyveria.websingingtutor.lib.SSFacade;
import com.cyveria.websingingtutor.lib.SSFacadeListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MaxScoresCalculator {
	private static final Log log = LogFactory.getLog(MaxScoresCalculator.class);
	private static final String sourceFolder = "E:\\VIMAS\\doc\\TIFDocuments\\SCv4\\Midis2\\";
	private static String targetFolder = "D:\\VIMAS\\Projects\\TIFworkspace5\\TIR5Home\\release\\SONGS_SC4Lite\\";
	/**
	 * Temp folder handed to the engine configuration; every song's accomp_new.mid is copied to
	 * this one path before the song is opened.
	 */
	private static final String audioTemp = System.getProperty("java.io.tmpdir");
	private static SSFacade facade;
	/**
	 * Lock on which main waits until the engine's initialization listener calls notifyAll.
	 */
	private static final Object mutex = new Object();
	
	
	public static void main(String[] args) throws Exception {
		TIR5Database database = null;
		// With any argument, args[0] is the song tree and args[1] the database folder; a single
		// argument makes the read of args[1] throw.
		if(args.length>0){
			targetFolder = args[0];
			log.info("PARAM: targetFolder="+targetFolder);
			
			File file = new File(args[1]);
			log.info("PARAM: databaseFolder="+file.getAbsolutePath()+" exists="+file.exists());
			database=new TIR5Database(file);
		}else{
			database = new TIR5Database(new FolderConfig());
		}
		
		facade = SSFacade.getInstance();
		facade.addInitializationListener(new SSFacadeListener() {
			@Override
			public void singSongInitialized() {
				synchronized (MaxScoresCalculator.mutex) {
					MaxScoresCalculator.mutex.notifyAll();
				}
			}
		});
		
		SSConfiguration config = SSConfiguration.getTIRConfiguration(audioTemp);
		config.setStartMicThreadOnInit(true);
		synchronized (mutex) {
			// init runs under the lock, so the initialization callback can't notify before main
			// waits.
			facade.init(config);
			try {
				mutex.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		log.info("Facade inited");
		
		// Clearing first means the table holds only the songs found in this run, with none left
		// from earlier runs.
		database.deleteAllSongs();
		
		// The top call starts at level -1 and complexity 0 until a folder name sets them.
		processFolder(database, new File(MaxScoresCalculator.targetFolder), -1, 0);
		
		database.shutdown();
		facade.destroy();
	}
	
	private static void copySongs() throws Exception {
		File source = new File(sourceFolder);
		File target = new File(MaxScoresCalculator.targetFolder);
		File level0 = new File(target, "Level 0");
		File easy = new File(level0, "Easy");
		//for songs
		for(File sub : source.listFiles()){
			if(sub.isFile() && sub.getName().endsWith(".mid")){
				File songDir = new File(easy, sub.getName().substring(0, sub.getName().lastIndexOf(".")));
				songDir.mkdirs();
				FileUtils.copyFile(sub, new File(songDir, "accomp_new.mid"));
			}else if(isSongFolder(sub)){
				File songDir = new File(easy, sub.getName());
				songDir.mkdirs();
				FileUtils.copyFile(new File(sub, "accomp_new.mid"), new File(songDir, "accomp_new.mid"));
			}
		}
	}
	
	private static void processFolder(TIR5Database database, File folder, int level, int complexity){
		// Sorted by name, so the songs (the warm-ups walked in turn among them) get ids in name
		// order.
		File[] subs = folder.listFiles();
		Arrays.sort(subs);
		for(File sub : subs){
			if(sub.isDirectory()){
				if(isSongFolder(sub)){
					// A song whose file cannot be copied is left out of the database.
					if (!copySongFile(sub))
						continue;
					facade.fireOpenSong(false);
					
					Note[] notes = facade.getModel().getAllNotes();
					SSEvents.Rythm timeSignatureRythm = (SSEvents.Rythm)facade.getModel().getProperty(1);
					// The time signature as a fraction: 3/4 gives 0.75, and 6/8 also gives 0.75.
					double timeSignature = (double)timeSignatureRythm.nominator()/(double)timeSignatureRythm.denominator();
					// An array of 100000 equal multipliers is passed to getMaxScore. Warm-ups (-1)
					// get the easy multiplier, the same as easy songs.
					double[] b = new double[100000];
					if(complexity == -1){
						Arrays.fill(b, BeatScoresCalculator.EASY_MULTIPLIER);
					}else if(complexity == 0){
						Arrays.fill(b, BeatScoresCalculator.EASY_MULTIPLIER);
					}else if(complexity == 1){
						Arrays.fill(b, BeatScoresCalculator.MEDIUM_MULTIPLIER);
					}else if(complexity == 2){
						Arrays.fill(b, BeatScoresCalculator.HARD_MULTIPLIER);
					}
					double maxScore = BeatScoresCalculator.getMaxScore(notes, timeSignature, b);
					log.info(sub+" - maxScore="+maxScore+" b="+b[0]);
					
					// The row records the level and complexity inherited from the enclosing
					// folders.
					database.addSong(new DBSong(sub.getName(),level,complexity,maxScore));
					
					// Closing the song before the next one keeps only one song open in the engine.
					facade.fireCloseSong();
				}else{
					//set level for song
					String n = sub.getName().toLowerCase();
					if(n.startsWith("level")){
						// The text after "level" is trimmed and parsed, so "Level 2" gives 2. A
						// non-numeric rest throws NumberFormatException and ends the run. A new
						// level resets complexity to easy.
						int newLevel = Integer.parseInt(n.substring(5, n.length()).trim());
						processFolder(database, sub, newLevel, 0);
					}else if(n.startsWith("easy")){
						processFolder(database, sub, level, 0);
					}else if(n.startsWith("warmup")){
						// Warm-up songs get complexity -1 but keep the current level.
						processFolder(database, sub, level, -1);
					}else if(n.startsWith("medium")){
						processFolder(database, sub, level, 1);
					}else if(n.startsWith("hard")){
						processFolder(database, sub, level, 2);
					}else{
						//put it in easy
						processFolder(database, sub, level, 0);
					}
				}
			}
		}
	}
	
	/**
	 * A folder counts as a song when it directly holds a file named exactly accomp_new.mid; song
	 * folders are not searched any further.
	 */
	private static boolean isSongFolder(File folder){
		Set<String> subFiles = new HashSet<String>();
		for(String sub:folder.list()){
			subFiles.add(sub);
		}
		return subFiles.contains("accomp_new.mid");
	}
	
	/**
	 * Replaces the shared temp copy. A failed copy is logged and returns false, so the caller skips
	 * the song instead of reading a stale temp file.
	 */
	private static boolean copySongFile(File songFolder){
		File file = new File(songFolder, "accomp_new.mid");
		File dst = new File(audioTemp, "accomp_new.mid");
		try {
			// Deleting and recreating leaves an empty file, so a shorter song keeps no bytes of
			// the previous one. transferFrom then copies the whole source from position 0.
			if(dst.exists()){
				dst.delete();
			}
			dst.createNewFile();
			FileChannel dstChannel = new FileOutputStream(dst).getChannel();
			dstChannel.force(true);
			FileChannel srcChannel = new FileInputStream(file).getChannel();
			dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
			srcChannel.close();
			dstChannel.close();
			return true;
		} catch (IOException e) {
			log.error("Cannot copy " + file + " to " + dst + ", song skipped", e);
			return false;
		}
	}
	
	private static void saveMaxScore(double score, File songFolder){
		try {
			File scoreFile = new File(songFolder, "score.txt");
			if(scoreFile.exists()){
				scoreFile.delete();
			}
			scoreFile.createNewFile();
			
			PrintWriter pw = new PrintWriter(new FileOutputStream(scoreFile));
			pw.write(String.valueOf(Math.round(score)));
			pw.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
