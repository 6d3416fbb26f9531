/*
 * Holds the application's state as a map from TIR5Events keys to values and spreads changes to
 * listeners. setProperty stores a value, runs any trigger registered for that key, writes the
 * value to the database when PersistentProperty maps the key, and then hands the change to
 * property listeners on a cached thread pool; setScore does the same for score listeners. The
 * database, created in the constructor, also supplies saved options at start-up, level progression
 * checks, statistics and score storage. destroy tears down the listeners, the pool and the map,
 * while shutdown separately calls the database's shutdown.
 */
package com.cyveria.tir5.mainscreen;

import com.cyveria.tir5.db.DBSong;
import com.cyveria.tir5.db.PersistentProperty;
import com.cyveria.tir5.db.TIR5Database;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * model class
 */

public class TIR5Model {
    private static final Log log = LogFactory.getLog(TIR5Model.class);
    /**
     * Values are of mixed types (Integer, Long, File, ArrayList), and callers cast them, so a key
     * must always be set with the type its readers expect.
     */
    private Map<Integer, Object> properties = Collections.synchronizedMap(new TreeMap<Integer, Object>()); //sync access allowed
    /**
     * Both listener lists are guarded by synchronizing on the list itself, in add, remove, notify
     * and destroy alike.
     */
    private List<TIR5PropertyListener> propertyListeners = new LinkedList<TIR5PropertyListener>();
    private List<TIR5ScoreListener> scoreListeners = new LinkedList<TIR5ScoreListener>();
    /**
     * Listener callbacks run here, so they arrive after setProperty or setScore has returned, in
     * no fixed order, on threads named TIR5Model_1, TIR5Model_2 and so on.
     */
    private ExecutorService threadPool = Executors.newCachedThreadPool(new ThreadFactory() {
        int index = 0;

        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            index++;
            thread.setName("TIR5Model_" + index);
            return thread;
        }
    });
    private TIR5Database database;
    /**
     * Triggers run synchronously inside setProperty, after the new value is stored but before
     * persistence and notification, and they see the old value.
     */
    private Map<Integer, TIR5PropertyTrigger> triggers = new TreeMap<Integer, TIR5PropertyTrigger>();

  

    public TIR5Model(FolderConfig folderConfig) {
    	
        triggers.put(TIR5Events.MAX_GRADE, new TIR5PropertyTrigger() {
            public void execute(int property, Object oldValue, Object value) {
                // The trigger is registered before the database is assigned and may fire after
                // shutdown has nulled it, hence the check.
                if (database != null) {
                    database.setGradeUpdateTime();
                }
            }
        });
        database = new TIR5Database(folderConfig);
        properties.put(TIR5Events.MAX_GRADE, 0);
        properties.put(TIR5Events.MAX_COMPLEXITY, 0);
        properties.put(TIR5Events.PROTOCOL_MODE, 0);
        // Saved options are put after the defaults above, so a persistent property with the same
        // number would replace a default; numbers of 0 or less are skipped.
        for (PersistentProperty property : PersistentProperty.values()) {
            if (property.getNumber() > 0) {
                properties.put(property.getNumber(), property.adjustValueType(database.getOption(property.getDbName())));  
            }
        }
        // Put after the load loop, so the top-score list always starts empty and the session score
        // at 0, whatever the database holds.
        properties.put(TIR5Events.TOP_SCORES, new ArrayList<Double>());
        properties.put(TIR5Events.SESSION_SCORE, 0);
    }
    
      
    public void setProperty(TIR5ModelListener who, int property, Object value) {
        Object oldValue = properties.get(property);
        // TopScoresManager adds to the same list object and then sets it again, so equals would
        // hold; without the TOP_SCORES exemption that change would never reach listeners. A null
        // old value always proceeds.
        if (property != TIR5Events.TOP_SCORES &&  oldValue != null && oldValue.equals(value)) {
            log.debug("Ignore property=" + property + " value=" + value);
            return;
        }
        log.debug("Setting " + property + " value=" + value);
        properties.put(property, value);
        if (triggers.containsKey(property)) {
            triggers.get(property).execute(property, oldValue, value);
        }
        PersistentProperty dbProperty = PersistentProperty.getByModelConstant(property);
        if (dbProperty != null) {
            // For a persisted key the value must be non-null, since it is stored as its toString
            // text.
            database.setOption(dbProperty.getDbName(), value.toString());
        }
        notifyPropertyListeners(who, property, value);
    }

    public Object getProperty(int property) {
        return properties.get(property);
    }

    /**
     * The listener that made the change (who) is skipped so that it does not get its own update
     * back; passing null notifies every listener.
     */
    private void notifyPropertyListeners(TIR5ModelListener who, final int property, final Object value) {
        synchronized (propertyListeners) {
            for (final TIR5PropertyListener listener : propertyListeners) {
                if (who != listener ) {
                    Runnable r = new Runnable() {
                        public void run() {
                            listener.propertyChanged(TIR5Model.this, property, value);

                        }
                    };
                    threadPool.execute(r);
                }
            }
        }
    }

    private void notifyScoresListeners() {
        synchronized (scoreListeners) {
            for (final TIR5ScoreListener listener : scoreListeners) {
                Runnable r = new Runnable() {
                    public void run() {
                        // score is read when the task runs, not when it is queued, so a listener
                        // may see a value from a later setScore.
                        listener.scoreUpdated(score);
                    }
                };
                threadPool.execute(r);
            }
        }
    }

    /**
     * A listener implementing both interfaces joins both lists; adding the same listener twice
     * makes it notified twice.
     */
    public void addTIR5ModelListener(TIR5ModelListener listener) {
        if (listener instanceof TIR5PropertyListener) {
            synchronized (propertyListeners) {
                propertyListeners.add((TIR5PropertyListener) listener);
            }
        }
        if (listener instanceof TIR5ScoreListener) {
            synchronized (scoreListeners) {
                scoreListeners.add((TIR5ScoreListener) listener);
            }
        }
    }

    public void removeTIR5ModelListener(TIR5ModelListener listener) {
        if (listener instanceof TIR5PropertyListener) {
            synchronized (propertyListeners) {
                propertyListeners.remove((TIR5PropertyListener) listener);
            }
        }
        if (listener instanceof TIR5ScoreListener) {
            synchronized (scoreListeners) {
                scoreListeners.remove((TIR5ScoreListener) listener);
            }
        }
    }

    private double score;

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
        notifyScoresListeners();
    }

    /**
     * After this, properties and threadPool are null, so any property call or notification fails;
     * shutdown works on the database only and does not depend on this.
     */
    public void destroy() {
        synchronized (propertyListeners) {
            propertyListeners.clear();
        }
        synchronized (scoreListeners) {
            scoreListeners.clear();
        }
        threadPool.shutdownNow();
        threadPool = null;
        properties.clear();
        properties = null;
    }

    public File getWorkingDir() {
        // Null until WORKING_DIR is set; a value that is not a File fails the cast.
        return (File) properties.get(TIR5Events.WORKING_DIR);
    }

    public void shutdown() {
        database.shutdown();
        database = null;
    }

    /**
     * Steps complexity 0 to 1 to 2, then moves to the next grade at complexity 0, for as long as
     * the database allows, stopping at grade 13. Example: grade 3 at complexity 2, with two
     * allowed steps, becomes grade 4 at complexity 1. The database is asked once more even at
     * grade 13 before the break. MAX_GRADE is set first, so its trigger fires, and who is null, so
     * all listeners hear.
     */
    public boolean tryUpdateLevel() {
        int maxGrade = (Integer) getProperty(TIR5Events.MAX_GRADE);
        int maxComplexity = (Integer) getProperty(TIR5Events.MAX_COMPLEXITY);
        boolean changed = false;
        while (database.canMoveToNextLevelOrComplexity(maxGrade, maxComplexity)) {
            if (maxGrade >= 13) {
                break;
            }
            changed = true;
            if (maxComplexity == 0) {
                maxComplexity = 1;
            } else if (maxComplexity == 1) {
                maxComplexity = 2;
            } else {
                maxComplexity = 0;
                maxGrade++;
            }
        }
        if (changed) {
            setProperty(null, TIR5Events.MAX_GRADE, maxGrade);
            setProperty(null, TIR5Events.MAX_COMPLEXITY, maxComplexity);
        }
        return changed;
    }

    public List<TIR5Database.SongStats> getSongStats(boolean lastMonthOnly) {
        return database.getSongStats(lastMonthOnly);
    }

    public TIR5Database.TotalStat getTotalStatistics(boolean lastMonthOnly) {
        return database.getTotalStatistics(lastMonthOnly);
    }

    /**
     * SONG_ID has no default in the constructor; unless it was loaded from the database, it must
     * be set as an Integer before this call, or unboxing fails.
     */
    public void flushSongScoreToDatabase() {
        int currentMode = (Integer) getProperty(TIR5Events.PROTOCOL_MODE);
        int songId = (Integer) getProperty(TIR5Events.SONG_ID);
        log.info("score to database=" + score);
        database.uploadScore(score, currentMode, songId);
    }

    /**
     * For each allowed song at the current grade and complexity, uploads five scores between 50%
     * and 100% of its max BBS score in mode 1, then rechecks the level.
     */
    public void testUploadFakeDataToCompleteLevel() {
        Integer maxGrade = (Integer) properties.get(TIR5Events.MAX_GRADE);
        Integer maxComplexity = (Integer) properties.get(TIR5Events.MAX_COMPLEXITY);
        DBSong[] songs = database.getAllowedSongs(-1, -1, 0, false);
        for (DBSong song : songs) {
            if (song.getComplexity() == maxComplexity && song.getGrade() == maxGrade) {
                for (int i = 0; i < 5; i++) {
                    database.uploadScore((0.5d + Math.random() * 0.5d) * song.getMaxBBSScore(), 1, song.getId());
                }
            }
        }
        tryUpdateLevel();
    }

    public DBSong[] getWarmUps(){
      return database.getAllowedSongs(-1, -1, 2, true);
    }

    public boolean delteSong( String songName) {
        return database.deleteSong(songName);
    }
}
