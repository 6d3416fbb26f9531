/*
 * Wraps one JDBC connection to an HSQLDB database holding songs, scores and name-value settings,
 * and offers the reads and writes built on them. The constructor opens the connection, each method
 * then prepares and closes its own statements on it, and shutdown ends the session. SQL errors are
 * printed and swallowed, so callers get empty lists, empty strings, false or default values
 * instead of exceptions. Song selection, level progression and statistics all join the song table
 * with the timestamped rows in scores.
 */
package com.cyveria.tir5.db;

import com.cyveria.tir5.mainscreen.FileUtils;
import com.cyveria.tir5.mainscreen.FolderConfig;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TIR5Database {
	private static final Log log = LogFactory.getLog( TIR5Database.class );
	
	private String dbPath;
	/**
	 * Nothing here sets this to true, so the constructor opens the embedded file database and
	 * shutdown issues SHUTDOWN before closing.
	 */
	private boolean externalDBServer = false;
	/**
	 * Stays null when the driver class or the connection could not be obtained.
	 */
	private Connection connection;
	
	public TIR5Database(FolderConfig folderConfig){
		this(getFolder(folderConfig));
	}
	
	private static File getFolder(FolderConfig folderConfig){
		// On first use, the db folder under the user directory is created and filled by copying
		// everything from ./db, resolved against the working directory. Failures are only printed,
		// and the folder is returned either way.
		File databaseDir = new File( folderConfig.getDirectory("LHSS_USER_DIR"), "db" );
		if(!databaseDir.exists()){
			log.info( "Database dir doesn't exist" );
			try {
				databaseDir.mkdir();
				File sourceDir = new File("./db");
				FileUtils.copyAllContents( sourceDir, databaseDir );
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return databaseDir;
	}
	
	public TIR5Database(File databaseDir) {
		// HSQLDB treats this path as a file prefix, so the database files are named TIR5Home.*
		// inside databaseDir.
		dbPath = databaseDir.getPath() + "/TIR5Home";
		log.info( "DB path = "+dbPath );
		try {
			// Loading the driver class registers it with DriverManager; if loading fails, the
			// constructor returns early and connection stays null.
			Class.forName("org.hsqldb.jdbcDriver");
		} catch (Exception e) {
			System.out.println("ERROR: failed to load HSQLDB JDBC driver.");
			e.printStackTrace();
			return;
		}

		try {
			if(externalDBServer){
				connection = DriverManager.getConnection(
						"jdbc:hsqldb:hsql://localhost/TIR5Home", "TIR5", "");
			} else {
				connection = DriverManager.getConnection(
						"jdbc:hsqldb:"+dbPath, "TIR5", "");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	public void shutdown() {
		try {
			// The embedded database is stopped with SHUTDOWN so that its files are written out; an
			// external server would be left running and only the connection closed.
			if(!externalDBServer){
				Statement st = connection.createStatement();
				st.execute("SHUTDOWN");
				st.close();
			}
			connection.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Executes passed query
	 * 
	 * @param query
	 */
	public void executeQuery(String query) {
		// The text is run through executeUpdate, so it suits statements that change data or
		// schema; any SQLException is only printed.
		log.info("Execute query "+query);
		try {
			PreparedStatement st = connection.prepareStatement(query);
			st.executeUpdate();
			st.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	public void addSong(DBSong song){
		log.info("Saving song "+song.getName()+" grade="+song.getGrade()+" complexity="+song.getComplexity()+" maxScore="+song.getMaxBBSScore());
		try {
			// The DBSong id is not written, so whatever id the row receives comes from the table
			// rather than from the object.
			PreparedStatement st = connection.prepareStatement("INSERT INTO song(name, grade, maxBBSScore, complexity) VALUES(?, ?, ?, ?);");
			st.setString(1, song.getName());
			st.setInt(2,song.getGrade());
			st.setDouble(3,song.getMaxBBSScore());
			st.setInt(4,song.getComplexity());
			st.executeUpdate();
			st.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}
	
	public void deleteAllSongs(){
		try {
			// Scores are removed before songs, so no score row is left behind that points at a
			// deleted song id.
			PreparedStatement st = connection.prepareStatement("delete from scores");
			st.executeUpdate();
			st.close();

			st = connection.prepareStatement("delete from song");
			st.executeUpdate();
			st.close();
			
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}
	
	//return false on database error
	public boolean deleteSong(String songName){
		try{
			// Only the song row is deleted and its scores stay. A name that matches nothing still
			// returns true, because the affected row count is not checked.
			PreparedStatement st = connection.prepareStatement("delete from song where name=?");
			st.setString(1, songName);
			st.executeUpdate();
			st.close();
			return true;
		}catch(SQLException e){
			e.printStackTrace();
			return false;
		}
	}
	
	public String getOption(String name){
		// Returns "" both when no row matches and when the query throws; a stored SQL NULL comes
		// back as null from getString.
		String value = "";
		try {
			PreparedStatement st = connection.prepareStatement("SELECT * FROM settings WHERE name = ? ");
			st.setString(1, name);
			ResultSet rs = st.executeQuery();

			if(!rs.next()){
				rs.close();
				st.close();
				return "";//Not found
			}
			value = rs.getString("value");
			rs.close();
			st.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return value;
		
	}
	
	public void setOption(String name, String value){
		log.info("setOption name="+name+" value="+value);
		try {
			// Works as an upsert: an UPDATE that touches zero rows means the name is absent, so
			// the row is inserted instead. A first setOption("max_grade", "3") inserts, and a
			// second call updates.
			PreparedStatement st = connection.prepareStatement("UPDATE settings SET value=? WHERE name=?");
			st.setString(1, value);
			st.setString(2, name);
			if(st.executeUpdate() == 0){
				//That means not such row in a database 
				st.close();
				st = connection.prepareStatement("INSERT INTO settings (name, value) VALUES (?, ?)");
				st.setString(1, name);
				st.setString(2, value);
				st.executeUpdate();
			}
			st.close();
			
		} catch (SQLException e) {
			e.printStackTrace();
		}

		
	}
	
	public DBSong[] getAllowedSongs( int maxGrade, int maxComplexity, int mode, boolean warmup ){
		List<DBSong> songs = new ArrayList<DBSong>();
		try {
			PreparedStatement st = null;
			if(warmup){
				// Warm-up selection ignores grade, complexity and mode, and matches songs only by
				// the name prefix 'Warm Up'.
				st = connection.prepareStatement("SELECT * FROM song WHERE name like 'Warm Up%'");
				
			} else if(mode == TIR5DatabaseOptions.MODE_RECREATION){
				// Recreation mode offers every song with a non-negative grade, whatever maxGrade
				// and maxComplexity are.
				st = connection.prepareStatement("SELECT * FROM song WHERE grade>=0");
			} else if(mode == TIR5DatabaseOptions.MODE_INTERVENTION){
				// Intervention mode admits all lower grades fully and the current grade only up to
				// maxComplexity. With maxGrade 2 and maxComplexity 1, it returns grade 0 and 1
				// songs of any complexity, grade 2 songs of complexity 0 or 1, and nothing of
				// grade 3.
				st = connection.prepareStatement("SELECT * FROM song WHERE ( grade>=0 AND ( grade < ? OR (grade = ? AND complexity <= ?) ) )");
				st.setInt(1, maxGrade);
				st.setInt(2, maxGrade);
				st.setInt(3, maxComplexity);
			}
			
			ResultSet rs = st.executeQuery();
			while(rs.next()){
				songs.add(new DBSong(rs.getString("name"), rs.getInt("grade"), rs.getInt("complexity"), rs.getDouble("maxBBSScore"), rs.getInt("id")));
			}
			rs.close();
			st.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// Returns an empty array rather than null when nothing matches or the query throws.
		return songs.toArray(new DBSong[0]); 
	}


	public void uploadScore(double score, int mode, int songId) {
		try {
			// The time column is not set here, so its value is left to the table's default; the
			// progression and statistics queries compare against it.
			PreparedStatement st = connection.prepareStatement("INSERT INTO scores (score, songid, mode) VALUES (?, ?, ?)");
			st.setDouble(1,score);
			st.setInt(2,songId);
			st.setInt(3,mode);
			st.executeUpdate();
			st.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	
	public boolean canMoveToNextLevelOrComplexity(int currentGrade, int currentComplexity){
		// Both thresholds are read from settings as text. timesSing is how many qualifying scores
		// each song needs, and percentage multiplies maxBBSScore in the SQL, so a stored 0.8
		// against maxBBSScore 100 counts only scores above 80.
		int timesSing = Integer.parseInt(getOption(PersistentProperty.TIMES_SUNG.getDbName()));
		double percentage = Double.parseDouble(getOption(PersistentProperty.SCORE_PERCENTAGE.getDbName()));
		
		try {
			// The inner query counts, for each song, the intervention-mode scores since the last
			// grade update that beat the threshold. The outer join attaches that count only to
			// songs of the given grade and complexity.
			String sql = "Select  sub.amount "
					+"FROM song "
					+"left outer join "
					+"  (Select count(song.id) as amount, song.id as id "				
					+" FROM song "
					+"left outer join scores on     (song.id=scores.songid AND scores.mode =? AND scores.time >= ? and song.grade = ? AND song.complexity = ?) "
					+" WHERE  scores.score>(song.maxBBSScore*?) "
					+" GROUP BY song.id) as sub on (song.id=sub.id and song.grade=? AND song.complexity = ?) "; 
			
			PreparedStatement st = connection.prepareStatement(sql);
			st.setInt(1, TIR5DatabaseOptions.MODE_INTERVENTION);
			// Only scores recorded after the last setGradeUpdateTime call count, so calling it
			// restarts every song's count from zero.
			st.setTimestamp(2, getGradeUpdateTime());
			st.setInt(3, currentGrade);
			st.setInt(4, currentComplexity);
			st.setDouble(5,percentage );
			st.setInt(6, currentGrade);
			st.setInt(7, currentComplexity);
			
			
			ResultSet rs = st.executeQuery();
			boolean result = true;
			int songsSung = 0;
			// Songs of other grades or complexities, and songs without a good enough score, join
			// no counted row and read NULL. The result is true only if every song of this grade
			// and complexity has a row that reaches timesSing.
			while(rs.next()){
				int amount = rs.getInt( 1 );
				if (rs.wasNull())
					continue;
				songsSung++;
				result = result && ( amount >= timesSing );
			}
			rs.close();
			st.close();
			// The comparison with countSongs makes a song with no qualifying score, which reads
			// NULL and is skipped above, still block progression. Example: three songs at this
			// level, two with 5 good scores and one with none, and timesSing 5 give songsSung 2
			// instead of 3, so the result is false.
			return result && songsSung == countSongs(currentGrade, currentComplexity);
		}catch(SQLException e){
			e.printStackTrace();
			return false;
		}
	}
	
	private int countSongs(int grade, int complexity) throws SQLException {
		PreparedStatement st = connection.prepareStatement("SELECT COUNT(*) FROM song WHERE grade = ? AND complexity = ?");
		st.setInt(1, grade);
		st.setInt(2, complexity);
		ResultSet rs = st.executeQuery();
		// COUNT(*) always returns exactly one row, so the result of next() is not tested.
		rs.next();
		int count = rs.getInt(1);
		rs.close();
		st.close();
		return count;
	}

	public void setGradeUpdateTime(){
	
		try {
			// Uses the database's CURRENT_TIMESTAMP rather than the JVM clock, with the same
			// update-then-insert fallback as setOption.
			PreparedStatement st = connection.prepareStatement("UPDATE settings SET value=CURRENT_TIMESTAMP WHERE name=?");
			st.setString(1, PersistentProperty.GRADE_UPDATE_TIME.getDbName());
			
			if(st.executeUpdate() == 0){
				//That means not such row in a database 
				st.close();
				st = connection.prepareStatement("INSERT INTO settings (name, value) VALUES (?, CURRENT_TIMESTAMP)");
				st.setString(1, PersistentProperty.GRADE_UPDATE_TIME.getDbName());
				st.executeUpdate();
			}
			st.close();
			
		} catch (SQLException e) {
			e.printStackTrace();
		}

		
	}
	public Timestamp getGradeUpdateTime(){
		
		//Return an old date. It's safe because simply all scores are counted in that case
		Timestamp value = Timestamp.valueOf( "1987-12-20 06:00:00");
		try {
			PreparedStatement st = connection.prepareStatement("SELECT * FROM settings WHERE name = ? ");
			st.setString(1, PersistentProperty.GRADE_UPDATE_TIME.getDbName());
			ResultSet rs = st.executeQuery();

			if(!rs.next()){
				//Not found => Return date in the past
				rs.close();
				st.close();
				return  Timestamp.valueOf( "1987-12-20 06:00:00");
			}
			// Reads back the value written by setGradeUpdateTime as a timestamp; on a SQL error
			// the fixed early default is kept.
			value = rs.getTimestamp("value");
			rs.close();
			st.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return value;
		
	}	
	
	public List<SongStats> getSongStats(boolean lastMonthOnly){
		// Without the filter the search starts at a fixed early timestamp; with it, the search
		// starts at the first instant of the current month in local time.
		Timestamp startSearchTimestamp = Timestamp.valueOf( "1970-01-01 00:00:00");
		if(lastMonthOnly){	
			Calendar calendar = Calendar.getInstance();
			int month = calendar.get(Calendar.MONTH);
			int year = calendar.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, so 1 is added and months 0 to 8 get a leading zero:
			// month index 2 becomes "-03-01 00:00:00" after the year.
			startSearchTimestamp = Timestamp.valueOf(year + "-" +(month >=0 && month <9 ? "0" : "")+ (month+1) + "-01 00:00:00");
		}
		
		// The left join keeps songs that have no scores in the period; for those songs SUM, MAX
		// and AVG are NULL, getDouble reads them as 0, and COUNT gives 0.
		String requestString = "SELECT song.id, song.name, song.maxBBSScore, song.complexity, SUM(scores.score) as totalScore, MAX(scores.score) as maxScore, AVG(scores.score) as avgScore, COUNT(scores.score) as progress, "+ 
				" song.grade "
				+" FROM song left outer join scores on (song.id=scores.songid AND scores.time >= ?) "
				+"GROUP BY song.id, song.name, song.maxBBSScore, song.complexity, song.grade ORDER BY song.complexity, song.name";
		List<SongStats> result = new ArrayList<SongStats>();
		try {
			PreparedStatement st = connection.prepareStatement(requestString);
			st.setTimestamp(1, startSearchTimestamp);
			ResultSet rs = st.executeQuery();
			while(rs.next()){
				int id = rs.getInt( 1 );
				String name = rs.getString( 2 );
				double maxBBSScore = rs.getDouble( 3 );
				int complexity = rs.getInt( 4 );
				// Column 9 is song.grade, the last selected column.
				int level = rs.getInt( 9) ;
				DBSong song = new DBSong(name, level, complexity, maxBBSScore, id );
				SongStats stat = new SongStats(song);
				stat.bestScore = rs.getDouble( "maxScore" );
				// Percentages are rounded against the song's own maximum: avgScore 45 on
				// maxBBSScore 60 gives 75.
				stat.avgPercent = (int)Math.round(100* rs.getDouble( "avgScore" ) / maxBBSScore);
				stat.bestPercent = (int)Math.round(100* stat.bestScore / maxBBSScore);
				stat.totalScore =  rs.getDouble( "totalScore" );
				int progress = rs.getInt( "progress" );
				// Progress is the number of scores recorded in the period across every mode,
				// because the join applies no mode filter.
				stat.progress = progress;
				result.add( stat );
			}
			rs.close();
			st.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;		
	}

		
	
	public TotalStat getTotalStatistics(boolean lastMonthOnly){
		Timestamp startSearchTimestamp = Timestamp.valueOf( "1970-01-01 00:00:00");
		if(lastMonthOnly){	
			Calendar calendar = Calendar.getInstance();
			int month = calendar.get(Calendar.MONTH);
			int year = calendar.get(Calendar.YEAR);
			startSearchTimestamp = Timestamp.valueOf(year + "-" +(month >=0 && month <9 ? "0" : "")+ (month+1) + "-01 00:00:00");
		}
		
		TotalStat stat = new TotalStat();
		// Averages each song first and then averages across songs, so every song weighs equally
		// however often it was sung. Songs without scores contribute NULL, which SQL AVG and SUM
		// skip.
		String totalScoresSQL = "select SUM(sub.totalScore) as totalScore , AVG(sub.avgScorePercent) as avgScorePercent "
					+" from  (select AVG(100* scores.score / song.maxBBSScore) as avgScorePercent, SUM(scores.score) as totalScore "
					+"FROM song "
					+"left outer join scores on (scores.songid=song.id AND scores.time >= ?)  "
					+"GROUP BY song.id, song.maxBBSScore) as sub";
		
		try{
			PreparedStatement st = connection.prepareStatement( totalScoresSQL );
			st.setTimestamp( 1, startSearchTimestamp );
			ResultSet rs = st.executeQuery();
			// An aggregate without GROUP BY always yields one row; if no score exists at all, the
			// NULL results read as 0.
			rs.next();
			stat.avgTotalPercent = (int)Math.round(rs.getDouble( "avgScorePercent" ));
			stat.totalScore = (int)Math.round(rs.getDouble( "totalScore" ));
			rs.close();
			st.close();
		}catch( Exception e ){
			e.printStackTrace();
		}
		
		String groupScoresSQL = "select SUM(sub.totalScore) as gradeScore , AVG(sub.avgScorePercent) as avgScorePercent "
				+" from  (select AVG(100* scores.score / song.maxBBSScore) as avgScorePercent, SUM(scores.score) as totalScore "
				+" FROM song " 
				+"left outer join scores on (scores.songid=song.id AND scores.time >= ?)  "
				+"GROUP BY song.id, song.maxBBSScore, song.grade) as sub";
		// Runs in its own try block, so a failure here keeps the totals already filled in and
		// leaves the grade fields at 0.
		try{
			PreparedStatement st = connection.prepareStatement( groupScoresSQL );
			st.setTimestamp( 1, startSearchTimestamp );
			ResultSet rs = st.executeQuery();
			rs.next();
			stat.gradeScore = (int)Math.round(rs.getDouble( "gradeScore" ));
			stat.avgGradePercent = (int)Math.round(rs.getDouble( "avgScorePercent" ));
			rs.close();
			st.close();
		}catch( Exception e ){
			e.printStackTrace();
		}
		return stat;
	}
	
	/**
	 * Per-song figures built by getSongStats; the enclosing class fills the private fields
	 * directly after construction, and the getters expose them read-only.
	 */
	public class SongStats{
		private DBSong song;
		private double bestScore;
		private double totalScore;
		private int bestPercent;
		private int avgPercent;
		private int progress;
		
		public SongStats( DBSong song ){
			this.song = song;
		}

		
		public DBSong getSong() {
			return song;
		}
		
		public double getBestScore() {
			return bestScore;
		}
		
		public double getCumulativeScore() {
			return totalScore;
		}
		
		public int getBestPercent() {
			return bestPercent;
		}
		
		public int getAvgPercent() {
			return avgPercent;
		}
		
		public int getProgress() {
			return progress;
		}
		
		@Override
		public boolean equals( Object obj ){
			// Equality compares only song ids, so two stats for the same song taken over different
			// periods are equal.
			if(obj instanceof SongStats){
				return ((SongStats)obj).getSong().getId() == song.getId();
			}
			return false;
		}
		
		@Override
		public String toString() {
			return "SongStats[song="+song+"]";
		}

		
	}
	
	/**
	 * Aggregate figures from getTotalStatistics, rounded to whole numbers; any field whose query
	 * failed stays 0.
	 */
	public class TotalStat{

		private int grade;
		private int gradeScore;
		private int avgGradePercent;
		private int totalScore;
		private int avgTotalPercent; 
		
		public int getGradeScore() {
			return gradeScore;
		}
		
		public int getAvgGradePercent() {
			return avgGradePercent;
		}
		
		public int getTotalScore() {
			return totalScore;
		}
		
		public int getAvgTotalPercent() {
			return avgTotalPercent;
		}
		
	}

}
