/*
 * Holds the statistics behind the SSB dialog: song stats and totals for the current mode, fetched
 * from TIR5Model and split into one table model per complexity from -1 to 3. loadData reads both
 * for the mode, refills the five table models in place and fires a full data change on each; SSB
 * listens for that to refresh its total labels. setMode triggers the reload when the mode changes,
 * and the totals getters report 0 while totalStats is null.
 */
package com.cyveria.tir5.ssb;

import com.cyveria.tir5.db.DBSong;
import com.cyveria.tir5.db.TIR5Database;
import com.cyveria.tir5.mainscreen.TIR5Model;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SSBModel {
  
  private static final Log log = LogFactory.getLog(SSBModel.class);
  
  /**
   * The order must match the cases of getValueAt.
   */
  static final String[] columnNames = new String[] {"Song", "Best Score", "Best %", "Total Score", "Average %"};
  
  enum Mode {
    CAREER_TOTALS, CONTEST
  }
  
  /**
   * Starts as career totals, matching the toggle that SSB selects first.
   */
  private Mode mode = Mode.CAREER_TOTALS;
  private List<TIR5Database.SongStats> data;
  
  private List<SSBTableModel> tableModels;
  
  private TIR5Model model;
  
  private TIR5Database.TotalStat totalStats;
  
  public SSBModel(TIR5Model model, int defaultGrade) {
    this.model = model;
    tableModels = new ArrayList<SSBTableModel>();
    loadData();
  }
  
  /**
   * Fills the table models (made on the first call) with the rows of the current mode, and tells
   * their tables.
   */
  public void loadData() {
    // A true argument asks for contest figures, false for career ones, for both the song list and
    // the totals.
    data = this.model.getSongStats(mode == Mode.CONTEST);
    log.info("data=" + data);
    totalStats = this.model.getTotalStatistics(mode == Mode.CONTEST);
    // Songs with a complexity outside -1 to 3 are put in no table.
    for(int i = -1; i < 4; i++) {
      ArrayList<TIR5Database.SongStats> songs = new ArrayList<>();
      for(TIR5Database.SongStats song: data) {
        if(song.getSong().getComplexity() == i) {
          songs.add(song);
        }
      }
      // On the first call the list grows by one each pass, so its size is i + 1 (0 at i = -1, 4 at
      // i = 3) and a model is added; afterwards the size is 5 and the existing model's rows are
      // replaced.
      if(tableModels.size() == i + 1) {
        tableModels.add(new SSBTableModel(songs));
      } else {
        // Replacing the rows keeps each JTable bound to the same model object; the events fired
        // below then tell it to redraw.
        tableModels.get(i + 1).data = songs;
      }
    }
    for (SSBModel.SSBTableModel model : tableModels) {
      model.fireTableDataChanged();
    }
  }
  
  public SSBTableModel getTableModel(int complexity) {
  	// Complexity -1 maps to index 0 and 3 to index 4.
  	return tableModels.get(complexity + 1);
  }
  
  public void setMode(Mode mode) {
    // Reloading only on a real change avoids fetching and firing events for a repeated click.
    if(this.mode != mode) {
      this.mode = mode;
      loadData();
    }
  }
  
  /**
   * All four totals getters return 0 when no totals have been loaded.
   */
  public int getTotalForGrade() {
    return totalStats == null ? 0 : totalStats.getGradeScore();
  }
  
  public int getTotalPercentForGrade() {
    return totalStats == null ? 0 : totalStats.getAvgGradePercent();
  }
  
  public int getTotalForAll() {
    return totalStats == null ? 0 : totalStats.getTotalScore();
  }
  
  public int getTotalPercentForAll() {
    return totalStats == null ? 0 : totalStats.getAvgTotalPercent();
  }
  
  public class SSBTableModel extends AbstractTableModel {
    
    private List<TIR5Database.SongStats> data;
    
    public SSBTableModel(List<TIR5Database.SongStats> data) {
      this.data = data;
    }
    
    
    public int getRowCount() {
      return data == null ? 0 : data.size();
    }

    
    public int getColumnCount() {
      return columnNames.length;
    }

    
    public String getColumnName(int column) {
      return columnNames[column];
    }

    
    public Object getValueAt(int rowIndex, int columnIndex) {
      // Out-of-range requests yield null rather than an exception.
      if(data == null || rowIndex >= data.size() || columnIndex >= columnNames.length) {
        return null;
      } else {
        TIR5Database.SongStats rowdata = data.get(rowIndex);
        switch(columnIndex) {
        case 0: // "Song"
          return rowdata.getSong().getName();
        case 1: // Best Score
          // The double score is rounded and then grouped, so 12345.6 shows as "12,346".
          return String.format("%,d", Integer.valueOf((int)Math.round(rowdata.getBestScore())));
        case 2: // Best %
          return String.format("%d%%", Integer.valueOf(rowdata.getBestPercent()));
        case 3: // Total Score
          return String.format("%,d", Integer.valueOf((int)Math.round(rowdata.getCumulativeScore())));
        case 4: // Average %
          return String.format("%d%%", Integer.valueOf(rowdata.getAvgPercent()));
        default:
          return null;
        }
      }
    }
    
    
    public DBSong getSong(int row) {
      // A row of -1, as rowAtPoint gives below the last row, returns null.
      if(row >= 0 && row < data.size()) {
        return data.get(row).getSong();
      } else {
        return null;
      }
    }
    
  }
  
  public static String[] getColumnNames() {
    return columnNames;
  }
  
  public Mode getMode() {
    return mode;
  }
  
}
